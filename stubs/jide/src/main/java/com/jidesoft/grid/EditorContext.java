// Stand-in for the JIDE class com.jidesoft.grid.EditorContext, written from the project's call sites.
package com.jidesoft.grid;

/**
 * Names the kind of editor a cell wants; the project only ever returns null for it.
 */
public class EditorContext {
}
