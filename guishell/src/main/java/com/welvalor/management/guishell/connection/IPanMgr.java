/*
 * Shell-side services that a connection can call back into: the main frame, a shared minute timer,
 * language, preferences path and shell options, branding, and the tab lifecycle through
 * removePanTab, unload and reload, plus jarsChanged for a given connection.
 */
package com.welvalor.management.guishell.connection;

import com.welvalor.management.guishell.DefaultBranding;

import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.Timer;

public interface IPanMgr {
  String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/connection/IPanMgr.java,v 1.11 2016/03/31 14:33:33 jdoe Exp $";
  
  Timer getMinuteTimer();

  boolean isDemoMode();
  
  JFrame getFrame();
  
  String getSelectedLanguage() throws Exception;

  String getPreferencesPath();
  
  void removePanTab(IPanConnection pmInfo);
  
  void unload(IPanConnection pmInfo, String reason);
  
  void reload(IPanConnection pmInfo, String classLoaderClassName);
  
  boolean jarsChanged (IPanConnection pmInfo) throws Exception;
  
  Properties getShellOptions ();

  void updateBranding() throws Exception;
  
  DefaultBranding getDefaultBranding () throws Exception;
}
