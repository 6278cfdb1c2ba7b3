package com.welvalor.management.guishell.component;

import com.welvalor.management.guishell.actions.EgenAction;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This is panel class meant to hold buttons in a uniform manner
 * throughout the application.
 *
 */
public class EgenButtonPanel extends JPanel
{
    /* CVS $Header annotation of the latest committed revision of this file. */
    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenButtonPanel.java,v 1.1 2014/05/06 18:34:35 devuser1 Exp $";

    /**
     * Create this button panel on a set of action buttons
     * @param actions
     */
    public EgenButtonPanel(EgenAction ... actions)
    {
        setOpaque( false );

        // add each of the actions to this panel
        for (EgenAction action : actions)
        {
            add(new EgenButton(action));
        }

        // Each button gets at least 75 pixels of width.
        setButtonWidths( this, 75 );
    }

    /**
     * Create this button panel on a set of Buttons
     * @param buttons
     */
    public EgenButtonPanel( JButton ... buttons )
    {
        // add each of the buttons to this panel
        for ( JButton button : buttons )
        {
            add( button );
        }

        setButtonWidths( this, 75 );
    }

    public static void setButtonWidths(JComponent comp, int min)
    {
        int maxWidth = 0;

        for( Component button : comp.getComponents() )
        {
            // Assumes every child is a JButton; any other component added here causes a
            // ClassCastException.
            String buttonTitle = ((JButton)button).getText();
            Font font = button.getFont();
            // A null transform means text is measured at identity scale, independent of the
            // screen.
            Rectangle2D r = font.getStringBounds(buttonTitle, new FontRenderContext(null, RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT, RenderingHints.VALUE_FRACTIONALMETRICS_DEFAULT));

            // Compute orignial width of the button. Give an extra 12 to include space between text and border
            int titleWidth = (int) r.getWidth() + 12;

            Icon icon = ((JButton)button).getIcon();

            int iconWidth = 0;
            if (icon != null)
            {
                iconWidth = icon.getIconWidth();
            }

            // we need to recompute the width for the button to include the icon width plus a gap
            int height = (int)button.getPreferredSize().getHeight();
            // Width is text plus 12, plus the icon, plus an 8-pixel gap. For example, 40-pixel
            // text with a 16-pixel icon gives 76.
            // Never narrower than the look and feel's own size, whose margins may exceed that gap.
            button.setPreferredSize(new Dimension(Math.max(titleWidth + iconWidth + 8, (int) button.getPreferredSize().getWidth()), height));

            // maxWidth tracks text width only, so when min is 0 icon buttons can stay wider than
            // the others.
            maxWidth = Math.max( maxWidth, titleWidth );
        }

        if( min == 0 )
           min =  maxWidth;

        for( Component button : comp.getComponents() )
        {
            int height = (int) button.getPreferredSize().getHeight();
            int width  = (int) button.getPreferredSize().getWidth();
            // Only widens buttons narrower than min; it never shrinks.
            int setWidth = (width > min ? width : min);
            button.setPreferredSize( new Dimension( setWidth, height ) );
        }
    }

    /**
     * Unlike setButtonWidths, this uses the existing preferred widths without measuring the text,
     * so any child type is accepted.
     */
    public static void setButtonWidths0(JComponent comp, int min)
    {
        int maxWidth = 0;

        for( Component button : comp.getComponents() )
        {
            maxWidth = Math.max( maxWidth, (int) button.getPreferredSize().getWidth() );
        }

        if( min == 0 )
           min =  maxWidth;

        for( Component button : comp.getComponents() )
        {
            int height = (int) button.getPreferredSize().getHeight();
            int width  = (int) button.getPreferredSize().getWidth();
            int setWidth = (width > min ? width : min);
            button.setPreferredSize( new Dimension( setWidth, height ) );
        }
    }
}
