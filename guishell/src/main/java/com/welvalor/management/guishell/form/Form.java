package com.welvalor.management.guishell.form;

import javax.swing.JComponent;

/**
 * <p>
 * Interface for any Form object shown within a FormContainer.
 */
public interface Form {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/form/Form.java,v 1.3 2015/05/11 18:39:42 cwhite Exp $";

    // Modes in which the object can be constructed.
    public enum Mode {CREATE,UPDATE,VIEW,MINIVIEW};
    
    // Return the form's component.
    JComponent getComponent();
    
    // return a prefix for the tabs name, used if more forms of this type can
    // be created and that name would otherwise conflict.
    String getPreferredTitle();
    
    // Submit the form
    boolean submit();

    // Show Help.
    void help();

    // Whether form data is complete
    boolean canSubmit();

    /**
     * Gives the form the container it reports to. The container offers done, busy state, and
     * message, warning and error reporting.
     */
    void setContainer(FormContainer container);

    boolean isErrorForm();

}
