package com.welvalor.management.guishell.actions;

import com.welvalor.management.guishell.PanShell;
import com.welvalor.management.guishell.component.EgenDialog;
import com.welvalor.management.guishell.component.StatusBar;
import com.welvalor.management.guishell.connection.ConnectionManager;
import com.welvalor.management.guishell.connection.ConnectionManager.Connection;
import com.welvalor.management.guishell.connection.IPanConnection;
import com.welvalor.management.guishell.connection.PanConnectionMgr;
import com.welvalor.management.guishell.form.FormDialog;
import com.welvalor.management.guishell.form.login.LoginPanel;
import com.welvalor.management.guishell.form.masterlogin.MasterLoginDialog;
import com.welvalor.management.guishell.form.masterlogin.MasterLoginPanel;
import com.welvalor.management.guishell.form.progress.ProgressDialog;
import com.welvalor.management.guishell.resources.icons.ImageMgr;
import com.welvalor.management.guishell.util.GuiUtilities;
import com.welvalor.management.guishell.util.PreferencesManager;

import java.awt.Color;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Description: This class implements the logic needed to perform actions that affect the Pan's connections
 */

public class ApplicationActionManager {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/actions/ApplicationActionManager.java,v 1.36 2016/10/14 14:35:23 cvsdev Exp $";

    private static Logger logger = Logger.getLogger(ApplicationActionManager.class.getName());

    protected static String errorTitle = "Error";
    protected static String warningTitle = "Warning";

    /**
     * Only set for the duration of one addPanAppletAction call; addPanAction passes it to the
     * LoginPanel and it is null for every other caller.
     */
    private static URL serverURL = null;

    /**
     * Instance field on a class used only through static methods; the shown code never reads or
     * writes it.
     */
    protected boolean success = false;

    /**
     * Description: Do the master login
     * 
     * @return true if the application may proceed, false if the master login failed
     */
    public static boolean doMasterLogin() {

        try {
            // Captured before the checks so the busy cursor is set and cleared on the same frame
            // the dialogs are parented to.
            JFrame frame = PanShell.frame;

            // should we use a master password?
            boolean useMasterPassword = ConnectionManager.getInstance().getUseMasterPassword();
            // don't do master login if the property is not set or is set to false
            if (!useMasterPassword)
                return true;

            // Checked only after useMasterPassword is true; with no stored master password there
            // is nothing to verify, so startup proceeds.
            boolean hasMasterPassword = ConnectionManager.getInstance().hasMasterPassword();

            // no master password exists yet, so there is nothing to check
            if (!hasMasterPassword)
                return true;

            // use the login form
            MasterLoginPanel loginPanel = new MasterLoginPanel();
            MasterLoginDialog dialog = new MasterLoginDialog(PanShell.frame);

            // set the form in the dialog
            dialog.setForm(loginPanel);

            // The busy cursor is cleared on both result paths, but an exception thrown after this
            // point leaves it set while the method returns false.
            GuiUtilities.setBusy(frame, true);
            // show the dialog
            dialog.setVisible(true);
            // the action is complete
            if (dialog.isSuccess()) {
                GuiUtilities.setBusy(frame, false);
                return true;
            } else {
                GuiUtilities.setBusy(frame, false);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // the master login could not be completed, so do not proceed
            return false;
        }
    }

    /**
     * Description: Launch the Add connection dialog when launched from applet
     * 
     * @param url the server URL to prefill in the login form
     */
    public static void addPanAppletAction(URL url) {
        // Static hand-off to addPanAction, which takes no arguments; resetting to null afterwards
        // keeps later plain adds from prefilling this URL.
        serverURL = url;
        addPanAction();
        serverURL = null;
    }

    /**
     * Description: Launch the Add connection dialog
     */
    public static void addPanAction() {
        // Returns before any dialog or busy cursor when the master password check reports it
        // invalid.
        if (ConnectionManager.checkMasterPasswordInvalid())
            return;
        PanShell panMgr = PanShell.getInstance();
        JFrame frame = PanShell.frame;

        // only allow up to MAX tabs of PANs
        String mts = PanShell.get("max.connections");
        // A non-numeric max.connections value throws NumberFormatException here, which this method
        // does not catch.
        final int maxTabs = mts == null ? DEFAULT_MAX_TABS : Integer.parseInt(mts);

        // determine how many connections exist already (already connected +
        // ones that are already activated)
        int cSize = panMgr.getTabs().getTabCount() - 1; // get number of tabs
                                                        // less one for
        // the 'Login' tab

        if (cSize >= maxTabs) {
            String thing;
            if (panMgr.isPanShell())
                thing = "server";
            else
                thing = "connection";
            String msg = maxTabs + " is the maximum number of " + thing + "s that can be added";
            // Capitalises the first letter for the dialog title, e.g. "server" becomes "Server
            // Limit Reached".
            String uThing = thing.substring(0,1).toUpperCase() + thing.substring(1);
            EgenDialog.error(uThing + " Limit Reached", msg);
            return;
        }
                
        GuiUtilities.setBusy(frame, true);

        // use the login form
        LoginPanel loginPanel = new LoginPanel(serverURL);
        // A 16-pixel add-connection icon, passed through the create variation, becomes the dialog
        // image.
        ImageIcon icon = ImageMgr.getCreateVariation(ImageMgr.get("addconnection", 16));
        FormDialog dialog = new FormDialog(PanShell.frame, icon.getImage());

        // set the form in the dialog
        dialog.setForm(loginPanel);

        // show the dialog
        dialog.setVisible(true);
        // the action is complete

        // reset busy cursor
        GuiUtilities.setBusy(frame, false);
    }

    // Determines the connection type name, used for titles and labels
    // Displays either the value of the title shortcut, type or else PCD/PAN
    // depending on what type osf client(s) has been logged into
    private static String getConnectionTypeName(Connection conn) {
        // Shell-wide title.shortcut, then type, win only when mixed client types are off;
        // otherwise each connection is named by its own PCD or PAN kind.
        if (!supportsMixedClientTypes) {
            PanShell panMgr = PanShell.getInstance();
            Properties shellOptions = panMgr.getShellOptions();
            String titleShortcut = shellOptions.getProperty("title.shortcut");
            if (titleShortcut != null)
                return titleShortcut;
            String type = shellOptions.getProperty("type");
            if (type != null)
                return type;
        }
        return conn.isPcdConnection()?"PCD":"PAN";
    }

    /**
     * Description: Do auto connect
     * 
     */
    public static void doAutoConnect() {
        try {
            boolean doAutoConnect = ConnectionManager.getInstance().getAutoConnectAtStartup();
            // if false then no auto connecting
            if (!doAutoConnect)
                return;

            List<Connection> sconnections = ConnectionManager.getInstance().getConnections();

            // only allow up to MAX tabs of PANs
            String mts = PanShell.get("max.connections");
            int maxTabs = mts == null ? DEFAULT_MAX_TABS : Integer.parseInt(mts);

            // Saved connections beyond the tab limit are not restored; with 9 saved and a limit of
            // 6, only the first 6 in list order are attempted.
            int num = Math.min(sconnections.size(), maxTabs);

            final List<Connection> connections = new ArrayList<Connection>();

            for (int x = 0; x < num; x++) {
                connections.add(sconnections.get(x));
            }

            // Nothing to restore, so no progress dialog is shown.
            if (connections.isEmpty())
                return;

            // get the frame
            JFrame frame = PanShell.frame;

            String title = "Restore Connections";

            String message = "Restoring saved connections...";

            boolean modal = true;
            boolean paintString = false;
            boolean canCancel = true;
            ProgressDialog progressDialog = new ProgressDialog(frame, title, message, modal,
                    ImageMgr.APPRESTORE.getMediumIcon(), paintString, canCancel) {

                // a list to keep track of all hosts that failed to login for
                // some reason
                List<String> failedLogin = Collections.synchronizedList(new ArrayList<String>());

                // Counts both exceptions and unreachable hosts; only exceptions also add to
                // failedLogin, so this counter alone decides whether the dialog closes.
                int failedConnectCount = 0;

                public void invokeMethod() {
                    // spawn a background thread for each connection
                    for (final Connection nextCon : connections) {
                        final String connType = getConnectionTypeName(nextCon);
                        ProgressDialogTask task = new ProgressDialogTask(this) {

                            @Override
                            protected IPanConnection doInBackground() {

                                // Cancel is checked before work and between each step so a
                                // cancelled task returns null without creating or restoring a tab.
                                if (isCanceled())
                                    return null;

                                IPanConnection pan = null;
                                try {
                                    // lets assume we will be connected. if
                                    // false, we will use another message
                                    String message = String.format("Logging in %s user %s at %s",
                                            connType, nextCon.user, nextCon.ipAddr);
                                    // show message in progress bar
                                    publish(message);

                                    if (isCanceled())
                                        return null;

                                    // connect to the Pan. Will throw an
                                    // exception if it cannot.
                                    pan = PanConnectionMgr.getInstance().createConnection(
                                            nextCon.protocol, nextCon.ipAddr, Integer.valueOf(nextCon.port),
                                            nextCon.user, nextCon.password, nextCon.path,
                                            nextCon.uuid, /* restore */true);

                                    // now check if the connection was actually
                                    // established; may have non-fatal failures
                                    boolean isConnected = pan != null && pan.isConnected();

                                    String panHost = nextCon.ipAddr;
                                    if (isConnected) {
                                        message = String.format("Loading %s user %s at %s",
                                                connType, pan.getUser(), panHost);
                                    } else {
                                        message = String.format("Connecting to %s at %s",
                                                connType, panHost);
                                    }
                                    publish(message);

                                    if (isCanceled()) {
                                        return null;
                                    }

                                    // doesn't throw an exception so add panMgr
                                    // to list of panMgrs
                                    PanShell.getInstance().restorePan(panHost, nextCon.path,
                                            nextCon.user, pan);

                                    if (isConnected) {
                                        // we have made connection. create a
                                        // message and add record to connection
                                        // history:
                                        message += " is complete.";
                                        ConnectionManager.getInstance().updateConnectionHistory(
                                                nextCon);
                                    } else {
                                        // The connection may be unreachable,
                                        // e.g. after an outage. Don't remove
                                        // the saved connection; simply mark
                                        // it as a warning and leave it.
                                        failedConnectCount++;
                                        // An unreachable host only cancels this task and keeps its
                                        // saved entry, unlike the exception path, which deletes
                                        // the connection.
                                        setCanceled();
                                        message = String.format(
                                                "%s at %s is out of contact.", connType, panHost);
                                        logger.warning(message);
                                    }
                                    publish(message);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    failedConnectCount++;
                                    setFailed();
                                    String panHost = nextCon.ipAddr;

                                    // Only hosts that threw are listed in the final warning;
                                    // out-of-contact hosts appear only in their own task's
                                    // message.
                                    failedLogin.add(panHost);

                                    String message = String.format(
                                            "Failed to login to %s at %s. (%s)", connType,
                                            panHost, e.getMessage());
                                    // show this message regardless
                                    publish(message);

                                    // remove the connection to this bad Pan
                                    try {
                                        // remove the tab, close the panMgr
                                        // connection, and remove it from the
                                        // tree
                                        PanShell.getInstance().removeTab(nextCon.ipAddr,
                                                nextCon.path, nextCon.user);
                                        PreferencesManager pm = PreferencesManager.getInstance();
                                        // now remove the references for this
                                        // node from the persistence layer

                                        pm.removePanPreferences(panHost);
                                        ConnectionManager cm = ConnectionManager.getInstance();
                                        cm.removeConnection(panHost, nextCon.path, nextCon.user,
                                                true);

                                        logger.warning("Removing " + connType + " at " + panHost);
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                    logger.warning(message);
                                }
                                return pan;
                            }

                        };

                        // Make sure that a 'connecting' tab is created for this
                        // prior to the login, just like for manually-entered defs
                        try {
                            // Runs on the event thread and waits, so the connecting tab exists
                            // before the background login looks it up by host, path and user.
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    PanShell.getInstance().addConnectingTab(nextCon.ipAddr, nextCon.path, nextCon.user, true);
                                }
                            });
                        } catch (RuntimeException e) {
                            throw e;
                        } catch (Exception e) {
                            // Checked exceptions from invokeAndWait are rethrown unchecked, ending
                            // the loop so no later connection is started.
                            throw new RuntimeException(e);
                        }
                        executeTask(task);
                    }
                }

                // when a task is completed, this function is called.
                @Override
                public void stopProgress(ProgressDialogTask task) {
                    // stop the progress bar of the task
                    StatusBar progressBar = task.getProgressBar();
                    // Each finished task's bar is forced to full and shows its text; failed tasks
                    // are drawn in red.
                    progressBar.Stop();
                    progressBar.getProgressBar().setValue(100);

                    progressBar.getProgressBar().setStringPainted(true);

                    // mark a failed task in red
                    if (task.isFailed())
                        progressBar.getProgressBar().setForeground(Color.RED);
                    // The dialog summary runs once, when the last outstanding task reports in.
                    taskRefCount--;
                    if (taskRefCount == 0) {
                        // don't close the dialog
                        if (failedLogin.size() > 0) {
                            // print out list of pans that failed to login
                            String failedLoginStr = GuiUtilities
                                    .arrayToCommaSeparated(failedLogin);
                            String message = String
                                    .format(
                                            "The following Server(s) "
                                                    + "were either not reachable or had login failure. \n\n%s",
                                            failedLoginStr);
                            EgenDialog.warn(warningTitle, message);
                        } else {
                            // The dialog closes itself only when every connection succeeded; any
                            // failure leaves it open so the per-task messages remain readable.
                            if (failedConnectCount == 0) {
                                // close the parent
                                setVisible(false);
                            }
                        }
                    }
                }
            };
            // Forced non-modal after construction despite the modal flag, so setVisible does not
            // block startup while restores run.
            progressDialog.setModal(false);
            progressDialog.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Description: Exit the application
     * 
     */
    public static void exitAppAction() {

        PanShell panMgr = PanShell.getInstance();
        JFrame frame = PanShell.frame;
        // Busy cursor spans allDone so the frame shows activity while connections are shut down.
        GuiUtilities.setBusy(frame, true);
        panMgr.allDone(frame);
        GuiUtilities.setBusy(frame, false);

    }

    public static void doAutoAddPan() {
        try {
            // should we use a master password?
            boolean useMasterPassword = ConnectionManager.getInstance().getUseMasterPassword();
            // just return if using master password for now
            if (useMasterPassword)
                return;

            // only allow up to MAX tabs of PANs
            String mts = PanShell.get("max.connections");
            int maxTabs = mts == null ? DEFAULT_MAX_TABS : Integer.parseInt(mts);

            List<Connection> connections = ConnectionManager.getInstance().getConnections();
            // if max connections are already met there are no point in adding
            // another one
            if (connections.size() >= maxTabs)
                return;

            // Looking to see if an active connection exists
            // which is not already retained.
            String host = PanShell.getInstance().getDownloadHost();

            // If there is no download host and connections already exist, then don't auto add
            if (host == null && !connections.isEmpty()) 
            	return;
            
            for (Connection connection : connections) {
                // Host is already saved, so no dialog; a null host never matches here because the
                // list is empty whenever this loop is reached with null.
                if (connection.ipAddr.equals(host))
                    return;
            }
            
            // Show the add server dialog
            addPanAction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used whenever the max.connections property is absent.
     */
    public static final int DEFAULT_MAX_TABS = 6;

    static boolean supportsMixedClientTypes = false;
}
