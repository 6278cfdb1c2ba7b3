/*
 * Edits a Boolean table cell with one shared, centered radio button. getTableCellEditorComponent
 * loads the cell value into the button, a click ends editing at once, and the table reads the
 * button's selected state back through getCellEditorValue.
 */
package com.welvalor.management.guishell.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

/**
 * An editor for a JTable cell that wraps a JRadioButton.
 */
public class RadioButtonCellEditor extends AbstractCellEditor implements
        TableCellEditor {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/src/com/welvalor/management/gui/table/RadioButtonCellEditor.java,v 1.4 2015/07/31 15:46:04 devuser1 Exp $";

    private JRadioButton delegate;

    public RadioButtonCellEditor() {
        delegate = new JRadioButton();
        delegate.addActionListener(new ActionListener() {
            @Override
            public void  actionPerformed(ActionEvent e) {
                // Stopping on every action commits the toggle with a single click.
                fireEditingStopped();
            }
        });
        delegate.setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellEditorComponent(
            JTable table, Object o, boolean isSelected, int row, int column ) {
        if(o instanceof Boolean) {
            delegate.setSelected((Boolean)o);
        } else if(o instanceof String) {
            String val = o != null ? (String)o : "false";
            // Only text reading "true" in any case selects, so "yes" clears. A value of another
            // type, including null, keeps the state left by the previous cell.
            delegate.setSelected(new Boolean(val));
        }

        return delegate;
    }

    @Override
    public Object getCellEditorValue() {
        return delegate.isSelected();
    }
}
