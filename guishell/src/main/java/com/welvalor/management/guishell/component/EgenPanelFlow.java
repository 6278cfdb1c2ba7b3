/*
 * Lays components out in a row, with the border chosen from the title by EgenPanelBase; left
 * alignment can later be switched to centred.
 */
package com.welvalor.management.guishell.component;

import java.awt.FlowLayout;

/**
 * A FlowLayout panel, left aligned unless setCenterAlign is called.
 */
public class EgenPanelFlow extends EgenPanelBase {

    public EgenPanelFlow(String title) {
        super(title);
        setLayout(new FlowLayout(FlowLayout.LEFT));
    }

    public void setSpaceBorder() {
        EgenUtil.setSpaceBorder(this);
    }

    public void setCenterAlign() {
        ((FlowLayout) getLayout()).setAlignment(FlowLayout.CENTER);
        // Changing the FlowLayout alignment alone does not reposition components already shown, so
        // the panel is laid out again.
        revalidate();
    }
}
