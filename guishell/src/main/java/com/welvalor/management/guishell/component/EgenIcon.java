/*
 * Builds a centered label that shows an optional icon beside optional text and a tooltip, using
 * the label constructor for text and tooltip and then applying the base style.
 */
package com.welvalor.management.guishell.component;

import javax.swing.Icon;
import javax.swing.SwingConstants;

public class EgenIcon extends EgenLabel {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenIcon.java,v 1.1 2013/08/22 19:22:50 asmith Exp $";

    public EgenIcon(Icon icon, String help) {
        this(icon, null, help);
    }

    public EgenIcon(Icon icon, String text, String help) {
        // Passing false means flagNormal never picks the required color for an icon.
        super(text, help, false);
        if (icon != null) {
            setIcon(icon);
        }
        this.setEnabled(true);
        EgenUtil.setBaseStyle(this);
        this.setHorizontalAlignment(SwingConstants.CENTER);
        this.setSize(getPreferredSize());
    }

}
