package com.welvalor.management.guishell.component;

import com.welvalor.management.guishell.resources.icons.ImageMgr;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * Desc:<br>
 * This component is simply a JLabel with a "information icon" attached
 * to the left of the text.
 */
@SuppressWarnings("serial")
public class EgenTextInfo extends JPanel {

  public static int DEFAULT_TOP_MARGIN = 0;
  public static int DEFAULT_LEFT_MARGIN = 3;
  public static int DEFAULT_BOTTOM_MARGIN = 0;
  public static int DEFAULT_RIGHT_MARGIN = 3;

  protected JLabel iconLabel;

  /** This holds the paint of the toolbar. E.g., a gradient color. */
  protected Color startColor;
  protected Color endColor;
  protected boolean isVertical;
  protected Paint backgroundPaint;
  protected JLabel countLabel;
  /**
   * Next free gridx in row 0. Each add takes it and increments it, so components line up left to
   * right in the order added.
   */
  private int position = 0;
  protected Component[] comps;
  protected JPanel westPanel;

  /**
   * The 'default' thang. Use "information" icon and do nothing special
   */
  public EgenTextInfo() {
    this(ImageMgr.INFORMATION16.getImageIcon(), null);
  }

  public EgenTextInfo(ImageIcon icon) {
    this(icon, null);
  }

  public EgenTextInfo(ImageIcon icon, String text) {
    this(icon, text, 50, 0, 0, 0);
  }

  public EgenTextInfo(ImageIcon icon, String text, Component comp) {
    this(icon, text, comp, 0, 0, 0, 0);
  }

  public EgenTextInfo(ImageIcon icon, String text, Component[] comps) {
    this(icon, text, comps, 0, 0, 0, 0);
  }

  public EgenTextInfo(ImageIcon icon, String text, int topMargin, int leftMargin, int bottomMargin, int rightMargin) {
    this(icon, text, new Component[] { null }, topMargin, leftMargin, bottomMargin, rightMargin);
  }

  public EgenTextInfo(ImageIcon icon, String text, Component comp, int topMargin, int leftMargin, int bottomMargin, int rightMargin) {
    this(icon, text, new Component[] { comp }, topMargin, leftMargin, bottomMargin, rightMargin);
  }

  public Component[] getComps() {
    return comps;
  }

  /**
   * Builds the label with the icon, text, count and any extra components.
   * The margins are not used here.
   */
  public EgenTextInfo(ImageIcon icon, String text, Component[] comps, int topMargin, int leftMargin, int bottomMargin, int rightMargin) {
    // Row 0 holds the static panel in column 0 and a filler in column 1. Components from addEast
    // come after the filler.
    super(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    this.comps = comps;
    boolean hasToolbar = false;

    JPanel staticPanel = new JPanel();
    staticPanel.setOpaque(false);
    ((FlowLayout) staticPanel.getLayout()).setVgap(0);
    ((FlowLayout) staticPanel.getLayout()).setHgap(2);

    iconLabel = new JLabel();
    iconLabel.setOpaque(false);
    iconLabel.setText(text);
    if (icon != null) {
      iconLabel.setIcon(icon);
    }
    staticPanel.add(iconLabel);
    // Empty until setCount is called, so it takes no visible space at first.
    countLabel = new JLabel("");
    countLabel.setOpaque(false);
    staticPanel.add(countLabel);

    // Weight 0 and no fill keep the icon, text and count at their preferred width.
    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.gridx = position++;
    gbc.gridy = 0;
    gbc.weightx = 0; // there is extra space but tool bar only takes
    // what it needs
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.NONE;
    add(staticPanel, gbc);

    // If we have any components to add, add them here
    if (comps != null) {
      for (Component comp : comps) {
        if (comp != null) {
          staticPanel.add(comp);
        }
      }
    }

    // If we don't have a toolbar we need a filler
    if (!hasToolbar) {
      // The filler has weightx 1.0, so it takes all spare width. The static panel stays at the
      // left and later addEast components end up at the right edge.
      JPanel fillercomp = new JPanel();
      fillercomp.setOpaque(false);
      gbc.insets = new Insets(0, 0, 0, 0);
      gbc.gridx = position++;
      gbc.gridy = 0;
      gbc.weightx = 1.0;   // this component expands to take extra space
      gbc.weighty = 1.0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      add(fillercomp, gbc);
    }

    // Default background is a vertical gradient from white to light blue. It is drawn in
    // paintComponent.
    setGradientPaint(Color.WHITE, new Color(155, 201, 250), true);

  }


  /**
   * Alternative layout using a BorderLayout with margins around the icon,
   * text and components.
   */
  public void EgenTextInfo0(ImageIcon icon, String text, Component[] comps, int topMargin, int leftMargin, int bottomMargin, int rightMargin) {
    setLayout(new BorderLayout());

    // take the bigger given margins, otherwise use the DEFAULT_MARGIN
    topMargin = Math.max(topMargin, DEFAULT_TOP_MARGIN);
    leftMargin = Math.max(leftMargin, DEFAULT_LEFT_MARGIN);
    bottomMargin = Math.max(bottomMargin, DEFAULT_BOTTOM_MARGIN);
    rightMargin = Math.max(rightMargin, DEFAULT_RIGHT_MARGIN);

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.fill = GridBagConstraints.NONE;

    // The label is built only when an icon or text is given. Otherwise iconLabel may stay null,
    // and the branches below check for that.
    if ((icon != null) || (text != null)) {
      // If we have an icon or text set it up in WEST west panel
      iconLabel = new JLabel(icon);
      iconLabel.setOpaque(false);
      iconLabel.setText(text);
      // Add a little mariginal to shift the text right 4 pixels
      iconLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
      gbl.setConstraints(iconLabel, gbc);
    }

    westPanel = new JPanel();
    westPanel.setOpaque(false);
    westPanel.setLayout(gbl);

    // do we have a component? If so, add with the icon
    if (comps != null) {
      // Left-aligned with no gaps, so the icon label and components sit side by side.
      JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      panel.setOpaque(false);
      if (iconLabel != null) {
        panel.add(iconLabel);
      }
      for (Component comp : comps) {
        if (comp != null) {
          panel.add(comp);
        }
      }
      westPanel.add(panel);
    // No comp? just the icon then
    } else if (iconLabel != null) {
      westPanel.add(iconLabel);
    }

    // Now, if we have the stuff for the west init that
    JPanel innerPanel = new JPanel(new BorderLayout());
    innerPanel.setOpaque(false);
    innerPanel.add(Box.createVerticalStrut(topMargin), BorderLayout.NORTH);
    innerPanel.add(westPanel, BorderLayout.WEST);
    innerPanel.add(Box.createVerticalStrut(bottomMargin), BorderLayout.SOUTH);

    setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

    add(Box.createHorizontalStrut(leftMargin), BorderLayout.WEST);
    add(innerPanel, BorderLayout.CENTER);
    add(Box.createHorizontalStrut(rightMargin), BorderLayout.EAST);

    setGradientPaint(Color.WHITE, new Color(155, 201, 250), false);
  }


  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // Both gradient colors set means the gradient is drawn and backgroundPaint is ignored. The
    // paint is used only when a gradient color is null.
    if (this.getStartColor() != null && this.getEndColor() != null) {
      JideSwingUtilities.fillGradient((Graphics2D) g, new Rectangle(0, 0, getWidth(), getHeight()), getStartColor(), getEndColor(), isVertical());
    }
    else if (this.getBackgroundPaint() != null) {
      Graphics2D g2d = (Graphics2D) g;
      g2d.setPaint(this.getBackgroundPaint());
      g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
    }
  }

  /**
   * Sets the count shown in parentheses after the text.
   * 
   * @param n
   *          This can be 0.
   * @param max
   *          The max number that can be selected. If -1 then nothing about
   *          the max is displayed.
   */
  public void setCount(Object source, int n, int max) {
    // Guards against a null count label. In that case the call does nothing.
    if (countLabel == null) {
      return;
    }

    // Built as a space plus parentheses. For example, n=2 and max=5 give " (2/5)", while n=2 and
    // max=-1 give " (2)".
    String countStr = "";
    countStr = countStr + " ";
    countStr = countStr + "(" + n;
    if (max != -1) {
      countStr = countStr + "/" + max;
    }
    countStr = countStr + ")";
    countLabel.setText(countStr);
  }

  /**
   * Add a component to the right side of the title
   * 
   * @param comp
   */
  public void addEast(Component comp) {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(0, 0, 0, 0);
    // Takes the next column after everything added so far, at natural width with no stretching.
    gbc.gridx = position++;
    gbc.gridy = 0;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.NONE;
    add(comp, gbc);
  }

  /**
   * Call this if you want to "pop out" the border of this EgenTextInfo
   */
  public void setBorderRaised() {
    setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
  }

  public String getValue() {
    // Null when no label was built, so callers must handle a null value.
    if (iconLabel == null) {
      return null;
    } else {
      return iconLabel.getText();
    }
  }

  public void setValue(String value) {
    if (iconLabel == null) {
      return;
    }

    // Null is shown as empty text rather than passed to the label.
    if (value != null) {
      iconLabel.setText(value);
    } else {
      iconLabel.setText("");
    }
  }

  public void setIcon(ImageIcon icon) {
    if (iconLabel == null) {
      return;
    }
    iconLabel.setIcon(icon);
  }

  /** Set the gradient paint for the background of the title region */
  public void setGradientPaint(Color startColor, Color endColor, boolean isVertical) {
    // Only stores the values. The colors take effect on the next paint.
    setStartColor(startColor);
    setEndColor(endColor);
    setVertical(isVertical);
  }

  public Paint getBackgroundPaint() {
    return backgroundPaint;
  }

  /** Set an arbitrary background paint */
  public void setBackgroundPaint(Paint backgroundPaint) {
    this.backgroundPaint = backgroundPaint;
  }

  public Color getStartColor() {
    return startColor;
  }

  public void setStartColor(Color startColor) {
    this.startColor = startColor;
  }

  public Color getEndColor() {
    return endColor;
  }

  public void setEndColor(Color endColor) {
    this.endColor = endColor;
  }

  public boolean isVertical() {
    return isVertical;
  }

  public void setVertical(boolean vertical) {
    isVertical = vertical;
  }

}
