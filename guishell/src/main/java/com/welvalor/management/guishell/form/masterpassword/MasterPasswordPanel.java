/*
 * Collects a new master password in two password fields laid out in a two-column grid beside their
 * labels, under a banner that explains the feature. The fields are registered with a
 * PasswordValidator as the primary and the confirmation entry, and this class does no matching of
 * its own. submit stores the first field's value, marks isPasswordChanged and always returns true.
 * getPassword returns that value only after submit has run, and null otherwise. passwordPrevSet is
 * recorded from the constructor argument but is not read anywhere else in this class.
 */
package com.welvalor.management.guishell.form.masterpassword;

import com.welvalor.management.guishell.component.EgenPassword;
import com.welvalor.management.guishell.component.validation.PasswordValidator;
import com.welvalor.management.guishell.component.validation.PasswordValidator.FieldKey;
import com.welvalor.management.guishell.form.AbstractForm;
import com.welvalor.management.guishell.resources.help.HelpMgr;
import com.welvalor.management.guishell.resources.icons.ImageMgr;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Prompt for entry of the master password
 * 
 *
 */
public class MasterPasswordPanel extends AbstractForm {

	/**
	 * Set only by submit, and getPassword uses it to tell "never submitted" (null) apart from a
	 * submitted value.
	 */
	public boolean isPasswordChanged = false;
	private String password;
	
    protected EgenPassword passwordField;
    protected EgenPassword passwordConfirm;
    protected boolean passwordPrevSet;
    protected String bannerText = "Using a Master Password provides protection by requiring password authentication before using Cloud Console.  " +
    		"In particular, you may want to use a Master Password if you have opted to automatically restore the current connections on startup.";
    
    
	public MasterPasswordPanel(boolean passwordSet) {
		passwordPrevSet = passwordSet;
		
        AbstractForm.Bling bling = new AbstractForm.Bling(bannerText, ImageMgr.CHGPASSWORD.getMediumIcon());
        
        // The 20-pixel side margins match the left and right insets of the grid cells, so the
        // banner text lines up with the labels.
        bling.setBorder(new EmptyBorder(0,20,0,20));
        
        add(bling, BorderLayout.NORTH);
        add(createPropertyPanel(), BorderLayout.CENTER);
 	
	}

    /**
     * Create the property panel
     *
     * @return JPanel
     */
    protected JPanel createPropertyPanel() {

        JPanel panel = new JPanel( new GridBagLayout());            
        GridBagConstraints gbc = new GridBagConstraints();
        
        // use small padding
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        // Every cell gets 20 pixels on the left and right and 10 below, which is what separates
        // the two rows.
        gbc.insets = new Insets(0,20,10,20);
        
        ////// Labels //////
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        JLabel passwordLabel = new JLabel( "Password");
        panel.add(passwordLabel, gbc);
        
        gbc.gridy = 1;
        JLabel confirmLabel = new JLabel( "Confirm Password");
        panel.add(confirmLabel, gbc);
        
        ///////////////////////////////////////// 
        
        // add the fields
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // The field column gets weight 1.0 while the labels keep 0.0, so any extra width goes to
        // the fields, which fill it horizontally.
        gbc.weightx = 1.0;
        gbc.gridx = 1;
        gbc.gridy = 0;
        passwordField = new EgenPassword( null, true);
        panel.add(passwordField, gbc);
        
        gbc.gridy = 1;
        passwordConfirm = new EgenPassword( null, true);
        panel.add(passwordConfirm, gbc);


        PasswordValidator pwValidator = new PasswordValidator();
        pwValidator.addField(FieldKey.PRIMARY, passwordField);
        pwValidator.addField(FieldKey.SECONDARY, passwordConfirm);
         
        return panel;
    }
	
    @Override
    public String getPreferredTitle() {
        return "Master Password";
    }	
    
    @Override
    public HelpMgr getHelp() {
    	return HelpMgr.SHELL_MASTER_PASSWORD;
    }
    
	@Override
	public boolean submit() {
		// Only the primary field is read; the confirmation value is not compared here.
		password = passwordField.getValue();
		isPasswordChanged = true;
		
		return true;
	}
	
	@Override
	protected void submitAsync() throws Exception {}
	
	public String getPassword(){
		// Returns null before submit has run, even if the fields already hold text.
		return isPasswordChanged ? password : null;
	}
	
}
