/*
 * Holds app-wide settings read by key from the ItemJSON data, and exposes the first constructed
 * object through the static instance field.
 */
package com.syvito.common;

import com.syvito.helper.StringHelper;

public class AbstractApp extends ItemJSON {

  /**
   * There is only one instance.
   */
  public static AbstractApp instance;

	/**
	 * Registers this as the single instance, unless one already exists.
	 */
	public AbstractApp() {
		super();
		// A second construction only prints to standard error, and instance keeps pointing at the
		// first object.
		if (instance != null) {
		  System.err.println("AbstractApp: serious error - bundle has already been created");
		  return;
		}
		instance = this;
	}

	public String getDestinationCreated() {
		return getString("created", "");
	}

	public String getDestinationID() {
		return getString("destinationID", "");
	}

	public boolean isDestinationID(String value) {
		return StringHelper.isSame(getDestinationID(), value);
	}

	public String getDestinationTitle() {
		return getString("destination_title", "Discover Anywhere");
	}

  public String getDownloadURL() { return getString("downloadURL", null); }

  /**
   * Defaults to 0 when 'db_variant' is absent.
   */
  public int db_variant() { return getInt("db_variant", 0x0000); }
}
