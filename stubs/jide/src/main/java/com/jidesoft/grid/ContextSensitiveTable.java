// Stand-in for the JIDE class com.jidesoft.grid.ContextSensitiveTable, written from the project's call sites.
package com.jidesoft.grid;

import javax.swing.JTable;

/**
 * A JTable; it keeps no renderer cache, so there is nothing to invalidate.
 */
public class ContextSensitiveTable extends JTable {

    public ContextSensitiveTable() {
    }

    public void invalidateCellRendererCache() {
    }
}
