// Stand-in for the JIDE interface com.jidesoft.grid.ContextSensitiveTableModel, written from the project's call sites.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

/**
 * A table model that can name a class, converter context and editor context per cell.
 */
public interface ContextSensitiveTableModel {

    ConverterContext getConverterContextAt(int rowIndex, int columnIndex);

    Class<?> getCellClassAt(int rowIndex, int columnIndex);

    EditorContext getEditorContextAt(int rowIndex, int columnIndex);
}
