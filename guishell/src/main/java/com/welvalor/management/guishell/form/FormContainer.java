/*
 * Callbacks that AbstractForm drives: setBusy around a submit, then done or exception when it
 * ends; message, warning and error for text; and forceToTop after help opens.
 */
package com.welvalor.management.guishell.form;

/**
 * FormContainer Interface.
 */
public interface FormContainer {
    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/form/FormContainer.java,v 1.1 2014/05/06 18:34:34 cwhite Exp $";

    public void done();

    public void forceToTop();

    public void exception(Exception e);
    public void setBusy(boolean busy);
    public void message(String msg);
    public void warning(String msg);
    public void error(String msg);
}
