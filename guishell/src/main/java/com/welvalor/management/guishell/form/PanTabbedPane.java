/*
 * A draggable tabbed pane of connection panels, one per pan key, whose last tab is a disabled tab
 * holding an add-connection button that new tabs are always inserted before. panKeys maps each key
 * to its panel and titleCache maps each panel to its title; the index and key lookups translate
 * between the two by comparing panels with tab components. Removing a tab either closes its
 * connection through PanConnectionMgr and ConnectionManager or only drops its key, as when
 * addNewTab replaces a tab for a key that is already open. A middle or right click on a keyed tab
 * shows a popup that reloads that connection.
 */
package com.welvalor.management.guishell.form;

import com.welvalor.management.guishell.PanShell;
import com.welvalor.management.guishell.actions.ApplicationActionManager;
import com.welvalor.management.guishell.component.EgenButton;
import com.welvalor.management.guishell.component.EgenPanelTabbedDraggable;
import com.welvalor.management.guishell.component.EgenStyle;
import com.welvalor.management.guishell.connection.ConnectionManager;
import com.welvalor.management.guishell.connection.IPanConnection;
import com.welvalor.management.guishell.connection.PanConnectionMgr;
import com.welvalor.management.guishell.resources.icons.ImageMgr;
import com.welvalor.management.guishell.util.PreferencesManager;
import com.jidesoft.grid.ContextSensitiveTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.plaf.UIResource;

public class PanTabbedPane extends EgenPanelTabbedDraggable {
    public static final String RCSID = "$Header: /home/cvsroot/panmgr/gui/shell/src/com/welvalor/management/guishell/form/PanTabbedPane.java,v 1.31 2016/10/24 18:31:29 devuser Exp $";
		      
	/**
	 * Key to tab panel; both lookup methods lock this map while searching it.
	 */
	private final Map<String,Component> panKeys = Collections.synchronizedMap(new HashMap<String,Component>());
	// keyed by tab panel, so a title stays with its tab when tabs are removed or moved
	private final Map<Component,String> titleCache = Collections.synchronizedMap(new HashMap<Component,String>());	

    private EgenButton addPanButton;

	/**
	 * The add tab is created before any other tab and tabs cannot be dropped past it, so it stays
	 * last.
	 */
	public PanTabbedPane(String tabKey, ImageIcon iconImage) {
		super(tabKey);
		setLogoImage(iconImage);
		addAddTab();
		
		//we don't want a tab to be put at the last available spot,
		//it's always reserved for the 'add' button tab.
		setForbidDropBeyondLast(true);
		
		setTabColorProvider(new MyTabColorProvider(this));
		
	}

	/**
	 * A null image clears the trailing component.
	 */
	public void setLogoImage(ImageIcon img) {
		Component ornamentComp = null;
		if (img != null) {
			ornamentComp = new LabelUIResource(img);
		}
		setTabTrailingComponent(ornamentComp);
	}
	
	
	/**
	 * An existing key is replaced in place at its old index; a new key goes before the add tab,
	 * e.g. with tabs [A, +] the index is 1, giving [A, new, +].
	 */
	public int addNewTab(String panKey, String panName, String panDescription, Icon panImage, Component panel, boolean select) {
		
    	//-- we're not going to index at the tab of '+' - because that one is always last
		int selectedIdx = getSelectedIndex();
		int idx = getTabIndexByKey(panKey);
		if (idx >= 0) {
			// Passing false keeps the connection open; the key is registered again below.
			removeTabAt(idx, false);
		}
		else { 
			//-- if we are not adding a replacement tab, then we will add this new tab to the position
    		//-- immediately before the 'add pan' button
			idx = Math.max(0, getTabCount()-1);
		}
		
		insertTab(panName, panImage, panel, panDescription, idx);
		
		//-- select the new tab if requested, or if it is the only tab other than + (i.e., last);
		//-- otherwise keep the previous selection
		if (select || getTabCount() == 2) {
			// With only the add tab present, the new tab lands at index 0 and the count becomes 2,
			// so it is selected even when select is false.
			setSelectedIndex(idx);
		}
		else if (selectedIdx >= 0) { 
			// Reapplies the index that was selected before the insert.
			setSelectedIndex(selectedIdx);
		}
		
		panKeys.put(panKey, panel);
		titleCache.put(panel, panName);
		// Every new or replaced tab gets a close control whose confirmation text names this title.
		setClosableAt(idx, panName);
		return idx;
	}

	/**
	 * The type label comes from "title.shortcut", or "type" when that is missing; for a title "h1"
	 * the question reads "Close connection to <type> for h1?".
	 */
	public void setClosableAt(int index, String title) {
		String type = PanShell.get("title.shortcut");
		if (type == null) 
			type = PanShell.get("type");
		
		String tooltip = "Stop managing this " + type + " instance";
		String confirmTitle = "Close "+type+" connection";
		String msg = "Close connection to " + type + " for %s?";
		
		String confirmQuestion = String.format(msg,title);
		
		setClosableAt(index, true, tooltip, confirmTitle, confirmQuestion);
	}	
	
	/**
	 * Returns -1 when the key is unknown or its panel is not found among the first panKeys.size()
	 * tabs.
	 */
	public int getTabIndexByKey(String panKey) {
		
		Component thePanel = panKeys.get(panKey);
		if (thePanel == null) {
			return -1;
		}
		
		synchronized (panKeys) {
		 for (int idx = 0; idx < panKeys.size(); idx++) {
			 if (thePanel.equals(getComponentAt(idx)) ) {
				 return idx;
			 }
		 }
		}
		return -1;
	}
        
	/**
	 * Returns null for an out-of-range index, such as -1 when a click hits no tab, and for the add
	 * tab, which has no key.
	 */
	public String getPanKeyFromIndex(int index) {
		if (index < 0 || index >= getTabCount()) {
    		return null;
		}
		
		Component thePanel = null;
		synchronized (panKeys) {
			for (String panKey : panKeys.keySet()) {
				thePanel = panKeys.get(panKey);
				if (thePanel == null) {
					continue;
				}
				if (thePanel.equals(getComponentAt(index))) {
			    	return panKey;
				}
			}
		}
    	return null;
    }
	
	
	/**
	 * Adds the tab only while at most one tab exists; the addPanButton instance is created once
	 * and reused.
	 */
	private void addAddTab() {
		if (getTabCount() > 1) 
			return;
		
		addTab(null, getAddTabSplash());
        int idx = getTabCount()-1;

        if (addPanButton == null) { 
        	addPanButton = createAddPanButton();
        } 
        setBackgroundAt(idx, Color.WHITE);
        setTabComponentAt(idx, addPanButton);
        // Because the tab is disabled, it cannot be selected; the button itself fires the add
        // action.
        setEnabledAt(idx, false);  //-- we get ActionEvent from the tab component itself for pan adds
		
	}
	private Component getAddTabSplash() {
		ImageIcon image = ImageMgr.get("overview");
        JLabel label = new JLabel(image);
    	Color background = new Color(74, 98, 125);
    	label.setBackground(background);
    	label.setBorder(BorderFactory.createLineBorder(Color.ORANGE, EgenStyle.scale(2)));
    	label.setOpaque(true);

    	return label;
		
	}
	
	
	/**
	 * The single-argument form always closes the tab's connection.
	 */
	public void removeTabAt(int index) {
		removeTabAt(index,true);
	}
	
	/**
     * Skips setting a title that equals the one already cached for the tab,
     * so unchanged titles are not set again.
	 */
	public void setTitleAt(int tabIdx, String title) {
		if (title != null && title.equals(titleCache.get(getComponentAt(tabIdx)))) {
		    return;
		}
		titleCache.put(getComponentAt(tabIdx), title);

        super.setTitleAt(tabIdx, title);
	}
	
	/**
	 * The panel is read before removal because the index no longer refers to it afterwards.
	 */
	public void removeTabAt(int index, boolean closeConn) {
		Component panel = getComponentAt(index);
		removeOnlyTabAt(index);
		titleCache.remove(panel);
		
		if (closeConn) {
			closeConnection(panel);
		}
		else {
			// Without closing, every key that maps to this panel is dropped, so the connection
			// stays open but the tab is no longer tied to a key.
			for (Iterator<String> it=panKeys.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				if (panKeys.get(key).equals(panel)) {
					it.remove();
				}
			}
		}

		//-- invalidate the ContextSensitiveTable renderer cache
		ContextSensitiveTable cst = new ContextSensitiveTable();
		cst.invalidateCellRendererCache();
	}
	
	/**
	 * Uses the last key that maps to the component, closes that connection, then removes the
	 * stored connection, and the host's preferences when history is not saved.
	 */
	private void closeConnection(Component component) {
		String key = null;
		for (Iterator<String> it=panKeys.keySet().iterator(); it.hasNext();) {
			String okey = it.next();
			if (panKeys.get(okey).equals(component)) {
				key = okey; 
			}
		}
		PanConnectionMgr pcm = PanConnectionMgr.getInstance();
		pcm.closeConnection(key);

		try {
			ConnectionManager cm = ConnectionManager.getInstance();
			boolean saveHistory = cm.getSaveHistory();
			// The key is split on '/' into host and two further parts, e.g. "h1/a/b" gives host
			// "h1", "a" and "b"; any exception in this block is printed, and the key is still
			// removed below.
			String[] parts = key.split("/");
			String host = parts[0];
			cm.removeConnection(host, parts[1], parts[2], saveHistory);
			if (!saveHistory) {
				PreferencesManager pm = PreferencesManager.getInstance();
				pm.removePanPreferences(host);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		panKeys.remove(key);
	}
	
	/**
	 * Uses the first matching key and does nothing if none matches or no connection exists for it.
	 */
	private void reloadConnection(Component component) {
		String key = null;
		for (Iterator<String> it=panKeys.keySet().iterator(); it.hasNext();) {
			String okey = it.next();
			if (panKeys.get(okey).equals(component)) {
				key = okey;
				break;
			}
		}
		
		if (key == null) {
			return;
		}
		
		PanConnectionMgr pcm = PanConnectionMgr.getInstance();
		IPanConnection conn = pcm.getPanConnection(key);
		
		if (conn != null) {
			PanShell.getInstance().reload(conn, "Reload Connection");
		}
	}
	

	public void handleMouseClicked(MouseEvent e) {
		try {
			
			int button = e.getButton();
			// Only middle and right clicks open the menu, and only over a tab that has a key.
			if (button == MouseEvent.BUTTON2 || button == MouseEvent.BUTTON3) {
				
				int index = getTabAtLocation(e.getX(), e.getY());
				final String key = getPanKeyFromIndex(index);
				if (key != null) {
					// The menu exists only to supply its popup, which holds the single Reload
					// item.
					JMenu m = new JMenu();
						
					JMenuItem item = new JMenuItem(new AbstractAction("Reload Connection", ImageMgr.REFRESH.getSmallIcon()) {
						public void actionPerformed(ActionEvent e) {
							PanConnectionMgr pcm = PanConnectionMgr.getInstance();
							IPanConnection conn = pcm.getPanConnection(key);
							if (conn != null) {
								// Reloads through the connection itself, looked up again by key
								// when the item is chosen.
								conn.reload("Reload requested");
							}
						}
					});
					m.add(item);
					JPopupMenu p = m.getPopupMenu();
					p.show(e.getComponent(), e.getX(), e.getY());
				}
			}
				
		}
		catch (Throwable t) {
			// Any failure while building or showing the menu is printed and stops there, without
			// reaching the caller.
			t.printStackTrace();
		}
	}
	
	/**
	 * Label texts come from the "usertype" and "title.shortcut" properties; the button is flat and
	 * runs ApplicationActionManager.addPanAction when pressed.
	 */
	private EgenButton createAddPanButton() {
		String userLab = PanShell.get("usertype");
		String typeLab = PanShell.get("title.shortcut");
		ImageIcon tabAddImage = ImageMgr.getCreateVariation(ImageMgr.getSmall("addconnection"));
		EgenButton button = new EgenButton("Add "+userLab, "Create a new " + typeLab + " connection", tabAddImage);
		button.setContentAreaFilled(false);
		button.setBorder(null);
		button.setFocusPainted(false);
		button.setCursor(new Cursor(Cursor.HAND_CURSOR));
		button.addAction(new Runnable() {
            public void run() {
                ApplicationActionManager.addPanAction();
            }		
		});
		return button;
	}
	

	
	class LabelUIResource extends JLabel implements UIResource {
        public LabelUIResource(Icon image) {
            super(image);
        }
    }
	
}
