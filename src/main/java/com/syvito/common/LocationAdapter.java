/*
 * Presents a Location as a plain AbstractItem by forwarding the title, summary, content, GUID,
 * position, icon, distance text and keyed string reads to it. Writes through setString are
 * dropped. The image is always null and the sort is always 0, whatever the location holds.
 */
package com.syvito.common;

public class LocationAdapter implements AbstractItem {
	
	/**
	 * Must not be null, since each forwarding method dereferences it.
	 */
	protected Location location;
	public LocationAdapter(Location location) {
		this.location = location;
	}

	@Override
	public LL getLL() {
		return location.getLL();
	}

	@Override
	public Object getIconBitmap() {
		return location.getIconBitmap();
	}

	@Override
	public String getTitle() { return location.getTitle(); }
	@Override
	public String getSummary() { return location.getSummary(); }
	@Override
	public String getContent() { return location.getContent(); }

	@Override
	public String getDistanceToUserAsString() {
		return location.getDistanceToUserAsString();
	}

	@Override
	public String getGUID() {
		return location.getGUID();
	}
	
	@Override
	public String getString(String key, String defaultValue) {
		return location.getString(key, defaultValue);
	}

	@Override
	public void setString(String key, String val) {
	}

	@Override
	public Object getImageBitmap() {
		return null;
	}

	@Override
	public int getSort() { return 0; }
	
}
