package com.welvalor.management.guishell.component;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * A BorderLayout panel (North, East, West, South and Center) that can paint the style's background
 * gradient.
 */
public class EgenPanelNews extends EgenPanelBase {

    private boolean gradientBackground = false;

    public EgenPanelNews(String title) {
        super(title);
        setLayout(new BorderLayout());
    }

    public void addNorth(JComponent comp) {
        add(comp, BorderLayout.NORTH);
    }

    public void addWest(JComponent comp) {
        add(comp, BorderLayout.WEST);
    }

    public void addCenter(JComponent comp) {
        add(comp, BorderLayout.CENTER);
    }

    /**
     * When true the background is painted with EgenStyle's gradient colours, so the panel is
     * normally also set non-opaque.
     */
    public void setGradientBackground(boolean gradient) {
        gradientBackground = gradient;
        // Repaints at once so the change shows without waiting for another paint.
        repaint();
    }

    /**
     * The gradient is drawn here, on each paint, like EgenTextInfo does; EgenUtil.fillBackgroundGradient
     * draws outside the paint cycle and would be erased by the next repaint.
     */
    @Override
    protected void paintComponent(Graphics g) {
        // The normal background is painted first and the gradient over it. Children paint
        // afterwards, so they stay on top.
        super.paintComponent(g);
        if (gradientBackground) {
            JideSwingUtilities.fillGradient((Graphics2D) g, new Rectangle(0, 0, getWidth(), getHeight()),
                EgenStyle.getGradientStartColor(), EgenStyle.getGradientEndColor(), EgenStyle.isVerticalGradient());
        }
    }
}
