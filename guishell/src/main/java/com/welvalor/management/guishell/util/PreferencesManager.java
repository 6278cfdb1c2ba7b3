package com.welvalor.management.guishell.util;

import com.welvalor.management.guishell.PanShell;
import com.welvalor.management.guishell.component.EgenStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 *
 * Helper object to manage preferences
 *
 *
 *
 */

public class PreferencesManager {

    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/util/PreferencesManager.java,v 1.5 2015/10/23 14:54:00 devuser Exp $";

	private static Logger logger = Logger.getLogger(PreferencesManager.class.getName());

	// default
	public static final int APP_X = -1;
	public static final int APP_Y = -1;
	public static final int APP_WIDTH = 800;
	public static final int APP_HEIGHT = 700;
	public static final int CYCLE_DELAY = 30;
	public static final int PAN_HORIZ_DIV_LOC = 200;
	public static final int PAN_VERTICAL_DIV_LOC = 400;

	// pref keys
	private static final String ROOT_KEY_APP_X = "app-x";
	private static final String ROOT_KEY_APP_Y = "app-y";
	private static final String ROOT_KEY_APP_WIDTH = "app-width";
	private static final String ROOT_KEY_APP_HEIGHT = "app-height";
	private static final String ROOT_KEY_CYCLE_DELAY = "cycle-delay";
	private static final String PAN_KEY_HORIZ_DIV_LOC = "pan-horiz-divider-location";
	private static final String PAN_KEY_VERTICAL_DIV_LOC = "pan-vertical-divider-location";
	private static final String PAN_PREFERENCES = "pan-preferences";

	private static PreferencesManager instance = null;
	private Preferences root;

	// singleton
	public static synchronized PreferencesManager getInstance() throws Exception {
		if (instance == null) {
			instance = new PreferencesManager();
		}
		return instance;
	}

	// returns true iff hversion is null, or version is 'later' than hversion
	private boolean isLaterVersion(String version, String hversion)
	{
		// protect against null 'hversion'
		if (hversion == null)
			return true;

		// versions starting with '8' are treated as older than any other version

		// if 'hversion' starts with '8' but 'version' doesn't, return 'true'
		if (hversion.startsWith("8")	&& !version.startsWith("8"))
			return true;

		// if 'hversion' doesn't start with '8' but 'version' does, return 'false'
		if (!hversion.startsWith("8") && version.startsWith("8"))
			return false;

		// otherwise compare the versions
		return ComplexComparator.doCompare(version, hversion) > 0;
	}

	// private constructor

	private PreferencesManager() throws Exception {

  // get the preferences path
  String path = PanShell.getInstance().getPreferencesPath();

  // get the "user root"
  Preferences userRoot = Preferences.userRoot();

  // if preferences exist at the full path we want to use, don't search for
  // starter preferences: just use those.

  if (userRoot.nodeExists(path)) {
    // An existing node at the full path is used as is, with no copy from older version nodes.
    this.root = userRoot.node(path);
    return;
  }

  // it appears that we don't have full preferences, so search for pre-existing
  // preferences to use as a starter set

  // get the base preferences path
  String base = PanShell.getInstance().getBasePreferencesPath();

  // highest version seen
  String hversion = null;
  Preferences hnode = null;

  // now iterate through "user root" children nodes looking for preferences nodes
  // that we might be able use as a "starter" set of prefs
  for (String name : userRoot.childrenNames()) {
    if (name.startsWith(base)) {
      // if the 'name' is the same as the base, we don't have a version, so
      // give it a very low priority
      if (name.equals(base)) {
        // An unversioned node is only taken while no versioned node has been seen, and a later
        // versioned node always replaces it because isLaterVersion returns true for a null
        // hversion.
        if (hversion == null)
          hnode = userRoot.node(name);
      }

      // otherwise, it must be a version node -- see if its useable
      else
      {
        // The version is whatever follows the base plus one separator character, so a node named
        // base + "-2.1.3" yields "2.1.3".
        String version = name.substring(base.length() + 1);

        // we only want to use "official" versions for starting prefs (not specially
        // built "egen" versions)

        if (version.startsWith("egen"))
          continue;

        // and finally check to see if this is the newest version we've found

        if (isLaterVersion(version, hversion)) {
          hversion = version;
          hnode = userRoot.node(name);
        }
      }
    }
  }

  // the 'hnode' node represents that tree from which we want to copy a starter set of prefs

  this.root = userRoot.node(path);
  if (hnode != null) {
    try {
      // A failed copy leaves whatever keys were already copied, so the root can hold part of the
      // starter set.
      copyPrefs(hnode, root);
    } catch (Exception ex) {
      // ignore copy failure, since we can run with empty prefs
      ex.printStackTrace();
    }
  }
}

	public void discardOldPreferences()
			throws Exception
	{
		// get the preferences path
		String path = PanShell.getInstance().getPreferencesPath();

		// get the "user root"
		Preferences userRoot = Preferences.userRoot();

		// get base pref path
		String base = PanShell.getInstance().getBasePreferencesPath();

		// now iterate through "user root" children nodes removing every
		// preferences node other than the current one
		for (String name : userRoot.childrenNames()) {
			// skip current path
			if (name.equals(path))
				continue;
			// Every child whose name starts with the base is removed, the unversioned base node
			// and all other versions alike; only the exact current path survives.
			if (name.startsWith(base)) {
				// remove it!
				userRoot.node(name).removeNode();
			}
		}

		// remember to flush changes!
		userRoot.flush();
	}

	/**
	 * Copies all keys and then recurses into every child node, so the whole subtree under source
	 * is merged into target; existing target keys with the same name are overwritten.
	 */
	private void copyPrefs(Preferences source, Preferences target) throws Exception
	{
		// copy the non-null keys
		for (String key : source.keys())
		{
			String value = source.get(key, null);
			if (value != null)
				target.put(key, value);
		}

		// recurse down
		for (String kid : source.childrenNames())
			copyPrefs(source.node(kid), target.node(kid));
	}

	public Preferences getRoot() {
		return root;
	}

	// getters/setters wrappers

	public Integer getX() throws Exception
	{
		return root.getInt(ROOT_KEY_APP_X, APP_X);
	}

	public void setX(int x) throws Exception
	{
		root.putInt(ROOT_KEY_APP_X, x);
	}

	public Integer getY() throws Exception
	{
		return root.getInt(ROOT_KEY_APP_Y, APP_Y);
	}

	public void setY(int y) throws Exception
	{
		root.putInt(ROOT_KEY_APP_Y, y);
	}

	public Integer getWidth() throws Exception
	{
		// Width is stored unscaled and scaled on read; with a scale factor of 2 a stored 800 reads
		// as 1600, and setWidth(1600) stores 800 again.
		return root.getInt(ROOT_KEY_APP_WIDTH, APP_WIDTH) * EgenStyle.getScaleFactor();
	}

	public void setWidth(int width) throws Exception
	{
		// Integer division drops the remainder, so with a factor of 2 a width of 1601 is stored as
		// 800 and reads back as 1600.
		root.putInt(ROOT_KEY_APP_WIDTH, width / EgenStyle.getScaleFactor());
	}

	public Integer getHeight() throws Exception
	{
		return root.getInt(ROOT_KEY_APP_HEIGHT, APP_HEIGHT) * EgenStyle.getScaleFactor();
	}

	public void setHeight(int height) throws Exception
	{
		// Same unscaled storage as width; an odd height with a factor of 2 loses one pixel on the
		// round trip.
		root.putInt(ROOT_KEY_APP_HEIGHT, height / EgenStyle.getScaleFactor());
	}

	public Integer getCycleDelay() throws Exception
	{
		return root.getInt(ROOT_KEY_CYCLE_DELAY, CYCLE_DELAY);
	}

	public void setCycleDelay(int delay)
	{
		root.putInt(ROOT_KEY_CYCLE_DELAY, delay);
	}

	public Integer getPanHorizDivLoc() throws Exception
	{
		 return root.getInt(PAN_KEY_HORIZ_DIV_LOC, PAN_HORIZ_DIV_LOC);
	}

	public void setPanHorizDivLoc(int value) throws Exception
	{
		root.putInt(PAN_KEY_HORIZ_DIV_LOC, value);
	}

	public Integer getPanVerticalDivLoc() throws Exception
	{
		return root.getInt(PAN_KEY_VERTICAL_DIV_LOC, PAN_VERTICAL_DIV_LOC);
	}

	public void setPanVerticalDivLoc(int value) throws Exception
	{
		root.putInt(PAN_KEY_VERTICAL_DIV_LOC, value);
	}

	/**
	 * Add the pan prefrence to the map of pan preferences.
	 *
	 * @param ipAddr   IP Address of the panId this pref is for
	 * @param horizDivLoc Location of horizontal divider
	 * @throws Exception 	on any error
	 */
	public void addPanHorizontalPreferences(String ipAddr, int horizDivLoc) throws Exception {

		if (ipAddr == null)
			return;

		// Each IP address gets its own child node under the pan preferences node, and both divider
		// keys share that node.
		Preferences panPref = root.node(PAN_PREFERENCES + "/" + ipAddr);
		panPref.putInt(PAN_KEY_HORIZ_DIV_LOC, horizDivLoc);

		// prune old preferences
		try {
			pruneOldPanPreferences();
		} catch (Exception e) {
			// ignore any failure here
		}
	}

	/**
	 * Add the pan prefrence to the map of pan preferences.
	 *
	 * @param ipAddr   IP Address of the panId this pref is for
	 * @param verticalDivLoc Location of vertical divider
	 * @throws Exception 	on any error
	 */
	public void addPanVerticalPreferences(String ipAddr, int verticalDivLoc) throws Exception {

		if (ipAddr == null)
			return;

		Preferences panPref = root.node(PAN_PREFERENCES + "/" + ipAddr);
		panPref.putInt(PAN_KEY_VERTICAL_DIV_LOC, verticalDivLoc);

		// prune old preferences
		try {
			pruneOldPanPreferences();
		} catch (Exception e) {
			// ignore any failure here
		}
	}

	private void pruneOldPanPreferences() throws Exception {

		// TODO: Implement a need based policy to limit number of recently used
		// preferences. Currently pan preferences don't maintain any history.
	}

	public PanPreferences getPanPreferences(String ipAddr) throws Exception {

		Preferences panNode = getPanPreferencesNode(ipAddr);

		// With no node for this address the defaults come from the root-level divider settings,
		// not from the fixed constants.
		if (panNode == null) {
			return createDefaultPanPreferences(ipAddr);
		}

		return createPanPreferences(panNode, ipAddr);
	}

	public Preferences getPanPreferencesNode(String ipAddr) {

		Preferences panPrefNode = null;

		if (ipAddr == null)
			return panPrefNode;

		try {

			String path = PAN_PREFERENCES + "/" + ipAddr;

			// The existence check keeps a lookup from creating an empty node for an unknown
			// address.
			if (!root.nodeExists(path)) {
				return panPrefNode;
			}

			panPrefNode = root.node(path);

		} catch (Exception e) {
			// Any backing-store failure is logged and reported as no node, so callers fall back to
			// defaults.
			logger.warning("getPanPreferences: " + ipAddr + ": " + e.getMessage());
		}

		return panPrefNode;
	}

	public void removePanPreferences(String ipAddr) {

		if (ipAddr == null)
			return;

		try {

			Preferences panNode = getPanPreferencesNode(ipAddr);

			if (panNode != null) {
				panNode.removeNode();
				// The removal is flushed for each address; removeAllPanPreferences flushes once
				// more after the loop.
				flush();
			}

		} catch (Exception e) {
			logger.warning("removePanPreferences: " + ipAddr + ": " + e.getMessage());
		}
	}

	public void removeAllPanPreferences() {

		try {
			List<PanPreferences> prefs = getPanPreferences();
			for (PanPreferences pref: prefs) {
				removePanPreferences(pref.ipAddr);
			}
			flush();
		} catch (Exception e) {
            e.printStackTrace();
        }
	}

	void listAllPanPreferences() throws Exception {

		List<PanPreferences> prefs = getPanPreferences();
		for (PanPreferences pref: prefs) {
			logger.info(pref.toString());
		}
	}

	public List<PanPreferences> getPanPreferences() throws Exception {
		List<PanPreferences> ret = new ArrayList<PanPreferences>();
		// Calling node() creates the pan preferences node if absent, so an empty list rather than
		// an error is returned when nothing is stored.
		Preferences pansNode = root.node(PAN_PREFERENCES);
		String[] pans = pansNode.childrenNames();

		for (String pan: pans) {

			Preferences panNode = pansNode.node(pan);
			PanPreferences pref = createPanPreferences(panNode, pan);

			if (pref != null) {
				ret.add(pref);
			}
		}
		return ret;
	}

	private PanPreferences createPanPreferences(Preferences panNode, String ipAddr) throws Exception {

		PanPreferences pref = null;

		if (panNode != null) {

			pref = new PanPreferences();
			pref.ipAddr = ipAddr;
			pref.horizDivLoc = panNode.getInt(PAN_KEY_HORIZ_DIV_LOC, PAN_HORIZ_DIV_LOC);
			pref.verticalDivLoc = panNode.getInt(PAN_KEY_VERTICAL_DIV_LOC, PAN_VERTICAL_DIV_LOC);
		}

		return pref;
	}

	private PanPreferences createDefaultPanPreferences(String ipAddr) throws Exception {

		PanPreferences pref = new PanPreferences();
		pref.ipAddr = ipAddr;
		pref.horizDivLoc = getPanHorizDivLoc();
		pref.verticalDivLoc = getPanVerticalDivLoc();
		return pref;
	}

	public void purge() throws Exception
	{
		// After removal the root node cannot be used for further reads or writes by this instance.
		root.removeNode();
		flush();
	}

	public void persist()
	{
		flush();
	}

	private void flush()
	{
		try
		{
			// Any failure to write the backing store is swallowed, so persist gives no sign that
			// changes were not saved.
			root.flush();
		}
		catch (Throwable t){}
	}

	/**
	 * POJO Value object to hold Pan Preferences.
	 *
	 * Main window divider positin.
	 *
	 */
	public static class PanPreferences {

		/**
		 * IP Address of the PAN. 
		 */
		public String ipAddr;

		/**
		 * Horizontal divider location.
		 */
		public int horizDivLoc;

		/**
		 * Vertical divider location.
		 */
		public int verticalDivLoc;

		public String toString() {

			return "PanPreferences: ip=" + ipAddr + ", horizDivLoc=" + horizDivLoc;
		}
	}
}
