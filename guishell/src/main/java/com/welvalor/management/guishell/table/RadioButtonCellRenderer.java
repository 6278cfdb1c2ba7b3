/*
 * Paints Boolean table cells as a centered radio button, reusing this one component for every cell
 * it draws. Each call sets the colors from the selection state, enables the button only when the
 * table reports the cell editable, and sets the check mark from the value.
 */
package com.welvalor.management.guishell.table;

import java.awt.Component;

import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * A custom renderer for JTable cells that draws JRadioButtons for cell data that hold Boolean values.
 */
public class RadioButtonCellRenderer extends JRadioButton implements TableCellRenderer {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/src/com/welvalor/management/gui/table/RadioButtonCellRenderer.java,v 1.6 2014/04/17 13:11:34 devuser2 Exp $";

    RadioButtonCellRenderer() {
        this(null);
    }
    
    RadioButtonCellRenderer(String tooltip) {
        setHorizontalAlignment(SwingConstants.CENTER);
        setVerticalAlignment(SwingConstants.TOP);
        setToolTipText(tooltip);
    }
 
    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }

        // Cells the table reports as not editable draw disabled, so read-only values look greyed
        // out.
        setEnabled(table.isCellEditable(row, column));

        if (value instanceof Boolean) {
            setSelected((value != null && ((Boolean)value).booleanValue()));
        } else if (value instanceof String) {
            String val = value != null ? (String)value : "false";
            // Only text reading "true" in any case selects. A value of another type keeps the
            // check mark from the cell painted before, since this instance is shared.
            setSelected((value != null && new Boolean(val)));
        }
 
        return this;
    }
}
