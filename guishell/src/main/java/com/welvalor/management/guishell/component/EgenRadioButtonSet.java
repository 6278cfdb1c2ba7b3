package com.welvalor.management.guishell.component;

import javax.swing.JPanel;

/**
 * A set of radio buttons, one per value, laid out by RadioButtonPanel in rows of the given number
 * of columns. names and values are parallel arrays.
 */
public class EgenRadioButtonSet<E> {

    private final RadioButtonPanel<E> panel = new RadioButtonPanel<E>();
    private final E[] values;

    /**
     * names[i] and values[i] belong to button i. setValue and getValue match values to buttons by
     * that position.
     */
    public EgenRadioButtonSet(int columns, String[] names, E[] values) {
        this.values = values;
        for (int i = 0; i < names.length; i++) {
            // Button i goes to row i / columns and column i % columns. With 3 columns, button 4
            // sits at row 1, column 1.
            panel.addButtonAt(names[i], i / columns, i % columns);
        }
    }

    /**
     * Selects the button of the given value; a value not in the set clears the selection.
     */
    public void setValue(E value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                panel.setSelectedAt(i, true);
                return;
            }
        }
        // a ButtonGroup ignores setSelected(false), so clear it on the group
        panel.buttonGroup.clearSelection();
    }

    /**
     * The value of the selected button, or null if none is selected.
     */
    public E getValue() {
        return panel.getValue(values);
    }

    public JPanel getPanel() {
        return panel;
    }
}
