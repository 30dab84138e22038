/*
 * A plain item whose getters simply return public fields. The copy constructor takes the icon,
 * title, summary, distance and location from another item and leaves guid, url and other unset.
 */
package com.syvito.common;

import com.syvito.helper.StringHelper;

public class ItemGeneric 
	implements AbstractItem
{
	
	public Object iconBitmap;
	public String title;
	public String summary;
	public String distanceToUserAsString;
	public LL ll;
	public String other;
	
	public ItemGeneric () {		
	}

	public ItemGeneric ( AbstractItem item ) {
		this.iconBitmap = item.getIconBitmap();
		this.title = item.getTitle();
		this.summary = item.getSummary();
		this.distanceToUserAsString = item.getDistanceToUserAsString();
		this.ll = item.getLL();
	}

	public Object getIconBitmap() {
		return( this.iconBitmap );
	}
	
	public String getTitle () {
		return( this.title );
	}
	
	public String getSummary() {
		return( this.summary );
	}
	
	public String getDistanceToUserAsString () {
		return( this.distanceToUserAsString );
	}
	
	/**
	 * Always null here, as is getContent.
	 */
	public Object getImageBitmap() {
		return( null );
	}
	
    public String getContent() {
        return( null );
    }	
	
	// ignores the key: returns 'other' when set, the default otherwise
	public String getString( String key, String deflt ) {
		if( StringHelper.isEmpty( this.other ) )
			return( deflt );
		else
			return( this.other );
	}

	/**
	 * Discards the value; getString keeps returning the field other.
	 */
	public void setString( String key, String value ) {
		return;
	}

	public String guid;
	public String getGUID(){ return guid; }

	public String url;
	public String getURL(){ return url; }

	public int getSort(){ return 0; }

	public LL getLL() {
		return( this.ll );
	}

}
