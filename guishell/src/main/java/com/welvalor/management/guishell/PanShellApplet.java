package com.welvalor.management.guishell;

import com.welvalor.management.guishell.actions.ApplicationActionManager;

import java.awt.BorderLayout;

import javax.swing.JApplet;

/**
 * PanShellApplet serves as the main entry point for the pan manager gui when running in applet mode.
 *
 */
@SuppressWarnings("serial")
public class PanShellApplet extends JApplet {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/PanShellApplet.java,v 1.4 2016/03/31 21:32:36 builder Exp $";

    private PanShell pm = null;

    /**
     * Creates an instance of PanShellApplet
     */
    public PanShellApplet() {

    }

    /**
     * Initializes the PanShellApplet object
     */
    @Override
    public void init() {

        // Initializes the contents of the applet
        this.setLayout(new BorderLayout());

        // Set before reading properties and creating the shell, so both calls see applet mode; the
        // menu bar also checks it to leave out the File menu.
        PanShell.isAppletMode = true;
        try {
            PanShell.readProps();
        } catch ( Exception e1 ) {
            // init cannot throw checked exceptions, so a failed property read is rethrown
            // unchecked and the applet does not start.
            throw new RuntimeException(e1);
        }
        pm = PanShell.createAppletInstance();
        // A null frame means the menu bar is not installed on a frame; it is added to the content
        // pane here instead.
        PanShellMenu panMgrMenu = new PanShellMenu(pm, null);
        this.getContentPane().add(panMgrMenu, BorderLayout.NORTH);
        this.getContentPane().add(pm, BorderLayout.CENTER);
    }

    /**
     * Called by the system when the applet is visited.
     */
    @Override
    public void start() {
        try {
            // start runs on every visit. If the document base cannot be used, the plain add action
            // is used instead.
            ApplicationActionManager.addPanAppletAction(getDocumentBase());
        } catch ( Exception e ) {
            ApplicationActionManager.addPanAction();
        }
    }

    /**
     * Called by the system after start() when the applet is no longer visited.
     */
    @Override
    public void stop() {

    }

    /**
     * Called by the system to perform final clean-up when the browser is exited.
     */
    @Override
    public void destroy() {

    }

}
