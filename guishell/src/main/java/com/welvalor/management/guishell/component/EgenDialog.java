/*
 * Shows modal Swing dialogs for warnings, errors, information, OK/Cancel and Yes/No questions, a
 * confirm prompt with a force checkbox, a combo-box choice prompt, and a modeless always-on-top
 * frame. The warn, error and info overloads that take no parent use PanShell.frame, and each of
 * them ends in showMessageDialog with a medium icon from ImageMgr. A String message is first
 * turned by createMultilineMessageComponent into a list with one line per row, which is put in a
 * scroll pane when it is too tall. Bling is an icon-and-text panel, and IconListCellRenderer puts
 * an icon beside combo entries.
 */
package com.welvalor.management.guishell.component;

import com.welvalor.management.guishell.PanShell;
import com.welvalor.management.guishell.resources.icons.ImageMgr;
import com.welvalor.management.guishell.util.FmtUtil;
import com.jidesoft.swing.MultilineLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Common dialogs.
 * 
 */
public class EgenDialog {

    public static void warn(final String title, final String msg) {
        warn(PanShell.frame, title, msg);
    }

    public static void warn(final Component parent, final String title, final String msg) {
        // Note the argument order: showMessageDialog takes the message before the title.
        showMessageDialog(parent, msg, title, JOptionPane.WARNING_MESSAGE,
            ImageMgr.DIALOG_WARN.getMediumIcon());
    }

    @Deprecated
    public static void error(final String title, final String msg) {
        error(PanShell.frame, title, msg);
    }

    public static void error(final Component parent, final String title, final String msg) {
        showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE,
            ImageMgr.DIALOG_ERROR.getMediumIcon());
    }

    public static void info(final String title, final String msg) {
        info(PanShell.frame, title, msg);
    }

    public static void info(final Component parent, final String title, final String msg) {
        showMessageDialog(parent, msg, title, JOptionPane.INFORMATION_MESSAGE,
            ImageMgr.DIALOG_INFO.getMediumIcon());
    }

    /**
     * Panel that puts an icon label in the west region and a wrapping text label in the center
     * region.
     */
    public static class Bling extends JPanel {

        public Bling(final String text, final Icon icon) {
            // A column count of -1 keeps the label's default column count, as the three-argument
            // constructor checks.
            this(text, icon, -1);
        }

        public Bling(final String text, final Icon icon, final int columns) {
            setLayout(new BorderLayout());

            /*
             * Add icon
             */

            final Border border = new EmptyBorder(5, 5, 5, 5);
            JComponent comp = new JLabel(icon);
            // The same 5-pixel empty border instance is shared by the icon label and the message
            // panel.
            comp.setBorder(border);
            add(comp, BorderLayout.WEST);

            /*
             * Add message
             */

            comp = new JPanel(new GridBagLayout());
            final GridBagConstraints gbc = new GridBagConstraints();
            // A weight of 1 with horizontal fill stretches the label across the whole center width
            // instead of keeping it at its preferred width.
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            final MultilineLabel label = new MultilineLabel(text);
            if (columns != -1) {
                label.setColumns(columns);
            }
            comp.add(label, gbc);
            comp.setBorder(border);
            add(comp, BorderLayout.CENTER);
        }
    }

    /**
     * Builds the pane directly rather than through a JOptionPane static helper so the modality can
     * be set before showing.
     */
    public static void showMessageDialog(final Component parent, final String msg, final String title,
                                         final int messageType, final Icon icon) {
        // The message always passes through createMultilineMessageComponent, so null and long text
        // get the same treatment as in the question popups.
        final JOptionPane pane =
            new JOptionPane(createMultilineMessageComponent(msg), messageType, JOptionPane.DEFAULT_OPTION, icon);
        // The dialog is owned by the top-level container that holds parent, not by parent itself.
        final Dialog dialog = pane.createDialog(SwingUtilities.getRoot(parent), title);
        // Toolkit modality blocks every window from the same toolkit, not only the owner, so the
        // dialog stays in front of other modal dialogs.
        dialog.setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);
        // Because the dialog is modal, setVisible returns only after it is dismissed, and then
        // dispose frees the window.
        dialog.setVisible(true);
        dialog.dispose();
    }

    public static JComponent createMultilineMessageComponent(String msg) {
        // A null message is shown as a fixed placeholder text instead of failing.
        if (msg == null) {
            msg = "Internal Error";
        }

        // Make an empty list model.
        final DefaultListModel<String> valueListModel = new DefaultListModel<String>();
        // Now make the list based on the model.
        final JList<String> valueList = new JList<String>(valueListModel);
        // The list takes the dialog background so it looks like plain text rather than a
        // selectable list.
        valueList.setBackground(EgenStyle.getDialogBackgroundColor());

        JComponent msgComp = valueList;

        // We want the dialog to be a pleasant size.
        // Count the number of lines and the max line width.
        // Put each line into the list.
        final List<String> lineList = FmtUtil.stringAsList(msg, EgenStyle.scale(60));
        for (final String line : lineList) {
            valueListModel.addElement(line);
        }

        // Build up some default width and height values. Add in scroll bars if
        // needed.
        final int lineHeight = (FmtUtil.getTextHeight(msg) + EgenStyle.scale(1));
        int maxWidth = EgenStyle.scale(200);
        final int maxHeight = EgenStyle.scale(450);
        // Estimated height is line height times row count plus 10 scaled pixels. For example, at
        // scale 1 with a text height of 15, 30 lines give 16*30+10 = 490, which is over 450, so a
        // scroll pane is used. 20 lines give 330, and the bare list is returned.
        int msgHeight = (lineHeight * lineList.size()) + EgenStyle.scale(10);

        // calculate the label width.
        for (final String line : lineList) {
            // Width starts at a scaled minimum of 200 and grows to the widest rendered line. It
            // only matters when the scroll pane branch runs.
            maxWidth = Math.max(maxWidth, FmtUtil.getTextExtent(line));
        }

        if (msgHeight > maxHeight) {
            // The border adds 5 pixels of padding on the left and right inside the scroll
            // viewport.
            msgComp.setBorder(new EmptyBorder(0, EgenStyle.scale(5), 0, EgenStyle.scale(5)));
            msgComp = new JScrollPane(msgComp);
            msgHeight = maxHeight;
            // The extra 10 scaled pixels make room for the 5+5 pixel padding added just above.
            maxWidth += EgenStyle.scale(10);
            msgComp.setPreferredSize(new Dimension(maxWidth, msgHeight));
        }
        return msgComp;
    }

    public static String convertStringListToString(final List<String> msgs) {
        final StringBuffer stringBuffer = new StringBuffer();
        for (final String msg : msgs) {
            stringBuffer.append(msg + "\\n");
        }
        return stringBuffer.toString();
    }

    public static boolean doOkCancelQuestionPopup(final Component parent, final String title,
                                                  Object question) {

        if (question instanceof String) {
            // A String is turned into the multiline component. Any other object, such as a
            // component, goes to JOptionPane unchanged.
            question = createMultilineMessageComponent((String) question);
        }

        final JOptionPane pane = new JOptionPane(question, JOptionPane.QUESTION_MESSAGE,
            JOptionPane.OK_CANCEL_OPTION);
        // Unlike showMessageDialog, parent is passed as given rather than through its root.
        final Dialog dialog = pane.createDialog(parent, title);
        dialog.setModalityType(Dialog.ModalityType.TOOLKIT_MODAL);
        dialog.setVisible(true);
        dialog.dispose();
        // getValue holds the pressed option as an Integer, or null when the window is closed
        // without a choice. Only OK gives true, so closing counts as cancel.
        return new Integer(JOptionPane.OK_OPTION).equals(pane.getValue());

    }

    public static boolean doYesNoQuestionPopup(final String title, final Object question) {
        return doYesNoQuestionPopup(PanShell.frame, title, question);
    }

    public static boolean doYesNoQuestionPopup(final Component parent, final String title,
                                               final Object question) {
        // Without an icon argument, the medium HELP icon is used.
        return doYesNoQuestionPopup(parent, title, question, ImageMgr.HELP.getMediumIcon());
    }

    public static boolean doYesNoQuestionPopup(final Component parent, final String title,
                                               Object question, final ImageIcon icon) {

        if (question instanceof String) {
            question = createMultilineMessageComponent((String) question);
        }

        // Closing the window returns CLOSED_OPTION, which is not YES_OPTION, so it counts as No.
        return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(parent, question, title,
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
    }

    public static boolean doOkCancelPanelPopup(final Component parent, final String title,
                                               final JComponent panel) {
        // The panel is shown as a plain message, so no icon appears beside it.
        return (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(parent, panel, title,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE));
    }

    public static boolean[] doOkCancelForceConfirm(final Component parent, final String title,
                                                   final String message, final String forceMessage) {
        // The force checkbox starts unchecked.
        return doOkCancelForceConfirm(parent, title, message, forceMessage, false);
    }

    public static boolean[] doOkCancelForceConfirm(final Component parent, final String title,
                                                   final String message, final String forceMessage,
                                                   final boolean setForce) {

        final JCheckBox forceCheck = new JCheckBox(forceMessage, setForce);
        // The message goes into an HTML paragraph with a fixed scaled width of 240 px, so the
        // JLabel wraps long text.
        String formattedMessage =
            "<html><body><p style='width:" + Integer.toString(EgenStyle.scale(240)) + "px;'>"
                + message + "</body></html>";
        // HTML ignores raw newlines, so each one becomes a line break tag.
        formattedMessage = formattedMessage.replace("\n", "<br>");
        final JLabel msgLabel = new JLabel(formattedMessage);

        // JOptionPane stacks the elements of an Object array vertically, so the label appears
        // above the checkbox.
        final Object[] comp = new Object[] { msgLabel, forceCheck };

        final boolean ok =
            (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(parent, comp, title,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE));
        if (!ok) {
            // The result is {ok pressed, checkbox state}. The checkbox state is reported only on
            // OK, and Cancel or closing gives {false, false}.
            return new boolean[] { false, false };
        }

        return new boolean[] { true, forceCheck.isSelected() };
    }

    public static String doOkCancelSelections(final Component parent, final String title,
                                              final String message, final String[] selections,
                                              final String defaultSelection,
                                              final String noIconSelection, final ImageIcon icon) {

        final JComboBox<String> items = new JComboBox<String>(selections);
        // If defaultSelection is not among selections, this uneditable combo keeps its first entry
        // selected.
        items.setSelectedItem(defaultSelection);
        items.setRenderer(new IconListCellRenderer(icon, noIconSelection));

        final Object[] comp = new Object[] { message, items };

        final boolean ok =
            (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(parent, comp, title,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE));
        if (!ok) {
            // Cancel or closing returns defaultSelection, so the caller sees the same value as
            // choosing the default.
            return defaultSelection;
        }

        return (String) items.getSelectedItem();
    }

    public static JFrame modelessPopup(final String title, final ImageMgr icon, final Component panel) {
        final JFrame frame = new JFrame(title);
        // Hiding instead of disposing lets the returned frame be shown again by the caller.
        frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        // not blocked by application-modal dialogs
        frame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);

        ((JComponent) frame.getContentPane()).setBorder(null);
        frame.setLocation(0, 0);
        // The frame takes the panel's current size, so the panel needs a size before this call.
        frame.setSize(panel.getSize());
        frame.setAlwaysOnTop(true);

        if (icon != null) {
            // The icon is optional, and only its small image is used as the window icon.
            frame.setIconImage(icon.getSmallIcon().getImage());
        }

        final EgenButton btn = new EgenButton("Close");
        btn.addAction(new Runnable() {

            @Override
            public void run() {
                // The Close button hides the frame, the same as the window close action.
                frame.setVisible(false);
            }
        });

        final EgenPanelFlow close = new EgenPanelFlow("buttons");
        close.setSpaceBorder();
        close.setCenterAlign();
        close.add(btn);

        frame.add(panel, BorderLayout.CENTER);
        frame.add(close, BorderLayout.SOUTH);

        frame.setVisible(true);
        return frame;
    }

    /*
     * List cell renderer that shows the given icon on every entry except the one matching
     * noImageStr.
     */
    public static class IconListCellRenderer extends DefaultListCellRenderer {

        private ImageIcon icon;
        private String noImageStr;

        public IconListCellRenderer(final ImageIcon icon, final String noImageStr) {
            this.icon = icon;
            this.noImageStr = noImageStr;
        }

        @Override
        public Component getListCellRendererComponent(final JList list, final Object value,
                                                      final int index, final boolean isSelected,
                                                      final boolean cellHasFocus) {

            final JLabel label =
                (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
                    cellHasFocus);

            boolean setIcon = true;
            if (noImageStr != null) {
                // The match ignores case and compares against the rendered text. A null noImageStr
                // gives every entry the icon.
                setIcon = !noImageStr.equalsIgnoreCase(label.getText());
            }

            if (setIcon) {
                // When no icon is set here, the matching entry stays without one, because the
                // default renderer already cleared the icon for a non-Icon value.
                label.setIcon(icon);
            }
            return label;
        }
    }
}
