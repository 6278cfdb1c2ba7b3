package com.welvalor.management.guishell.component.exception;

/**
 * This class is an Exception that is thrown by a Validate action indicating that the object
 * being validated failed bounds-checking or constraints-checking
 */
public class ConstraintsViolatedException extends Exception {

	 /**
	  * Version-control header string kept as a class constant; nothing in this class reads it, and
	  * it does not affect the exception's behaviour.
	  */
	 public static final String RCSID =
		 "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/exception/ConstraintsViolatedException.java,v 1.1 2013/08/22 19:23:05 rroe Exp $";  

	 /**
	  * Generic constructor that generates a generic exception
	  */
	 public ConstraintsViolatedException() { super(); }
	 
	 /**
	  * Regular constructor that generates an exception with the given String message
	  * @param str String; the custom message
	  */
	 public ConstraintsViolatedException(String str) { super(str); }

}
