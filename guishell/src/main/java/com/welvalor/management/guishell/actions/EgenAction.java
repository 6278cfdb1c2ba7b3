/*
 * Swing action that shows a name and icon, keeps a separate description, and hands each event it
 * receives to a supplied listener.
 */
package com.welvalor.management.guishell.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * Description: This is a custom action command object that allows a description
 * to be set
 */

public class EgenAction extends AbstractAction {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/actions/EgenAction.java,v 1.1 2013/08/22 19:23:08 cvsdev Exp $";

    /**
     * Called on every event with no null check, so a null listener throws when the action fires.
     */
    protected ActionListener listener;

    /**
     * Held only here and not put into the action's key-value properties, so read it with
     * getDescription.
     */
    protected String description;

    public EgenAction(String text, String desc, ImageIcon icon,
            ActionListener l) {
        super(text, icon);
        description = desc;
        listener = l;
    }

    public void actionPerformed(ActionEvent e) {
        listener.actionPerformed(e);
    }

    public String getDescription() {
        return description;
    }

}
