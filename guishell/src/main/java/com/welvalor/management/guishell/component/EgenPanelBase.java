package com.welvalor.management.guishell.component;

import javax.swing.JPanel;

/**
 * Base of the Egen panels (EgenPanelNews, EgenPanelFlow, EgenPanelBag). The title chooses the
 * border as EgenUtil.setAutoBorder does: null means no border, "null" means an empty space border,
 * a blank string an etched line and any other text a titled border.
 */
public class EgenPanelBase extends JPanel {

    public EgenPanelBase(String title) {
        EgenUtil.setAutoBorder(this, title);
    }

    public void setNoBorder() {
        // Can be called after construction to drop the border chosen from the title.
        EgenUtil.setNoBorder(this);
    }
}
