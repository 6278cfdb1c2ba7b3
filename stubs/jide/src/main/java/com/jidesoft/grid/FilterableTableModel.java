// Stand-in for the JIDE class com.jidesoft.grid.FilterableTableModel, written from the project's call sites.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.table.TableModel;

/**
 * Shows only the rows of the wrapped model whose value, in every filtered column, is one of the allowed values.
 * Rows and setValueAt map back to the wrapped model.
 */
public class FilterableTableModel extends TableModelWrapperUtils.Wrapper implements IFilterableTableModel {
    /** model column to its allowed values */
    private final Map<Integer, Set<Object>> filters = new TreeMap<Integer, Set<Object>>();
    private boolean filtersApplied = true;
    /** what isAllowMultipleValues answers; AutoFilterTableHeader passes its own setting on */
    boolean allowMultipleValues;

    public FilterableTableModel(TableModel model) {
        super(model);
    }

    public boolean isColumnAutoFilterable(int column) {
        return true;
    }

    public boolean isAllowMultipleValues(int column) {
        return allowMultipleValues;
    }

    /**
     * The distinct values of the column over all wrapped rows, sorted with the comparator (natural or text order
     * when it is null).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Object[] getPossibleValues(int column, Comparator<?> comparator) {
        Set<Object> values = new LinkedHashSet<Object>();
        for (int row = 0; row < model.getRowCount(); row++) {
            values.add(model.getValueAt(row, column));
        }
        Object[] result = values.toArray();
        Arrays.sort(result, comparator != null ? (Comparator) comparator : new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return SortableTableModel.compareValues(a, b);
            }
        });
        return result;
    }

    public void setFiltersApplied(boolean applied) {
        filtersApplied = applied;
        refresh();
    }

    /** allowed values of a column, null for no filter */
    Set<Object> getFilter(int column) {
        return filters.get(column);
    }

    /** sets the allowed values of a column; null removes its filter */
    void setFilter(int column, Set<Object> values) {
        if (values == null) {
            filters.remove(column);
        } else {
            filters.put(column, values);
        }
        refresh();
    }

    Map<Integer, Set<Object>> getFilters() {
        return filters;
    }

    @Override
    int[] buildRows() {
        if (!filtersApplied || filters.isEmpty()) {
            return allRows(model);
        }
        List<Integer> shown = new ArrayList<Integer>();
        for (int row = 0; row < model.getRowCount(); row++) {
            boolean pass = true;
            for (Map.Entry<Integer, Set<Object>> filter : filters.entrySet()) {
                if (filter.getKey() < model.getColumnCount()
                        && !filter.getValue().contains(model.getValueAt(row, filter.getKey()))) {
                    pass = false;
                    break;
                }
            }
            if (pass) {
                shown.add(row);
            }
        }
        int[] rows = new int[shown.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = shown.get(i);
        }
        return rows;
    }
}
