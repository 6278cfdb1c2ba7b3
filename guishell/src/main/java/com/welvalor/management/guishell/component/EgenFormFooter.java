/*
 * Builds a help footer for forms. When both linkText and linkDetails are non-empty, it shows a
 * question icon and a blue underlined HTML link, and activating the link opens an info dialog
 * titled linkText that shows linkDetails. When only one string is non-empty, that text appears as
 * a plain label with the question icon. When both are empty, nothing is added. resetContent stores
 * new strings and rebuilds the link markup.
 */
package com.welvalor.management.guishell.component;

import com.welvalor.management.guishell.resources.icons.ImageMgr;

import java.awt.Font;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Panel form margin components.
 */

public class EgenFormFooter extends EgenPanelNews {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenFormFooter.java,v 1.3 2014/05/08 17:14:23 jdoe Exp $";

    private JTextPane textLbl = new JTextPane();
    
    private String linkText;
    private String linkDetails;

    public EgenFormFooter(String linkText, String linkDetails) {
        super("null");
        this.linkText = linkText;
        this.linkDetails = linkDetails;
        setOpaque(false);
        setGradientBackground(false);
        
        if (!EgenUtil.isEmptyString(linkText) && !EgenUtil.isEmptyString(linkDetails)) {
            // Add icon
            EgenIcon iconLbl = new EgenIcon(ImageMgr.QUESTION16.getSmallIcon(), "Help");
            iconLbl.setOpaque(false);
            iconLbl.setSize(iconLbl.getPreferredSize());
            addWest(iconLbl);
            
            // Footer text
            textLbl = new JTextPane();
            EgenUtil.setStyle(textLbl);
            textLbl.setEditable(false);
            textLbl.setOpaque(false);
            textLbl.setBorder(null);
            textLbl.addHyperlinkListener(new HyperlinkListener() {
                
                @Override
                public void hyperlinkUpdate(HyperlinkEvent e) {
                    // Only activation, such as a click, opens the dialog; hover enter and exit
                    // events are ignored.
                    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                        // The fields are read when the link is clicked, so values set later by
                        // resetContent are the ones shown.
                        EgenDialog.info(EgenFormFooter.this.linkText, EgenFormFooter.this.linkDetails);    
                    }
                    
                }
            });
            setHyperlinkLabel();
            addCenter(textLbl);
        } else if(!EgenUtil.isEmptyString(linkText) || !EgenUtil.isEmptyString(linkDetails)) {
            // Footer text
            EgenConstant textLbl = (!EgenUtil.isEmptyString(linkText)) ?
                new EgenConstant(linkText) : new EgenConstant(linkDetails);
            textLbl.setOpaque(false);
            textLbl.setIcon(ImageMgr.QUESTION16.getSmallIcon());
            addWest(textLbl);
        }
    }
    
    private void setHyperlinkLabel() {
        // Footer text
        Font font = EgenStyle.getFont();
        
        // set the font-family and font-size different from browser style
        String htmlText = String.format("<html><body style=\"font-family: %s; font-size: %d; color: blue\">",
                font.getFamily(), font.getSize());
        // The empty href is never followed. It only makes the pane fire hyperlink events, while
        // linkText goes into the markup as it is.
        htmlText += String.format("<a href=\"\"><U>%s</U></a></body></html>", linkText);
        
        // The content type is set before setText so the string is parsed as HTML rather than shown
        // as raw markup.
        textLbl.setContentType("text/html");
        textLbl.setText(htmlText);
    }
    
    /**
     * Both fields are replaced before the markup is rebuilt, and the next click shows the new
     * details.
     */
    public void resetContent(String linkText, String linkDetails){
        this.linkText = linkText;
        this.linkDetails = linkDetails;
        setHyperlinkLabel();
    }

    /**
     * Demo entry point that shows a footer with a sample link in an EgenFrame.
     */
    public static void main(String[] args) {
        EgenFormFooter test = new EgenFormFooter("Link...", "This was a help hyperlink.");

        // Create frame
        EgenFrame frame = new EgenFrame("Test", test, null);
        frame.start();
    }

}
