// Stand-in for the JIDE class com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer, written from the project's call sites.
package com.jidesoft.grid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Fills the header popup with a checkbox item per model column, checked while the column is visible; toggling
 * one hides or shows the column. Columns given to setHiddenColumns are left out. A last item named
 * "TableColumnChooser.resetColumns" shows all columns again.
 */
public class TableColumnChooserPopupMenuCustomizer {
    private int[] hiddenColumns = new int[0];

    public TableColumnChooserPopupMenuCustomizer() {
    }

    /** model columns that the popup does not offer */
    public void setHiddenColumns(int[] hiddenColumns) {
        this.hiddenColumns = hiddenColumns == null ? new int[0] : hiddenColumns;
    }

    private boolean isOffered(int modelColumn) {
        for (int hidden : hiddenColumns) {
            if (hidden == modelColumn) {
                return false;
            }
        }
        return true;
    }

    public void customizePopupMenu(JTableHeader header, JPopupMenu popup, int clickingColumn) {
        final JTable table = header.getTable();
        if (table == null) {
            return;
        }
        TableModel model = table.getModel();
        for (int column = 0; column < model.getColumnCount(); column++) {
            if (!isOffered(column)) {
                continue;
            }
            final int modelColumn = column;
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem(model.getColumnName(column),
                    TableColumnChooser.getVisibleColumns(table).contains(column));
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (item.isSelected()) {
                        TableColumnChooser.showColumn(table, modelColumn);
                    } else {
                        TableColumnChooser.hideColumns(table, new int[]{modelColumn});
                    }
                }
            });
            popup.add(item);
        }
        popup.addSeparator();
        JMenuItem reset = new JMenuItem("Reset Columns");
        reset.setName("TableColumnChooser.resetColumns");
        reset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TableColumnChooser.resetColumnsToDefault(table);
            }
        });
        popup.add(reset);
    }
}
