/*
 * Builds a fixed-height horizontal status strip with a progress panel at its left end and, once
 * addStatusField is called, a bordered text label. Start runs the progress display on the calling
 * thread and then invokeMethod on a new thread. setFailed, setCanceled and setSucceeded stop the
 * progress and show its text. Every progress call goes to the ProgressPanel currently held in the
 * field.
 */
package com.welvalor.management.guishell.component;

import com.welvalor.management.guishell.form.progress.ProgressPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.CompoundBorder;

/**
 * Status bar panel
 */
public class StatusBar extends JPanel {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/StatusBar.java,v 1.3 2014/05/09 19:34:36 devuser2 Exp $";

    private int                panelHeight;

    /** field used to display the status */
    private JLabel             statusField;

    /** progress panel shown in the status bar */
    private ProgressPanel      progressPanel;
    /**
     * Shared by every instance: a lowered bevel with 2 pixels of padding inside.
     */
    private static CompoundBorder _Border= BorderFactory.createCompoundBorder(
	BorderFactory.createLoweredBevelBorder(),
	BorderFactory.createEmptyBorder(2,2,2,2));

    /** constructs a status bar */
    public StatusBar(Window parent) {
        // Height scaled by EgenStyle from 25 pixels.
        panelHeight = EgenStyle.scale(25);
        statusField = null;
        progressPanel = null;
        Create(parent);
    }

    /**
     * Creates the status bar layout
     */
    public void Create(Window parent) {
        // At construction the panel has no size yet, so this width is normally 0; the preferred
        // and maximum sizes pin the height.
        Dimension panelDimension = new Dimension(getWidth(), panelHeight);
        setPreferredSize(panelDimension);
        setMaximumSize(panelDimension);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(BorderFactory.createEtchedBorder());

	// The label is created here but only shown after addStatusField.
	statusField = new JLabel("", JLabel.CENTER);
	statusField.setFont(EgenStyle.getFont());
	progressPanel = new ProgressPanel();
	// Index 0 puts the progress panel first, at the left under the X-axis BoxLayout.
	add(progressPanel, 0);
    }

    public void addStatusField() {
	JPanel p = createPanel();

	p.add(statusField, BorderLayout.WEST);
	// The parent uses BoxLayout, which ignores the CENTER constraint, so the panel goes after the
	// existing children.
	add(p, BorderLayout.CENTER);
    }

    public JPanel createPanel() {
	JPanel p = new JPanel(new BorderLayout());

	p.setBorder(_Border);
	return p;
    }

    /**
     * Sets the text of the status bar
     */
    public void setStatusText(String s) {
	statusField.setText(s);
    }

    public void paint(Graphics g) {
	super.paint(g);
    }

    public void addProgressPanel() {
        // Re-adding the same panel moves it back to index 0; validate and repaint show the change
        // on a visible bar.
        add(progressPanel, 0);
        validate();
        repaint();
    }

    public void addProgressPanel(ProgressPanel progressPanel) {
        this.progressPanel = progressPanel;
        addProgressPanel();
    }

    public void removeProgressPanel() {
        remove(progressPanel);
        validate();
        repaint();
    }

    public void Start() {
        progressPanel.Start();
        // invokeMethod runs on its own thread so Start returns at once; the default does nothing.
        // An Exception from it hides the whole status bar and prints its trace.
        invokeMethodRunner();
    }

    public void Stop() {
        progressPanel.Stop();
    }

    public void setComplete() {
        progressPanel.setComplete();
    }

    public void invokeMethod() {
        return;
    }

    private void invokeMethodRunner() {

        new Thread() {

            public void run() {
                try {
                    invokeMethod();
                } catch (Exception e) {
                    setVisible(false);
                    e.printStackTrace();
                }

            }
        }.start();
    }

    public JProgressBar getProgressBar() {
        return progressPanel.getProgressBar();
    }

    public void setFailed() {
        Stop();
        // Turning on string painting shows the bar's text; failure and cancel also recolor the
        // bar, while success keeps its color.
        getProgressBar().setStringPainted(true);
        getProgressBar().setForeground(EgenStyle.getTaskFailedColor());
    }

    public void setCanceled() {
        Stop();
        getProgressBar().setStringPainted(true);
        getProgressBar().setForeground(EgenStyle.getTaskCanceledColor());
    }

    public void setSucceeded() {
        Stop();
        getProgressBar().setStringPainted(true);
    }

}
