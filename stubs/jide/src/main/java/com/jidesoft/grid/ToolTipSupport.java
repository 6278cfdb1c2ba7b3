// Stand-in for the JIDE interface com.jidesoft.grid.ToolTipSupport, written from the project's call sites.
package com.jidesoft.grid;

/**
 * A table model that gives a tooltip per column; CellStyleTableHeader shows it over the column's header.
 */
public interface ToolTipSupport {

    String getToolTipText(int column);
}
