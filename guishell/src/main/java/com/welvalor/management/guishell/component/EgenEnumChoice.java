package com.welvalor.management.guishell.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ChangeListener;

/**
 * A class used to implement a string choice selection.
 */
public class EgenEnumChoice extends JComboBox {

    /**
     * Version-control keyword string; it plays no part in behaviour.
     */
    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenEnumChoice.java,v 1.5 2015/03/23 17:49:14 asmith Exp $";

    protected String[] choices;

    protected ChangeEventAdapter changeListeners = new ChangeEventAdapter();

    public EgenEnumChoice() {
        // Starts with a single empty choice, so one entry is always selected.
        this(new String[] { "" });
    }

    public EgenEnumChoice(final String[] choices) {
        super(new DefaultComboBoxModel());

        EgenUtil.setStyle(this);
        EgenUtil.setStyle(this.getEditor().getEditorComponent());

        this.setChoices(choices);
        this.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                if (changeListeners.hasChangeListeners()) {
                    // Any selection or edit action on the combo is forwarded as a change event.
                    changeListeners.fireChangeEvent(EgenEnumChoice.this);
                }

            }
        });

        // Sizes to the preferred size once the choices have been loaded.
        setSize(this.getPreferredSize());

        this.setReadOnly(false); // This means a typable field is the default.
    }

    /**
     * Replaces every item and selects the first. Null or empty leaves the combo empty with choices
     * set to that value.
     */
    public void setChoices(final String[] choices) {
        if (this.getItemCount() > 0) {
            this.removeAllItems();
        }

        this.choices = choices;

        if (!EgenUtil.isEmptyArray(choices)) {
            for (int i = 0; i < choices.length; i++) {
                this.addItem(choices[i]);
            }
            setSelectedIndex(0);
        }
    }

    public String[] getChoices() {
        return choices;
    }

    /**
     * The current selected choice is the value of the current item selected.
     * 
     * @return current choice
     */

    public String getSelectedChoice() {
        return (String) this.getSelectedItem();
    }

    /**
     * Set the selected choice to the given value.
     * 
     * @param choice
     */
    public void setSelectedChoice(final String choice) {
        this.setSelectedItem(choice);
    }

    /**
     * Get the index of the current selected choice.
     * 
     * @return index of the current choice
     */

    public int getSelectedChoiceIndex() {

        // Returns -1 for no choices, no match, or typed text not in the list.
        if (EgenUtil.isEmptyArray(choices))
            return -1;

        final String selected = this.getSelectedChoice();
        for (int i = 0; i < choices.length; i++) {
            // Nothing selected matches no choice.
            if (selected != null && selected.equals(choices[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Set the read only flag for the selection.
     * 
     * @param flag
     */

    public void setReadOnly(final boolean flag) {
        this.setEditable(!flag);
    }

    /**
     * Return true if the selected item is one of the choices.
     */

    public boolean hasData() {
        if (getSelectedChoiceIndex() == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Add a change listener. The listener will be notified when the data in the field changes.
     */

    public void addChangeListener(final ChangeListener listener) {

        this.changeListeners.addChangeListener(listener);
    }

    /**
     * Remove a change listener. Listener must have been added previously.
     */

    public void removeChangeListener(final ChangeListener listener) {

        changeListeners.removeChangeListener(listener);
    }
}
