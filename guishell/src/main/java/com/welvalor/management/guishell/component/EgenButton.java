package com.welvalor.management.guishell.component;

import com.welvalor.management.guishell.actions.EgenAction;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * This class overrides the JButton set background for any platform that doesn't quite correctly
 * set the background and foreground colors on a disabled JButton
 */
public class EgenButton extends JButton
{
    /* CVS $Header annotation of the latest committed revision of this file. */
    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenButton.java,v 1.3 2014/05/06 18:34:35 devuser1 Exp $";


    /* The normal and disabled background colors */
	protected Color normalBackground;
	/**
	 * Both colours are read from UIManager in init(); they are null if the look and feel does not
	 * define them.
	 */
	protected Color disabledBackground;

	/**
	 * Construct a button with limited arguments
	 * @param name
	 */
	public EgenButton(String name)
	{
	    // An empty help string means no tooltip is set.
	    this(name, "", null);
	}

    public EgenButton(String name, String help)
    {
        this(name, help, null);
    }

	/**
	 * Construct this button
	 * @param name
	 */
	public EgenButton(String name, String help, Icon icn)
	{
	    if (icn != null)
	    {
	        setIcon(icn);
	    }
	    if (!EgenUtil.isEmptyString(name))
	    {
	        setText(name);
	        // The action command is the button text, which listeners can compare against.
	        setActionCommand(name);
	    }
	    if (!EgenUtil.isEmptyString(help))
	    {
	        setToolTipText(help);
	    }
	    init();
	}

	/**
	 * Convenience constructor for button data to be added in one line
	 * @param action
	 */
	public EgenButton(EgenAction action)
	{
		super(action);
		// init() must run in every constructor, otherwise paintComponent would apply null
		// backgrounds.
		init();
	}

	/**
	 * Initialize the colors being used
	 */
	protected void init()
	{
		this.normalBackground = (Color) UIManager.get("Button.background");
		this.disabledBackground = (Color) UIManager.get("Button.disabledBackground");
	}

	@Override
	protected void paintComponent( Graphics g )
	{
		// Resets the background on every paint, so calling setBackground from outside has no
		// lasting effect.
		setBackground((isEnabled() ? normalBackground : disabledBackground));
		super.paintComponent( g );
	}

	/**
	 * Set the button into a disabled mode or enable the button mode
	 * @param flag to set the button enabled
	 */
	public void setReadOnly(boolean flag)
	{
		setEnabled(!flag);
	}

    /**
     * Add an action to this button to invoke for the on click action
     * @param value the action to invoke
     */
    public void addAction(final Runnable value)
    {
    	if (value != null)
    	{
			addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// Runs on the event dispatch thread as part of the click.
					value.run();
				}
			});
    	}
    }
}
