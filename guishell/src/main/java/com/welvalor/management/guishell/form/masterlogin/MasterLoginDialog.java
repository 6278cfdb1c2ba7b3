package com.welvalor.management.guishell.form.masterlogin;

import com.welvalor.management.guishell.PanShell;
import com.welvalor.management.guishell.actions.EgenAction;
import com.welvalor.management.guishell.component.EgenButton;
import com.welvalor.management.guishell.component.EgenButtonPanel;
import com.welvalor.management.guishell.component.EgenDialog;
import com.welvalor.management.guishell.connection.ConnectionManager;
import com.welvalor.management.guishell.form.FormDialog;
import com.welvalor.management.guishell.resources.icons.ImageMgr;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Master Login Dialog that should be the first dialog to appear on startup if the MasterPasswordMgr indicates such to do so. This dialog
 * is different than the standard LoginDialog in that it does not have a cancel button but rather a clear button. The caveat of this dialog
 * is that if you do clear the password, it gets cleared for good and you will never be prompted to reenter the password.
 * 
 *
 */
public class MasterLoginDialog extends FormDialog{

    EgenButton clearButton;

    /**
     * Stays false until a password validates or the user confirms Clear; callers read it through
     * isSuccess() once the dialog closes.
     */
    boolean success = false;

    public MasterLoginDialog(Frame frame) {
       super(frame, ImageMgr.LOGIN.getSmallIcon().getImage());

       //remove any WindowListeners
       for (WindowListener l : getWindowListeners()) removeWindowListener(l);

       // disable the ability to close this window since we don't want the normal closing events triggered
       setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

       // This has to run after the listener purge above, or the listener it installs would be
       // removed along with the inherited ones.
       init();
    }

    private void init() {
      // just call the cancelAction() when the window is closed
         addWindowListener(new WindowAdapter() {
             public void windowClosing(WindowEvent e) {
               // Closing the window counts as pressing Clear, so the user still has to confirm
               // before anything is removed, and saying no leaves the dialog open.
               cancelActionPerformed(null);
           }
       });     
    }

    @Override
    protected void createButtons() {
       // There is no cancel button; the only ways out are a valid password or the Clear
       // confirmation.
       okButton = new EgenButton(
                new EgenAction("OK", null, ImageMgr.OK.getSmallIcon(), new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                                okActionPerformed(e);
                        }
                        }));
        createHelpButton("Help", "Help");

        clearButton = new EgenButton(
                new EgenAction("Clear", null, ImageMgr.REFRESH.getSmallIcon(), new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                                cancelActionPerformed(e);
                        }
                        }));

   }

     protected void installButtons() {
        super.installButtons();

         JPanel controlPanel = new JPanel();
        controlPanel.setMinimumSize( new Dimension(320, 37));

        getContentPane().add(controlPanel, "South");
        controlPanel.add(okButton, null);
        controlPanel.add(clearButton, null);
        if( helpButton != null )
                controlPanel.add(helpButton, null);

        // Enter submits the password, because OK is the default button.
        rootPane.setDefaultButton(okButton);
        EgenButtonPanel.setButtonWidths(controlPanel, 75);
    }

    /**
     * Whenever okActionPerformed is executed, it means possibly that the LoginPanel#submit() returned true. If so, we should hide
     * this window.
     * @param ae
     */
    protected void okActionPerformed(ActionEvent ae) {
            form.submit();
            // This relies on form being a MasterLoginPanel; any other form type throws
            // ClassCastException here.
            success = ((MasterLoginPanel)form).loginSuccessful;
            // A failed attempt leaves the dialog showing, and the panel shows its own error tip.
            if( success) setVisible(false);
    }

   /**
     * This action removes the master password.
     * @param ae
     */
    protected void cancelActionPerformed(ActionEvent ae) {
        try{
                String message = "Warning: This action will clear the master password and remove all saved connection history.\nSubsequent logins will each require password entry.\nContinue?";

                Component msgComponent = EgenDialog.createMultilineMessageComponent(message);


                // A null ActionEvent here means the call came from closing the window, not from
                // the button.
                boolean clear = EgenDialog.doYesNoQuestionPopup(PanShell.frame, "Clear", msgComponent);
                if( clear) {
                        // Removal order is master password first, then the flag, then all saved
                        // connections; this is permanent and the user is not asked again.
                        ConnectionManager.getInstance().removeMasterPassword();
                        ConnectionManager.getInstance().setUseMasterPassword(false);
                        ConnectionManager.getInstance().removeAllConnections();

                        // Clearing also counts as success, so the caller carries on with startup
                        // without a master password.
                        success = true;
                        dispose();
                }
        }catch(HeadlessException he) {
                he.printStackTrace();
        }catch(Exception ie) {
                ie.printStackTrace();
        }

    }

    public boolean isSuccess(){
      return success;
    }

}
