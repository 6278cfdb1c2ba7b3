/*
 * Menu item that can take an icon, mnemonic and accelerator, each skipped when null, and that runs
 * plain Runnables when activated through addAction.
 */
package com.welvalor.management.guishell.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class EgenMenuItem extends JMenuItem {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenMenuItem.java,v 1.3 2016/04/03 14:13:34 cgreen Exp $";

    /**
     * Unlike the other constructors, this one neither applies the base style nor calls
     * setReadOnly.
     */
    public EgenMenuItem(String title) {
        super(title);
    }

    /**
     * Delegates with no mnemonic and no keystroke, so the item is still styled and enabled.
     */
    public EgenMenuItem(String title, Icon icon) {
        this(title, icon, null, null);
    }

    public EgenMenuItem(Action a) {
        super(a);
        setReadOnly(false);
        EgenUtil.setBaseStyle(this);
    }

    public EgenMenuItem(String title, Icon icon, Character mnemonic, KeyStroke ks) {
        super(title);
        setReadOnly(false);
        EgenUtil.setBaseStyle(this);
        if (icon != null) {
            setIcon(icon);
        }
        if (ks != null) {
            setAccelerator(ks);
        }
        if (mnemonic != null) {
            setMnemonic(mnemonic.charValue());
        }
    }

    /**
     * Each call with a non-null Runnable adds one more listener, so adding the same Runnable twice
     * runs it twice per click; null is ignored.
     */
    public void addAction(final Runnable value) {
        if (value != null) {
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    value.run();
                }
            });
        }
    }

    /**
     * sets a menu item to readonly which disables the item
     */
    public void setReadOnly(boolean flag) {
        setEnabled(!flag);
    }
}
