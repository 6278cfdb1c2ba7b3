// Stand-in for the JIDE class com.jidesoft.grid.TableModelWrapperUtils, written from the project's call sites.
package com.jidesoft.grid;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Walks a chain of wrapping models (sort, filter, quick filter) down to the model they wrap.
 */
public class TableModelWrapperUtils {

    private TableModelWrapperUtils() {
    }

    /**
     * Maps a row of the given model through every wrapper to a row of the innermost model. -1 stays -1.
     */
    public static int getActualRowAt(TableModel model, int row) {
        while (model instanceof Wrapper && row >= 0) {
            row = ((Wrapper) model).innerRow(row);
            model = ((Wrapper) model).model;
        }
        return row;
    }

    /**
     * The first model of the chain, starting with the given one, that is an instance of the type; null if none.
     */
    public static TableModel getActualTableModel(TableModel model, Class<?> type) {
        while (model != null) {
            if (type.isInstance(model)) {
                return model;
            }
            model = model instanceof Wrapper ? ((Wrapper) model).model : null;
        }
        return null;
    }

    /**
     * The wrappers never re-order columns, so a column maps to itself.
     */
    public static int getActualColumnAt(TableModel model, int column) {
        return column;
    }

    public static int getActualColumnAt(TableModel model, int column, TableModel actualModel) {
        return column;
    }

    /**
     * The model stripped of the sort and filter wrappers at its outside.
     */
    static TableModel stripSortAndFilter(TableModel model) {
        while (model instanceof SortableTableModel || model instanceof FilterableTableModel) {
            model = ((Wrapper) model).model;
        }
        return model;
    }

    /**
     * A model over another one that shows a subset of its rows, possibly re-ordered; the columns are the same.
     */
    abstract static class Wrapper extends AbstractTableModel implements TableModelListener {
        final TableModel model;
        /** row of this model to row of the wrapped model; null while not yet built */
        int[] rows;

        Wrapper(TableModel model) {
            this.model = model;
            model.addTableModelListener(this);
        }

        /** the wrapped rows to show, in order */
        abstract int[] buildRows();

        /** stops following the wrapped model */
        void detach() {
            model.removeTableModelListener(this);
        }

        void refresh() {
            rows = buildRows();
            fireTableDataChanged();
        }

        int innerRow(int row) {
            if (rows == null) {
                rows = buildRows();
            }
            return row < rows.length ? rows[row] : -1;
        }

        static int[] allRows(TableModel model) {
            int[] all = new int[model.getRowCount()];
            for (int i = 0; i < all.length; i++) {
                all[i] = i;
            }
            return all;
        }

        /**
         * Rebuilds the rows. A change of some rows' values that leaves the rows in place is passed on as an update,
         * which keeps the table's selection; any other change as a change of all data, or of the structure.
         */
        @Override
        public void tableChanged(TableModelEvent e) {
            int[] old = rows;
            rows = buildRows();
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                fireTableStructureChanged();
            } else if (e.getType() == TableModelEvent.UPDATE && e.getLastRow() != Integer.MAX_VALUE
                    && rows.length > 0 && java.util.Arrays.equals(old, rows)) {
                fireTableChanged(new TableModelEvent(this, 0, rows.length - 1, e.getColumn()));
            } else {
                fireTableDataChanged();
            }
        }

        @Override
        public int getRowCount() {
            if (rows == null) {
                rows = buildRows();
            }
            return rows.length;
        }

        @Override
        public int getColumnCount() {
            return model.getColumnCount();
        }

        @Override
        public String getColumnName(int column) {
            return model.getColumnName(column);
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return model.getColumnClass(column);
        }

        @Override
        public Object getValueAt(int row, int column) {
            return model.getValueAt(innerRow(row), column);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            model.setValueAt(value, innerRow(row), column);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return model.isCellEditable(innerRow(row), column);
        }
    }
}
