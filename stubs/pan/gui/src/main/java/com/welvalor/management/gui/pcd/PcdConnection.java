// Stand-in for the server GUI plug-in's connection class: it talks to the stand-in server in stubs/pan/server, not
// to the real management server.
package com.welvalor.management.gui.pcd;

import com.welvalor.management.guishell.component.EgenDialog;
import com.welvalor.management.guishell.connection.IPanConnection;
import com.welvalor.management.guishell.connection.IPanMgr;
import com.welvalor.management.guishell.resources.icons.ImageMgr;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class PcdConnection implements IPanConnection {

  /** The path the server answers on, as PanConnectionMgr.getPath assumes. */
  static final String PATH = "egenpcd";

  private IPanMgr panMgr;
  private String protocol;
  private String host;
  private int port;
  private String user;
  private String password;
  private String panName;
  private String uuid;
  private String serverVersion;
  private volatile String session;
  private String reloadReason;
  private boolean viewBuilt;
  private final List<PmListener> listeners = Collections.synchronizedList(new ArrayList<PmListener>());

  public PcdConnection() {
  }

  /** The shell passes protocol, host, port, user, password, reconnect (see PanConnectionMgr). */
  @Override
  public void login(String protocol, String host, Integer port, String user, String password, boolean reconnect)
      throws Exception {
    this.protocol = protocol == null ? "http" : protocol;
    this.host = host;
    this.port = port == null || port == 0 ? -1 : port;
    this.user = user;
    this.password = password;
    HttpURLConnection uc;
    int code;
    try {
      uc = post("login", "user=" + URLEncoder.encode(user, "UTF-8") + "&password="
          + URLEncoder.encode(password == null ? "" : password, "UTF-8"));
      code = uc.getResponseCode();
    } catch (IOException e) {
      if (reconnect) return; // out of contact: stays disconnected
      throw e;
    }
    if (code != HttpURLConnection.HTTP_OK) {
      throw new Exception("login refused for " + user + " at " + host);
    }
    Properties props = new Properties();
    try (InputStream in = uc.getInputStream()) {
      props.load(in);
    }
    panName = props.getProperty("name");
    uuid = props.getProperty("uuid");
    serverVersion = props.getProperty("version");
    session = props.getProperty("session");
    for (PmListener l : getListeners()) {
      l.connected(this);
    }
  }

  private HttpURLConnection post(String call, String body) throws IOException {
    HttpURLConnection uc = (HttpURLConnection) new URL(getUrl() + "/" + call).openConnection();
    uc.setConnectTimeout(5 * 1000);
    uc.setDoOutput(true);
    try (OutputStream out = uc.getOutputStream()) {
      out.write(body.getBytes(StandardCharsets.UTF_8));
    }
    return uc;
  }

  private List<PmListener> getListeners() {
    synchronized (listeners) {
      return new ArrayList<PmListener>(listeners);
    }
  }

  /** Ends the session on the server and tells the listeners. */
  @Override
  public void logout() throws Exception {
    String s = session;
    if (s == null) return;
    session = null;
    try {
      post("logout", "session=" + s).getResponseCode();
    } finally {
      for (PmListener l : getListeners()) {
        l.disconnected(this);
      }
    }
  }

  @Override
  public void disconnect() throws Exception {
    logout();
  }

  @Override
  public boolean isConnected() {
    return session != null;
  }

  @Override
  public String getHost() {
    return host;
  }

  @Override
  public String getPath() {
    return PATH;
  }

  @Override
  public String getUser() {
    return user;
  }

  @Override
  public String getUrl() {
    try {
      return new URL(protocol, host, port, "/" + PATH).toString();
    } catch (IOException e) {
      return null;
    }
  }

  @Override
  public String getPassword() {
    return password;
  }

  @Override
  public String getPanName() {
    return panName;
  }

  @Override
  public String getConnectorId() {
    return session;
  }

  @Override
  public void addPmListener(PmListener listener) {
    listeners.add(listener);
  }

  @Override
  public void deleteAllListeners() {
    listeners.clear();
  }

  @Override
  public Icon getStateIcon() {
    return isConnected() ? ImageMgr.CONNECT.getSmallIcon() : ImageMgr.DISCONNECTED.getSmallIcon();
  }

  @Override
  public void setPanMgr(IPanMgr panMgr) {
    this.panMgr = panMgr;
  }

  IPanMgr getPanMgr() {
    return panMgr;
  }

  @Override
  public boolean isPanViewBuilt() {
    return viewBuilt;
  }

  void setPanViewBuilt() {
    viewBuilt = true;
  }

  @Override
  public void shellOptionsChanged() {
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  @Override
  public void reload(String reason) {
    reloadReason = reason;
    panMgr.reload(this, reason);
  }

  @Override
  public String getReloadReason() {
    return reloadReason;
  }

  @Override
  public ImageIcon getApplicationBackgroundIcon() {
    try {
      return panMgr.getDefaultBranding().getTabBackgroundAsIcon();
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public ImageIcon getApplicationTabIcon(boolean hasFocus) {
    try {
      return panMgr.getDefaultBranding().getTabLogoAsIcon();
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public Color getApplicationBackgroundStartColor() {
    try {
      return new Color(panMgr.getDefaultBranding().getColorStart());
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public Color getApplicationBackgroundEndColor() {
    try {
      return new Color(panMgr.getDefaultBranding().getColorEnd());
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public List<Action> getHelpActions() throws Exception {
    List<Action> actions = new ArrayList<Action>();
    actions.add(new AbstractAction("About " + panName) {
      @Override
      public void actionPerformed(ActionEvent e) {
        EgenDialog.info(panMgr.getFrame(), "About " + panName, panName + "\nVersion " + serverVersion);
      }
    });
    return actions;
  }

  @Override
  public String getServerVersion() throws Exception {
    return serverVersion;
  }
}
