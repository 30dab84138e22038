/*
 * Represents the current user as a list item. The title is fixed to "You", the position comes from
 * the shared user location in LL, and the other fields are empty or null. setString discards
 * writes, and getString returns the caller's default.
 */
package com.syvito.common;

import java.util.ArrayList;
import java.util.List;

public class ItemUser implements AbstractItem {

	@Override
	public String getGUID() {
		return null;
	}

	@Override
	public String getString(String key, String defaultValue) {
		return defaultValue;
	}

	@Override
	public void setString(String key, String val) {
	}

	@Override
	public String getTitle() {
		return "You";
	}

	@Override
	public String getSummary() {
		return null;
	}

	@Override
	public String getContent() {
		return null;
	}

	@Override
	public Object getImageBitmap() {
		return null;
	}

	@Override
	public Object getIconBitmap() {
		return null;
	}

	@Override
	public int getSort() {
		return 0;
	}

	@Override
	public LL getLL() {
		return LL.getUserLocation();
	}

	@Override
	public String getDistanceToUserAsString() {
		return "there";
	}

	/**
	 * Wraps one new instance in a list, for code that takes lists of items.
	 */
	public static List<ItemUser> asList() {
		ArrayList<ItemUser> list = new ArrayList<ItemUser>();
		list.add(new ItemUser());
		return list;
	}
}
