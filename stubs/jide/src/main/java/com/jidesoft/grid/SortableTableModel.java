// Stand-in for the JIDE class com.jidesoft.grid.SortableTableModel, written from the project's call sites.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * Shows the rows of the wrapped model sorted by one or more columns. SortableTable creates it around its model.
 */
public class SortableTableModel extends TableModelWrapperUtils.Wrapper {
    private boolean sortable = true;
    /** sort keys, most significant first: {model column, 1 ascending / 0 descending} */
    private final List<int[]> sortKeys = new ArrayList<int[]>();

    SortableTableModel(TableModel model) {
        super(model);
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    boolean isSortable() {
        return sortable;
    }

    public boolean isColumnSortable(int column) {
        // The column is ignored here, unlike JIDE, which also honours a per-column flag set by
        // setColumnSortable.
        return sortable;
    }

    /**
     * Sorts by the column; reset replaces the current sort, otherwise the column is added as a further key.
     */
    void sortColumn(int column, boolean reset, boolean ascending) {
        if (!sortable || !isColumnSortable(column)) {
            return;
        }
        if (reset) {
            sortKeys.clear();
        }
        sortKeys.removeIf(key -> key[0] == column);
        sortKeys.add(new int[]{column, ascending ? 1 : 0});
        refresh();
    }

    /**
     * A header click: the primary column turns from ascending to descending to unsorted, any other column becomes
     * the only key, ascending.
     */
    void toggleSort(int column) {
        int[] first = sortKeys.isEmpty() ? null : sortKeys.get(0);
        if (first != null && first[0] == column && first[1] == 0) {
            sortKeys.clear();
            refresh();
        } else {
            sortColumn(column, true, first == null || first[0] != column);
        }
    }

    /** 1 ascending, -1 descending, 0 when the column is not a sort key */
    int getSortDirection(int column) {
        for (int[] key : sortKeys) {
            if (key[0] == column) {
                return key[1] == 1 ? 1 : -1;
            }
        }
        return 0;
    }

    @Override
    int[] buildRows() {
        int[] all = allRows(model);
        if (sortKeys.isEmpty()) {
            return all;
        }
        Integer[] order = new Integer[all.length];
        for (int i = 0; i < all.length; i++) {
            order[i] = i;
        }
        java.util.Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                for (int[] key : sortKeys) {
                    if (key[0] >= model.getColumnCount()) {
                        continue;
                    }
                    int c = compareValues(model.getValueAt(a, key[0]), model.getValueAt(b, key[0]));
                    if (c != 0) {
                        return key[1] == 1 ? c : -c;
                    }
                }
                return 0;
            }
        });
        for (int i = 0; i < all.length; i++) {
            all[i] = order[i];
        }
        return all;
    }

    /** nulls first; values of one Comparable class by their order, others by their text, ignoring case */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareToIgnoreCase(b.toString());
    }
}
