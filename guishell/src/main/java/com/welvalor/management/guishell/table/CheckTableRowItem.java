/*
 * Pairs a row's data item with a Boolean check state, which starts false unless the two-argument
 * constructor is given one.
 */
package com.welvalor.management.guishell.table;

public class CheckTableRowItem<E> {
	public static final String	RCSID	= "$Header: /home/cvsroot/panmgr/gui/src/com/welvalor/management/gui/table/CheckTableRowItem.java,v 1.1 2015/09/23 20:38:23 rsmith Exp $";
	
	public E itemData;

	Boolean selected;

	public CheckTableRowItem(E data) {
		this (data, false);
	}
	
	public CheckTableRowItem(E data, boolean sel) {
		itemData = data;
		selected = sel;
	}
	
}
