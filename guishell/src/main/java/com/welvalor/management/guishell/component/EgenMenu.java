/*
 * Creates a menu with a title and an optional icon and mnemonic; it is enabled and styled at
 * creation, and read-only means disabled.
 */
package com.welvalor.management.guishell.component;

import javax.swing.Icon;
import javax.swing.JMenu;

public class EgenMenu extends JMenu {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenMenu.java,v 1.1 2013/08/22 19:22:50 asmith Exp $";

    public EgenMenu(String title, Icon icon, Character mnemonic) {
        super(title);
        setReadOnly(false);
        EgenUtil.setBaseStyle(this);
        if (icon != null) {
            setIcon(icon);
        }
        // The mnemonic is a boxed Character, so null can mean that no mnemonic is wanted.
        if (mnemonic != null) {
            setMnemonic(mnemonic.charValue());
        }
    }

    /**
     * sets a menu item to readonly which disables the item
     */
    public void setReadOnly(boolean flag) {
        setEnabled(!flag);
    }

}
