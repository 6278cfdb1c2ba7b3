// Stand-in for the JIDE class com.jidesoft.tooltip.BalloonTip, written from the project's call sites.
package com.jidesoft.tooltip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

/**
 * A tip that pops its content up just below an owner component, in a bordered pale yellow box. Mouse listeners
 * added to it hear clicks on the box.
 */
public class BalloonTip {
    private final JPanel balloon = new JPanel(new BorderLayout());
    private Popup popup;

    public BalloonTip() {
        balloon.setBackground(new Color(255, 255, 225));
        balloon.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(4, 8, 4, 8)));
    }

    public void setContent(JComponent content) {
        balloon.removeAll();
        balloon.add(content, BorderLayout.CENTER);
        balloon.revalidate();
    }

    public void addMouseListener(MouseListener listener) {
        balloon.addMouseListener(listener);
    }

    /**
     * Shows the tip with its top left corner at (x, y) from the owner's bottom left corner. A tip already shown is
     * moved; nothing shows while the owner is not on screen.
     */
    public void show(JComponent owner, int x, int y) {
        hide();
        if (!owner.isShowing()) {
            return;
        }
        Point point = new Point(x, owner.getHeight() + y);
        SwingUtilities.convertPointToScreen(point, owner);
        popup = PopupFactory.getSharedInstance().getPopup(owner, balloon, point.x, point.y);
        popup.show();
    }

    /** Removes the tip; harmless when it is not shown. */
    public void hide() {
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }
}
