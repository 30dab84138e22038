/*
 * Wraps one feed message as a list item for a video. The title comes straight from the message,
 * while the icon address and the cleaned summary are worked out from its link and description on
 * first request and cached in fields. Most other item accessors return fixed nulls, zero or the
 * given default. The nested comparator orders items by title.
 */
package com.syvito.android;

import android.graphics.Bitmap;

import com.syvito.common.AbstractItem;
import com.syvito.common.ImageManager;
import com.syvito.common.LL;
import com.syvito.helper.StringHelper;

import java.util.Comparator;

import org.developerworks.android.RSSMessage;

public class ItemYouTube implements AbstractItem
{
	public RSSMessage status;
	/**
	 * Cached thumbnail address: null means not yet worked out, and an empty string means the link
	 * gave no video id, so later calls return null without parsing again.
	 */
	private String		iurl 	= null;
	private String		summary = null;

	public ItemYouTube(RSSMessage _status)
	{
		status = _status;
	}

	public Bitmap getIconBitmap()
	{
		if( iurl == null )
		{
			iurl = "";

			if( status.getLink() == null )
				return null;

			String url = status.getLink().toString();
			if( StringHelper.isEmpty(url) )
				return null;
			
			// Keeps only the value of the v parameter, e.g. "watch?v=abc123&x=1" gives "abc123";
			// when no "v=" is present the pattern does not match and the string comes back
			// unchanged, which the next check catches.
			String id = url.replaceAll("^.*v=([^&]*).*$", "$1");
			if( StringHelper.isSame(id, url) )
				return null;

			iurl = "http://i.ytimg.com/vi/" + id + "/default.jpg";
		}
		if( StringHelper.isEmpty(iurl) )
			return null;
		return ImageManager.getImageBitmapForURL(iurl);
	}
	public String getString(String key, String defaultString)
	{
		return defaultString;
	}
	public void setString(String key, String defaultString)
	{
	}
	public String getTitle()
	{
		return status.getTitle();
	}
	public String getSummary()
	{
		// Built once and cached. For example, description "<b>Cat</b> video From: ann" with title
		// "Cat" becomes "video " once the tags, the title prefix and the "From:" tail are removed.
		if( summary == null )
		{
			summary = StringHelper.unnulled( status.getDescription() );
			// Strip all tags for now
			summary = summary.replaceAll( "<[^>]*>", "" );
			// Strip initial whitespace
			summary = summary.replaceAll( "^\\s*", "" );
			// Replace all common escape codes
			summary = summary.replaceAll( "&gt;", ">" );
			summary = summary.replaceAll( "&lt;", "<" );
			summary = summary.replaceAll( "&quot;", "\"" );
			summary = summary.replaceAll( "&#39;", "\'" );
			// "&amp;" is decoded last so that "&amp;lt;" becomes "&lt;" rather than "<".
			summary = summary.replaceAll( "&amp;", "&" );

			if( summary.startsWith( StringHelper.unnulled( status.getTitle() ) ) )
			{
				summary = summary.substring( StringHelper.unnulled( status.getTitle() ).length(), summary.length() );
			}
			// Strip "From:" and everything after it
			int i = summary.indexOf( "From:" );
			if( i > -1 )
			{
				summary = summary.substring( 0, i );
			}

			// Strip more initial whitespace
			summary = summary.replaceAll( "^\\s*", "" );

		}
		return summary;
	}
	public String getDistanceToUserAsString()
	{
		return null;
	}
	public int getSort()
	{
		return 0;
	}

	public String getYouTubeURL()
	{
		if( status.getLink() != null )
		{
			return status.getLink().toString();
		}
		return null;
	}
	public String getGUID()
	{
		return null;
	}
	public LL getLL()
	{
		return null;
	}
	public String getContent()
	{
		return null;
	}
	public Object getImageBitmap()
	{
		return null;
	}
	public static class ItemYouTubeComparitor implements Comparator
	{
		public int compare(Object s, Object t)
		{
			// Both titles are lower-cased, so the order ignores case.
			String s1 = StringHelper.unnulled( ((ItemYouTube)s).status.getTitle() ).toLowerCase();
			String s2 = StringHelper.unnulled( ((ItemYouTube)t).status.getTitle() ).toLowerCase();
			return s1.compareTo( s2 );
		}
		public boolean equals(Object obj)
		{
			return (this == obj) ? true : false;
		}
	}
}
