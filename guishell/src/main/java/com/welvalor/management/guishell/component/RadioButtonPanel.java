/*
 * Groups radio buttons in one ButtonGroup, so at most one is selected, laid out on a grid in the
 * west part of the panel. A button's index is its position in the group, the order of addButtonAt
 * calls, and getValue maps that index onto a caller's values array. The color and opacity setters
 * pass each change from the panel to its inner panels and every button, and setVisible passes
 * visibility to every button.
 */
package com.welvalor.management.guishell.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class RadioButtonPanel<E> extends JPanel {
  /**
   * Holds the buttons in a grid; placed at WEST it keeps its preferred width, leaving spare space
   * to its right.
   */
  JPanel      westPanel   = new JPanel( new GridBagLayout() );
  JPanel      fillPanel   = new JPanel( new GridBagLayout() );
  ButtonGroup buttonGroup = new ButtonGroup();

  public RadioButtonPanel() {
    setLayout( new BorderLayout() );
    add( westPanel, BorderLayout.WEST );
  }

  /**
   * The new button's index is the count of earlier calls, not row or col, so calls at (0,2) then
   * (0,0) give indices 0 and 1. The returned value is just the col passed in, and the 10-pixel
   * right inset spaces columns apart.
   */
  public int addButtonAt( String name, int row, int col ) {
    JRadioButton rb = new JRadioButton( name );
    westPanel.add( rb, new GridBagConstraints( col, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
      new Insets( 0, 0, 0, 10 ), 0, 0 ) );
    buttonGroup.add( rb );
    return col;
  }

  public int count() {
    return buttonGroup.getButtonCount();
  }

  /**
   * Walks the group's buttons in insertion order; an index out of range returns null, so
   * setEnabledAt and setSelectedAt then throw NullPointerException.
   */
  public JRadioButton getButtonAt( int index ) {
    int idx = 0;
    Enumeration<AbstractButton> e = buttonGroup.getElements();
    while ( e.hasMoreElements() ) {
      JRadioButton rb = (JRadioButton) e.nextElement();
      if ( idx == index )
        return rb;
      idx++;
    }
    return null;
  }

  public void setVisible( boolean show ) {
    super.setVisible( show );
    Enumeration<AbstractButton> e = buttonGroup.getElements();
    while ( e.hasMoreElements() ) {
      JRadioButton rb = (JRadioButton) e.nextElement();
      rb.setVisible( show );
    }
  }

  public void setEnabledAt( int index, boolean enabled ) {
    JRadioButton rb = getButtonAt( index );
    rb.setEnabled( enabled );
  }

  public void setSelectedAt( int index, boolean selected ) {
    JRadioButton rb = getButtonAt( index );
    rb.setSelected( selected );
  }

  public void setEditable( boolean isEditable ) {
    for ( int i = 0; i < count(); i++ )
      setEnabledAt( i, isEditable );
  }

  /**
   * Returns values[i] for the first selected button i, or null when none is selected; values must
   * be long enough to cover the selected button's index.
   */
  public E getValue( E[] values ) {
    E value = null;
    for ( int i = 0; i < count(); i++ ) {
      JRadioButton rb = getButtonAt( i );
      if ( rb.isSelected() ) {
        value = values[i];
        break;
      }
    }
    return value;
  }

  public E getName( E[] values ) {
    return getValue( values );
  }

  public void clearSelection() {
    for ( int i = 0; i < count(); i++ ) {
      JRadioButton rb = getButtonAt( i );
      rb.setSelected( false );
    }
  }

  public void setOpaque( boolean isOpaque ) {
    // The null checks matter because JPanel's constructor can call these setters before this
    // class's field initializers have run.
    super.setOpaque( isOpaque );
    if ( westPanel != null )
      westPanel.setOpaque( isOpaque );
    if ( fillPanel != null )
      fillPanel.setOpaque( isOpaque );
    if ( buttonGroup != null ) {
      Enumeration<AbstractButton> e = buttonGroup.getElements();
      while ( e.hasMoreElements() ) {
        JRadioButton rb = (JRadioButton) e.nextElement();
        rb.setOpaque( isOpaque );
      }
    }
  }

  public void setForeground( Color color ) {
    super.setForeground( color );
    if ( westPanel != null )
      westPanel.setForeground( color );
    if ( fillPanel != null )
      fillPanel.setForeground( color );
    if ( buttonGroup != null ) {
      Enumeration<AbstractButton> e = buttonGroup.getElements();
      while ( e.hasMoreElements() ) {
        JRadioButton rb = (JRadioButton) e.nextElement();
        rb.setForeground( color );
      }
    }
  }

  public void setBackground( Color color ) {
    super.setBackground( color );
    if ( westPanel != null )
      westPanel.setBackground( color );
    if ( fillPanel != null )
      fillPanel.setBackground( color );
    if ( buttonGroup != null ) {
      Enumeration<AbstractButton> e = buttonGroup.getElements();
      while ( e.hasMoreElements() ) {
        JRadioButton rb = (JRadioButton) e.nextElement();
        rb.setBackground( color );
      }
    }
  }

  /**
   * Adds to the laid-out width an estimate per button: its text plus four spaces measured in the
   * button's font, its icon-text gap, and the icon width, or 15 pixels without an icon. For one
   * icon-less button whose padded text measures 40 pixels with a gap of 4, that adds 59.
   */
  public int getWidth() {
    int width = super.getWidth();
    String extraGap = "    ";
    if ( buttonGroup != null ) {
      Enumeration<AbstractButton> e = buttonGroup.getElements();
      while ( e.hasMoreElements() ) {
        JRadioButton rb = (JRadioButton) e.nextElement();
        FontMetrics fm = rb.getFontMetrics( rb.getFont() );
        width += fm.stringWidth( rb.getText() + extraGap );
        Icon icon = rb.getIcon();
        width += rb.getIconTextGap();
        if ( null != icon )
          width += icon.getIconWidth();
        else
          width += 15;
      }
    }
    return width;
  }

  public void toggleSelection( E[] values ) {
    E selectedValue = getValue( values );
    for ( int i = 0; i < values.length; i++ )
      setSelectedAt( i, true );
    for ( int i = 0; i < values.length; i++ ) {
      if ( selectedValue.equals( values[i] ) ) {
        setSelectedAt( i, true );
        break;
      }
    }
  }

}
