/*
 * Callback contract for a method's outcome: methodCompleted takes its result and methodException
 * takes what it threw.
 */
package com.welvalor.management.guishell.component;

public interface MonitorIF {
  public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/MonitorIF.java,v 1.1 2013/08/22 19:22:49 devuser1 Exp $";

  public void methodCompleted( Object result );
  public void methodException( Throwable ex );
}
