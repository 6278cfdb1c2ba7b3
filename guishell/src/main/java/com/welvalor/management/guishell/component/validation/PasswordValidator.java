package com.welvalor.management.guishell.component.validation;

/**
 * This class represents a Password Validator, which will perform validation on two EgenPasswordFields.
 * <p>
 * Values for fields match only when the values are the same
 */
public class PasswordValidator extends ComplexValidator {

	public static final String RCSID =
		"$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/validation/PasswordValidator.java,v 1.1 2014/09/18 15:26:34 jdoe Exp $";
	
	
	public enum FieldKey {
		PRIMARY,
		SECONDARY,
	};

	
	/**
	 * Validation method that returns whether or not the EgenPasswordFields values match
	 * @return true if the values match, false otherwise
	 */
	public boolean validate() {
		// The previous mismatch message is cleared first, so only the outcome of this call stays
		// visible.
		setError(null);
		
		String pass1;
		String pass2;
		
		try {
			// A missing key makes getField return null, and the resulting NullPointerException is
			// caught below and treated as a failed validation.
			pass1 = (String)getField(FieldKey.PRIMARY).getValue();
			pass2 = (String)getField(FieldKey.SECONDARY).getValue();
		} catch (Exception e) {
			System.out.println("bad field key used in password validation");
			return false;
		}
		
		if (pass1 == null || pass2 == null) {
			setError("Password field values must match");
			return false;
		} else {
			// A mismatch is only reported once the secondary field has left its initial state, so
			// the user is not warned before typing the confirmation.
			if (!pass1.equals(pass2) && !getField(FieldKey.SECONDARY).isInitial()) {
				setError("Password field values must match");
				return false;
			} else {
				return true;
			}
		}

	}


	/**
	 * Sets the complex error message on the secondary password field only
	 */
	public void setError(String error) {
		// This override sends the message to the secondary field only, instead of to every field
		// as the base class does; it throws if no SECONDARY field has been added.
		getField(FieldKey.SECONDARY).setComplexError(error);
	}
	
}
