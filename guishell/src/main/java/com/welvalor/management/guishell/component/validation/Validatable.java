package com.welvalor.management.guishell.component.validation;

import javax.swing.event.ChangeListener;

/**
 * A field that can be validated on its own and also checked together with other fields through a
 * ComplexValidator.
 */
public interface Validatable {

	 public static final String RCSID =
		 "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/validation/Validatable.java,v 1.1 2014/09/18 15:26:34 jdoe Exp $";  
	 
	public boolean isRequired();
	
	
	public boolean isEnabled();

	
	public boolean isInitial();

	
	/**
	 * Called by ComplexValidator.addField so the field can reach its validator; the field is not
	 * expected to call it itself.
	 */
	public void setComplexValidator(ComplexValidator complexValidator);
	
	/**
	 * Determines button-valid state of backup validation field and sets visual representation
	 * accordingly. An invalid backup field will force the user to fix existing errors before continuing
	 * on the installation wizard
	 */
	public void validateValue();
	
	/**
	 * Toggle invalidity of a field along with associated visuals
	 * 
	 * @param msg String; the message that describes the error
	 */
	public void setError(String msg);
	
	/**
	 * Toggle invalidity of a field along with associated visuals, but with a message given inherently.
	 * This method is used entirely by the ComplexValidator when a validation fails unrelated to the value
	 * of the JComponents inside this class (usually when EgenPasswordFields do not match).
	 * 
	 * @param msg String; the message that describes the error
	 */
	public void setComplexError(String msg);
	
	
	/**
	 * Returns the value of the inherent JComponent
	 * @return the JComponent's value
	 */
	public Object getValue();

	
	/**
	 * True when the field's own value passes its checks, regardless of any cross-field rule;
	 * ComplexValidator.fieldsValid relies on this.
	 */
	public boolean isFieldValid();

	
	/**
	 * Returns whether or not this field and its ComplexValidator is valid.
	 * <p>
	 * If the field is either not field-valid, or this field does not have a ComplexValidator set, the value returned is false.
	 * A return value of true however does not imply all components validated with the ComplexValidator have passed validation.
	 * @return true if the value of the inherent JComponent passes validation and the component is ComplexValidator-validated, false otherwise
	 */
	public boolean isComplexValid();
		
	/**
	 * Dummy method that allows any validatable to be validated. This is needed since an
	 * EgenPasswordComponent is not validated alone (but instead with another password field
	 * via a ComplexValidator)
	 */
	public void renderValid();

	/**
	 * Listeners registered here are how a validator or dialog learns that the value changed and
	 * validation should run again.
	 */
	public void addChangeListener(ChangeListener l);
	
	public void removeChangeListener(ChangeListener l);

}
