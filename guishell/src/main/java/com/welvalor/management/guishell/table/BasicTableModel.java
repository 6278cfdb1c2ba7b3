package com.welvalor.management.guishell.table;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.DefaultUndoableTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.HeaderStyleModel;
import com.jidesoft.grid.ToolTipSupport;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Base read-only table model: one E per row in dataList, columns fixed by columnNames, values
 * supplied by subclasses through getValueAt.
 */
public abstract class BasicTableModel<E> 
extends DefaultUndoableTableModel implements RowTableModel<E>, 
 ContextSensitiveTableModel, HeaderStyleModel, ToolTipSupport
{
	protected Logger logger = Logger.getLogger(BasicTableModel.class.getName());
	public BasicTable<E> table;
		
	/**
	 * List containing all data. The size of this list specifies
	 * the size of the table. Each row item is stored in the E generic format
	 */
	protected List dataList = new ArrayList();

	/**
	 * Column names
	 */
	protected String [] columnNames = new String[0];
	
	protected String [] columnToolTips = new String[0];

	public BasicTableModel() {		
	}
	
	/**
	 * @param columnNames
	 */
	public BasicTableModel (String [] columnNames) {
		this();
		// columnToolTips is still the empty default here, so only the names change.
		setColumnNames (columnNames, columnToolTips);
	}
	
	public BasicTableModel (String [] columnNames, String [] columnToolTips) {
		this (null, columnNames, columnToolTips);
	}
	
	public BasicTableModel (E [] data, String [] columnNames) {
		this (data, columnNames, null);
	}
	
	public BasicTableModel (E [] data, String [] columnNames, String [] columnToolTips) {
		this();
		setData (data);
		setColumnNames (columnNames, columnToolTips);
	}
	
	
	/**
	 * Sets the list of column names
	 * @param columnNames
	 * @param columnToolTips
	 */
	public void setColumnNames (String [] columnNames, String [] columnToolTips) {
		if (columnNames != null) {	
			this.columnNames = columnNames;
			// Keeps the parent model's identifiers in step with columnNames, which drives
			// getColumnCount.
			this.setColumnIdentifiers(columnNames);
		}
		
		if (columnToolTips != null) {
			this.columnToolTips = columnToolTips;
		}
	}
	
	public void setColumnNames (String [] columnNames) {
		setColumnNames (columnNames, null);
	}
	
	private ActionListener timerListener = null;
		
	/**
	 * Sets the list of data
	 */
	public void setDataList (List<E> dataList) {
		// Stores the caller's list itself, not a copy, so later outside changes show up in the
		// table without an event; null is allowed and counts as zero rows.
		this.dataList = dataList;	
		fireTableDataChanged();
	}	
	/**
	 * Sets the list of data
	 */
	public void setData (E [] data) {
		// Clears the current list in place, which also empties any list passed to setDataList; after
		// setDataList(null) a new list is made. Null data leaves no rows, and listeners are told.
		if (dataList == null)
			dataList = new ArrayList();
		dataList.clear();
		if (data == null) {
			fireTableDataChanged();
			return;
		}
		
		for (E e : data) {
			dataList.add (e);
		}
		fireTableDataChanged();
	}
	
	public void removeRow (int i) {
		dataList.remove(i);
		fireTableRowsDeleted (i, i);
	}
	
	/**
	 * Returns the data of this model
	 */
	public List<E> getDataList() {	
		return dataList;
	}
	
	protected void setTable (BasicTable<E> table) {
		this.table = table;
	}
	
	protected E [] getTableData() throws Exception {
		return null;
	}
	
		
	/**
	 * Cells are never editable
	 */
	public boolean isCellEditable (int row, int column) {
		return false;
	}

	
	public ConverterContext getConverterContextAt (int rowIndex, int columnIndex) {
		return null;
	}

	public Class<?> getCellClassAt(int i, int j) {
		return getColumnClass(j);
	}

	public EditorContext getEditorContextAt(int i, int j) {
		return null;
	}
	
	public CellStyle getHeaderStyleAt (int i, int j) {
		return null;
	}
	
	public boolean isHeaderStyleOn () {
		// Header styling is only on while the column count still matches the names array.
		return getColumnCount() == columnNames.length;
	}
	
	public abstract Object getValueAt (int i, int j);
	
	/**
	 * Return column tool tips
	 */
	public String getToolTipText (int col) {
		if (columnToolTips == null)
			return null;
		
		// Indexes past the tooltip array give no tooltip rather than throwing.
		if (columnToolTips.length <= col)
			return null;	
		
		return columnToolTips [col];
	}
	
	/**
	 * Get the column class by using the first row data class type.
	 */
	public Class <?> getColumnClass (int column) {
		// An empty table, or a null in row 0, reports String, so every column renders as text
		// until there is data.
		if (getRowCount() == 0)
			return "".getClass();
		
		Object object = getValueAt (0, column);
		return object != null ? object.getClass():"".getClass();
	}
	
	public int getRowCount () {
		return dataList == null ? 0:dataList.size();
	}
	
	/**
	 * Return the length of the column array
	 */
	public int getColumnCount () {
		if (columnNames == null)
			return 0;
		
		return columnNames.length;
	}

	public E getItemAt (int row) {
		// Unchecked cast, because dataList is a raw List.
		return (E) dataList.get(row);
	}
	
}
