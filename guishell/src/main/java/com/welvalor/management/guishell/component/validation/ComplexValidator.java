package com.welvalor.management.guishell.component.validation;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is an abstract class representing a generic (complex) validator that allows for
 * interdependent fields to validate on the value(s) of each other.
 * <p>
 * Validatable components are contained in the ComplexValidator, which allows the two to
 * communicate and update visual representations of error and validity status to the user.
 */
public abstract class ComplexValidator {
	
	public static final String RCSID =
		"$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/validation/ComplexValidator.java,v 1.1 2014/09/18 15:26:34 jdoe Exp $";
	
	
	/**
	 * Map of fields indexed by a field key
	 */
	protected Map<Object, Validatable> fieldMap = new HashMap<Object, Validatable>();
	
	
	/**
	 * Adds a field to the ComplexValidator via the given key
	 * @param key the key to store the field with
	 * @param vComp the field to add
	 */
	public void addField(Object key, Validatable vComp) {
		// The back-reference is set before the field is stored, so the field can reach this
		// validator from the moment it is registered.
		vComp.setComplexValidator(this);
		// Adding a second field under an existing key replaces the earlier one, but the replaced
		// field keeps its back-reference to this validator.
		fieldMap.put(key, vComp);
	}
	
	
	/**
	 * Returns the field stored in the ComplexValidator via the given key
	 * @param key the key of the field to return
	 * @return the field stored under the key, or null if there is none
	 */
	public Validatable getField(Object key) {
		return fieldMap.get(key);
	}
	
	
	/**
	 * Returns whether or not all of the fields are field-valid and enabled.
	 * If not, the complex error is cleared.
	 * @return true if all fields are field-valid and enabled, false otherwise
	 */
    public boolean fieldsValid() {
    	boolean valid = true;
		
		for (Validatable v : fieldMap.values()) {
			// A disabled field counts as invalid too, so the complex check never passes while any
			// registered field is disabled.
			if (!v.isFieldValid() || !v.isEnabled()) {
				valid = false;
				break;
			}
		}
		
		// The shared complex error is cleared whenever a single field fails, so a field-level
		// error is never shown together with a stale cross-field message.
		if (!valid) {
			setError(null);
		}
		// With no fields registered the loop never runs and this returns true.
		return valid;
    }
	
	
	/**
	 * Abstract method that performs validation on the inherent component(s)
	 * 
	 * @return true if the component(s) pass validation, false otherwise
	 */
	public abstract boolean validate();


	/**
	 * Sets the error label for all ValidatableJComponents
	 * @param error the string to set as an error message -- set to <code>null</code> to clear it
	 */
	public void setError(String error) {
		for (Validatable validatable : fieldMap.values()) {
			validatable.setComplexError(error);
		}
	}

	/**
	 * Renders all fields as valid
	 */
	public void renderValid() {
		for (Validatable v : fieldMap.values()) {
			v.renderValid();
		}
	}

    
}
