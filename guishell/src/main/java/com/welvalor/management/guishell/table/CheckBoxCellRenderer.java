package com.welvalor.management.guishell.table;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * A custom renderer for JTable cells that draws JCheckBoxes for cell data that hold Boolean values.
 * The checkbox twin of RadioButtonCellRenderer.
 */
public class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer {

    /**
     * This constructor is package-private, so the renderer is built through TableUtil in this
     * package.
     */
    CheckBoxCellRenderer(String tooltip) {
        // One component paints every cell, so the alignment and tooltip set here apply to all
        // cells of the column.
        setHorizontalAlignment(SwingConstants.CENTER);
        setVerticalAlignment(SwingConstants.TOP);
        setToolTipText(tooltip);
    }

    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // Colours are set again on every call because the shared component still holds the
        // previous cell's colours.
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }

        // Cells the model will not let be edited are painted disabled.
        setEnabled(table.isCellEditable(row, column));

        // A value that is neither Boolean nor String, null included, leaves the checked state of
        // the previously painted cell.
        if (value instanceof Boolean) {
            setSelected(((Boolean) value).booleanValue());
        } else if (value instanceof String) {
            // Only "true", in any case, checks the box; any other text unchecks it.
            setSelected(Boolean.parseBoolean((String) value));
        }

        return this;
    }
}
