/*
 * A login form that collects a host, user name and password, fills them from saved connection
 * history, and opens a connection to the server. loadForm builds three index-matched lists (combo
 * entry text, user, password), so the combo's selected index picks the user and password to show.
 * submitAsync shows a progress dialog whose background task calls login, adds the connection as a
 * pan, and, when the attempt fails or is canceled, closes the connection and removes any tab it
 * created. login and getHost/getPath parse the field text as "host[:port]" or "host[/path]",
 * unless a server URL was given.
 */
package com.welvalor.management.guishell.form.login;

import com.welvalor.management.guishell.Logger;
import com.welvalor.management.guishell.PanShell;
import com.welvalor.management.guishell.component.EgenEditableCombo;
import com.welvalor.management.guishell.component.EgenLabel;
import com.welvalor.management.guishell.component.EgenName;
import com.welvalor.management.guishell.component.EgenPanelBag;
import com.welvalor.management.guishell.component.EgenPassword;
import com.welvalor.management.guishell.component.EgenString;
import com.welvalor.management.guishell.component.StatusBar;
import com.welvalor.management.guishell.connection.ConnectionManager;
import com.welvalor.management.guishell.connection.ConnectionManager.Connection;
import com.welvalor.management.guishell.connection.IPanConnection;
import com.welvalor.management.guishell.connection.PanConnectionMgr;
import com.welvalor.management.guishell.form.AbstractForm;
import com.welvalor.management.guishell.form.progress.ProgressDialog;
import com.welvalor.management.guishell.resources.help.HelpMgr;
import com.welvalor.management.guishell.resources.icons.ImageMgr;
import com.welvalor.management.guishell.util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This panel provides host/connection information needed when logging in or
 * adding a new Pan. Supports local history.
 */
public class LoginPanel extends AbstractForm {
   private Logger logger = Logger.l;

   protected EgenEditableCombo hostAddress;
   protected EgenName username;
   protected EgenPassword password;
   /**
    * When non-null, login takes protocol, host and port from this URL, and the host row is left
    * off the form.
    */
   protected URL serverURL = null;

   /**
    * Set by login and read back through getPanConnection by the background task in submitAsync.
    */
   IPanConnection panConnection;


   /**
    * Extra allowed special LDAP chars.
    */
   protected static final String EXTRA_LDAP_CHARS = "_.-@";


   protected boolean isPartner = false;

   /**
    * Creates the login form. When a server URL is given, the host field is
    * not shown.
    */
   public LoginPanel(URL url) {
      this.serverURL = url;

      ImageIcon icon = ImageMgr.getCreateVariation(ImageMgr.USER.getMediumIcon());
      Bling bling = new Bling("Login with the specified host, username, and password.", icon);

      add(bling, BorderLayout.NORTH);
      add(createPropertyPanel(), BorderLayout.CENTER);

      // Both calls use hostAddress, username and password, which only exist once
      // createPropertyPanel has run on the line above, so this order is required.
      installSelectionUpdater();
      loadForm();
   }


   /**
    * @see com.welvalor.management.guishell.form.AbstractForm#getPreferredTitle()
    */
   @Override
   public String getPreferredTitle() {
      return "Add " + PanShell.get("usertype");
   }


   @Override
   public HelpMgr getHelp() {
      return HelpMgr.SHELL_ADD_PAN;
   }

   /** The panel with the properties we will be editing. */
   protected JPanel createPropertyPanel() {
      EgenPanelBag panel = new EgenPanelBag();
      // The combo is created even when it is not added to the panel, because loadForm, the
      // selection listener and getPath read it whatever the server URL is.
      hostAddress = new EgenEditableCombo(new EgenString(null, true), null);
      hostAddress.setToolTipText("Hostname or IP Address");
      if (serverURL == null) {
         panel.addComp(new EgenLabel("Host"), hostAddress);
      }

      username = new EgenName("", true);
      username.setInputVerifier(new InputVerifier() {
         @Override
         public boolean shouldYieldFocus(JComponent c) {
            // Returning true lets focus leave the field even when verify has just flagged a
            // missing name.
            return true;
         }

         @Override
         public boolean verify(JComponent input) {
            String value = username.getValue();
            if (value == null) {
               username.setError("Name must be specified");
               return false;
            }
            return true;
         }
      });


      username.setTooltipDefault("User login name");
      panel.addComp(new EgenLabel("User"), username);

      password = new EgenPassword("", true);
      panel.addComp(new EgenLabel("Password"), password);

      return panel;
   }


   /**
    * Any non-null argument is cast to Connection, so another type fails with a ClassCastException;
    * null leaves the fields as they are.
    */
   public void loadForm(Object object) {
      if (object != null) {
         Connection connection = (Connection) object;
         // a path other than the default one stays in the field, as in the history list
         hostAddress.setSelectedItem(connection.ipAddr
               + (PanShell.get("gui.default").equals(connection.path) ? "" : "/" + connection.path));
         username.setValue(connection.user);
         password.setValue(connection.password);
      }
   }

   /**
    * The three lists stay the same length and order, so entry i of the combo model built from
    * hostAddressList goes with userList[i] and passwordList[i].
    */
   private List<String> hostAddressList = new ArrayList<String>();
   private List<String> userList = new ArrayList<String>();
   private List<String> passwordList = new ArrayList<String>();

   /**
    * Attempt to load back the last used connection information.
    */
   public void loadForm() {
      try {
         ConnectionManager cm = ConnectionManager.getInstance();
         final String defaultHost = PanShell.getInstance().getDownloadHost();
         PanConnectionMgr pcm = PanConnectionMgr.getInstance();

         // The download host is offered with an empty user and password, but only while no
         // connection to it is open.
         if (defaultHost != null && !pcm.hasPanConnection(defaultHost, null, null)) {
            hostAddressList.add(defaultHost);
            userList.add("");
            passwordList.add("");
         }


         // With history saving off, nothing below runs, so the combo keeps the model it was
         // created with.
         if (cm.getSaveHistory()) {
            Connection prevConnection = cm.getPrevConnection();
            List<Connection> connections = cm.getPreviousConnections();
            int numConnections = connections.size();


            if (numConnections > 1) {
               // Make sure entries are sorted by time, newest first. If
               // there is a tie, put the default host entry first.
               Collections.sort(connections, new Comparator<Connection>() {
                  public int compare(Connection c1, Connection c2) {
                     long t1 = c1.timestamp;
                     long t2 = c2.timestamp;

                     if (t1 != t2) {
                        // For timestamps 5 and 9 the one with 9 sorts first; on a tie, a c1 on the
                        // default host gives d2 - d1 = 0 - 1 = -1 and goes first.
                        return t1 > t2 ? -1 : 1;
                     }

                     int d1 = c1.ipAddr.equals(defaultHost) ? 1 : 0;
                     int d2 = c2.ipAddr.equals(defaultHost) ? 1 : 0;

                     return d2 - d1;
                  }
               });
            }

            if (numConnections > 0) {
               // Any saved history drops the download-host entry added above, even if every saved
               // connection is skipped below; the else branch further down then selects the
               // download host directly.
               hostAddressList.clear();
               userList.clear();
               passwordList.clear();
            }

            for (Connection con : connections) {
               if (pcm.hasPanConnection(con.ipAddr, con.path, con.user))
                  continue;

               String hs = con.ipAddr;
               if (!PanShell.get("gui.default").equals(con.path))
                  hs += "/" + con.path;

               // For user "admin", host "h1" and path "pcd" the entry reads "admin@h1/pcd"; with
               // an empty user it is "h1/pcd", and with the default path it is "admin@h1".
               hostAddressList.add(con.user + ("".equals(con.user) ? "" : "@") + hs);
               userList.add(con.user);
               passwordList.add(con.password);
            }

            hostAddress.setModel(new DefaultComboBoxModel(hostAddressList.toArray(new String[0])));

            if (userList.size() > 0) {
               username.setValue(userList.get(0));
            }
            else {
               username.setValue("");
            }

            String pass = "";
            if (passwordList.size() > 0) {
               pass = passwordList.get(0);
            }
            password.setValue(pass);

            if (hostAddressList.size() > 0) {
               // host() strips the "user@" part, so the field shows "h1/pcd" rather than the full
               // list entry.
               hostAddress.setSelectedItem(host(hostAddressList.get(0)));
            }
            else if (defaultHost != null && !pcm.hasPanConnection(defaultHost, null, null))
               hostAddress.setSelectedItem(defaultHost);

            // The most recent connection, when not already open, overwrites the host, user and
            // password chosen from the list above.
            if (prevConnection != null
                  && !pcm.hasPanConnection(prevConnection.ipAddr, prevConnection.path, prevConnection.user)) {
               loadForm(prevConnection);
            }
         }
      }
      catch (Exception e) {
         // Any failure while reading history is only logged, leaving the form partly filled.
         logger.error(e.getMessage(), e);
      }
   }


   private String host(String s) {
      // The last '@' is used, so a user name that itself contains '@' is removed whole: "a@b@h1"
      // gives "h1".
      int i = s.lastIndexOf('@');
      if (i == -1)
         return s;
      return s.substring(i + 1);
   }


   private void installSelectionUpdater() {
      // If an item is selected from the combo box, set the host address
      hostAddress.addItemListener(new ItemListener() {

         public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() != ItemEvent.SELECTED)
               return;

            // The index is -1 when the text does not match a model entry, and then the fields are
            // left unchanged.
            int idx = hostAddress.getSelectedIndex();
            if (idx >= 0) {
               // The field text is replaced with the host part of the entry, and the user and
               // password come from the same index in the matching lists.
               hostAddress.setSelectedItem(host(hostAddressList.get(idx)));

               if (userList.size() > idx) {
                  username.setValue(userList.get(idx));
               }
               else {
                  username.setValue("");
               }

               String pass = "";
               if (passwordList.size() > idx) {
                  pass = passwordList.get(idx);
               }
               password.setValue(pass);
            }
         }
      });
   }


   /**
    * This method runs the actual login and, assuming no exceptions, the Pan
    * initialization. It is important to make sure to defer all long running
    * operations and synchronous IO to this method, so that the Swing event
    * thread is not used.
    */
   @Override
   protected void submitAsync() throws Exception {
      final String host = getHost();
      final String path = getPath();
      final String user = getUser();
      // Only the exact path "egenpcd" is labelled "PCD"; any other path is labelled "PAN".
      final String serverType = "egenpcd".equals(path) ? "PCD" : "PAN";

      // This is checked before the tab is added, so a login that finds an existing tab fails in
      // the task below and leaves that tab in place, since this attempt did not create it.
      boolean hasTab = PanShell.getInstance().hasTab(host, path, user);

      // add this pan as a new tab "connecting..."
      if (!hasTab)
         PanShell.getInstance().addConnectingTab(host, path, user, false);

      String title = "Login to " + host;
      String message = "Connecting to " + host + " and logging in...";
      boolean modal = true;
      boolean paintString = false;
      boolean canCancel = true;

      ImageIcon loginImage = ImageMgr.getCreateVariation(ImageMgr.USER.getMediumIcon());
      ProgressDialog progressDialog = new ProgressDialog(PanShell.frame, title, message, modal, loginImage, paintString,
            canCancel) {
         // Shared by invokeMethod, stopProgress and close; close uses it to decide whether the
         // login window is shown again.
         boolean failed = false;


         @Override
         public void invokeMethod() {
            ProgressDialogTask task = new ProgressDialogTask(this) {
               @Override
               protected IPanConnection doInBackground() {
                  IPanConnection pan = null;
                  try {
                     if (!isCanceled()) {

                        if (hasTab)
                           throw new Exception("This client is already managing user " + user
                                 + " at host " + host);

                        String message = String.format("Logging in to %s", getHost());
                        publish(message);

                        login();
                        pan = getPanConnection();

                        // If the user cancels after login returns, no pan is added and the
                        // connection is closed below.
                        if (pan != null && !isCanceled()) {
                           GuiUtilities.setBusy(PanShell.frame, true);
                           message = String.format("Loading " + serverType + " %s at %s", pan.getPanName(),
                                 pan.getHost());
                           publish(message);
                           // The pan is registered under the host and user reported by the
                           // connection, with the path from the form.
                           PanShell.getInstance().addNewPan(pan.getHost(), path, pan.getUser(), pan);
                           setSucceeded();
                        }
                     }
                     if (isCanceled()) {
                        setCanceled();
                     }
                     // a canceled login, or one with no connection, leaves no connection, and no
                     // tab that this attempt created
                     if (isCanceled() || pan == null) {
                        if (pan != null)
                           PanConnectionMgr.getInstance().closeConnection(pan.getHost() + "/" + path + "/" + user);
                        if (!hasTab)
                           PanShell.getInstance().removeTab(host, path, user);
                     }
                  }
                  catch (Throwable exp) {
                     String message = exp.getMessage();
                     if (message == null)
                        message = "Internal Error";
                     // A missing javax/xml/ws/Holder class under Java 9 or later gets a clearer
                     // message in place of the class name.
                     if (exp instanceof NoClassDefFoundError && message.contains("javax/xml/ws/Holder")
                           && PanShell.isJava9())
                        message = "GUI version is not supported under Java 9 or later";

                     publish(message);

                     setFailed();
                     // a connection opened before the failure is closed
                     if (pan != null)
                        PanConnectionMgr.getInstance().closeConnection(pan.getHost() + "/" + path + "/" + user);
                     if (!hasTab)
                        PanShell.getInstance().removeTab(host, path, user);
                     return pan;
                  }
                  finally {
                     // Runs on every path, clearing the busy state even when it was never set.
                     GuiUtilities.setBusy(PanShell.frame, false);
                  }
                  return pan;
               }
            };
            executeTask(task);
            // Copied after executeTask so close can see a failure that the task recorded.
            failed = task.failed;
         }


         @Override
         public void stopProgress(ProgressDialogTask task) {
            StatusBar progressBar = task.getProgressBar();
            progressBar.Stop();
            progressBar.getProgressBar().setValue(100);
            // On failure the bar turns red and the dialog stays open so the published error
            // message remains visible; on success the dialog is hidden.
            if (task.isFailed()) {
               progressBar.getProgressBar().setForeground(Color.RED);
               failed = true;
            }
            else {
               setVisible(false);
            }
         }


         @Override
         public void close() {
            super.close();
            if (failed) {
               // The login window is shown again after this close has finished, through the Swing
               // event queue.
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     // Show the login window again so the user can retry
                     failed = false;
                     SwingUtilities.getRoot(LoginPanel.this).setVisible(true);
                  }
               });
            }
         }
      };
      // A non-modal dialog makes setVisible return at once, so submitAsync does not block.
      progressDialog.setModal(false);
      progressDialog.setVisible(true);
   }


   /**
    * The given path, or the "gui.default" setting when none is given; getPath and login both use
    * it, so they agree.
    */
   private String getRealPath(String path) {
      return path == null ? PanShell.get("gui.default") : path;
   }


   public IPanConnection login() throws Exception {
      String protocol = null;
      String host;
      int port;
      if (serverURL != null) {
         protocol = serverURL.getProtocol();
         host = serverURL.getHost();
         port = serverURL.getPort();
         // A URL without a port gives -1, which is replaced by the protocol's default port, such
         // as 443 for https.
         port = port == -1 ? serverURL.getDefaultPort() : port;
      }
      else {

         String value = (String) hostAddress.getValue();
         // "h1:8443" gives host "h1" and port 8443; "h1:x" and "h1:1:2" both fail with "Invalid
         // port specification", and so does "h1:8443/pcd", because "8443/pcd" is not a number.
         if (value != null && value.contains(":")) {
            StringTokenizer st = new StringTokenizer(value, ":");
            host = st.nextToken();
            try {
               port = Integer.parseInt(st.nextToken());
               if (st.hasMoreElements())
                  throw new Exception();
            }
            catch (Exception e) {
               throw new Exception("Invalid port specification");
            }
         }
         else {
            host = value;
            // With no colon, port 0 is passed on and protocol stays null.
            port = 0;
         }
      }

      // remove path from host
      String path = null;
      // Only the first two "/" tokens are read, so "h/a/b" keeps path "a" and drops "b"; no path
      // gives the default one through getRealPath.
      if (host.contains("/")) {
         StringTokenizer st = new StringTokenizer(host, "/");
         host = st.nextToken();
         path = st.nextToken();
      }
      path = getRealPath(path);
      String user = getUser();
      String passwd = getPassword();

      // The new connection is kept in panConnection, and the same object is returned so the caller
      // can use it at once.
      panConnection = PanConnectionMgr.getInstance().createConnection(protocol, host, Integer.valueOf(port), user,
            passwd, path, null, false);

      return panConnection;
   }


   public IPanConnection getPanConnection() {
      return this.panConnection;
   }


   public String getHost() {
      if (serverURL != null)
         return serverURL.getHost();

      // The text is cut at the first ':' if there is one, otherwise at the first '/': "h1:8443"
      // and "h1/pcd" both give "h1".
      String value = (String) hostAddress.getValue();
      if (value == null)
         return null;
      if (value.contains(":"))
         return value.substring(0, value.indexOf(':'));
      else if (value.contains("/"))
         return value.substring(0, value.indexOf('/'));
      else
         return value;
   }


   public String getPath() {
      // The combo is read even when a server URL is set; "h1/pcd" gives "pcd", and text without
      // '/' gives the default path.
      String value = (String) hostAddress.getValue();
      if (value != null && value.contains("/"))
         value = value.substring(value.indexOf('/') + 1);
      else
         value = null;
      return getRealPath(value);
   }


   String getUser() {
      // Returns the field's value, which loadForm sets to "" when no history entry supplies a
      // user.
      return username.getValue();
   }


   String getPassword() {
      return password.getValue();
   }
}
