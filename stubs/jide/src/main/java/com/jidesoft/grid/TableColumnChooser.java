// Stand-in for the JIDE class com.jidesoft.grid.TableColumnChooser, written from the project's call sites.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Hides and shows table columns by model index. A hidden column leaves the column model; the table remembers it
 * (in a client property) so it can come back.
 */
public class TableColumnChooser {
    private static final String HIDDEN = "TableColumnChooser.hiddenColumns";

    private TableColumnChooser() {
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, TableColumn> hidden(JTable table) {
        Map<Integer, TableColumn> hidden = (Map<Integer, TableColumn>) table.getClientProperty(HIDDEN);
        if (hidden == null) {
            hidden = new TreeMap<Integer, TableColumn>();
            table.putClientProperty(HIDDEN, hidden);
        }
        return hidden;
    }

    private static TableColumn columnOf(JTable table, int modelIndex) {
        Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
        while (columns.hasMoreElements()) {
            TableColumn column = columns.nextElement();
            if (column.getModelIndex() == modelIndex) {
                return column;
            }
        }
        return null;
    }

    public static void hideColumns(JTable table, int[] modelIndices) {
        for (int modelIndex : modelIndices) {
            TableColumn column = columnOf(table, modelIndex);
            if (column != null) {
                hidden(table).put(modelIndex, column);
                table.getColumnModel().removeColumn(column);
            }
        }
    }

    /** Shows a hidden column again, placed after the visible columns with lower model indices. */
    static void showColumn(JTable table, int modelIndex) {
        TableColumn column = hidden(table).remove(modelIndex);
        if (column == null || columnOf(table, modelIndex) != null) {
            return;
        }
        TableColumnModel columnModel = table.getColumnModel();
        int position = 0;
        while (position < columnModel.getColumnCount()
                && columnModel.getColumn(position).getModelIndex() < modelIndex) {
            position++;
        }
        columnModel.addColumn(column);
        columnModel.moveColumn(columnModel.getColumnCount() - 1, position);
    }

    /** Shows every hidden column again. */
    public static void resetColumnsToDefault(JTable table) {
        for (Integer modelIndex : new ArrayList<Integer>(hidden(table).keySet())) {
            showColumn(table, modelIndex);
        }
    }

    /** The model indices of the hidden columns, in ascending order. */
    public static int[] getAllHiddenColumns(JTable table) {
        List<Integer> indices = new ArrayList<Integer>();
        for (Integer modelIndex : hidden(table).keySet()) {
            if (columnOf(table, modelIndex) == null) {
                indices.add(modelIndex);
            }
        }
        int[] result = new int[indices.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = indices.get(i);
        }
        return result;
    }

    /** The model indices of the columns in the column model. */
    public static Set<Integer> getVisibleColumns(JTable table) {
        Set<Integer> visible = new LinkedHashSet<Integer>();
        Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
        while (columns.hasMoreElements()) {
            visible.add(columns.nextElement().getModelIndex());
        }
        return visible;
    }
}
