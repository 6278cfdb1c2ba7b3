/*
 * Shows a form heading with an icon on the west, a description label in the center, and a gradient
 * background. setIcon and setDescription store the value, push it into the matching label and
 * resize that label to its preferred size, so either can be changed after construction.
 */
package com.welvalor.management.guishell.component;

import com.welvalor.management.guishell.resources.icons.ImageMgr;

import javax.swing.Icon;

/**
 * Panel form margin components.
 * 
 */

public class EgenFormHeader extends EgenPanelNews {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenFormHeader.java,v 1.1 2013/08/22 19:22:50 bjones Exp $";

    Icon icon;
    protected String description;
    protected EgenIcon iconLbl = new EgenIcon(null, null);
    protected EgenConstant textLbl = new EgenConstant(null);

    public EgenFormHeader(Icon icon, String description) {
        // Set up for top
        super("null");
        // These setters run before the labels are added, which works because both label fields are
        // created where they are declared.
        setIcon(icon);
        setDescription(description);
        setOpaque(false);
        setGradientBackground(true);

        // Add icon
        iconLbl.setOpaque(false);
        addWest(iconLbl);
        
        // Add text
        textLbl.setOpaque(false);
        addCenter(textLbl);
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        iconLbl.setIcon(icon);
        iconLbl.setSize(iconLbl.getPreferredSize());
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        textLbl.setText(description);
        textLbl.setSize(textLbl.getPreferredSize());
    }
    
    /**
     * Demo entry point that shows a header with the biggest logo icon in an EgenFrame.
     */
    public static void main(String[] args) {
        EgenFormHeader test = new EgenFormHeader(ImageMgr.PAN_LOGO.getBiggestIcon(),
            "This is a test");

        // Create frame
        EgenFrame frame = new EgenFrame("Test", test, null);
        frame.start();
    }

}
