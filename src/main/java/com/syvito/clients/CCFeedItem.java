/*
 * Wraps one parsed feed entry and derives extra fields from its raw elements: content link,
 * summary, login flag, authors, images and category. Each value is computed on first request and
 * cached. null, or -1 for the login flag, means not yet computed, while an empty result is cached
 * as "" so the elements are not scanned again. getString maps those field names to the accessors
 * and passes every other name to FeedItem.
 */
package com.syvito.clients;

import com.syvito.android.FeedItem;
import com.syvito.helper.LogHelper;
import com.syvito.helper.NumberHelper;
import com.syvito.helper.StringHelper;
import com.ernieyu.feedparser.Element;
import com.ernieyu.feedparser.Item;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;
import org.xml.sax.Attributes;

public class CCFeedItem extends FeedItem
{
	// cached values

	String contentURL = null;
	String summary = null;
	int loginRequired = -1;
	String authors = null;
	JSONArray images;
	boolean new_date;

	public CCFeedItem(Item _item)
	{
		super(_item);
	}

	// derived accessors

	@Override
	public String getString(String _name, String _default)
	{
		if (StringHelper.isSame(_name, "contentURL"))           return getContentURL();
		if (StringHelper.isSame(_name, "authors"))				return getAuthors();
		if (StringHelper.isSame(_name, "summary"))				return getSummary();
		if (StringHelper.isSame(_name, "category"))				return getCategory();
		if (StringHelper.isSame(_name, "guid"))					return getGUID();
		return super.getString(_name, _default);
	}

	@Override
	public String getGUID()
	{
		return item.getGuid();
	}

	/**
	 * Takes the href of the first link element whose rel is content; with no such link the cached
	 * value stays empty.
	 */
	public String getContentURL()
	{
		if (contentURL == null)
		{
			contentURL = "";

	    	for (com.ernieyu.feedparser.Element e : item.getElementList("link"))
	    	{
	        	Attributes a = e.getAttributes();
	        	String rel = a.getValue("rel");
	        	if (!StringHelper.isSame(rel, "content")) continue;
	        	contentURL = StringHelper.unnulled(a.getValue("href"));
	        	break;
	    	}
		}
	    return contentURL;
	}

	@Override
	public String getSummary()
	{
		if (summary == null)
		{
			summary = "";
			Element e = item.getElement("summary");
	        if (e != null) summary = StringHelper.unnulled(e.getContent());
		}
		return summary;
	}

	/**
	 * True only when a rights element's content equals "1"; the int cache then holds 1, otherwise
	 * 0.
	 */
	public boolean isLoginRequired()
	{
		if (loginRequired == -1)
		{
			loginRequired = 0;
			Element e = item.getElement("rights");
			if (e != null)
			{
				if (StringHelper.isSame(e.getContent(), "1")) loginRequired = 1;
			}
		}
		return (loginRequired != 0);
	}

	public String getAuthors()
	{
		if (authors == null)
		{
			authors = "";

	    	for (com.ernieyu.feedparser.Element e : item.getElementList("author"))
	    	{
	    		String s = null;
	    		Element ne = null;
	    		// A nested name element takes precedence over the author element's own text, and
	    		// empty names are skipped. Example: authors named A and B give "A, B".
	    		if ((ne = e.getElement("name")) != null) s = ne.getContent();
	    		else                                     s = e.getContent();
	    		if (StringHelper.isEmpty(s)) continue;
	    		if (StringHelper.isNotEmpty(authors)) authors += ", ";
	    		authors += s;
	    	}
		}

    	return authors;
	}

	public JSONArray getImages()
	{
		if (images == null)
		{
			images = new JSONArray();
	    	for (com.ernieyu.feedparser.Element e : item.getElementList("image"))
	    	{
	    		Element ne = null;

	    		String icon = null;
	    		if ((ne = e.getElement("icon")) != null) icon = StringHelper.nulled(ne.getContent());

	    		String caption = null;
	    		if ((ne = e.getElement("caption")) != null) caption = StringHelper.nulled(ne.getContent());

	    		// An image with neither icon nor caption is dropped; otherwise the object holds
	    		// only the keys that were present.
	    		if (icon == null && caption == null) continue;

	    		JSONObject j = new JSONObject();
	    		try
	    		{
	    			if (icon != null) j.put("icon", icon);
		    		if (caption != null) j.put("caption", caption);
		    		images.put(j);
	    		}
	    		catch (JSONException x) {LogHelper.error(true, this, "unexpected exception (ignoring)", x);}
	    	}
		}

		return images;
	}

	String category = null;
	int cindex = 0;

	public String getCategory()
	{
		if (category == null)
		{
			category = "";
			// cindex is 99 when there is no category element or term. Otherwise the term's digits
			// are kept and parsed with 99 as the fallback, so a term such as cat12 gives 12.
			cindex = 99;

			Element e = item.getElement("category");
	        if (e != null)
	        {
	        	Attributes a = e.getAttributes();

	        	String term = a.getValue("term");
	        	if (!StringHelper.isEmpty(term)) cindex = NumberHelper.parseInt(term.replaceAll("[^0-9]", ""), 99);

	        	String label = a.getValue("label");
	        	if (!StringHelper.isEmpty(label)) category=label;
	        }
		}
		return category;
	}

	public int getCategoryIndex()
	{
		// cindex is only set inside getCategory, so the category is resolved first; before that
		// cindex would read 0.
		if (category == null) getCategory();
		return cindex;
	}
}
