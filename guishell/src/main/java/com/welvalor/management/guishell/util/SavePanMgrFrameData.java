/*
 * Listens for a window's resize and move events and records its size and position in the shared
 * PreferencesManager singleton, which divides width and height by the style scale factor before
 * storing them. Failures are printed and swallowed so event handling carries on, and neither
 * handler flushes the preferences to storage.
 */
package com.welvalor.management.guishell.util;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public class SavePanMgrFrameData extends ComponentAdapter {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/util/SavePanMgrFrameData.java,v 1.1 2013/08/22 19:22:47 devuser Exp $";

    public void componentResized (ComponentEvent e) {

        try {

            Component c = (Component)e.getSource();

            PreferencesManager.getInstance().setWidth(c.getWidth());
            PreferencesManager.getInstance().setHeight(c.getHeight());

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    public void componentMoved (ComponentEvent e) {

        try {

            Component c = (Component)e.getSource();

            PreferencesManager.getInstance().setX(c.getX());
            PreferencesManager.getInstance().setY(c.getY());

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
