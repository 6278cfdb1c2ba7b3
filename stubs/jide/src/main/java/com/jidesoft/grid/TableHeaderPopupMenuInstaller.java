// Stand-in for the JIDE class com.jidesoft.grid.TableHeaderPopupMenuInstaller, written from the project's call sites.
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Shows a popup menu on a popup trigger over the table's header, filled by the customizers added. It follows the
 * table's current header.
 */
public class TableHeaderPopupMenuInstaller {
    private final List<TableColumnChooserPopupMenuCustomizer> customizers =
            new ArrayList<TableColumnChooserPopupMenuCustomizer>();

    public TableHeaderPopupMenuInstaller(JTable table) {
        final MouseAdapter popupListener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        };
        if (table.getTableHeader() != null) {
            table.getTableHeader().addMouseListener(popupListener);
        }
        table.addPropertyChangeListener("tableHeader", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getOldValue() instanceof JTableHeader) {
                    ((JTableHeader) e.getOldValue()).removeMouseListener(popupListener);
                }
                if (e.getNewValue() instanceof JTableHeader) {
                    ((JTableHeader) e.getNewValue()).addMouseListener(popupListener);
                }
            }
        });
    }

    /**
     * Accepts only the column-chooser customizer here, whereas JIDE's method takes any
     * TableHeaderPopupMenuCustomizer, the interface whose customizePopupMenu(header, popup,
     * clickingColumn) its customizers implement.
     */
    public void addTableHeaderPopupMenuCustomizer(TableColumnChooserPopupMenuCustomizer customizer) {
        customizers.add(customizer);
    }

    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger() || e.isConsumed()) {
            return;
        }
        JTableHeader header = (JTableHeader) e.getSource();
        JPopupMenu popup = new JPopupMenu();
        for (TableColumnChooserPopupMenuCustomizer customizer : customizers) {
            customizer.customizePopupMenu(header, popup, header.columnAtPoint(e.getPoint()));
        }
        if (popup.getComponentCount() > 0) {
            e.consume();
            popup.show(header, e.getX(), e.getY());
        }
    }
}
