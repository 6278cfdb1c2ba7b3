package com.welvalor.management.guishell.form;

import com.jidesoft.swing.MultilineLabel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A simple panel to display a text message along with an icon.
 */
public class Bling extends JPanel {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/form/Bling.java,v 1.1 2013/12/11 14:22:49 asmith Exp $";

    /**
     * Instantiate.
     * 
     * @param text
     *            the text shown to the right of the icon
     * @param icon
     *            the icon
     */
    public Bling(String text, Icon icon) {
        // The icon sits in WEST at its preferred width, and CENTER gives the text all the
        // remaining space.
        setLayout(new BorderLayout());

        Border border = new EmptyBorder(5, 5, 5, 5);

        JComponent comp = new JLabel(icon);
        comp.setBorder(border);
        add(comp, BorderLayout.WEST);

        // A GridBagLayout with weightx 1 and horizontal fill stretches the label across the width
        // and centres it vertically beside the icon.
        comp = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        comp.add(new MultilineLabel(text), gbc);
        comp.setBorder(border);

        add(comp, BorderLayout.CENTER);

    }

}
