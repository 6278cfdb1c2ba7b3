package com.welvalor.management.guishell.component;

import java.awt.BorderLayout;
import java.awt.GraphicsConfiguration;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * The class a Management Frame is based on.
 */

public class EgenFrame extends JFrame {

    /**
     * Version-control keyword string; it plays no part in behaviour.
     */
    public static final String RCSID =
        "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenFrame.java,v 1.3 2016/10/24 18:31:29 pwhite Exp $";

    // Field variables
    protected Runnable run = null;

    // State
    protected boolean topAdded = false;
    /**
     * Each side can be filled once; later adds are refused until the flag is reset.
     */
    protected boolean leftAdded = false;
    protected boolean rightAdded = false;
    protected boolean bottomAdded = false;

    /**
     * Constructor used for internal management frames.
     * 
     * @param title
     *            Title of the top level window
     * @param panel
     *            JComponent to display in the center of the window
     * @param run
     *            starting code for the management frame
     * @param gc
     *            graphics configuration of the frame
     */

    public EgenFrame(final String title, final JComponent panel, final Runnable run,
                  final GraphicsConfiguration gc) {
        // A null graphics configuration selects the default screen.
        super(title, gc);

        // Closing any of these frames exits the whole JVM.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Apply the base style to the content pane and put the panel in its center.
        EgenUtil.setBaseStyle(getContentPane());
        getContentPane().add(panel, BorderLayout.CENTER);

        // Save the run method
        this.setRun(run);
    }

    /**
     * Constructor used for internal management frames.
     * 
     * @param title
     *            Title of the top level window
     * @param panel
     *            JComponent to display in the center of the window
     * @param run
     *            starting code for the management frame
     */

    public EgenFrame(final String title, final JComponent panel, final Runnable run) {
        // Uses the default graphics configuration.
        this(title, panel, run, null);
    }

    //
    // Field management
    //

    /**
     * Assuming all changes have been made, refresh the GUI.
     */

    public void refresh() {
        validate();
        repaint();
    }

    /**
     * Get the field run.
     * 
     * @return Returns the run.
     */
    public Runnable getRun() {
        return run;
    }

    /**
     * Set the field run.
     * 
     * @param run
     *            The run to set.
     */
    public void setRun(final Runnable run) {
        this.run = run;
    }

    /**
     * Start the management frame running. This calls the visible, and then lets the run method
     * execute.
     */

    public void start() {
        // Packs before showing so the frame opens at its preferred size.
        pack();
        setVisible(true);

        // The run code executes on the calling thread after the frame is shown, and start blocks
        // until it returns.
        if (run != null)
            run.run();
    }

    /**
     * Add a JComponent on the left of the frame.
     * 
     * @return true if successful, false otherwise
     */

    public boolean addLeft(final JComponent panel) {
        // Returns false for a null panel or a second add; the existing west panel is kept.
        if (leftAdded || (panel == null))
            return false;

        getContentPane().add(panel, BorderLayout.WEST);

        leftAdded = true;
        return true;
    }

    /**
     * Add a JComponent on the right of the frame.
     * 
     * @return true if successful, false otherwise
     */

    public boolean addRight(final JComponent panel) {
        // Returns false for a null panel or a second add; the existing east panel is kept.
        if (rightAdded || (panel == null))
            return false;

        getContentPane().add(panel, BorderLayout.EAST);

        rightAdded = true;
        return true;
    }

    /**
     * Add a JComponent on the top of the frame.
     * 
     * @return true if successful, false otherwise
     */

    public boolean addTop(final JComponent panel) {
        // Returns false for a null panel or a second add; the existing north panel is kept.
        if (topAdded || (panel == null))
            return false;

        getContentPane().add(panel, BorderLayout.NORTH);

        topAdded = true;
        return true;
    }

    /**
     * Add a JComponent on the bottom of the frame.
     * 
     * @return true if successful, false otherwise
     */

    public boolean addBottom(final JComponent panel) {
        // Returns false for a null panel or a second add; the existing south panel is kept.
        if (bottomAdded || (panel == null))
            return false;

        getContentPane().add(panel, BorderLayout.SOUTH);

        bottomAdded = true;
        return true;
    }

}
