package com.welvalor.management.guishell.component;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is a simple change event adapter for any class to use whenever that class needs to be able to 
 * add/remove/notify change listeners.
 *
 */
public class ChangeEventAdapter
{
    /* CVS $Header annotation of the latest committed revision of this file. */
    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/component/ChangeEventAdapter.java,v 1.1 2013/08/22 19:22:48 devuser2 Exp $";

    /**
     * Guarded by this object's monitor in every method.
     */
    private List< ChangeListener > listeners = new ArrayList< ChangeListener >();

    /**
     * @return true if there are listeners registered
     */
    public synchronized boolean hasChangeListeners()
    {
        return !listeners.isEmpty();
    }

    /**
     * Add a listener to be notified of changes in the source
     * @param listener to add
     */
    public synchronized void addChangeListener( ChangeListener listener )
    {
        listeners.add( listener );
    }

    /**
     * Remove a listener from being notified of changes in the source
     * @param listener to remove
     */
    public synchronized void removeChangeListener( ChangeListener listener )
    {
        // Removes only the first equal entry; a listener added twice stays registered once.
        listeners.remove( listener );
    }

    /**
     * Fire a change event
     * @param source the source producing the change event
     */
    public synchronized void fireChangeEvent( Object source )
    {
        fireChangeEvent( new ChangeEvent( source ) );
    }

    /**
     * Notify listeners of a change event
     * @param event the event that occurred
     */
    public synchronized void fireChangeEvent( ChangeEvent event )
    {
        // Listeners run while the lock is held, over a copy, so one may add or remove a listener
        // on the same thread during dispatch.
        for( ChangeListener listener :  new ArrayList< ChangeListener >( listeners ) )
        {
            listener.stateChanged( event );
        }
    }
}
