/*
 * Opens, keeps and closes connections to PAN servers from one shared instance. A new connection
 * first probes candidate URLs for a reachable jars directory and refreshes the downloaded jars. It
 * then picks a class loader, checks the server's version against the client's, and instantiates
 * the connection class that the server's classes name. After login the connection is stored in a
 * map keyed by host, path and user, which the lookup and close methods share under the instance
 * lock. Class loaders are cached per path and server version, so a later connection to the same
 * server version reuses one.
 */
package com.welvalor.management.guishell.connection;

import com.welvalor.management.guishell.Logger;
import com.welvalor.management.guishell.PanShell;
import com.welvalor.management.guishell.actions.ApplicationActionManager;
import com.welvalor.management.guishell.util.Version;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This is the class used for managing connections to PANs
 */
public class PanConnectionMgr {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/connection/PanConnectionMgr.java,v 1.43 2016/10/14 14:35:23 asmith Exp $";

    // maps keys to PanConnection objects
    private HashMap<String,IPanConnection> map = null;

    /**
     * Class loaders already in use, keyed by path, a dash and the server version's full string;
     * the map itself is the lock for lookups and inserts.
     */
    Map<String,ClassLoader> cls = new HashMap<String,ClassLoader>();

    /** Static 'instance' method  */
    private static PanConnectionMgr instance = null;
    /**
     * Lazily creates the single instance; the class-level lock keeps two first callers from each
     * building one.
     */
    public synchronized static PanConnectionMgr getInstance() {
        if (instance == null) {
            instance = new PanConnectionMgr();
        }
        return instance;
    }


    /** private constructor to enforce singleton pattern */
    private PanConnectionMgr() {
        map = new HashMap<String, IPanConnection>();
    }
    
    /**
     * Probes protocol and port pairs in order and returns the first whose path/jars URL answers,
     * with /jars dropped from the result. With no protocol and no port, only https on 443 and then
     * 8443 is tried; with port 8080 and no protocol, http:8080 and then https:8080. Each failure
     * is logged and the next pair is tried; when none works it throws Connection refused.
     */
    private URL findURL(String inproto, String host, int inport, String path) throws Exception {
        String[] protocols;
        if (inproto != null) {
            protocols = new String[] { inproto };
        } else if (inport != 0) {
            protocols = new String[] { "http", "https" };
        } else {
            // no silent fall back to plain HTTP: only a port that the user names may speak it
            protocols = new String[] { "https" };
        }
        for (String protocol: protocols) {
            int[] ports = null;
            if (inport != 0) ports = new int[] { inport };
            else if (protocol.equals("https")) ports = new int[] { 443, 8443 };
            else if (protocol.equals("http")) ports = new int[] { 80, 8080 }; 
            for (int port: ports) {
                try {
                    URL url = new URL(protocol, host, port, "/"+path+"/jars");
                    Logger.l.info("Trying " + url);
                    HttpURLConnection uc = (HttpURLConnection)url.openConnection();
                    // Five-second limit on establishing the connection only; reading the response
                    // is not bounded here.
                    uc.setConnectTimeout(5*1000);
                    uc.connect();
                    // Opening the input stream makes the request complete, so an HTTP error status
                    // or a TLS failure surfaces here as an exception and moves on to the next
                    // pair.
                    uc.getInputStream().close();
                    uc.disconnect();
                    return new URL(protocol, host, port, "/"+path);
                } catch (Throwable t) {
                    Logger.l.error("  " + t.getMessage());
                }
            }
        }
        throw new Exception("Connection refused");
    }
        
    /**
     * Builds a not-yet-logged-in connection object from the server's classes. The loader is the
     * local GUI loader, the shell's own loader, or one over the downloaded jars, chosen by the
     * PanShell flags in that priority.
     */
    public IPanConnection createConnection(String protocol, String host, int port, String path) 
            throws Exception {
        ClassLoader cl = null;
        if (PanShell.localClasses) {
            cl = new LocalGUIClassLoader(path, this.getClass().getClassLoader());
        } else if (PanShell.directClasses) {
            cl = PanShell.class.getClassLoader();
        } else {
            cl = new PanClassLoader(JarManager.getInstance().getJars(host, path), this.getClass().getClassLoader());
        }
        
        IPanConnection pc = null;
        try {
            // The check runs only when both versions are known; if the server's version cannot be
            // read from the loader, it is skipped.
            if (PanShell.version != null && cl != null) {
                Version version = null;
                try { version = new Version(cl); } catch (Exception e) { }
                if (version != null) {
                    // A server newer than the client triggers a restart offer, and this connection
                    // attempt fails.
                    if (PanShell.version.compareTo(version) < 0) {
                        String currentVersion = PanShell.version.getBaseString();
                        String newVersion = version.getBaseString();
                        PanShell.getInstance().offerToRestart(protocol, host, port, path, newVersion, currentVersion);
                        throw new Exception("Server requires later version of client");
                    } else {
                        Object lock = cls == null ? new Object() : cls;
                        synchronized(lock) {
                            // Key example: path egenpcd gives egenpcd- followed by the version's
                            // full string. The first loader stored under a key is used for every
                            // later connection with that key.
                            ClassLoader reuse = cls == null ? null : cls.get(path+"-"+version.fullToString());
                            if (reuse != null) {
                                cl = reuse;
                                Logger.l.info("Reusing class loader for " + version.fullToString());
                            } else if (cls != null) {
                                Logger.l.info("Using new class loader for " + version.fullToString());
                                cls.put(path+"-"+version.fullToString(), cl);
                            }
                        }
                    }
                }
            }
    
            String clName = null;
            // The server's classes can name the connection class under MainClass in
            // egenshell.properties; without that resource, a fixed default class is loaded.
            try (InputStream res = cl.getResourceAsStream("egenshell.properties");) {
                if (res != null) {
                    Properties props = new Properties();
                    props.load(res);
                    clName = props.getProperty("MainClass");
                } else {
                    clName = "com.welvalor.management.gui.connection.PcdConnection";
                }
            }
            // The class needs an accessible no-argument constructor and must implement
            // IPanConnection, or this throws.
            pc = (IPanConnection) cl.loadClass(clName).newInstance();
            pc.setPanMgr(PanShell.getInstance());
            return pc;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * This method creates a PAN connection.
     */
    public IPanConnection createConnection(String protocol, String hostaddress,
                                      Integer port, String user,
                                      String password, String path, String uuid, boolean reconnect)
                                      throws Exception {
        // Finds the working URL, adopts its protocol and port, and refreshes the jars. On
        // reconnect, any failure here is ignored and the caller's protocol and port are kept.
        try {
            // test each URL and detect the protocol and port that work
            URL url = findURL(protocol, hostaddress, port, path);
            protocol = url.getProtocol();
            port = url.getPort();
            JarManager.getInstance().updatejars(url);
        } catch (Exception e) {
            if (!reconnect) throw e;
            // on reconnect, ignore failure to update the jars
        }
        
        IPanConnection pc = createConnection(protocol, hostaddress, port, path);
        try {
            pc.login(protocol, hostaddress, port, user, password, reconnect);
            if (!reconnect) {
                try {
                    // For a new login, the server's UUID replaces the argument. If it returns
                    // null, uuid stays null; if it throws, the argument is kept.
                    uuid = pc.getUuid();
                    if (uuid == null) throw new Exception("Null UUID");
                } catch (Throwable t) {
                    // swallow
                }
    
                // only standalone app can handle multiple tabs
                if (!PanShell.getInstance().isAppletMode()) {
                    String mts = PanShell.get("max.connections");
                    // max.connections must parse as an integer; anything else throws
                    // NumberFormatException, which the outer catch turns into a logout and a
                    // rethrow.
                    int maxTabs = (mts == null) ? ApplicationActionManager.DEFAULT_MAX_TABS : Integer.parseInt(mts);
    
                    ConnectionManager cm = ConnectionManager.getInstance();
                    int cSize = cm.getConnections().size();
                    // The connection is recorded with ConnectionManager only while fewer than
                    // maxTabs are recorded and PanShell reports a tab for this host, path and
                    // user.
                    if (cSize < maxTabs) {
                        if (PanShell.getInstance().hasTab(hostaddress, path, user)) {
                            cm.addConnection(protocol, hostaddress, port, user, password, path, uuid);
                        }
                    }
                }
            }
            
            // Reconnects skip this check; a new login that left the connection disconnected is
            // undone by the catch below.
            if (!reconnect && !pc.isConnected()) { 
                Logger.l.error("Login aborted for " + pc.getHost());
                throw new Exception("login aborted");
            }
            
            // Key example: host h, path egenpcd and user admin give h/egenpcd/admin. The host
            // comes from the connection, not from the argument.
            addConnection(pc.getHost() + "/" + path + "/" + user, pc);
            return pc;
        } catch (Throwable t) {
            // dump trace for all errors except for login exceptions
            String msg = t.getMessage();
            // Messages containing login, and null messages, are rethrown without printing a stack
            // trace.
            if (msg != null && !msg.contains("login")) {
                t.printStackTrace();
            }
            // Logout runs for every failure after the object was created, including the
            // aborted-login case.
            pc.logout(); // in case a session was created
            throw t;
        }
    }

    /**
     * This method adds a PAN connection to the map of pan connections.
     * 
     * @param key -
     *            key the connection is stored under
     * @param pc -
     *            the connection
     */
    public synchronized void addConnection(String key, IPanConnection pc) {
        map.put(key, pc);
    }

    /**
     * @return a collection of IPanConnection objects
     */
    public synchronized Collection<IPanConnection> getConnections() {
        // Returns the map's live values view rather than a copy, so later adds and removals show
        // through it.
        return PanConnectionMgr.getInstance().map.values();
    }

    /**
     * This method returns the PAN connection associated with the key.
     * 
     * @param key -
     *            key of the PAN connection that is being retrieved
     * @return PanConnection object associated with the key, or null.
     */
    public synchronized IPanConnection getPanConnection(String key) {
        return map.get(key);
    }
    
    private String getPath(IPanConnection conn) {
        // Always egenpcd, so the gui filter below matches only egenpcd or null.
        return "egenpcd";
    }

    /**
     * This method returns the first PAN connection matching the given host,
     * gui path and user; a null argument matches any value.
     * 
     * @return the matching PanConnection object, or null.
     */
    public synchronized IPanConnection getPanConnection(String host, String gui,
            String user) {
        Collection<IPanConnection> conns = this.getConnections();
        // Returns the first match in HashMap iteration order, which is unspecified when several
        // connections fit.
        for (IPanConnection conn : conns) {
            if ((host == null || host.equals(conn.getHost())) &&
                    (gui == null || gui.equals(this.getPath(conn))) &&
                    (user == null || user.equals(conn.getUser()))) {
                return conn;
            }
        }
        return null;
    }

    /**
     * Not synchronized itself; the lock is taken inside getPanConnection.
     */
    public boolean hasPanConnection(String host, String gui, String user) {
        return getPanConnection(host, gui, user) != null;
    }
    
    public synchronized void closeConnections () {
        for (IPanConnection panConnection : map.values()) {
            closeConnection(panConnection);
        }
        map.clear();
    }
    
    /**
     * Steps run in order. The first Throwable skips the remaining steps for that connection and is
     * only printed.
     */
    private synchronized void closeConnection(IPanConnection panConnection) {
        if (panConnection == null) return;
        try {
            PanShell.getInstance().cleanupPan(panConnection);
            panConnection.logout();
            panConnection.deleteAllListeners();
            panConnection.disconnect();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public synchronized void removeConnection(String key) {
        map.remove(key);
    }

    public synchronized void closeConnection(String key) {
        // Also closes the companion entry under the key plus " reload", for example
        // h/egenpcd/admin reload; a missing entry passes a null, which closeConnection skips.
        for (String k : new String[] { key, key+" reload" }) {
            IPanConnection panConnection = map.get(k);
            closeConnection(panConnection);
            removeConnection(k);
        }
    }
}
