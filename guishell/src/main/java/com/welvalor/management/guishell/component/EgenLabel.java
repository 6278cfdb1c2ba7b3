/*
 * Right-aligned label whose text color follows its state. flagNormal sets the required or normal
 * color, chosen by the required flag, and flagError sets the error color. Text and tooltip come
 * either as plain strings or as message-bundle keys.
 */
package com.welvalor.management.guishell.component;

import com.welvalor.management.guishell.resources.messages.MessagesBundle;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class EgenLabel extends JLabel {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenLabel.java,v 1.2 2014/05/08 17:14:23 bwhite Exp $";
    /**
     * Fixed at construction; it decides which color flagNormal restores after an error.
     */
    protected boolean required = false;
    protected EgenStyle style = EgenStyle.getInstance();
    protected MessagesBundle msgBundle = MessagesBundle.getInstance();

    public EgenLabel(String text) {
        this(text, null, false);
    }

    public EgenLabel(String text, String help, boolean required) {
        super();
        EgenUtil.setStyle(this);
        this.required = required;
        setHorizontalAlignment(SwingConstants.RIGHT);
        setEnabled(true);
        // Sets the starting color before any text is set, so a new label already shows the
        // required or normal color.
        flagNormal();
        setValue(text, help);
    }

    public void setValue(String text, String help) {
        // Null or empty text keeps the current text and size, so setValue cannot blank the label;
        // the tooltip follows the same rule.
        if (!EgenUtil.isEmptyString(text)) {
            setText(text);
            this.setSize(getPreferredSize());
        }
        if (!EgenUtil.isEmptyString(help)) {
            setToolTipText(help);
        }
    }

    public void setMsgBundleValue(String textKey, String helpKey) {
        // Both keys are looked up in the bundle, and the results pass through the same empty
        // checks as plain strings.
        setValue(msgBundle.getMessage(textKey), msgBundle.getMessage(helpKey));
    }

    public void flagError() {
        setForeground(style.getErrorColor());
    }

    public void flagNormal() {
        if (required) {
            setForeground(style.getRequiredColor());
        } else {
            setForeground(style.getNormalColor());
        }
    }

}
