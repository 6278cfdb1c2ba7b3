// Stand-in for the JIDE interface com.jidesoft.grid.IFilterableTableModel, written from the project's call sites.
package com.jidesoft.grid;

import java.util.Comparator;

import javax.swing.table.TableModel;

/**
 * A table model that hides the rows failing its filters; AutoFilterTableHeader asks it what to offer per column.
 */
public interface IFilterableTableModel extends TableModel {

    boolean isColumnAutoFilterable(int column);

    boolean isAllowMultipleValues(int column);

    Object[] getPossibleValues(int column, Comparator<?> comparator);
}
