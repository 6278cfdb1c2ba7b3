/*
 * Table model that wraps each data item in a CheckTableRowItem with a checked flag, and reports
 * that flag as the Boolean column 0 and the item itself for every other column. Checking or
 * unchecking a row through setValueAt fires a row update and then a ListSelectionEvent to
 * registered listeners; unchecking can first require a Yes/No confirmation. selectAll writes
 * through the table's filterable wrapper, so only visible rows change. getHeaderStyleAt supplies
 * one shared checkbox icon style for column 0 once column select is enabled.
 */
package com.welvalor.management.guishell.table;

import com.welvalor.management.guishell.component.EgenDialog;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.icons.CheckBoxIcon;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CheckboxSelectionTableModel<E>
     extends BasicTableModel<E>
{
    /**
     * One style object is returned for every column-0 header request, and the table changes its
     * CheckBoxIcon state in place.
     */
    protected CellStyle ICON_STYLE;

    public CheckboxSelectionTableModel()
    {
        this(null);
    }

    public CheckboxSelectionTableModel(String[] columnNames)
    {
        super(columnNames);
        ICON_STYLE = new CellStyle();
        ICON_STYLE.setHorizontalAlignment(SwingConstants.CENTER);
        ICON_STYLE.setVerticalAlignment(SwingConstants.CENTER);
        ICON_STYLE.setIcon(new CheckBoxIcon());
        ICON_STYLE.setText("");
        // default column select off
        columnSelectEnabled = false;
    }

    /**
     * Any column other than 0 returns the whole item, not a field of it.
     */
    public Object getValueAt(int row, int column)
    {
        CheckTableRowItem<E> rowItem = getCheckRowAt(row);
        if (column == 0)
            return rowItem.selected;
        return rowItem.itemData;
    }
    protected boolean nagOnDeselect = false;
    protected String nagDeselectMsg = "Please acknowledge this action.  Related data will be lost";
    /**
     * A null message keeps the previous one.
     */
    public void setNagDeselect(boolean nag,String nagMessage)
    {
        nagOnDeselect = nag;
        if (nagMessage != null)
            nagDeselectMsg = nagMessage;
    }
    public void setValueAt(Object value, int row, int column)
    {
        CheckTableRowItem<E> rowItem = getCheckRowAt(row);
        // Writes to other columns, or of non-Boolean values, are ignored.
        if (column == 0 && value instanceof Boolean) {
            if (!(Boolean)value && nagOnDeselect)
            {
                boolean proceed = EgenDialog.doYesNoQuestionPopup(getDialogWindow(table), "Acknowledge Action", nagDeselectMsg);
                // Answering no leaves the row checked and fires nothing.
                if (!proceed)
                    return;
            }
            rowItem.selected =  (Boolean)value;
            fireTableRowsUpdated(row, row);
            // The event names only this row, as both first and last index, with adjusting false.
            fireTableSelectionChanged(row);
        }
    }
    /**
     * Walks up the parent chain to the nearest JDialog and returns null when there is none, as for
     * a table inside a frame.
     */
    protected Window getDialogWindow(Component win)
    {
        if (win instanceof JDialog)
            return (Window)win;
        else if (win != null)
            return getDialogWindow(win.getParent());
        return null;
    }

    protected java.util.List<ListSelectionListener> tableSelectionListeners = new ArrayList<ListSelectionListener>();
    protected boolean columnSelectEnabled;
    public void addSelectionListener(ListSelectionListener l)
    {
        tableSelectionListeners.add(l);
    }

    protected void fireTableSelectionChanged(int row)
    {
        ListSelectionEvent event = new ListSelectionEvent(this, row, row, false);
        for (ListSelectionListener l : tableSelectionListeners)
            l.valueChanged(event);
    }

    public E getItemAt(int row)
    {
        // The base list holds wrappers, so the item is unwrapped.
        return (E) ((CheckTableRowItem)super.getItemAt(row)).itemData;
    }

    public boolean isRowSelected(int row)
    {
        return getCheckRowAt(row).selected;
    }

    public void setData(E[] data)
    {
        java.util.List<CheckTableRowItem<E>> itemList = new ArrayList<CheckTableRowItem<E>>();
        // no data leaves no rows, as in the base model
        if (data != null)
            for (E dataItem : data)
                itemList.add(new CheckTableRowItem<E>(dataItem));
        super.setData((E[]) itemList.toArray(new CheckTableRowItem[0]));
    }

    public java.util.List<E> getDataList()
    {
        // Builds a new list of unwrapped items, so changing it does not change the model.
        java.util.List<E> list = new ArrayList<E>();
        java.util.List<CheckTableRowItem<E>> data = (java.util.List<CheckTableRowItem<E>>) super.getDataList();
        for (CheckTableRowItem<E> row : data)
            list.add(row.itemData);
        return list;
    }

    public void setDataList(java.util.List<E> dataList)
    {
        java.util.List<CheckTableRowItem<E>> itemList = new ArrayList<CheckTableRowItem<E>>();
        if (dataList != null)
            for (E dataItem : dataList)
                itemList.add(new CheckTableRowItem<E>(dataItem));
        super.setDataList((java.util.List<E>) itemList);
    }

    public void addRow(int index, E item, boolean checked)
    {
        CheckTableRowItem<E> row = new CheckTableRowItem<E>(item);
        row.selected = checked;
        java.util.List<CheckTableRowItem<E>> list = (java.util.List<CheckTableRowItem<E>>)super.getDataList();
        // List.add throws when index is negative or past the row count; the caller sets the new
        // row's checked state.
        list.add(index, row);
        fireTableRowsInserted(index, index);
    }

    public void selectRows(int[] rowNumbers)
    {
        // Indices are model rows; one data-changed event fires, and selection listeners are not
        // told.
        for (int rowNum : rowNumbers)
            getCheckRowAt(rowNum).selected = true;
        fireTableDataChanged();
    }

    public boolean selectAll(boolean state)
    {
        // The filterable wrapper is looked up from the table's model, so a table must be set; its
        // row count is the number of visible rows.
        FilterableTableModel model = (FilterableTableModel)TableModelWrapperUtils.getActualTableModel(table.getModel(), FilterableTableModel.class);
        int filteredRowCount = model.getRowCount();
        int modelRowCount = getDataList().size();
        // One question for all rows, not one per row; refused, no row changes.
        boolean nag = nagOnDeselect;
        if (!state && nag && !EgenDialog.doYesNoQuestionPopup(getDialogWindow(table), "Acknowledge Action", nagDeselectMsg))
            return false;
        // Turned off so the per-row writes below do not each ask again, then restored afterwards.
        nagOnDeselect = false;
        for (int row = 0; row < filteredRowCount; row++)
        {
            if (isCellEditable(row, 0))
                model.setValueAt(state, row, 0);
        }
        nagOnDeselect = nag;
        fireTableDataChanged();
        // Example: with 10 rows of which 7 are visible, checking sets 7 and returns false;
        // unchecking always returns false.
        return state && filteredRowCount == modelRowCount;
    }

    public boolean isCellEditable(int row, int column)
    {
        return column == 0;
    }

    // sets every row, ignoring any filter
    public void selectAll000(boolean state)
    {
        // Skips the deselect question and the selection listeners, and fires one data-changed
        // event.
        for (Object dataItem : dataList)
        {
            ((CheckTableRowItem)dataItem).selected = state;
        }
        fireTableDataChanged();
    }

    protected CheckTableRowItem<E> getCheckRowAt(int row)
    {
        return (CheckTableRowItem<E>)dataList.get(row);
    }

    public Class<?> getColumnClass(int column)
    {
        if (column == 0)
            return Boolean.class;
        return super.getColumnClass(column);
    }

    public java.util.List<E> getSelectedItems()
    {
        java.util.List<CheckTableRowItem> rowList = (java.util.List<CheckTableRowItem>) super.getDataList();
        java.util.List<E> itemList = new ArrayList<E>();
        for (CheckTableRowItem rowItem : rowList)
        {
            if (rowItem.selected)
                itemList.add((E)rowItem.itemData);
        }
        return itemList;
    }

    public CellStyle getHeaderStyleAt(int rowIndex, int columnIndex) 
    {
        // With column select off there is no header checkbox, and the table's header listener and
        // click handler do nothing.
        if (!columnSelectEnabled)
            return null;
        // if column shown
        return getColumnCount() == columnNames.length && columnIndex == 0 ? ICON_STYLE : null;
    }

    public void enableColumnSelect(boolean enable)
    {
        columnSelectEnabled = enable;
    }
    public Map<E, Boolean> getSelectionMap()
    {
        // Equal items share one key, so the last such row's state wins.
        Map<E, Boolean> selMap = new HashMap<E, Boolean>();
        java.util.List<CheckTableRowItem> rowList = (java.util.List<CheckTableRowItem>) super.getDataList();
        for (CheckTableRowItem rowItem : rowList)
            selMap.put((E)rowItem.itemData, rowItem.selected);
        return selMap;
    }

    public void setSelectItem(E selectItem, boolean state)
    {
        java.util.List<CheckTableRowItem> rowList = (java.util.List<CheckTableRowItem>) super.getDataList();
        for (CheckTableRowItem rowItem : rowList)
        {
            // Matches by identity, not equals, and stops at the first match; no match fires
            // nothing, and selection listeners are never told.
            if (rowItem.itemData == selectItem)
            {
                rowItem.selected = state;
                fireTableDataChanged();
                break;
            }
        }
    }
}
