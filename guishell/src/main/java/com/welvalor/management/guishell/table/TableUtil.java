package com.welvalor.management.guishell.table;

import com.welvalor.management.guishell.component.EgenBoolean;
import com.jidesoft.grid.AutoFilterTableHeader;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.IFilterableTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableUtils;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A utility class for common formatting and processing of JTables.
 */
public class TableUtil {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/src/com/welvalor/management/gui/table/TableUtil.java,v 1.19 2014/03/31 17:17:36 devuser3 Exp $";

    /**
     * Sets a renderer that draws JCheckboxes to a column in the table.
     *
     * @param table the JTable to apply this renderer to
     * @param columnIndex the index of the column; numbering starts at zero
     * @param tooltip The tooltip for the checkbox
     */
    public static void setColumnCheckboxRenderer(JTable table, int columnIndex, String tooltip) {
        // getColumn fails if columnIndex is outside the table's column model.
        TableColumn column = table.getColumnModel().getColumn(columnIndex);
        column.setCellRenderer(new CheckBoxCellRenderer(tooltip));
    }
    
    /**
     * Sets a renderer that draws JRadioButtons to a column in the table.
     *
     * @param table the JTable to apply this renderer to
     * @param columnIndex the index of the column; numbering starts at zero
     * @param tooltip The tooltip for the radiobutton
     */
    public static void setColumnRadioButtonRenderer(JTable table, int columnIndex, String tooltip) {
        TableColumn column = table.getColumnModel().getColumn(columnIndex);
        column.setCellRenderer(new RadioButtonCellRenderer(tooltip));
    }

    /**
     * Sets an editor that draws JCheckboxes to a column in the table.
     *
     * @param table the JTable to apply this editor to
     * @param columnIndex the index of the column; numbering starts at zero
     */
    public static void setColumnCheckboxEditor(JTable table, int columnIndex) {
        TableColumn column = table.getColumnModel().getColumn(columnIndex);
        // Each call builds a new editor component, so columns never share checkbox state.
        EgenBoolean checkBox = new EgenBoolean(false);
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        column.setCellEditor(new DefaultCellEditor(checkBox));
    }
    
    /**
     * Sets an editor that draws JRadioButtons to a column in the table.
     *
     * @param table the JTable to apply this editor to
     * @param columnIndex the index of the column; numbering starts at zero
     */
    public static void setColumnRadioButtonEditor(JTable table, int columnIndex) {
        TableColumn column = table.getColumnModel().getColumn(columnIndex);
        column.setCellEditor(new RadioButtonCellEditor());
    }

    /**
     * Sets a renderer and editor that draw JRadioButtons to a column in the table.
     * <p/>
     * This uses a RadioButtonCellRenderer and a RadioButtonCellEditor.
     *
     * @param table the JTable to apply this renderer and editor to
     * @param columnIndex the index of the column; numbering starts at zero
     */
    public static void setColumnRadioButtonRendererEditor(JTable table, int columnIndex) {
        // A null tooltip means the buttons show no tooltip.
        setColumnRadioButtonRendererEditor(table, columnIndex, null);
    }

    /**
     * Sets a renderer and editor that draw JRadioButtons to a column in the table.
     * <p/>
     * This uses a RadioButtonCellRenderer and a RadioButtonCellEditor.
     *
     * @param table the JTable to apply this renderer and editor to
     * @param columnIndex the index of the column; numbering starts at zero
     * @param tooltip The tooltip for the radiobutton
     */
    public static void setColumnRadioButtonRendererEditor(JTable table, int columnIndex, String tooltip) {
        setColumnRadioButtonRenderer(table, columnIndex, tooltip);
        setColumnRadioButtonEditor(table, columnIndex);
    }

    /**
     * Sets a renderer and editor that draw JCheckboxes to a column in the table.
     * <p/>
     * This uses a CheckBoxCellRenderer and a DefaultCellEditor.
     *
     * @param table the JTable to apply this renderer and editor to
     * @param columnIndex the index of the column; numbering starts at zero
     */
    public static void setColumnCheckboxRendererEditor(JTable table, int columnIndex) {
        setColumnCheckboxRendererEditor(table, columnIndex, null);
    }

    /**
     * Sets a renderer and editor that draw JCheckboxes to a column in the table.
     * <p/>
     * This uses a CheckBoxCellRenderer and a DefaultCellEditor.
     *
     * @param table the JTable to apply this renderer and editor to
     * @param columnIndex the index of the column; numbering starts at zero
     * @param tooltip The tooltip for the checkbox
     */
    public static void setColumnCheckboxRendererEditor(JTable table, int columnIndex, String tooltip) {
        setColumnCheckboxRenderer(table, columnIndex, tooltip);
        setColumnCheckboxEditor(table, columnIndex);
    }

    /**
     * Add an auto filter table header to the table.
     * @param table
     */
    public static void setAutoFilterTableHeader(final JTable table, final int[] excludeColumns) {
        // excludeColumns is read on every filter check and is not copied. Later changes to the
        // array change which columns can be filtered, and it must not be null once filtering
        // starts.
        AutoFilterTableHeader header = new AutoFilterTableHeader(table){
            private static final long serialVersionUID = -2806957151586504277L;

            @Override
            protected IFilterableTableModel createFilterableTableModel(TableModel tableModel) {
                return new FilterableTableModel(tableModel){
                    private static final long serialVersionUID = 3712608251826078508L;

                    @Override
                    public boolean isColumnAutoFilterable(int column) {
            			for (int next : excludeColumns) {
            				if (next == column) {
            					return false;
            				}
            			}
            			return true;
            		}
                };
            }
        };
        header.setAutoFilterEnabled(true);
        header.setUseNativeHeaderRenderer(true);
        table.setTableHeader(header);
    }

    /**
     * Get the filter preferences from a table.
     * @param table
     * @return the preferences if any
     */
    public static String getFilterPreferences(SortableTable table) {
        // This looks through the wrapping models for the filterable one and depends on such a
        // model being present. The auto filter header supplies one.
        return TableUtils.getFilterableTableModelPreference((IFilterableTableModel) TableModelWrapperUtils.getActualTableModel(table.getModel(), IFilterableTableModel.class));
    }

    /**
     * Set the filter preferences for a table.
     * @param table
     * @param prefs to set
     */
    public static void setFilterPreferences(SortableTable table, String prefs) {
        TableUtils.setFilterableTableModelPreference((IFilterableTableModel) TableModelWrapperUtils.getActualTableModel(table.getModel(), IFilterableTableModel.class), prefs);
    }

    /**
     * Set the table hidden columns.
     *
     * @param table
     */
    public static void setHiddenColumns(BasicTable table, final int[] excludeColumns) {
        table.getColumnChooser().setHiddenColumns(excludeColumns);
    }

    /**
     * Works like setSortOrder, and also makes every given column sort descending.
     */
    public static void setReverseSortOrder(ColumnDescriptor... cds) {
        int order = 0;
        for (ColumnDescriptor cd : cds) {
            cd.sortOrder = order++;
            cd.ascending = false;
        }
    }

    /**
     * Set the column sort order. Each column gets its position in the given list as its sort order,
     * starting at 0.
     *
     * @param cds
     */
    public static void setSortOrder(ColumnDescriptor... cds) {
        // For example, setSortOrder(b, a) gives b order 0 and a order 1. Descriptors not passed
        // keep their current sortOrder.
        int order = 0;
        for (ColumnDescriptor cd : cds) {
            cd.sortOrder = order++;
        }
    }

    /**
     * Set the hidden column indicator.
     *
     * @param cds
     */
    public static void setHidden(ColumnDescriptor... cds) {
        for (ColumnDescriptor cd : cds) {
            cd.hidden = true;
        }
    }
    
    /**
     * Sets the sort order of columns in a table.
     * @param table The JTable to sort
     * @param cds   A list of column definitions 
     */
    public static void sortColumns(SortableTable table, ColumnDescriptor[] cds) {
        // A table that is not sortable is left unchanged.
        if (!table.isSortable()) {
            return;
        }
        // The TreeMap applies columns from the lowest sortOrder up. A negative sortOrder means the
        // column is not sorted. When two descriptors share a sortOrder, the later one replaces the
        // earlier.
        Map<Integer, ColumnDescriptor> sortMap = new TreeMap<Integer, ColumnDescriptor>();
        for (ColumnDescriptor cd : cds) {
            int sortOrder = cd.sortOrder;
            if (sortOrder >= 0) {
                sortMap.put(sortOrder, cd);
            }
        }
        // The first sort column resets the existing sort; each further column is added onto the
        // sort built so far.
        boolean reset = true;

        for (ColumnDescriptor cd : sortMap.values()) {
            // cd.index is the column number given to the table's sortColumn.
            table.sortColumn(cd.index, reset, cd.ascending);
            reset = false;
        }
    }
    
    /**
     * Create an array of column descriptors updating column numbers starting at 0 and going up.
     *
     * @param columnNames
     * @return
     */
    public static ColumnDescriptor[] createColumnDescriptors(String[] columnNames) {
        // For example, {"Name", "Size"} gives descriptors with indexes 0 and 1.
        List<ColumnDescriptor> cds = new ArrayList<ColumnDescriptor>();
        int column = 0;
        for (String colName : columnNames) {
            cds.add(new ColumnDescriptor(colName, column++));
        }
        return cds.toArray(new ColumnDescriptor[0]);
    }
    
    /**
     * Convert column descriptors into array of column names.
     * @param cds a set of column descriptors
     * @return an array of column names
     */
    public static String[] getColumnNames(ColumnDescriptor[] cds) {
        // The output keeps the order of cds. An entry is null where the descriptor's heading is
        // null.
        String[] names = new String[cds.length];
        int i = 0;
        for (ColumnDescriptor cd : cds) {
            names[i++] = cd.heading;
        }
        return names;
    }
    
    /**
     * Convert column descriptors into array of tooltips.
     * @param cds a set of column descriptors
     * @return an array of column tooltips
     */
    public static String[] getColumnToolTips(ColumnDescriptor[] cds) {
        String[] tooltips = new String[cds.length];
        int i = 0;
        for (ColumnDescriptor cd : cds) {
            tooltips[i++] = cd.tooltip;
        }
        return tooltips;
    }
    
    /**
     * Set columns to freeze.  If reordering is in use and the column is the specified column
     * the column is not moved or it cannot be the destination for another column.
     * 
     * @param table
     * @param colIndexes
     */
    public static void setFreezeColumn(JTable table, int[] colIndexes) {
        // Moves are refused when either the source or the target position is one of the frozen
        // indexes. The check uses positions at the time of the move.
        class FreezeTableColumnModel extends DefaultTableColumnModel {
            int[] columnIndexes;

            public FreezeTableColumnModel(int[] columnIndexes) {
                this.columnIndexes = columnIndexes;
            }

            @Override
            public void moveColumn(int columnIndex, int newIndex) {
                boolean matched = false;
                for (int idx : columnIndexes) {
                    if (idx == columnIndex || idx == newIndex) {
                        matched = true;
                        break;
                    }
                }
                if (!matched) {
                    super.moveColumn(columnIndex, newIndex);
                }
            }
        }

        // The new column model starts with no columns.
        table.setColumnModel(new FreezeTableColumnModel(colIndexes));
    }
    
    
    /**
     * This method includes the header height in the table row height.
     * 
     * @param table
     * @param rowCount
     * @return
     */
    public static int getTableHeight(JTable table, int rowCount) {
        Dimension headerMaxHeight = table.getTableHeader().getUI().getMaximumSize(table.getTableHeader());
        // The 4 extra pixels are a fixed margin. For example, a header of 24, rows of 16 and 5
        // rows give 24 + 80 + 4 = 108.
        return headerMaxHeight.height + (table.getRowHeight() * rowCount) + 4;
    }
}
