package com.welvalor.management.guishell.table;

import java.util.List;

import javax.swing.table.TableModel;

/**
 * This is a table model that allows access to the underlying table data and can also be sorted.
 */
public interface RowTableModel<E> extends TableModel {
    
    /**
     * Gets the item at the specified table row.
     * @param row The row number
     * @return   The item at the specified table row.
     */
    public E getItemAt(int row);

    /**
     * Gets the table data list of this model.  This is supported when the model is sorted.
     * @return a list containing the data
     */
    List<E> getDataList();

}
