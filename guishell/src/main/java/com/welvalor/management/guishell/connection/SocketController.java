/*
 * Installs itself as the JVM-wide socket implementation factory, so each socket created afterwards
 * has its implementation tracked. It can then close every tracked socket connected to a given
 * host. Creation builds a SocksSocketImpl by reflection and records it by weak reference, and
 * closeAll walks those references and calls the private close method on each match.
 * getSocketController must run before the sockets to be tracked are created.
 */
package com.welvalor.management.guishell.connection;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketImpl;
import java.net.SocketImplFactory;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Socket factory that keeps track of the sockets it creates so they can be closed by host
 */
public class SocketController implements SocketImplFactory {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/connection/SocketController.java,v 1.2 2014/05/29 15:52:09 bjones Exp $";

    private static SocketController socketController;
    private static Method close;
    private static Method getInetAddress;

    /**
     * Weak references let closed-over sockets be garbage collected; cleared entries are pruned on
     * each creation and during closeAll.
     */
    private Set<WeakReference<SocketImpl>> impls = Collections.synchronizedSet(new HashSet<WeakReference<SocketImpl>>());

    private SocketController () {}
    
    /**
     * Socket.setSocketImplFactory can be set once per JVM and throws if it is already set. The
     * static field is assigned only after that call succeeds, so a failed call leaves it null.
     */
    public static synchronized SocketController getSocketController() throws Exception {
        if (socketController == null) {
            close = SocketImpl.class.getDeclaredMethod("close");
            close.setAccessible(true);

            getInetAddress = SocketImpl.class.getDeclaredMethod("getInetAddress");
            getInetAddress.setAccessible(true);

            SocketController newSocketController = new SocketController();
            Socket.setSocketImplFactory(newSocketController);
            socketController = newSocketController;
        }
        return socketController;
    }

    @Override
    public SocketImpl createSocketImpl() {
        try {
            Class<?> defaultSocketImpl = Class.forName("java.net.SocksSocketImpl");
            Constructor<?> constructor = defaultSocketImpl.getDeclaredConstructor(SocketImpl.class);
            constructor.setAccessible(true);
            Method platform = SocketImpl.class.getDeclaredMethod("createPlatformSocketImpl", boolean.class);
            platform.setAccessible(true);
            SocketImpl impl = (SocketImpl) constructor.newInstance(platform.invoke(null, false));

            // Iterating a synchronized set requires holding its lock by hand; additions share the
            // same lock.
            synchronized (impls) {
                // prune references to impls that have been garbage collected
                for (Iterator<WeakReference<SocketImpl>> it = impls.iterator(); it.hasNext(); ) {
                    if (it.next().get() == null) {
                        it.remove();
                    }
                }

                impls.add(new WeakReference<SocketImpl>(impl));
            }
            return impl;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void closeAll(String host) throws Exception {
        // Resolving the host can throw before anything is closed.
        InetAddress addr = InetAddress.getByName(host);

        synchronized (impls) {
            for (Iterator<WeakReference<SocketImpl>> it = impls.iterator(); it.hasNext(); ) {
                WeakReference<SocketImpl> ref = it.next();
                SocketImpl impl = ref.get();
                if (impl == null) {
                    it.remove();
                    continue;
                }

                try {
                    // An unconnected implementation reports a null address and never matches.
                    // Errors for one socket are ignored, so the rest are still checked and closed.
                    Object sa = getInetAddress.invoke(impl);
                    if (addr.equals(sa)) {
                        close.invoke(impl);
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
