/*
 * Builds the shell's Options form, which shows connection, master-password and HiDPI settings,
 * loads their stored values and writes them back. The constructor stacks three bordered sections
 * in a panel bag, reading the current UI scale factor along the way, and then starts form
 * initialization. initAsync copies ConnectionManager and PreferencesManager values into the
 * widgets and records whether a master password was in use. submitAsync compares the widgets
 * against those baselines before saving. Two buttons open secondary dialogs: the history editor,
 * and the master-password panel, whose entered password is held in a field until submit stores it.
 */
package com.welvalor.management.guishell.form.options;

import com.welvalor.management.guishell.Logger;
import com.welvalor.management.guishell.PanShell;
import com.welvalor.management.guishell.component.EgenButton;
import com.welvalor.management.guishell.component.EgenDialog;
import com.welvalor.management.guishell.component.EgenPanelBag;
import com.welvalor.management.guishell.component.EgenRadioButtonSet;
import com.welvalor.management.guishell.component.EgenString;
import com.welvalor.management.guishell.component.EgenStyle;
import com.welvalor.management.guishell.component.exception.ConstraintsViolatedException;
import com.welvalor.management.guishell.connection.ConnectionManager;
import com.welvalor.management.guishell.connection.PanConnectionMgr;
import com.welvalor.management.guishell.form.AbstractForm;
import com.welvalor.management.guishell.form.FormDialog;
import com.welvalor.management.guishell.form.masterpassword.MasterPasswordPanel;
import com.welvalor.management.guishell.resources.help.HelpMgr;
import com.welvalor.management.guishell.resources.icons.ImageMgr;
import com.welvalor.management.guishell.util.GuiUtilities;
import com.welvalor.management.guishell.util.PreferencesManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class OptionsSecurityForm extends AbstractForm {
    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/form/options/OptionsSecurityForm.java,v 1.14 2016/03/30 16:13:03 jdoe Exp $";
    private static Logger logger = Logger.l;

    protected JCheckBox enableAutoConnect;
    protected JCheckBox enableSaveHistory;
    protected JCheckBox enableMasterPassword;
    protected EgenButton changeMasterPassword;
    protected EgenButton clearHistoryButton;
    protected EgenRadioButtonSet<Integer> hidpiControl;

    /**
     * Use-master-password preference as loaded in initAsync. Submit clears the stored password
     * only when this was true and the box is now unchecked, and the password dialog is opened with
     * this value rather than the current checkbox state.
     */
    protected boolean masterPasswordWasEnabled;
    /**
     * Password typed into the master-password dialog, kept here until submit. Null or empty means
     * no new password, so submit leaves any stored one alone unless the option is being turned
     * off.
     */
    protected String password = null;
    /**
     * Scale factor read from the shell while the panels are built; it stays -1 only until
     * createPropertyPanel sets it. Submit compares the radio choice against it to decide whether a
     * restart prompt is needed.
     */
    protected int origScaleFactor = -1;
    protected JCheckBox demoMode;
    protected EgenString cycleTime;

    protected String bannerText = "Configure Options";
    protected String saveHistoryText = "Save Connection History";
    protected String autoConnectText = "Restore Connections on startup";
    protected String masterPasswordText = "Use Master Password";

    /**
     * Padding shared by the checkboxes and the scale radio panel, computed once per form through
     * EgenStyle's scaling.
     */
    Border border = new EmptyBorder(EgenStyle.scale(10), EgenStyle.scale(5), EgenStyle.scale(10), EgenStyle.scale(20));

    public OptionsSecurityForm() {
        Bling bling = new Bling(this.bannerText, ImageMgr.OPTIONS.getMediumIcon());
        this.add(bling, BorderLayout.NORTH);
        this.add(this.createPropertyPanel(), BorderLayout.CENTER);

        // Kept after both sections are added, so every component that initialization fills in
        // already exists.
        this.doInit();
    }

    @Override
    public String getPreferredTitle() {
        return "Options";
    }

    @Override
    public HelpMgr getHelp() {
        return HelpMgr.SHELL_OPTIONS;
    }

    protected JPanel createPropertyPanel() {
        {
            final Bling bling =
                    new Bling("Choose Connection persistence and startup behavior", ImageMgr.CONNECT.getSmallIcon());
            JPanel topPanel = new JPanel(new BorderLayout());
            topPanel.add(bling, BorderLayout.NORTH);

            JPanel passwdPanel = this.createPasswordsPanel();
            JPanel connPanel = this.createConnectionsPanel();

            // Sections stack in the order they are added: connections, then security, then
            // scaling, with a filler added last.
            EgenPanelBag panel = new EgenPanelBag();
            panel.addComp(connPanel, 0, -1);
            panel.addComp(passwdPanel, 0, -1);

            PanShell.getInstance();
            // Must be read before createHiDpiPanel runs, because that method preselects the radio
            // button from this value.
            origScaleFactor = PanShell.getUIScaleFactor();
            JPanel hidpiPanel = this.createHiDpiPanel();
            panel.addComp(hidpiPanel, 0, -1);

            panel.addFiller();

            return panel;
        }
    }

    public JPanel createConnectionsPanel() {
        final Bling bling = new Bling("Choose Connection history and startup behavior", ImageMgr.CONNECT.getSmallIcon());
        {
            JPanel topPanel = new JPanel(new BorderLayout());
            topPanel.add(bling, BorderLayout.NORTH);

            JPanel panel = new JPanel(new BorderLayout());
            // Save History Stuff
            {
                this.enableSaveHistory = new JCheckBox(this.saveHistoryText, true);
                this.enableSaveHistory.setFocusable(false);
                this.enableSaveHistory.setBorder(this.border);

                // Must run before the cycle-time field is sized below, since that copies this
                // button's preferred width. It also creates clearHistoryButton, which the listener
                // below refers to.
                JPanel clearHistoryButtonPanel = this.createClearHistoryButtonPanel();

                this.enableSaveHistory.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        int state = e.getStateChange();
                        boolean selected = (state == ItemEvent.SELECTED);

                        // Checking the box enables the history button and unchecking disables it.
                        // The listener fires only on a real state change, so enableActions covers
                        // the state loaded at startup.
                        OptionsSecurityForm.this.clearHistoryButton.setEnabled(selected);
                    }
                });

                {
                    JPanel hist = new JPanel(new BorderLayout());
                    hist.add(this.enableSaveHistory, BorderLayout.WEST);
                    hist.add(clearHistoryButtonPanel, BorderLayout.EAST);
                    panel.add(hist, BorderLayout.NORTH);
                }

                // auto-reconnect stuff
                {
                    // Starts unchecked; initAsync replaces this with the stored preference.
                    this.enableAutoConnect = new JCheckBox(this.autoConnectText, false);
                    this.enableAutoConnect.setFocusable(false);
                    this.enableAutoConnect.setBorder(this.border);
                    panel.add(this.enableAutoConnect, BorderLayout.CENTER);
                }
            }

            this.demoMode = new JCheckBox("Start in Demo Mode");
            this.demoMode.setFocusable(false);
            this.demoMode.setBorder(this.border);

            // to contain demo and rotation options
            JPanel south = new JPanel();
            south.setLayout(new BoxLayout(south, BoxLayout.Y_AXIS));
            {
                // only offered while the shell is running in demo mode
                if (PanShell.getInstance().isDemoMode()) {
                    JPanel demoPanel = new JPanel(new BorderLayout());
                    demoPanel.add(this.demoMode, BorderLayout.WEST);
                    south.add(demoPanel);
                }
            }

            {
                JPanel cyclePanel = new JPanel(new BorderLayout());
                int sz = EgenStyle.scale(5);
                // The vertical padding is twice the horizontal padding, both taken from the same
                // scaled unit.
                cyclePanel.setBorder(new EmptyBorder(2 * sz, sz, 2 * sz, sz));

                JLabel cycleBling =
                        new JLabel("Connection Rotate Time (seconds)", ImageMgr.REFRESH.getSmallIcon(), SwingConstants.LEADING);
                cyclePanel.add(cycleBling, BorderLayout.CENTER);
                south.add(cyclePanel);

                this.cycleTime = new EgenString(null);
                // The text field takes the Edit History button's width, so the two right-hand
                // controls line up, and keeps its own preferred height.
                final int w = this.clearHistoryButton.getPreferredSize().width;
                final int h = this.cycleTime.getPreferredSize().height;
                this.cycleTime.setPreferredSize(new Dimension(w, h));

                cyclePanel.add(this.cycleTime, BorderLayout.EAST);
            }

            panel.add(south, BorderLayout.SOUTH);
            // Matches the checkbox background so the nested panel does not show a different color
            // behind it.
            panel.setBackground(this.enableAutoConnect.getBackground());

            {
                CompoundBorder border = GuiUtilities.createCompoundBorder("Connections");
                topPanel.setBorder(border);
                topPanel.add(panel, BorderLayout.CENTER);
                return topPanel;
            }
        }
    }

    public JPanel createHiDpiPanel() {
        final Bling bling = new Bling("Scale the application for use on HiDPI Monitors", ImageMgr.CONSOLE_VGA.getSmallIcon());
        final Bling warn =
                new Bling("(Note: Option is experimental in this release)", ImageMgr.WARN.getSmallIcon());
        warn.setTextColor(Color.RED);
        {
            JPanel blingPanel = new JPanel(new BorderLayout());
            blingPanel.add(bling, BorderLayout.NORTH);

            JPanel topPanel = new JPanel(new BorderLayout());
            topPanel.add(blingPanel, BorderLayout.NORTH);

            JPanel panel = new JPanel(new BorderLayout());

            // HiDPI options
            String names[] = new String[] { "Normal", "2X", "3X", "4X" };
            Integer values[] = new Integer[] { 1, 2, 3, 4 };
            // Four buttons map each label to a scale factor: Normal to 1, 2X to 2, 3X to 3 and 4X
            // to 4. Preselecting the current factor means an untouched choice compares equal on
            // submit and triggers no restart prompt.
            this.hidpiControl = new EgenRadioButtonSet<Integer>(4, names, values);
            this.hidpiControl.setValue(this.origScaleFactor);

            JPanel hidpiPanel = this.hidpiControl.getPanel();
            hidpiPanel.setBorder(this.border);

            panel.add(hidpiPanel, BorderLayout.CENTER);

            {
                CompoundBorder border = GuiUtilities.createCompoundBorder("HiDPI Scaling");
                topPanel.setBorder(border);

                topPanel.add(panel, BorderLayout.CENTER);
                return topPanel;
            }
        }
    }

    private JPanel createClearHistoryButtonPanel() {
        JPanel btnPanel = new JPanel();
        {
            this.clearHistoryButton = new EgenButton("Edit History", "Edit Connection history");
            // Keeps the button's natural width but caps its height at 25.
            this.clearHistoryButton.setMaximumSize(new Dimension(this.clearHistoryButton.getPreferredSize().width, 25));

            this.clearHistoryButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    final Runnable runme = new Runnable() {
                        @Override
                        public void run() {
                            OptionsSecurityForm.this.removeConnections();
                        }
                    };

                    // Deferred with invokeLater, so the history dialog opens after this click
                    // event has finished.
                    SwingUtilities.invokeLater(runme);
                }
            });
            btnPanel.add(this.clearHistoryButton);

            return btnPanel;
        }
    }

    // opens the dialog for removing entries from the connection history
    private void removeConnections() {
        // Fetches the stored previous connections and shows them in a RemoveConnectionsPanel
        // dialog over the main frame. Any Throwable, errors included, is printed and then reported
        // in an error dialog titled Edit History, so it does not escape the click handler.
        try {
            PanConnectionMgr.getInstance();
            final ConnectionManager cm = ConnectionManager.getInstance();
            final List<ConnectionManager.Connection> conns = cm.getPreviousConnections();
            final Dialog dialog = new RemoveConnectionsPanel.Dialog(PanShell.frame, conns, ImageMgr.CONNECT.getSmallIcon());
            dialog.setVisible(true);
        }
        catch (Throwable t) {
            t.printStackTrace();
            EgenDialog.error(PanShell.frame, "Edit History", t.getMessage());
        }
    }

    private boolean hasMasterPassword() {
        // Unchecked exceptions pass through unchanged and checked ones are wrapped in
        // RuntimeException, so the panel builder can call this without declaring exceptions. A
        // failure here therefore propagates out of the constructor.
        try {
            return ConnectionManager.getInstance().hasMasterPassword();
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public JPanel createPasswordsPanel() {
        final Bling bling = new Bling("Enable/Disable Master Password on startup", ImageMgr.LOCK.getSmallIcon());
        {
            JPanel topPanel = new JPanel(new BorderLayout());
            topPanel.add(bling, BorderLayout.NORTH);

            // Master password stuff
            this.enableMasterPassword = new JCheckBox(this.masterPasswordText, false);
            this.enableMasterPassword.setFocusable(false);
            this.enableMasterPassword.setBorder(this.border);
            this.enableMasterPassword.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    int state = e.getStateChange();
                    boolean selected = (state == ItemEvent.SELECTED);

                    // Ties the change-password button to this checkbox in the same way as the
                    // history button.
                    OptionsSecurityForm.this.changeMasterPassword.setEnabled(selected);
                }
            });

            this.changeMasterPassword = new EgenButton("Change Master Password ...", "");
            // Fixes the preferred size at the width of the longer Change label, so switching the
            // text to Set here or in the dialog handler does not resize the button.
            this.changeMasterPassword.setPreferredSize(this.changeMasterPassword.getPreferredSize());
            // The label depends on whether a password is already stored when the form is built.
            this.changeMasterPassword.setText((this.hasMasterPassword() ? "Change" : "Set") + " Master Password ...");

            JPanel btnPanel = new JPanel();
            btnPanel.add(this.changeMasterPassword);

            {
                this.changeMasterPassword.setMaximumSize(new Dimension(this.changeMasterPassword.getPreferredSize().width,
                        25));

                this.changeMasterPassword.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        OptionsSecurityForm.this.changeMasterPasswordActionPerformed(e);
                    }
                });
            }

            {
                JPanel panel = new JPanel(new BorderLayout());
                panel.add(this.enableMasterPassword, BorderLayout.WEST);
                panel.add(btnPanel, BorderLayout.EAST);

                CompoundBorder border = GuiUtilities.createCompoundBorder("Security");
                topPanel.setBorder(border);

                topPanel.add(panel, BorderLayout.CENTER);
                return topPanel;
            }
        }
    }

    // see AbstractForm
    @Override
    protected void initAsync() throws Exception {
        try {
            // -- Auto-Connect Preference
            final boolean useAutoConnect = ConnectionManager.getInstance().getAutoConnectAtStartup();
            this.enableAutoConnect.setSelected(useAutoConnect);

            // -- Save Connection History Preference
            final boolean useSaveHistory = ConnectionManager.getInstance().getSaveHistory();
            this.enableSaveHistory.setSelected(useSaveHistory);

            // -- Master Password Preference Check
            this.masterPasswordWasEnabled = ConnectionManager.getInstance().getUseMasterPassword();
            this.enableMasterPassword.setSelected(this.masterPasswordWasEnabled);

            // setSelected fires the item listeners only when the state changes. A loaded value
            // equal to the checkbox's starting state would otherwise leave a button out of step,
            // so both buttons are synced explicitly here.
            this.enableActions();
            // update for demo mode
            this.demoMode.setSelected(ConnectionManager.getInstance().getDemoMode());
            this.cycleTime.setValue(PreferencesManager.getInstance().getCycleDelay());
        }
        catch (Exception e) {
            // The failure is logged and swallowed, so the widgets not yet filled keep their
            // construction defaults and the form still opens.
            logger.error(e.getMessage(), e);
        }
    }

    // turns components on and off for ActionListeners
    protected void enableActions() {
        changeMasterPassword.setEnabled(enableMasterPassword.isSelected());
        clearHistoryButton.setEnabled(enableSaveHistory.isSelected());
    }

    // see AbstractForm
    @Override
    protected void submitAsync() throws Exception {
        int cycleTime;
        try {
            // Validated before anything is saved. For example, "abc" or "-5" both end up at
            // Invalid cycle time and no preference is written, while "0" is accepted.
            cycleTime = Integer.parseInt(this.cycleTime.getValue());
            if (cycleTime < 0)
                throw new Exception();
        }
        catch (Exception e) {
            // Thrown outside the save block below, so it reaches the caller as a plain Exception
            // and not as ConstraintsViolatedException.
            throw new Exception("Invalid cycle time");
        }

        try {
            ConnectionManager.getInstance().setAutoConnectAtStartup(enableAutoConnect.isSelected());
            ConnectionManager.getInstance().setSaveHistory(enableSaveHistory.isSelected());
            // store a newly entered master password when the option is enabled
            if (enableMasterPassword.isSelected() && (password != null && password.length() > 0)) {
                ConnectionManager.getInstance().setMasterPassword(password, false);
                ConnectionManager.getInstance().setUseMasterPassword(true);
            }
            else if (masterPasswordWasEnabled && !enableMasterPassword.isSelected()) {
                // master password was turned off, so clear it
                ConnectionManager.getInstance().setMasterPassword(null, false);
                ConnectionManager.getInstance().setUseMasterPassword(false);
            }
            // Reached after the master-password branches. When neither branch applies, for example
            // the option stays checked and no new password was typed, the stored password and its
            // flag are left as they were.
            ConnectionManager.getInstance().setDemoMode(demoMode.isSelected());

            // The stored delay is rewritten, and the shell notified, only when the value differs.
            // For example, a stored 30 and an entered 30 make no call.
            final boolean changed = PreferencesManager.getInstance().getCycleDelay().intValue() != cycleTime;
            if (changed) {
                PreferencesManager.getInstance().setCycleDelay(cycleTime);
                PanShell.getInstance().cycleDelayChanged();
            }

            if (this.hidpiControl != null) {
                Integer newScaleFactor = this.hidpiControl.getValue();
                // Unboxes the radio choice and compares it with the factor read at build time. For
                // example, moving from 1 to 2 takes this branch.
                if (this.origScaleFactor != newScaleFactor) {
                    PanShell.getInstance();
                    // Applied before the question is asked, so answering No does not undo the new
                    // factor.
                    PanShell.setUIScaleFactor(newScaleFactor);

                    // confirm restart
                    final boolean ok =
                            EgenDialog
                                    .doYesNoQuestionPopup(PanShell.frame, "HiDPI Settings Changed",
                                            "HiDPI Settings have changed.  An application restart is necessary for changes "
                                                    + "to take effect.  Restart now?");
                    if (ok) {
                        PanShell.getInstance().restart();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Failures while saving are printed and rethrown as ConstraintsViolatedException with
            // the original message. Settings written before the failure stay written.
            throw new ConstraintsViolatedException(e.getMessage());
        }
    }

    // This action listener opens the master password panel
    protected void changeMasterPasswordActionPerformed(ActionEvent ae) {
        MasterPasswordPanel masterPanel = new MasterPasswordPanel(this.masterPasswordWasEnabled);

        // show the master password panel in a FormDialog
        FormDialog dialog = new FormDialog(PanShell.frame, ImageMgr.LOGIN.getSmallIcon().getImage());
        dialog.setForm(masterPanel);
        dialog.setAlwaysOnTop(true);
        dialog.setVisible(true);

        // Read once setVisible returns. The value is only held here; nothing is saved until
        // submitAsync.
        this.password = masterPanel.getPassword();

        // no password entered
        if (this.password == null || this.password.length() == 0) {
            // An empty result reverts the label to Set, even if a password was stored before.
            this.changeMasterPassword.setText("Set Master Password ...");
            // uncheck the option if the master password was not enabled before
            if (!this.masterPasswordWasEnabled) {
                this.enableMasterPassword.setSelected(false);
                this.enableActions();
            }
        }
        else {
            // a password was entered, so offer to change it from now on
            this.changeMasterPassword.setText("Change Master Password ...");
        }
    }

    /**
     * Resets only the three checkboxes and saves nothing until submit. Cycle time, demo mode and
     * scale keep their current values, and the item listeners update the two buttons wherever a
     * state actually changes.
     */
    public void restoreDefaults() {
        // reset checkboxes to their default states
        this.enableAutoConnect.setSelected(true);
        this.enableSaveHistory.setSelected(true);
        this.enableMasterPassword.setSelected(false);
    }
}
