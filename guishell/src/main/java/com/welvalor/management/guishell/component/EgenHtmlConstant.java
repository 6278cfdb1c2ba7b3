package com.welvalor.management.guishell.component;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Non-editable label showing HTML wrapped in the current style colours and font; it always counts
 * as having data.
 */
public class EgenHtmlConstant extends JLabel implements EgenComponentIF {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenHtmlConstant.java,v 1.1 2013/08/22 19:22:48 asmith Exp $";

    protected EgenStyle style = EgenStyle.getInstance();

    public EgenHtmlConstant(String html, String help) {
        super();

        setHorizontalAlignment(SwingConstants.CENTER);
        setEnabled(true);

        // Empty or null html leaves the label without text rather than showing an empty styled
        // body.
        if (!EgenUtil.isEmptyString(html)) {
            setText("<html><body bgcolor=\"" + EgenUtil.toHtmlColor(style.getBgColor()) + "\" text=\"" + EgenUtil.toHtmlColor(style.getNormalColor())
                    + "\"><font face=\"" + style.getFont().getName() + "\" point-size=\"" + style.getFont().getSize() + "\">" + html
                    + "</font></body></html>");
        }

        if (!EgenUtil.isEmptyString(help)) {
            setToolTipText(help);
        }
        // Sized to its preferred size, so it matches the text and style set above.
        this.setSize(getPreferredSize());

    }

    /**
     * Extract the html from the label
     * 
     * @return htmlText
     */
    public String getHtml() {
        return this.getText();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.welvalor.management.guishell.component.EgenComponentIF#hasData()
     */
    public boolean hasData() {
        // unconditionally return true since there is nothing that the user can do
        // about this particular component and so everything looks "good"
        return true;
    }

}
