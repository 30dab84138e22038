/*
 * Holds the text and photo paths of one post for the posting workers; most item accessors return
 * fixed nulls, zero or the passed default.
 */
package com.syvito.android;

import android.graphics.Bitmap;

import com.syvito.common.AbstractItem;
import com.syvito.common.LL;

import java.util.Date;
import java.util.List;

public class PostItem implements AbstractItem
{
	private String content;
	private List<String> photos = null;
	/**
	 * Set from the creation time as text; nothing here changes it.
	 */
	private String title = new Date().toString();
	private LL ll;
	public static int PHOTO_COMPRESSION_QUALITY = 75;

	public PostItem()
	{

	}
	public PostItem(String _content)
	{
		setContent( _content );
	}
	public PostItem(String _content, List<String> _photos)
	{
		setContent( _content );
		setPhotos( _photos );
	}
	public void setContent(String _content)
	{
		content = _content;
	}
	public void setPhotos(List<String> _photos)
	{
		photos = _photos;
	}
	/**
	 * The max argument is ignored, and the full content comes back.
	 */
	public String getContentForSize(int max)
	{
		return content;
	}
	public boolean hasPhoto()
	{
		// False for both a null list and an empty list.
		return photos != null && photos.size() > 0;
	}
	public List<String> getPhotos()
	{
		return photos;
	}
	public String getString(String key, String defaultValue)
	{
		return defaultValue;
	}
	public void setString(String key, String value)
	{

	}
	public String getTitle()
	{
		return title;
	}
	public String getSummary()
	{
		return null;
	}
	public String getDistanceToUserAsString()
	{
		return null;
	}
	public int getSort()
	{
		return 0;
	}
	public String getGUID()
	{
		return null;
	}
	public LL getLL()
	{
		return ll;
	}
	public String getContent()
	{
		return content;
	}
	public Bitmap getIconBitmap()
	{
		return null;
	}
	public Object getImageBitmap()
	{
		return null;
	}

	public void clearErrors() {}
	/**
	 * Messages given here are not kept: errors returns null and hasErrors returns false.
	 */
	public void addError(String msg) {}
	public List<String> errors() { return null; }
	public boolean hasErrors() { return false; }
}
