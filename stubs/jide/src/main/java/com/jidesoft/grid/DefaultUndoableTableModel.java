// Stand-in for the JIDE class com.jidesoft.grid.DefaultUndoableTableModel, written from the project's call sites.
package com.jidesoft.grid;

import javax.swing.table.DefaultTableModel;

/**
 * A DefaultTableModel; the project uses no undo.
 */
public class DefaultUndoableTableModel extends DefaultTableModel {
}
