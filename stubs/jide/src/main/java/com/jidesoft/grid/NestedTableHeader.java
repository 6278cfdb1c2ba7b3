// Stand-in for the JIDE class com.jidesoft.grid.NestedTableHeader, written from the project's call sites.
package com.jidesoft.grid;

import javax.swing.JTable;

/**
 * A CellStyleTableHeader with a single header row.
 */
public class NestedTableHeader extends CellStyleTableHeader {

    NestedTableHeader(JTable table) {
        super(table);
    }

    public int getRowCount() {
        // Always one row here, unlike JIDE, which adds a header row per level of column groups.
        return 1;
    }
}
