package com.welvalor.management.guishell.component;

/**
 * This is the trackable window interface. It gives a way to track a window
 * to the object it works on.
 */
public interface EgenTrackableWindow {

  public static final String RCSID =
    "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/EgenTrackableWindow.java,v 1.1 2014/04/01 12:58:26 jdoe Exp $";

  /**
   * Track data for parts to manage work flow. These values allow us to
   * indirectly access the object being worked on.
   * 
   * @param type
   * @param panId
   * @param instanceId
   */
  public void setTrackableData(String type, String panId, String instanceId);

  /** This returns the 'type' of the object being edited */
  public String getTrackableType();

  /**
   * This returns the panId of the object being edited. This can be null if
   * the object does not have a panId (perhaps if it were brand new).
   */
  public String getTrackablePanId();

  /**
   * This returns the instanceId of the object being edited. This can be null
   * if we don't know for sure
   */
  public String getTrackableInstanceId();

}
