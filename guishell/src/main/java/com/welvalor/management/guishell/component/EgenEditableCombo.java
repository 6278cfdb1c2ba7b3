package com.welvalor.management.guishell.component;

import com.welvalor.management.guishell.component.validation.ComplexValidator;
import com.welvalor.management.guishell.component.validation.Validatable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

/**
 * Editable combo box that uses an EgenString field as its editor.
 * 
 * 
 * @param <E>
 *            EgenString editor
 */

public class EgenEditableCombo<E extends EgenString> extends JComboBox implements
        Validatable {

    /**
     * Version-control keyword string; it plays no part in behaviour.
     */
    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenEditableCombo.java,v 1.2 2015/04/06 18:29:16 jdoe Exp $";

    /**
     * The field shown inside the combo; edits, values and validation all go through it.
     */
    E field;

    public EgenEditableCombo(final E editorField, final String[] values) {
        // A null values array yields an empty combo.
        super(values == null ? new String[0] : values);

        // adjust the height
        final int h = EgenStyle.scale(EgenStyle.STANDARD_HEIGHT);
        final int w = this.getPreferredSize().width;
        setPreferredSize(new Dimension(w, h));

        field = editorField;

        // Must be editable for the custom editor below to be displayed.
        setEditable(true);

        // fire an action on the combo box whenever the text field within it
        // gains or loses focus
        field.textField.addFocusListener(new FocusAdapter() {

            @Override
            public void focusGained(final FocusEvent e) {
                // Sending an action to the combo on focus changes makes it pick up the typed text
                // as the selected item.
                EgenEditableCombo.this.actionPerformed(new ActionEvent(
                        EgenEditableCombo.this.getEditor(),
                        ActionEvent.ACTION_PERFORMED, "actionPerformed"));

            }

            @Override
            public void focusLost(final FocusEvent e) {
                EgenEditableCombo.this.actionPerformed(new ActionEvent(
                        EgenEditableCombo.this.getEditor(),
                        ActionEvent.ACTION_PERFORMED, "actionPerformed"));
            }

        });
        // use the EgenString field as the combo box editor
        setEditor(new ComboBoxEditor() {

            @Override
            public Component getEditorComponent() {
                return EgenEditableCombo.this.field;
            }

            @Override
            public void setItem(final Object object) {

                // Items are assumed to be strings; any other item type throws a
                // ClassCastException.
                field.setText((String) object);
            }

            @Override
            public Object getItem() {
                return field.getText();
            }

            // Listener registration is ignored; the combo is notified only through the focus
            // events above.
            @Override
            public void addActionListener(final ActionListener l) {

            }

            @Override
            public void removeActionListener(final ActionListener l) {

            }

            @Override
            public void selectAll() {

            }

        });

        // Get a reference to the JButton that is used as the up/down indicator
        // for the combo box. When the mouse is pressed on the button while the
        // text field doesn't have the focus, the drop down list pops up.
        JButton arrowBtn = this.getArrowButton(this);
        if (arrowBtn != null) {
            arrowBtn.addMouseListener(new MouseAdapter() {

                @Override
                public void mousePressed(final MouseEvent e) {
                    boolean inFocus =
                            EgenEditableCombo.this.getEditor()
                                    .getEditorComponent().hasFocus();
                    // if the textfield doesn't have the focus, show drop down
                    // list
                    // if it does have the focus, leave it the same
                    if (!inFocus) {
                        // Deferred so the popup opens after the combo's own press handling has
                        // finished.
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                EgenEditableCombo.this.showPopup();

                            }
                        });
                    }
                }

            });
        }
        // Selects the first value, which also pushes it into the editor.
        if (this.getModel().getSize() > 0) {
            setSelectedIndex(0);
        }
    }

    /**
     * Depth-first search that descends only into the first child container at each level and
     * returns whatever that branch yields, so later siblings are never searched.
     */
    private JButton getArrowButton(final Container container) {
        if (container instanceof JButton) {
            return (JButton) container;
        } else {
            Component[] components = container.getComponents();
            for (Component component : components) {
                if (component instanceof Container) {
                    return this.getArrowButton((Container) component);
                }
            }
        }

        return null;
    }

    /*
     * Set the tooltip on the combo box and as the default tooltip of the base field.
     */

    @Override
    public void setToolTipText(final String text) {
        super.setToolTipText(text);
        field.setTooltipDefault(text);
    }

    @Override
    public Object getValue() {

        return field.getValue();
    }

    /*
     * The combo box is valid only if the base field is valid, so any error has to be
     * addressed on the base field.
     */

    @Override
    public boolean isFieldValid() {
        return field.isFieldValid();
    }

    /*
     * Add a change listener. The listener is added to the base field since the base field
     * is the one that will be returning useful data.
     */

    @Override
    public void addChangeListener(final ChangeListener listener) {
        field.addChangeListener(listener);

    }

    @Override
    public boolean isRequired() {
        // Always reported as required.
        return true;
    }

    @Override
    public boolean isInitial() {
        // Never reported as being in its initial state.
        return false;
    }

    @Override
    public void setComplexValidator(final ComplexValidator validator) {

    }

    @Override
    public void validateValue() {

    }

    @Override
    public void setError(final String error) {

    }

    @Override
    public void setComplexError(final String error) {

    }

    @Override
    public boolean isComplexValid() {
        // Always reports complex validation as passing.
        return true;
    }

    @Override
    public void renderValid() {

    }

    /*
     * Removes the listener from the base field, where addChangeListener put it.
     */

    @Override
    public void removeChangeListener(final ChangeListener listener) {
        field.removeChangeListener(listener);
    }

}
