// Stand-in for the JIDE interface com.jidesoft.grid.HeaderStyleModel, written from the project's call sites.
package com.jidesoft.grid;

/**
 * A table model that gives a CellStyle for header cells; CellStyleTableHeader draws them while isHeaderStyleOn.
 */
public interface HeaderStyleModel {

    CellStyle getHeaderStyleAt(int rowIndex, int columnIndex);

    boolean isHeaderStyleOn();
}
