/*
 * Defines one managed connection as the shell sees it: its endpoint and credentials, login, logout
 * and disconnect, state and branding for its tab, reload requests, and listeners told of connect,
 * disconnect and update events. An IPanMgr is handed in through setPanMgr, and each PmListener
 * callback receives the connection it concerns.
 */
package com.welvalor.management.guishell.connection;

import java.awt.Color;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public interface IPanConnection {

  String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/connection/IPanConnection.java,v 1.14 2016/11/11 20:23:34 jdoe Exp $";

  public String getHost();

  public String getPath();

  public String getUser();

  public String getUrl();

  public String getPassword();

  public String getPanName();

  public void login(String protocol, String host, Integer port, String user, String password, boolean reconnect) throws Exception;

  public void logout() throws Exception;

  public void disconnect() throws Exception;

  public boolean isConnected();

  public String getConnectorId();

  public void addPmListener(PmListener listener);

  public void deleteAllListeners();

  public Icon getStateIcon();
  
  public void setPanMgr(IPanMgr panMgr);
  
  boolean isPanViewBuilt();
  
  public void shellOptionsChanged();
  
  String getUuid();
  
  /**
   * Takes the class loader class name as a string, the same argument IPanMgr.reload takes
   * alongside the connection.
   */
  public void reload (String classLoaderClassName);
  
  String getReloadReason ();

  ImageIcon getApplicationBackgroundIcon();
  
  ImageIcon getApplicationTabIcon(boolean hasFocus);
  
  Color getApplicationBackgroundStartColor();
  
  Color getApplicationBackgroundEndColor();
  List<Action> getHelpActions() throws Exception;
  String getServerVersion() throws Exception;
  /**
   * Each callback receives the connection that raised it, so one listener can be added to several
   * connections.
   */
  public interface PmListener {
    public abstract void connected(IPanConnection pmInfo);

    public abstract void disconnected(IPanConnection pmInfo);

    public abstract void updated(IPanConnection pmInfo, boolean panChanged);
  }
}
