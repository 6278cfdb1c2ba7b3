package com.welvalor.management.guishell.form.progress;

import com.welvalor.management.guishell.component.EgenStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.CompoundBorder;

public class ProgressPanel 
	extends JPanel
{
    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/form/progress/ProgressPanel.java,v 1.3 2014/05/09 18:27:51 devuser Exp $";
    private Logger logger = Logger.getLogger(ProgressPanel.class.getName());
	
	/**
	 * Timer delay in milliseconds; the timer field is never created here, so the delay and timer
	 * calls are no-ops.
	 */
	private static final int DEFAULT_DELAY = 100; // how many ms per update?
	private int WIDTH = 100;
	private int PANEL_HEIGHT = 25;
	private int BAR_HEIGHT = EgenStyle.STANDARD_HEIGHT;
	private Color barForeColor = EgenStyle.getTaskRunningColor();
	private Timer timer = null;
	private JProgressBar progressBar = null;
	private static CompoundBorder border = BorderFactory
		      .createCompoundBorder(BorderFactory.createLoweredBevelBorder(), BorderFactory
		          .createEmptyBorder(2, 2, 2, 2));
	private int increment = 1;
	
	/**
	 * No parameter constructor
	 */
	public ProgressPanel()
	{
		this (false, EgenStyle.getFont());
	}

	/**
	 * Constructor to create progress panel w or w/out painted string,
	 * in AUTO_RUN mode
	 * @param stringPainted
	 * @param font 
	 */
	public ProgressPanel(boolean stringPainted, Font font)
	{
		this (DEFAULT_DELAY, stringPainted, font,true);
	}

	/**
	 * Constructor to create progress panel w or w/out painted string,
	 * optionally in AUTO_RUN mode
	 * @param stringPainted
	 * @param font 
	 * @param autoRun
	 */
	public ProgressPanel(boolean stringPainted, Font font, boolean autoRun)
	{
		this (DEFAULT_DELAY, stringPainted, font, autoRun);
	}

	/**
	 * Full constructor to create progress panel w or w/out painted string
	 * @param delay
	 * @param stringPainted
	 * @param font 
	 * @param autoRun
	 */
	public ProgressPanel(int delay, boolean stringPainted, Font font, boolean autoRun)
	{
		super (new BorderLayout());
		Create(delay, stringPainted, font, autoRun);
	}

	private void Create(int delay, boolean stringPainted, Font font, boolean autoRun)
	{
		int panelHeight = EgenStyle.scale(PANEL_HEIGHT);
		int barHeight = EgenStyle.scale(BAR_HEIGHT);
		int width = EgenStyle.scale(WIDTH);
		Dimension panelDimension = new Dimension (width,panelHeight);
		Dimension barDimension = new Dimension (width,barHeight);

		setPreferredSize(panelDimension); 
		setMaximumSize(panelDimension);  
		
		// Range 0 to 100, starting at 0; setMaximum may raise the top later.
		this.progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
		progressBar.setFont(EgenStyle.getFont());
		progressBar.setStringPainted(stringPainted);
		progressBar.setForeground(barForeColor);
		progressBar.setPreferredSize(barDimension);
		progressBar.setMaximumSize(barDimension);
		progressBar.setMinimumSize(barDimension);

		JPanel progressHolder = new JPanel();
		progressHolder.setLayout(new BorderLayout());
		progressHolder.setBorder(border);
		progressHolder.setPreferredSize(panelDimension);
		progressHolder.setMaximumSize(panelDimension);
		progressHolder.add(progressBar, BorderLayout.CENTER);
		
		
		// A painted bar is added bare; otherwise it is wrapped in a holder with a lowered bevel
		// and 2-pixel padding.
		if (stringPainted) {
			add(progressBar,BorderLayout.CENTER);
		}
		else {
			add(progressHolder,BorderLayout.CENTER);
		}
		
		if(autoRun) {
			// Auto-run overrides stringPainted: an indeterminate bar shows no percentage text.
			progressBar.setStringPainted(false);
			progressBar.setIndeterminate(true);
		}
	}
	
	/**
	 * Get the underlying progress bar
	 * @return
	 */
	public JProgressBar getProgressBar()
	{
		return progressBar;
	}
	
	/**
	 * @return Insets - no padding
	 */
	@Override
	public Insets getInsets() 
	{
		return new Insets(0, 0, 0, 0); // padding
	}
	
	/**
	 * Start progressing
	 */
	public void Start ()
	{
		Reset();
		if (null != timer) 
			timer.start();
	}

	/**
	 * Stop progressing
	 */
	public void Stop ()
	{
		if (null != timer) {
			timer.stop();
			Reset();
		}
		// Always clears indeterminate mode even without a timer, so a stopped auto-run bar freezes
		// at its current value instead of animating.
		progressBar.setIndeterminate(false);
	}
	
	/**
	 * Reset progress bar to 0
	 */
	public void Reset ()
	{
		progressBar.setValue(0);
	}

	/** 
	 * Set progress bar to Complete
	 */
	public void setComplete ()
	{
		progressBar.setValue(progressBar.getMaximum());
	}
	
	/**
	 * Set progress bar's value
	 */
	public void setValue (int value)
	{
		progressBar.setValue(value);
		
	}

	/**
	 * Set progress bar value string
	 */
	public void setStringPainted (boolean value)
	{
		progressBar.setStringPainted(value);
		
	}

	/**
	 * Set progress bar's maximum value
	 */
	public void setMaximum (int value)
	{
		int maxValue = 0;
		
		// Maximums below 100 are raised to 100; at or above, the increment is value/100, for
		// example 2500 gives an increment and timer delay of 25.
		if (value < 100) {
			increment = 1;
			maxValue = 100;
		} else {
			int delay = increment = value/100;

			if (null != timer) 
				timer.setDelay(delay);

			maxValue= value;
		}
		progressBar.setMaximum(maxValue);
		
	}
}
