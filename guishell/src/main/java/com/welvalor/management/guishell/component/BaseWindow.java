package com.welvalor.management.guishell.component;

/**
 * Base Window for window operations.  This is intended for common operations that can be either
 * Frames or Dialogs that they have.
 *
 */
public interface BaseWindow
{
    /* CVS $Header annotation of the latest committed revision of this file. */
    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/BaseWindow.java,v 1.1 2013/08/22 19:22:49 devuser2 Exp $";

    /**
     * Center the window to the default screen center or parent center
     */
    public void center();

    /**
     * Set the dialog to busy/wait mode
     * @param busy
     */
    public void setBusy( boolean busy );

    /**
     * Set the window to visible and hidden if false
     * @param flag
     */
    public void setVisible( boolean flag );

    /**
     * Get the status bar for the window
     * @return status bar
     */
    public StatusBar getStatusBar();
}
