/*
 * Shows a message in a non-modal option-pane dialog that releases itself once OK is pressed. The
 * constructor builds the pane and packs the dialog, and setVisible shows it. setMessage swaps in a
 * new message component and repacks. After dispose, the dialog and pane are dropped, and
 * setVisible and setMessage do nothing.
 */
package com.welvalor.management.guishell.component;

import java.awt.Component;
import java.awt.Dialog;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A non-modal message dialog that disposes itself when the user presses OK.
 * 
 */
public class EgenNonModalMessageDialog {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenNonModalMessageDialog.java,v 1.6 2014/05/07 02:12:25 cgreen Exp $";

    private JOptionPane optionPane;

    private JDialog d;

    private String msg;

    /**
     * Create a non-modal dialog with a given message and title.
     */
    public EgenNonModalMessageDialog(Component parent, String msg, String title, int messageType, Icon icon) {
        // A null message becomes empty, so msg is never null and the equals check in setMessage
        // cannot fail.
        if (msg == null) {
            msg = "";
        }
        this.msg = msg;

        Object msgComp = EgenDialog.createMultilineMessageComponent(msg);

        optionPane = new JOptionPane(msgComp, messageType, JOptionPane.DEFAULT_OPTION, icon);
        d = optionPane.createDialog(parent, title);
        final JOptionPane op = optionPane;
        optionPane.addPropertyChangeListener(new PropertyChangeListener() {
            // Guards against running dispose more than once if further property changes arrive
            // while the value is still OK.
            boolean disposed = false;

            public void propertyChange(PropertyChangeEvent e) {
                Object value = op.getValue();
                if (value instanceof Integer && ((Integer) value) == JOptionPane.OK_OPTION && !disposed) {
                    disposed = true;
                    // Detaches itself so later property events from the pane no longer reach this
                    // listener.
                    op.removePropertyChangeListener(this);
                    dispose();
                }
            }
        });
        d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        d.setResizable(true);
        // JOptionPane.createDialog returns a modal dialog; switching modality off keeps
        // setVisible(true) from blocking the caller.
        d.setModal(false);
        d.pack();
    }

    /**
     * Get the Dialog
     */
    public Dialog getDialog() {
        return d;
    }

    /**
     * Set visibility of the dialog
     */
    public void setVisible(boolean visible) {
        if (d != null) {
            d.setVisible(visible);
        }
    }

    /**
     * Dispose object
     */
    public void dispose() {
        // Repeated calls are no-ops once the dialog has been released.
        if (d == null) {
            return;
        }
        d.dispose();
        d = null;
        optionPane = null;
    }

    /**
     * Get the message text
     */
    public String getMessage() {
        return msg;
    }

    /**
     * Set the message
     */
    public void setMessage(String msg) {
        // After dispose there is nothing to update, and the new text is not stored either.
        if (d == null) {
            return;
        }
        if (msg == null) {
            msg = "";
        }
        // Unchanged text skips rebuilding the component and repacking.
        if (msg.equals(this.msg)) {
            return;
        }
        this.msg = msg;

        Object msgComp = EgenDialog.createMultilineMessageComponent(msg);

        optionPane.setMessage(msgComp);
        // Repacking resizes the dialog to fit the new message.
        d.pack();
    }

}
