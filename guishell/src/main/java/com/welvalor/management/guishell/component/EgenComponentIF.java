package com.welvalor.management.guishell.component;

/**
 * Understand data in a component.
 *
 */
public interface EgenComponentIF
{
    /* CVS $Header annotation of the latest committed revision of this file. */
    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenComponentIF.java,v 1.1 2013/08/22 19:22:50 devuser2 Exp $";

    /**
     * Reports whether the component currently holds a value.
     */
    public boolean hasData();
}
