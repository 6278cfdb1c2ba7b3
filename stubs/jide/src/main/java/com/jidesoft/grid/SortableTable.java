// Stand-in for the JIDE class com.jidesoft.grid.SortableTable, written from the project's call sites.
package com.jidesoft.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A JTable whose model is always wrapped in a SortableTableModel; a click on a column header sorts by that column.
 * Also striped rows, rows as high as their content and a hook that can veto the start of a cell edit.
 */
public class SortableTable extends JTable {
    private RowStripeTableStyleProvider styleProvider;
    private boolean fillsGrids;
    private boolean fillsViewportWithStripe;
    private boolean rowAutoResizes;
    private MouseAdapter sortListener;

    public SortableTable(TableModel model) {
        super(model);
        sortListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                JTableHeader header = (JTableHeader) e.getSource();
                if (e.isConsumed() || !SwingUtilities.isLeftMouseButton(e) || header.getResizingColumn() != null) {
                    return;
                }
                int column = header.columnAtPoint(e.getPoint());
                if (column >= 0) {
                    SortableTableModel sortModel = getSortableTableModel();
                    if (sortModel != null && sortModel.isSortable()) {
                        sortModel.toggleSort(convertColumnIndexToModel(column));
                        header.repaint();
                    }
                }
            }
        };
        if (getTableHeader() != null) {
            getTableHeader().addMouseListener(sortListener);
        }
    }

    /**
     * The model is wrapped in a SortableTableModel unless it is one already; the wrapper it replaces stops
     * following its model.
     */
    @Override
    public void setModel(TableModel model) {
        if (!(model instanceof SortableTableModel)) {
            model = new SortableTableModel(model);
        }
        TableModel old = getModel();
        super.setModel(model);
        if (old instanceof SortableTableModel && old != model) {
            ((SortableTableModel) old).detach();
        }
    }

    /** The sort-on-click listener moves to the new header. */
    @Override
    public void setTableHeader(JTableHeader header) {
        if (sortListener != null) {
            if (getTableHeader() != null) {
                getTableHeader().removeMouseListener(sortListener);
            }
            if (header != null) {
                header.addMouseListener(sortListener);
            }
        }
        super.setTableHeader(header);
    }

    SortableTableModel getSortableTableModel() {
        return (SortableTableModel) TableModelWrapperUtils.getActualTableModel(getModel(), SortableTableModel.class);
    }

    public boolean isSortable() {
        SortableTableModel sortModel = getSortableTableModel();
        return sortModel != null && sortModel.isSortable();
    }

    /**
     * Sorts by the model column; reset replaces the current sort, otherwise the column becomes a further key.
     */
    public void sortColumn(int column, boolean reset, boolean ascending) {
        SortableTableModel sortModel = getSortableTableModel();
        if (sortModel != null) {
            sortModel.sortColumn(column, reset, ascending);
            if (getTableHeader() != null) {
                getTableHeader().repaint();
            }
        }
    }

    public void setFillsGrids(boolean fillsGrids) {
        this.fillsGrids = fillsGrids;
        repaint();
    }

    public void setFillsViewportWithStripe(boolean fillsViewportWithStripe) {
        this.fillsViewportWithStripe = fillsViewportWithStripe;
        repaint();
    }

    public void setTableStyleProvider(RowStripeTableStyleProvider provider) {
        this.styleProvider = provider;
        repaint();
    }

    /** Sort order numbers are never shown. */
    public void setShowSortOrderNumber(boolean show) {
    }

    /** When on, every row gets the height from calculateRowHeight after each model change. */
    public void setRowAutoResizes(boolean rowAutoResizes) {
        this.rowAutoResizes = rowAutoResizes;
        resizeRows();
    }

    /** The preferred height of the row's highest rendered cell. */
    protected int calculateRowHeight(int row) {
        int height = 0;
        for (int column = 0; column < getColumnCount(); column++) {
            Component comp = prepareRenderer(getCellRenderer(row, column), row, column);
            if (comp != null) {
                height = Math.max(height, comp.getPreferredSize().height);
            }
        }
        return height;
    }

    private void resizeRows() {
        if (!rowAutoResizes || getColumnCount() == 0) {
            return;
        }
        for (int row = 0; row < getRowCount(); row++) {
            int height = calculateRowHeight(row);
            if (height > 0 && height != getRowHeight(row)) {
                setRowHeight(row, height);
            }
        }
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        resizeRows();
    }

    /**
     * Asked before a cell edit starts; false vetoes the edit.
     */
    protected boolean fireEditingStarting(Object source, int row, int column) {
        return true;
    }

    @Override
    public boolean editCellAt(int row, int column, EventObject e) {
        if (!fireEditingStarting(e, row, column)) {
            return false;
        }
        return super.editCellAt(row, column, e);
    }

    public void scrollRowToVisible(int row) {
        scrollRectToVisible(getCellRect(row, 0, true));
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component comp = super.prepareRenderer(renderer, row, column);
        if (comp != null && styleProvider != null && !isCellSelected(row, column)) {
            Color color = styleProvider.getBackgroundAt(row);
            if (color != null) {
                comp.setBackground(color);
            }
        }
        return comp;
    }

    /** Stripes and grid lines continue below the last row down to the bottom of the table. */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!fillsViewportWithStripe && !fillsGrids) {
            return;
        }
        Rectangle clip = g.getClipBounds();
        int rowHeight = getRowHeight();
        int y = getRowCount() == 0 ? 0 : getCellRect(getRowCount() - 1, 0, true).y + getRowHeight(getRowCount() - 1);
        int width = getWidth();
        for (int row = getRowCount(); y < getHeight() && rowHeight > 0; row++, y += rowHeight) {
            if (clip != null && y > clip.y + clip.height) {
                break;
            }
            if (fillsViewportWithStripe && styleProvider != null && styleProvider.getBackgroundAt(row) != null) {
                g.setColor(styleProvider.getBackgroundAt(row));
                g.fillRect(0, y, width, rowHeight);
            }
            if (fillsGrids) {
                g.setColor(getGridColor());
                if (getShowHorizontalLines()) {
                    g.drawLine(0, y + rowHeight - 1, width, y + rowHeight - 1);
                }
                if (getShowVerticalLines()) {
                    int x = 0;
                    for (int column = 0; column < getColumnCount(); column++) {
                        x += getColumnModel().getColumn(column).getWidth();
                        g.drawLine(x - 1, y, x - 1, y + rowHeight);
                    }
                }
            }
        }
    }
}
