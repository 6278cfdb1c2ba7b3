// Stand-in for the JIDE class com.jidesoft.grid.TableUtils, written from the project's call sites.
package com.jidesoft.grid;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Saves the filters of a FilterableTableModel to a String and restores them. The String holds, per filtered
 * column, "column=value|value" entries separated by ";"; values are matched back by their text.
 */
public class TableUtils {

    private TableUtils() {
    }

    public static String getFilterableTableModelPreference(IFilterableTableModel model) {
        StringBuilder pref = new StringBuilder();
        if (model instanceof FilterableTableModel) {
            for (Map.Entry<Integer, Set<Object>> filter : ((FilterableTableModel) model).getFilters().entrySet()) {
                if (pref.length() > 0) {
                    pref.append(';');
                }
                pref.append(filter.getKey()).append('=');
                boolean first = true;
                for (Object value : filter.getValue()) {
                    pref.append(first ? "" : "|").append(escape(String.valueOf(value)));
                    first = false;
                }
            }
        }
        return pref.toString();
    }

    public static void setFilterableTableModelPreference(IFilterableTableModel model, String pref) {
        if (!(model instanceof FilterableTableModel) || pref == null) {
            return;
        }
        FilterableTableModel filterModel = (FilterableTableModel) model;
        for (String entry : pref.split(";")) {
            int eq = entry.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            int column = Integer.parseInt(entry.substring(0, eq));
            if (column >= filterModel.getColumnCount()) {
                continue;
            }
            Set<String> texts = new HashSet<String>();
            for (String text : entry.substring(eq + 1).split("\\|", -1)) {
                texts.add(unescape(text));
            }
            Set<Object> values = new HashSet<Object>();
            for (Object value : filterModel.getPossibleValues(column, null)) {
                if (texts.contains(String.valueOf(value))) {
                    values.add(value);
                }
            }
            filterModel.setFilter(column, values);
        }
    }

    private static String escape(String text) {
        return text.replace("%", "%25").replace(";", "%3B").replace("|", "%7C");
    }

    private static String unescape(String text) {
        return text.replace("%7C", "|").replace("%3B", ";").replace("%25", "%");
    }
}
