/*
 * Prompts for a single password and checks it with ConnectionManager's validateMasterPassword,
 * recording the outcome in loginSuccessful. The constructor builds a banner and a one-field panel.
 * submit reads the field and treats any exception from validation as a failed attempt: it clears
 * the field and shows a balloon tip over it. MasterLoginDialog reads loginSuccessful right after
 * calling submit to decide whether to hide itself. submitAsync does nothing, so all the work
 * happens synchronously in submit.
 */
package com.welvalor.management.guishell.form.masterlogin;

import com.welvalor.management.guishell.component.EgenPassword;
import com.welvalor.management.guishell.connection.ConnectionManager;
import com.welvalor.management.guishell.form.AbstractForm;
import com.welvalor.management.guishell.resources.help.HelpMgr;
import com.welvalor.management.guishell.resources.icons.ImageMgr;
import com.jidesoft.tooltip.BalloonTip;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Prompt for the master password
 * 
 *
 */
public class MasterLoginPanel extends AbstractForm {

  public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/form/masterlogin/MasterLoginPanel.java,v 1.7 2014/09/18 15:26:35 devuser Exp $";

  protected EgenPassword password;
  /**
   * Starts false, is set by every call to submit and is reset to false on each failed attempt, so
   * it reflects only the latest submit.
   */
  protected boolean loginSuccessful = false;

  public MasterLoginPanel() {
    // add the banner
    AbstractForm.Bling bling = new AbstractForm.Bling("Enter Master Password", ImageMgr.LOGIN.getMediumIcon());
    add(BorderLayout.NORTH, bling);

    // add the content panel
    add(BorderLayout.CENTER, createPropertyPanel());
  }

  @Override
  public String getPreferredTitle() {
    return "Master Login";
  }

  protected JPanel createPropertyPanel() {
    JPanel passwordPanel = new JPanel();

    // Password field
    passwordPanel.add(new JLabel("Password:  "));
    password = new EgenPassword("", true);
    passwordPanel.add(password);

    return passwordPanel;
  }

  public boolean submit() {

    try {
      String passwd = password.getValue();
      ConnectionManager.getInstance().validateMasterPassword(passwd);
      // Reached only when validateMasterPassword returns without throwing, because any exception
      // type counts as a rejected password.
      loginSuccessful = true;
    } catch (Exception e) {
      // the MasterLoginDialog takes care of unsuccessful logins
      password.setValue("");
      loginSuccessful = false;
      showBalloonTip(password, "Invalid password");
    }

    return loginSuccessful;
  }

  public void showBalloonTip(JComponent comp, String text) {
    BalloonTip balloonTip = new BalloonTip();
    balloonTip.setContent(new JLabel(text));
    balloonTip.show(comp, 0, 0);

    // Focus and the dismiss listener apply only to text fields, so for any other component the tip
    // stays up with no hiding hook here.
    if (comp instanceof JTextField) {
      comp.requestFocus();
      comp.addKeyListener(new KeyAdapter() {
        public void keyTyped(KeyEvent e) {
          int keyChar = e.getKeyChar();
          // Any typed character except Enter hides the tip, so pressing Enter to resubmit leaves
          // it visible.
          if (keyChar != KeyEvent.VK_ENTER) {
            balloonTip.hide();
          }
        }
      });
    }
  }

  @Override
  protected void submitAsync() throws Exception {
    // no-op
  }

  public boolean isLoginSuccessful() {
    return loginSuccessful;
  }

  @Override
  public HelpMgr getHelp() {
    return HelpMgr.SHELL_MASTER_LOGIN;
  }

}
