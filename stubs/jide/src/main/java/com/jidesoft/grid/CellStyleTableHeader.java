// Stand-in for the JIDE class com.jidesoft.grid.CellStyleTableHeader, written from the project's call sites.
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A table header that draws the CellStyle (icon and text) the table's HeaderStyleModel gives for a column, shows
 * the ToolTipSupport text of a column and the sort direction. Its default renderer is a JLabel.
 */
public class CellStyleTableHeader extends javax.swing.table.JTableHeader {

    CellStyleTableHeader(JTable table) {
        super(table.getColumnModel());
        setTable(table);
    }

    /** The view column under the point, -1 if none. */
    public int originalColumnAtPoint(Point point) {
        return columnAtPoint(point);
    }

    @Override
    protected TableCellRenderer createDefaultRenderer() {
        return new HeaderRenderer();
    }

    /** The style of the view column's header cell, null when the model gives none or styles are off. */
    CellStyle getHeaderStyle(int viewColumn) {
        JTable table = getTable();
        if (table == null || viewColumn < 0) {
            return null;
        }
        TableModel model = TableModelWrapperUtils.getActualTableModel(table.getModel(), HeaderStyleModel.class);
        if (!(model instanceof HeaderStyleModel) || !((HeaderStyleModel) model).isHeaderStyleOn()) {
            return null;
        }
        return ((HeaderStyleModel) model).getHeaderStyleAt(0, table.convertColumnIndexToModel(viewColumn));
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        JTable table = getTable();
        int column = columnAtPoint(event.getPoint());
        if (table != null && column >= 0) {
            TableModel model = TableModelWrapperUtils.getActualTableModel(table.getModel(), ToolTipSupport.class);
            if (model != null) {
                String text = ((ToolTipSupport) model).getToolTipText(table.convertColumnIndexToModel(column));
                if (text != null) {
                    return text;
                }
            }
        }
        return super.getToolTipText(event);
    }

    /**
     * A label that shows the column name and sort arrow, or the header CellStyle where there is one. The
     * alignment set from outside applies to plain columns; styled columns use the style's alignment.
     */
    class HeaderRenderer extends DefaultTableCellRenderer {
        private int plainAlignment = SwingConstants.LEADING;
        private boolean styling;

        @Override
        public void setHorizontalAlignment(int alignment) {
            if (!styling) {
                plainAlignment = alignment;
            }
            super.setHorizontalAlignment(alignment);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            setForeground(CellStyleTableHeader.this.getForeground());
            setBackground(CellStyleTableHeader.this.getBackground());
            setFont(CellStyleTableHeader.this.getFont());
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            CellStyle style = getHeaderStyle(column);
            styling = true;
            if (style != null) {
                setText(style.getText());
                setIcon(style.getIcon());
                setHorizontalTextPosition(SwingConstants.TRAILING);
                setIconTextGap(11);
                setHorizontalAlignment(style.getHorizontalAlignment());
                setVerticalAlignment(style.getVerticalAlignment());
            } else {
                setText(value == null ? "" : value.toString());
                setIcon(sortIcon(table, column));
                setHorizontalTextPosition(SwingConstants.LEADING);
                setIconTextGap(4);
                setHorizontalAlignment(plainAlignment);
                setVerticalAlignment(SwingConstants.CENTER);
            }
            styling = false;
            return this;
        }

        private Icon sortIcon(JTable table, int column) {
            if (!(table instanceof SortableTable) || column < 0) {
                return null;
            }
            SortableTableModel model = ((SortableTable) table).getSortableTableModel();
            int direction = model == null ? 0 : model.getSortDirection(table.convertColumnIndexToModel(column));
            return direction == 0 ? null
                    : UIManager.getIcon(direction > 0 ? "Table.ascendingSortIcon" : "Table.descendingSortIcon");
        }
    }
}
