// Stand-in for the server GUI plug-in's view: a plain panel, not the real server's GUI.
package com.welvalor.management.gui.pcd;

import com.welvalor.management.guishell.connection.IPanConnection;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** Shows the server's name, version, user and state; refreshed every minute by the shell's timer. */
public class PcdPanel extends JPanel {

  private final IPanConnection conn;
  private final JLabel name = new JLabel();
  private final JLabel version = new JLabel();
  private final JLabel user = new JLabel();
  private final JLabel state = new JLabel();

  public PcdPanel(IPanConnection conn) {
    super(new GridLayout(0, 2, 8, 4));
    this.conn = conn;
    add(new JLabel("Server:"));
    add(name);
    add(new JLabel("Version:"));
    add(version);
    add(new JLabel("User:"));
    add(user);
    add(new JLabel("State:"));
    add(state);
    refresh();
    PcdConnection pc = (PcdConnection) conn;
    pc.getPanMgr().getMinuteTimer().addActionListener(e -> refresh());
    pc.setPanViewBuilt();
  }

  void refresh() {
    name.setText(conn.getPanName());
    try {
      version.setText(conn.getServerVersion());
    } catch (Exception e) {
      version.setText(e.getMessage());
    }
    user.setText(conn.getUser());
    state.setText(conn.isConnected() ? "Connected" : "Disconnected");
    state.setIcon(conn.getStateIcon());
  }
}
