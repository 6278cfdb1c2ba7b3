package com.welvalor.management.guishell.connection;

import com.welvalor.management.guishell.PanShell;
import com.welvalor.management.guishell.component.EgenDialog;
import com.welvalor.management.guishell.util.EncryptUtil;
import com.welvalor.management.guishell.util.PreferencesManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 * This class contains functionality to allow the saving and loading of connection-oriented
 * data on a per-machine (not per user) basis. It contains functionality to do the following:
 * 
 * <ul>
 * <li>Save and load connections, which stores their address and access credentials. 
 *     <ul>
 *       <li>When saved, if a machine local password is used the credentials are encrypted.</li>
 *     </ul>
 *     </li>
 * <li>Save and load connection history, which is used to prepopulate common fields when 
 *     connecting to a machine.</li>
 * <li>Save and load machine local password</li>
 * </ul>
 * 
 * <a name="fields"> </a>
 * The connection-specific fields are:
* 
* <ul> 	
* 	<li>'protocol' &#151; ( String ) The remote access protocol for this connection (ssh or https).</li>
* 	<li>'port' &#151; ( integer optional ) A non-standard port to reach the service if one is being used.</li> 	
*  <li>'ip&nbsp;address' &#151; ( String ) The fully qualified hostname or dotted-quad ipv4 address of the PAN/service to 
*      manage.</li> 	
* 	<li>'path' &#151; ( String optional ) A URL-type path, for https connections specifying a PanMgr endpoint, for ssh specifying an application 
*      to start. <b>If not used, the user views and drives the terminal directly.</b></li> 	
*  <li>'user' &#151; ( String ) A PanMgr user id.</li> 	
* 	<li>'password' &#151; ( String ) The password for this connection.</li> 	
* 	<li>'timestamp' &#151; ( long ) The time (milliseconds) that this connection was last successfully used, or added to the history.</li> 	
*  <li>'defaultTab' &#151; ( String ) name of the default main tab for the connection</li>
*  <li>'uuid' &#151; ( String ) the UUID of the PAN if PanMgr gave us one</li>
* </ul>
* 
 */
public class ConnectionManager {
	
	 public static final String RCSID =
		 "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/connection/ConnectionManager.java,v 1.13 2016/10/24 18:31:29 mmoe Exp $";  
		 
	
	 /**
	  * Used only for warnings about preference lookups that failed and for listing connections;
	  * those failures are swallowed, not thrown.
	  */
	 private static Logger logger = Logger.getLogger(ConnectionManager.class.getName());
	 

	 /**
	  * Upper bound on history entries; pruneOldConnections removes one entry per call, so each add
	  * brings the count back to this limit only if the history was exactly one over it.
	  */
	 private static final int MAX_HISTORY = 10;
	 
	 
	 private static final String ROOT_KEY_MASTER           = "master";
	 
	 private static final String ROOT_KEY_MASTER_STYLE     = "master-style";
	 
	 private static final String ROOT_KEY_USE_MASTER       = "use-master";
	 
	 private static final String ROOT_KEY_AUTOCONNECT      = "autoconnect";
	 
	 private static final String ROOT_KEY_LAST_VIEWED      = "lastviewed";

	 private static final String ROOT_KEY_SAVE_HISTORY     = "save-history";

	 private static final String ROOT_KEY_DEFAULT_DEMO_MODE     = "default-demo-mode";
	 private static final String CONN_KEY_DEFAULT_TAB      = "default-tab";
	 
	 private static final String ROOT_KEY_UI_SCALE_FACTOR   = "ui-scale-factor";

	 private static final String CONN_KEY_USER             = "user";
	 
	 private static final String CONN_KEY_PROTOCOL         = "protocol";
	 
	 private static final String CONN_KEY_PORT             = "port";
	 
	 private static final String CONN_KEY_PASSWORD         = "password";
	 
	 private static final String CONN_KEY_PASSWORD_STYLE   = "password-style";
	 
	 private static final String CONN_KEY_PATH             = "path";
	 
	 private static final String CONN_KEY_TIMESTAMP        = "timestamp";
	 
	 private static final String CONN_KEY_UUID             = "uuid";
	 
	 private static final String NODE_CONNECTIONS          = "connections";
	 
	 private static final String ROOT_PREV_CONNECTION      = "previous-connection";

	 private static final String ROOT_CONNECTION_HISTORY   = "connection-history";
	 
	 private static final String ROOT_KEY_UI_MGR           = "ui-mgr-name";
	 
	 private static final String ROOT_KEY_LANG             = "language";

	 /**
	  * Created lazily under the class lock in getInstance; the constructor can throw, in which
	  * case instance stays null and a later call tries again.
	  */
	 private static ConnectionManager instance = null;
	 
	 
	 // singleton instance
	 public static synchronized ConnectionManager getInstance() throws Exception {
		 if (instance == null) {
			 instance = new ConnectionManager();
		 }
		 return instance;
	 }
	 
	 
	/**
	 * Field initializers run before the constructor body, so root is already set when the
	 * constructor reads the history node.
	 */
	private Preferences root = PreferencesManager.getInstance().getRoot();

	private ConnectionManager() throws Exception {
		Preferences pansNode = root.node(ROOT_CONNECTION_HISTORY);
		String [] pkeys = pansNode.childrenNames();
		// Default history is seeded only when the history node has no children, so entries the
		// user deleted are not recreated as long as one entry remains.
		if (pkeys.length == 0) {
			generateDefaultHistory(pansNode);
		}
	}

	/**
	 * Plaintext master password held only in memory. It is null until validateMasterPassword or
	 * setMasterPassword succeeds, and while it is null every password is encoded without a master
	 * key.
	 */
	private String masterPassword;

	/**
	 * Checks whether the stored master password no longer matches the one in
	 * memory and, if so, tells the user to restart the application.
	 * 
	 * @return true if the master password is invalid, false otherwise
	 */
	public static boolean checkMasterPasswordInvalid() {
		try {
			if (!getInstance().isMasterPasswordInvalid()) {
				return false;
			} else {
	           	String msg = "The master password was changed outside of this copy of the application."
	            		+ "  Please restart the application to continue.";
	            EgenDialog.error(PanShell.frame, "Master Password Incorrect", msg);
	            return true;
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
    }

	private boolean isMasterPasswordInvalid() throws Exception {
		// A stored hash is ignored when the use-master preference is off, so turning that setting
		// off alone never reports a mismatch.
		byte[] master = root.getByteArray(ROOT_KEY_MASTER, null);
        if (master != null && !getUseMasterPassword()) {
                master = null;
        }
        // With nothing in memory the state is only invalid if a hash is active on disk; with a
        // password in memory it is invalid unless the active hash matches it.
        if (masterPassword == null) {
                return master != null;
        } else {
        		return master == null || !EncryptUtil.validatePassword(masterPassword,
						new String(master, StandardCharsets.UTF_8));
        }
	}

	public String getSelectedLanguage() throws Exception {
		return root.get(ROOT_KEY_LANG, null);
	}
        
	public void setSelectedLanguage(String lang) throws Exception {
		root.put(ROOT_KEY_LANG, lang);
		flush();
	}
        
	public String getSelectedUImgr() throws Exception {
           return root.get(ROOT_KEY_UI_MGR, null);
	}
	
	/**
	 * Sets the selected UImgr name.  Setting to null removes the any association.
	 * @param selected the class name for the UImgr, or null.
	 */
	public void setSelectedUImgr(String selected) throws Exception {
		// Passing null deletes the key, because Preferences.put does not accept a null value.
		if (selected == null) {
        	root.remove(ROOT_KEY_UI_MGR);
		} else {
        	root.put(ROOT_KEY_UI_MGR, selected);
		}
		flush();
	}
        
	public boolean hasMasterPassword() throws Exception {
		byte [] password = root.getByteArray(ROOT_KEY_MASTER, null);
		return password != null;
	}

	/**
	 * Removes the master password
	 * @throws Exception
	 */
	public void removeMasterPassword() throws Exception {
		setMasterPassword(null, true);
	}

	private void reencodeConnections(String password) throws Exception {
			Preferences consNode = root.node(NODE_CONNECTIONS);
			for (String pkey : consNode.childrenNames()) {
				Preferences conNode = consNode.node(pkey);
				// A missing password is read as an empty byte array, and a missing style as 0,
				// which means it was encoded without a master key.
				byte[] encoded = conNode.getByteArray(CONN_KEY_PASSWORD, new byte[0]);
				int ps = conNode.getInt(CONN_KEY_PASSWORD_STYLE, 0);
				String cps;
				try {
					// Style 0 entries are decoded without a key and style 1 entries with the
					// current in-memory master. An entry that cannot be decoded becomes an empty
					// password instead of stopping the re-encoding.
					cps = decode(encoded, ps == 0 ? null : masterPassword);
				} catch (Exception e) {
					cps = "";
				}
				// Each entry is re-encoded with the new password, but the style is always set to
				// 1; when the new password is null, encode falls back to keyless encoding while
				// the style still says 1.
				encoded = encode(cps, password);
				conNode.putByteArray(CONN_KEY_PASSWORD, encoded);
				conNode.putInt(CONN_KEY_PASSWORD_STYLE, 1);
				conNode.flush();
			}
			// History entries hold their own encoded copies of the passwords, so they have to be
			// re-encoded separately from the connections.
			Preferences histsNode = root.node(ROOT_CONNECTION_HISTORY);
			for (String pkey : histsNode.childrenNames()) {
				Preferences histNode = histsNode.node(pkey);
				byte[] encoded = histNode.getByteArray(CONN_KEY_PASSWORD,
						new byte[0]);
				int ps = histNode.getInt(CONN_KEY_PASSWORD_STYLE, 0);
				String cps;
				try {
					cps = decode(encoded, ps == 0 ? null : masterPassword);
				} catch (Exception e) {
					cps = "";
				}
				encoded = encode(cps, password);
				histNode.putByteArray(CONN_KEY_PASSWORD, encoded);
				histNode.putInt(CONN_KEY_PASSWORD_STYLE, 1);
				histNode.flush();
			}
	}

	/**
	 * Changes the master password
	 * @param password new master password, or null to remove it
	 * @param remove if true and the password is being removed then all connections/history are purged
	 * @throws Exception
	 */
	public void setMasterPassword(String password, boolean remove) throws Exception {
		if (password == null) {
			if (hasMasterPassword()) {
				if (remove) {
					removeAllConnections();
				} else {
					// Re-encoding has to happen while masterPassword still holds the old key; that
					// field is only overwritten after this branch.
					reencodeConnections(password);
				}
			}
			// The hash is removed after the connections are purged or re-encoded, since both of
			// those steps still depend on the old key.
			root.remove(ROOT_KEY_MASTER);
		} else {
			String hash = EncryptUtil.encodePassword(password);
			root.putByteArray(ROOT_KEY_MASTER, hash.getBytes(StandardCharsets.UTF_8));
			root.putInt(ROOT_KEY_MASTER_STYLE, 1);
			// The new hash and style are written first, and the credentials are then re-encoded
			// using the old key still in masterPassword.
			reencodeConnections(password);
			PreferencesManager.getInstance().discardOldPreferences();
		}
		// Updated only after re-encoding, because reencodeConnections decodes the existing entries
		// with the previous value of this field.
		masterPassword = password;
		flush();
	}

	/**
	 * Validates a master password and if valid changes the stored version to
	 * the correctly encoded version of a legacy plaintext master password.
	 * @param password plaintext master password
	 * @throws Exception if invalid
	 */
	public void validateMasterPassword(String password) throws Exception {
		if (password == null) {
			if (!hasMasterPassword()) {
				return;
			} else {
				throw new Exception("Invalid password");
			}
		}
		// A missing stored value reads as an empty array, so in legacy mode no non-empty encoding
		// can match it.
		byte[] master = root.getByteArray(ROOT_KEY_MASTER, new byte[0]);
		int style = root.getInt(ROOT_KEY_MASTER_STYLE, 0);
		// Style 0 means the stored master is a reversible encoding of the plaintext, so validity
		// is checked by encoding the candidate and comparing the bytes.
		if (style == 0) { // legacy weak protection of plaintext password
			byte[] encoded = EncryptUtil.encode(password);
			if (encoded.length != master.length) {
				throw new Exception("Invalid password");
			}
			for (int i = 0; i < encoded.length; i++) {
				if (encoded[i] != master[i]) {
					throw new Exception("Invalid password");
				}
			}
			// After a successful legacy match the master is rewritten in salted-hash form and the
			// credentials are re-encoded under it.
			setMasterPassword(password, false);
		} else { // new way using a salted hash
			boolean valid = EncryptUtil.validatePassword(password, new String(master, StandardCharsets.UTF_8));
			if (!valid) {
				throw new Exception("Invalid password");
			}
			// The password is kept in memory only after validatePassword succeeds, so every later
			// encode and decode uses a verified key.
			masterPassword = password;
		}
	}

	/**
	 * Indicates whether or not a machine local password is currently used for credential encryption
	 * @return true if a machine local password is used, false otherwise
	 * @throws Exception
	 */
	public boolean getUseMasterPassword() throws Exception {
		return root.getBoolean(ROOT_KEY_USE_MASTER, false);
	}
	

	/**
	 * Indicates whether or not demo mode should be used by default
	 * @return true if demo mode is to be used by default, false otherwise
	 * @throws Exception
	 */
	public boolean getDemoMode() throws Exception {
		return root.getBoolean(ROOT_KEY_DEFAULT_DEMO_MODE, false);
	}
	
	/**
	 * Sets whether or not demo mode should be used by default
	 * @param demoMode true if demo mode is to be used by default, false otherwise
	 * @throws Exception
	 */
	public void setDemoMode(boolean demoMode) throws Exception {
		root.putBoolean(ROOT_KEY_DEFAULT_DEMO_MODE, demoMode);
		flush();
	}
	
	
	/**
	 * Returns the UI scale factor that is to be used. If the UI scale factor is not stored in the toplevel preferences,
	 * the default value of 1 (i.e. no scaling) is used.
	 * @return the factor by which UI elements are to be scaled
	 * @throws Exception
	 */
	public int getUIScaleFactor() throws Exception {
		return root.getInt(ROOT_KEY_UI_SCALE_FACTOR, 1);
	}
	
	/**
	 * Sets the UI scale factor that is to be used for UI elements
	 * @param factor the factor by which UI elements are to be scaled
	 * @throws Exception if the given scale factor is less than 1
	 */
	public void setUIScaleFactor(int factor) throws Exception {
		// Zero or negative factors are rejected; 1 means no scaling, matching the default returned
		// by getUIScaleFactor.
		if (factor <= 0) {
			throw new Exception("Illegal UI Scale Factor");
		}
		root.putInt(ROOT_KEY_UI_SCALE_FACTOR, factor);
		flush();
	}

	
	/**
	 * Updates the "Use Machine Local Password for encryption" preference
	 * @param useMaster true if a machine local password is to be used, false otherwise
	 * @throws Exception 
	 */
	public void setUseMasterPassword(boolean useMaster) throws Exception {
		root.putBoolean(ROOT_KEY_USE_MASTER, useMaster);
		flush();
	}

	/**
	 * Indicates whether or not the configuration setup ("Startup Config") 
	 * should be used by default when the application is launched
	 * @return true if the Startup Config is to be used by default
	 */
	public boolean getAutoConnectAtStartup() throws Exception {
		return root.getBoolean(ROOT_KEY_AUTOCONNECT, false);
	}
	
	/**
	 * Updates the autoconnect at startup preference value
	 * @param autoConnect State of the autoconnect at startup checkbox
	 * @throws Exception 
	 */
	public void setAutoConnectAtStartup(boolean autoConnect) throws Exception {
		root.putBoolean(ROOT_KEY_AUTOCONNECT, autoConnect);
		flush();
	}
	
	
	/**
	 * Returns the key of the last viewed connection
	 * @return the stored key, or null if there is none
	 */
	public String getLastViewedConnection() {
		return root.get(ROOT_KEY_LAST_VIEWED, null);
	}
	
	
	public void setLastViewedConnection(String key) {
		// Unlike the other setters, this one does not flush, so the value is persisted only by a
		// later flush.
		root.put(ROOT_KEY_LAST_VIEWED, key);		
	}
	
	/**
	 * Sets an address string used to represent the last successful remote host used
	 * @param pkey the host address string
	 * @throws Exception
	 */
	public void setPrevHostAddress(String pkey) throws Exception {
		root.put(ROOT_PREV_CONNECTION, pkey);
		flush();
	}
	
	/**
	 * Retrieves the address string associated with the last successful remote host
	 */
	public String getPrevHostAddress() throws Exception {
		// Defaults to an empty key, which matches no history node under the usual key format, so
		// getPrevConnection then returns null.
		return root.get(ROOT_PREV_CONNECTION, "");
	}
	
	/**
	 * Returns the current save history state
	 * @return true if a backup history of the last 10 connections is made
	 * @throws Exception
	 */
	public boolean getSaveHistory() throws Exception {
		return root.getBoolean(ROOT_KEY_SAVE_HISTORY, true);
	}
	
	
	/**
	 * Upon disabling the save history setting, any existing connections saved in the history
	 * are purged
	 * @param saveHistory desired save history state
	 * @throws Exception 
	 */
	public void setSaveHistory(boolean saveHistory) throws Exception {
		root.putBoolean(ROOT_KEY_SAVE_HISTORY, saveHistory);
		flush();
		// The setting is saved before the purge, so the new state is stored even if the removal
		// fails partway.
		if(!saveHistory) {
			removeAllHistoryConnections();
		}
	}
	
	
	/**
	 * Retrieves the most recent remote host used
	 * @return the connection that stores access information for the host
	 * @throws Exception 
	 */
	public Connection getPrevConnection() throws Exception {
		String pkey = getPrevHostAddress();
		return getHistoryConnection(pkey);	
	}
	
	
	/**
	 * Adds a Connection to the connections map
	 * @param protocol protocol to use ("ssh" or "https")
	 * @param ipAddr IP address of PAN
	 * @param port non-standard port to use for connection.  use -1 for default
	 * @param user user login
	 * @param password user password
	 * @param path install path relative to ip address 
	 * @param uuid PAN UUID;  null if unknown
	 * @throws Exception 
	 */
	public void addConnection(String protocol, String ipAddr, int port, String user, String password, String path, String uuid) throws Exception {
		// Without an address no node key can be built, so the call does nothing.
		if (ipAddr == null) {
			return;
		}
		long timestamp = System.currentTimeMillis();
		// Encoded once and reused for both the connection node and the history node, so the two
		// copies always use the same style.
		byte[] encodedPassword = encode(password, masterPassword);

		// first add to the connections
		Preferences connection = root.node(NODE_CONNECTIONS+"/"+ipAddr+","+path+","+user);
		// Only positive ports are stored; passing -1 or 0 leaves any earlier port value on an
		// existing node unchanged.
		if (port > 0) {
			connection.putInt(CONN_KEY_PORT, port);
		} 
		connection.put(CONN_KEY_PROTOCOL, protocol);
		connection.put(CONN_KEY_USER, user);
		connection.putByteArray(CONN_KEY_PASSWORD, encodedPassword);
		if(masterPassword != null) {
			connection.putInt(CONN_KEY_PASSWORD_STYLE, 1);
		}
		connection.put(CONN_KEY_PATH, path);
		connection.putLong(CONN_KEY_TIMESTAMP, timestamp);
		connection.put(CONN_KEY_DEFAULT_TAB, "Overview");
		if (uuid != null) {
			connection.put(CONN_KEY_UUID, uuid);
		}
				
		// second if allowed add to the history
		String prevKey = ipAddr+","+path+","+user;
		if (getSaveHistory()) {
			// History keys are tried from shortest to longest: ip, then "ip,path", then
			// "ip,path,". An older, shorter key is reused when it already exists.
			String ppath = ROOT_CONNECTION_HISTORY+"/"+ipAddr;
			if (!root.nodeExists(ppath)) {
				ppath += ","+path;
			}
			Preferences savedConnection = root.nodeExists(ppath)?root.node(ppath):null;
			if (savedConnection == null 
					|| !user.equals(savedConnection.get(CONN_KEY_USER, null))) {
				ppath += "," ;
				// An existing "ip,path," node, such as a default-history seed with an empty user,
				// is taken over as it is and not extended with the user name.
				if (!root.nodeExists(ppath)) {
					ppath += user;
				}
				savedConnection = root.node(ppath);
			}
			if (port > 0) {
				savedConnection.putInt(CONN_KEY_PORT, port);
			} 
			savedConnection.put(CONN_KEY_PROTOCOL, protocol);
			savedConnection.put(CONN_KEY_USER, user);
			savedConnection.putByteArray(CONN_KEY_PASSWORD, encodedPassword);
			if(masterPassword != null) {
				savedConnection.putInt(CONN_KEY_PASSWORD_STYLE, 1);
			}
			savedConnection.put(CONN_KEY_PATH, path);
			savedConnection.putLong(CONN_KEY_TIMESTAMP, timestamp);
			if (uuid != null) {
				savedConnection.put(CONN_KEY_UUID, uuid);
			}
			prevKey = savedConnection.name();
		}
		
		// trim the old 
		try {
			// Trimming is best effort: any failure is ignored so that saving the connection still
			// succeeds.
			pruneOldConnections();
		} catch (Exception e1) {
		}

		// The previous-host key is the history node's own key, so getPrevConnection finds it.
		setPrevHostAddress(prevKey);
		flush();
	}
	

	
	/**
	 * Method used to trim the history by removing the oldest connection if the number
	 * of saved connections exceeds the specified maximum
	 * @throws Exception 
	 */
	private void pruneOldConnections() throws Exception {
		Preferences pansNode = root.node(ROOT_CONNECTION_HISTORY);
		String [] pkeys = pansNode.childrenNames();
		// Only one entry is removed per call, so this assumes the history grows by at most one
		// entry between calls.
		if (pkeys.length <= MAX_HISTORY) {
			return;
		}
		long oldest = -1; 
		String oldestPkey = null;
		for (String pkey : pkeys) {
			Connection conn = getHistoryConnection(pkey);
			// Entries without a stored timestamp read as -1 and are removed first. A history node
			// with no user makes getHistoryConnection return null and throws here; addConnection
			// ignores that failure.
			long timestamp = conn.timestamp;
			// Checking oldestPkey == null lets the first entry set the starting minimum; when
			// timestamps are equal, the first one in child order stays.
			if (oldestPkey == null || timestamp < oldest) {
				oldest = timestamp;
				oldestPkey = pkey;
			}
		}
		if (oldestPkey != null) {
			removeHistoryConnection(oldestPkey);
		}
	}
	
	
	/**
	 * Returns a Connection object based on a stored history item
	 * @param pkey the primary key of the history item
	 * @return a Connection object used to store connection-specific fields
	 * @throws Exception
	 */
	public Connection getHistoryConnection(String pkey) throws Exception {
		if (pkey == null) {
			return null;
		}
		Preferences panNode = getHistoryConnectionNode(pkey);
		if (panNode == null) {
			return null;
		}
		return createConnection(panNode, pkey);
	}
	
	
	
	/**
	 * Retrieves the Preferences node stored under the given IP address. 
	 * @param ipAddr IP address under which the node is stored
	 * @return the Preferences node stored
	 */
	public Preferences getConnectionNode(String ipAddr, String gpath, String user) {
		if (ipAddr == null) {
			return null;
		}
		if (gpath == null) {
			return null;
		}
		if (user == null) {
			return null;
		}
		try {
			String path = NODE_CONNECTIONS + "/" +ipAddr;
			// The "ip,path" key is tried before "ip,path,user", mirroring the fallback keys that
			// addConnection may use.
			path += ","+gpath;
			if (root.nodeExists(path)) {
				return root.node(path);
			}
			path += ","+user;
			if (!root.nodeExists(path)) {
				return null;
			}
			return root.node(path);
		} catch (Exception e) {
			logger.warning("getConnection: "+ipAddr+": "+e.getMessage());
			return null;
		}		
	}
	
	
	
	/**
	 * Stores a default (main) tab name to be used when the system is connected and 
	 * being managed
	 * @param ipAddr IP address of the host to manage
	 * @param tab the name of the default tab
	 */
	public void setDefaultTab(String ipAddr, String gpath, String user, String tab) {
		Preferences prefs = getConnectionNode(ipAddr, gpath, user);
		if (prefs == null) {
			return;
		}
		prefs.put(CONN_KEY_DEFAULT_TAB, tab);
		flush();
	}
	
	
	/**
	 * Retrieves the name of the default tab stored for the corresponding system
	 * @param ipAddr IP address of the managed host
	 * @return the default tab name, or null if no connection is stored
	 */
	public String getDefaultTab(String ipAddr, String gpath, String user) {
		Preferences prefs = getConnectionNode(ipAddr, gpath, user);
		if (prefs == null) {
			return null;
		}
		// A stored node with no tab value falls back to "Overview", the same default addConnection
		// writes.
		return prefs.get(CONN_KEY_DEFAULT_TAB, "Overview");
	}

	
	/**
	 * Retrieves the Preferences node stored under the given primary key. 
	 * @param pkey primary key under which the node is stored
	 * @return the Preferences node stored
	 */
	public Preferences getHistoryConnectionNode(String pkey) {
		if (pkey == null) {
			return null;
		}
		try {
			String path = ROOT_CONNECTION_HISTORY + "/" +pkey;
			// nodeExists is checked first because root.node would create a missing node as a side
			// effect of the lookup.
			if (!root.nodeExists(path)) {
				return null;
			}
			return root.node(path);
		} catch (Exception e) {
			logger.warning("getHistoryConnection: "+pkey+": "+e.getMessage());
			return null;
		}		
	}
	

	
	/**
	 * Removes a Connection for the given IP address from the Preferences file
	 * <p>
	 * A new user or ipAddress change is represented by assigning a new Preferences
	 * node to the connection, so if the current connections differs from the connection
	 * passed into the method we do not remove the Preferences node as to not remove the currently
	 * active connection
	 * 
	 * @param ipAddr the address of the machine to be removed from the connections map
	 * @param path the installation path of the associated service
	 * @param user PanMgr username
	 * @param keepHistory true if the connection history should be kept, false otherwise
	 */
	public void removeConnection(String ipAddr, String path, String user, boolean keepHistory) {
		if (ipAddr == null) {
			return;
		}
		try {
			// remove connection node
			Preferences panNode = getConnectionNode(ipAddr, path, user);
			if (panNode != null) {
				panNode.removeNode();
				flush();
			}
			// partially remove from the history 
			String pathKey = ipAddr+","+path;
			String userKey = pathKey +","+ user;
			if (!keepHistory) {
				removeHistoryConnection(pathKey);
				removeHistoryConnection(userKey);
				// addConnection keeps this user's history in a default-history node "ip,path," it took over
				Connection seeded = getHistoryConnection(pathKey + ",");
				if (seeded != null && seeded.user.equals(user)) removeHistoryConnection(pathKey + ",");
			} else {
				// When history is kept, its timestamp is refreshed so the entry moves to the top
				// of the recent list.
				updateHistoryConnection(userKey);
			}
		} catch (Exception e) {
			logger.warning("removeConnection: "+ipAddr+": "+e.getMessage());
		}
	}

	/**
	 * Updates the connection history to indicate that the (reconnecting)
	 * connection is currently the most recent
	 * @param conn the connection that's being reconnected
	 */
	public void updateConnectionHistory(Connection conn)  {
		try {
		if (conn == null) {
			return;
		}
		if (!getSaveHistory()) {
			return;
		}
		// Only the user-specific history key is refreshed; an entry stored under a shorter key
		// keeps its old timestamp.
		String pathKey = conn.ipAddr+","+conn.path;
		String userKey = pathKey +","+ conn.user;
		updateHistoryConnection(userKey);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void updateHistoryConnection(String pkey) {
		Preferences node = getHistoryConnectionNode(pkey);
		if (node != null) {
			long timestamp = System.currentTimeMillis();
			node.putLong(CONN_KEY_TIMESTAMP, timestamp);
			flush();
		}
	}
	

	/**
	 * Removes the history for the corresponding primary key. 
	 * @param pkey primary key of the history item
	 * @throws Exception 
	 */
	public void removeHistoryConnection(String pkey) throws Exception {
		Preferences panNode = getHistoryConnectionNode(pkey);
		if (panNode != null) {
			panNode.removeNode();
			flush();
		}
	}

	
	/**
	 * Removes all Connections stored in the Preferences file, including the history
	 */
	public void removeAllConnections() {
		removeAllConnections(false);
	}
		
	
	public void removeConnections(List<Connection> conns) {
		for (Connection conn : conns) {
			removeConnection(conn);
		}
	}

	/**
	 * Remove and flush a specific connection to our general preferences
	 */
	public void removeConnection(Connection conn) {
			try {
				removeConnection(conn.ipAddr, conn.path, conn.user, false);
				flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Removes all Connections stored in the Preferences file
	 * @param keepHistory true if the connection history should be kept, false otherwise
	 */
	public void removeAllConnections(boolean keepHistory) {
		try {
			List<Connection> conns = getConnections();
			// The list is read once up front, so nodes are removed while iterating over a snapshot
			// rather than over the live node.
			for (Connection conn : conns) {
				removeConnection(conn.ipAddr, conn.path, conn.user, keepHistory);
			}
			flush();
			if (!keepHistory) {
				removeAllHistoryConnections();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
		
	public void removeAllHistoryConnections() {
		try {
			Preferences pansNode = root.node(ROOT_CONNECTION_HISTORY);
			String [] pans = pansNode.childrenNames();
			for (String pkey : pans) {
				removeHistoryConnection(pkey);
			}
			flush();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Purge the node, used primarily for testing purposes
	 * @throws Exception
	 */
	public void purge() throws Exception {
		// This removes the whole application root node; this instance's root reference no longer
		// points to a live node, so later reads and writes through it throw.
		root.removeNode();
		flush();
	}

	/**
	 * Logs all saved connections
	 * @throws Exception
	 */
	void listAllConnections() throws Exception {
		List<Connection> conns = getConnections();
		for (Connection conn : conns) {
			logger.info(conn.toString());
		}
	}

	/**
	 * Returns a list of Connections with connection-specific fields set to
	 * the values saved in the Preferences file.
	 * @return the list of Connections recreated from the Preferences file
	 * @throws Exception 
	 */
	public List<Connection> getConnections() throws Exception {
		List<Connection> ret = new ArrayList<Connection>();
		
		Preferences pansNode = root.node(NODE_CONNECTIONS);
		String [] pkeys = pansNode.childrenNames();
		for (String pkey : pkeys) {
			Preferences panNode = pansNode.node(pkey);
			Connection conn = createConnection(panNode, pkey);
			if (conn != null) {
				ret.add(conn);
			}
		}
		return ret;
	}
	
	/**
	 * Uses application properties to set up some initial history entries.  
	 * The property "default.history" is consulted first, then
	 * "shell.default.history".  The property contains a comma-separated list
	 * of host IP addresses.  The initial "path" (egenpcd) is assumed.
	 * @param pansNode
	 */
	private void generateDefaultHistory(Preferences pansNode) {
		// if data exists don't do this
		File jarsData = new File(PanShell.getDataDir(), "jars.data");
		// Seeding is skipped when the jars.data file exists in the data directory, so default
		// hosts are added only when that file is absent.
		if (jarsData.exists()) {
			return;
		}
		String dhs = PanShell.get("default.history");
		if (dhs == null) {
			dhs = PanShell.get("shell.default.history");
		}
		if (dhs == null) {
			return;
		}
		// Hosts are separated by commas with optional whitespace; for example, "a, b" creates the
		// keys "a,egenpcd," and "b,egenpcd,".
		for (String host : dhs.split(",\\s*")) {
			String ppath = ROOT_CONNECTION_HISTORY + "/" + host + ",egenpcd,";
			Preferences node = root.node(ppath);
			node.put(CONN_KEY_PATH, "egenpcd");
			// An empty user is stored on purpose, because createConnection skips any node without
			// a user value.
			node.put(CONN_KEY_USER, "");
		}
		flush();
	}

	/**
	 * Returns a List<Connection> of the saved history, most recent first
	 * @return the list of Connections recreated from the Preferences file
	 * @throws Exception 
	 */
	public List<Connection> getPreviousConnections() throws Exception {
		List<Connection> ret = new ArrayList<Connection>();
		
		Preferences pansNode = root.node(ROOT_CONNECTION_HISTORY);
		String [] pkeys = pansNode.childrenNames();
		for (String pkey : pkeys) {
			Preferences panNode = pansNode.node(pkey);
			Connection conn = createConnection(panNode, pkey);
			if (conn != null) {
				ret.add(conn);
			}
		}
		// Sorted by Connection.compareTo, which puts the newest timestamps first and breaks ties
		// by address.
		Collections.sort(ret);
		
		return ret;
	}


	/**
	 * Sets the fields of a Connection objects based on values found in a
	 * Preferences node for a given address
	 * @param panNode node in the Preferences file from which to retrieve values from
	 * @return the new Connection
	 * @throws Exception 
	 */
	private Connection createConnection(Preferences panNode, String pkey) throws Exception {
		Connection conn = null;
		if (panNode != null) {
			int i = pkey.indexOf(',');
			String ipAddr = i == -1? pkey: pkey.substring(0, i);
			byte [] encoded = panNode.getByteArray(CONN_KEY_PASSWORD, new byte[0]);
			int ps = panNode.getInt(CONN_KEY_PASSWORD_STYLE, 0);
			String password;
			try {
				password = decode(encoded, ps == 0 ? null : masterPassword);
			} catch (Exception e) {
				// A password that cannot be decoded, for example because the master key is not
				// loaded, gives null instead of failing the whole connection.
				password = null;
			}
			String protocol = panNode.get(CONN_KEY_PROTOCOL, null);
			String user   = panNode.get(CONN_KEY_USER, null);
			// Nodes without a user are treated as not being connections and are left out of every
			// list built from them.
			if (user == null) {
				return null;
			}
			int port = panNode.getInt(CONN_KEY_PORT, 0);
			String path = panNode.get(CONN_KEY_PATH, "egenpcd");
			String defaultTab = panNode.get(CONN_KEY_DEFAULT_TAB, "Overview");
			long timestamp = panNode.getLong(CONN_KEY_TIMESTAMP, -1);
			String uuid = panNode.get(CONN_KEY_UUID, null);
			conn = new Connection();
			conn.protocol = protocol;
			conn.ipAddr = ipAddr;
			conn.port = port;
			conn.user = user;
			conn.password = password;
			conn.path = path;
			conn.timestamp = timestamp;
			conn.defaultTab = defaultTab;
			conn.uuid = uuid;
		}
		return conn;
	}

	private byte[] encode(String str, String master) throws Exception {
		// A non-null master selects keyed encoding stored as UTF-8 text; decode must be given the
		// same master for the bytes to be read back.
		if (master != null) {
			return EncryptUtil.encodePassword(str, master).getBytes(StandardCharsets.UTF_8);
		}
		return EncryptUtil.encode(str);
	}
	
	private String decode(byte[] encoded, String master) throws Exception {
		if (master != null) {
			return EncryptUtil.decodePassword(new String(encoded, StandardCharsets.UTF_8), master);
		}
		return EncryptUtil.decode(encoded);
	}
	
	private void flush() {
		try {
			// Flush failures, including Errors, are swallowed, so a setter can return normally
			// even if nothing was written to the backing store.
			root.flush();
		} catch (Throwable e) {
			
		}
	}

	/**
	 * Validates whether or not we are already configured to manage a PAN at the
	 * given address and path, or with the given UUID
	 * @param addr the IP address of the PAN
	 * @throws Exception if the PAN has already been configured
	 */
	public void checkAdd(String addr, String path, String uuid) throws Exception {
		
		for (Connection conn : getConnections()) {
			// Matching is on address plus path only, so a second user for the same PAN and path is
			// also rejected.
			if (addr.equals(conn.ipAddr) && path.equals(conn.path)) {
				throw new Exception("A PAN at that address is already being managed");
			}
			if (uuid != null && uuid.equals(conn.uuid)) {
				throw new Exception("A PAN with that UUID is already being managed");
			}
		}
	}


	/**
	 * This class stores Connection data that is used to describe a unique machine (or service) and the
	 * credentials required to access it.
	 * <p>
	 * In order for a connection to be uniquely specified, the user, ip address, and port number 
	 * (if a custom port is used) must be unique.
	 *
	 */
	public static class Connection implements Comparable<Connection> {
			
		/**
		 * protocol for the connection (ssh or https)
		 */
		public String protocol;
		
		/**
		 * dotted-quad ipv4 representation of host
		 */
		public String ipAddr;
		
		/**
		 * non-standard port being used if there is one, otherwise 0
		 */
		public int port;
		
		/**
		 * user name of local user on the remote machine
		 */
		public String user;
		/**
		 * password of local user on the remote machine
		 */
		public String password;
		
		/**
		 * for ssh connections the start-up command, for secure transport connections the
		 * path to the PanMgr install
		 */
		public String path;
		
		/**
		 * timestamp that the connection was made
		 */
		public long timestamp;
		
		/**
		 * universally unique identifier of the managed process
		 */
		public String uuid;
		
		/**
		 * name of the default tab to be shown when connected to the remote host
		 */
		public String defaultTab;
		
		
		/**
		 * indicates whether or not this is a 'PAN connection' (i.e. 'path' ends with gui).
		 * @return true if this is a PAN connection, false otherwise
		 */
		public boolean isPanConnection() {
			// Throws NullPointerException if path is null; connections built by createConnection
			// default the path to "egenpcd".
			return path.endsWith("gui");
		}
		/**
		 * indicates whether or not this is a 'PCD connection' (i.e. 'path' ends with pcd).
		 * @return true if this is a PCD connection, false otherwise
		 */
		public boolean isPcdConnection() {
			return path.endsWith("pcd");
		}

		public String toString() {
			return "Connection: protocol="+protocol
					+", ip="+ipAddr+(port>0?":"+port:"")
					+",user="+user
					+",password="+(password == null ? null : "****")
					+",path="+path+",uuid="+uuid;
		}


		@Override
		public int compareTo(Connection c2) {
			long t1 = this.timestamp;
			long t2 = c2.timestamp;
			if (t1 == t2) {
				return this.ipAddr.compareTo(c2.ipAddr);
			}
			// Newer timestamps sort first. Ties compare by ipAddr, which throws if ipAddr is null.
			return t1 > t2? -1: 1; 
		}
		
	}
}
