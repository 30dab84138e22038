/*
 * Wraps a parsed feed entry as an AbstractItem. The cleaned title, summary and icon URL are
 * computed on first use and cached. FeedTask downloads and parses a feed URL in the background,
 * asks a FeedTaskInterface to wrap each entry, and returns the list to that interface.
 * ItemComparitor orders items newest first and falls back to title. isSame compares two feeds by
 * their titles in order.
 */
package com.syvito.android;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.syvito.common.AbstractItem;
import com.syvito.common.ImageManager;
import com.syvito.common.LL;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.ernieyu.feedparser.Element;
import com.ernieyu.feedparser.FeedParserFactory;
import com.ernieyu.feedparser.Item;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Set;

import org.xml.sax.Attributes;

public class FeedItem implements AbstractItem {

	/**
	 * underlying item
	 */
	public Item item;

	/**
	 * construct an item from the underlying object
	 * @param item
	 */
	public FeedItem(Item item) {
		this.item = item;
	}
	
	private String title = null;
	
	@Override
	public String getTitle() {
		
		// The title is decoded and stripped only on the first call; later calls return the cached
		// value.
		if (title == null) {
			title = item.getTitle();
			title = StringHelper.h2u(title);
			title = StringHelper.strip(title);
		}
		return title;
	}

	@Override
	public Bitmap getIconBitmap() {

		
		// An empty string marks that the icon element was already looked up and none was found, so
		// the element search runs once. The bitmap itself is requested from ImageManager on every
		// call.
		if (iurl == null) {
			
			iurl = "";
			
			Element icon = item.getElement("icon");
			if (icon != null) {
				iurl = StringHelper.unnulled(new String[] {icon.getContent()});
			}
		}

		if (StringHelper.isEmpty(iurl)) {
			return null;
		}
		
		return ImageManager.getImageBitmapForURL(iurl);
		
	}

	private String summary = null;
	
	@Override
	public String getSummary() {
		
		
		// Tags are stripped before entities are decoded, so an encoded "&lt;b&gt;" survives as the
		// visible text "<b>".
		if (summary == null) {
			
			summary = item.getDescription();
			
			summary = StringHelper.unnulled(new String[] {summary});
			
			// strip tags
			summary = summary.replaceAll("<[^>]*>", "");
				
			// leading spaces
			summary = summary.replaceAll("^\\s*", "");
			
			// these may have encoded html characters embedded
			summary = StringHelper.h2u(summary);
			summary = StringHelper.strip(summary);
			
		}
		
		return summary;
	}
	
	private String iurl = null;

	@Override
	public String getDistanceToUserAsString() {
		return null;
	}

	@Override
	public LL getLL() {
		return null;
	}

	/**
	 * Only four keys are mapped to getters. For example, getString("author", "x") returns "x".
	 */
	@Override
	public String getString(String key, String defaultValue) {
		
		if (StringHelper.isSame(key,"title")) {
			return getTitle();
		}		
		if (StringHelper.isSame(key,"summary")) {
			return getSummary();
		}
		if (StringHelper.isSame(key,"content")) {
			return getContent();
		}
		if (StringHelper.isSame(key,"url")) {
			return getURL();
		}
		return defaultValue;
	}

	@Override
	public void setString(String key, String value) {
		
	}

	public String getURL() {
		return item.getLink();
	}
	
	@Override
	public String getGUID() {
		return null;
	}

	@Override
	public Object getImageBitmap() {
		return null;
	}

	@Override
	public String getContent() {
		return item.getDescription();
	}

	public Date getPublished() {
		return item.getPubDate();
	}

	@Override
	public int getSort() {
		return 0;
	}


	/**
	 * Orders newest first: if item1 is dated March and item2 January, compareTo is positive and
	 * its negation puts item1 first. When either date is missing or both dates are equal, titles
	 * are compared case-insensitively.
	 */
	static public class ItemComparitor implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			
			int x;

			FeedItem item1 = (FeedItem)object1;
			FeedItem item2 = (FeedItem)object2;
			
			Date d1 = item1.getPublished();
			Date d2 = item2.getPublished();
			
			if (d1 != null && d2 != null) {
			
				x = -d1.compareTo(d2);
				if (x != 0)
					return x;
			
			}
			
			x = StringHelper.unnulled(new String[] {item1.getTitle()}).toLowerCase().compareTo(StringHelper.unnulled(new String[] {item2.getTitle()}).toLowerCase());
			if (x != 0)
				return x;

			return 0;
		}		
		
		/**
		 * Two comparators are equal only if they are the same object.
		 */
		@Override
		public boolean equals(Object arg0) {
			return this == arg0;
		}
	}

	static public class FeedTask extends AsyncTask<String, String, ArrayList<FeedItem>> {

		FeedTaskInterface fti;

		public FeedTask(FeedTaskInterface fti) {
			this.fti = fti;
		}


		@Override
		protected synchronized ArrayList<FeedItem> doInBackground(String... params) {

			// Without a URL the result is null, and onPostExecute passes that null to
			// feedTaskFeedUpdated. A download or parse failure instead returns the items collected
			// so far.
			if (params.length==0) {
				return null;
			}

			ArrayList<FeedItem> items = new ArrayList<FeedItem>();
			InputStream istream = null;

			try {

				URL theurl = new URL(params[0]);
				istream =  theurl.openConnection().getInputStream();
				LogHelper.debug(true,true,"FeedProvider.FeedTask.doInBackground","loading","url=",theurl);
				
				// Each parsed entry goes through the interface, so the caller chooses which
				// FeedItem object is built for it.
				for (Item citem : FeedParserFactory.newParser().parse(istream).getItemList()) {

					FeedItem fi =  fti.feedTaskNewFeedItem(citem);
										
					items.add(fi);
				}

			} catch (Throwable t) {
				LogHelper.error(true,true,"FeedProvider.FeedTask.doInBackground","caught exception",t);
			} finally {
				// The stream is closed whether parsing succeeded or not, and a failure to close is
				// ignored.
				if (istream != null) {
					try {
						istream.close();
					} catch (IOException e) {
					}
				}
			}

			LogHelper.debug(true,true,"FeedProvider.FeedTask.doInBackground","finished");
			
			return items;

		}

		@Override
		protected void onProgressUpdate(String... params) {

		}

		/**
		 * AsyncTask runs this on the UI thread, so the interface receives the list there.
		 */
		@Override
		protected void onPostExecute(ArrayList<FeedItem> items) {
			fti.feedTaskFeedUpdated(items);
		}
	}

	public interface FeedTaskInterface {
		public FeedItem feedTaskNewFeedItem(Item item);
		public void feedTaskFeedUpdated(ArrayList<FeedItem> items);
	
	}

	/**
	 * Two null feeds are equal, and a single null feed is not. Otherwise the feeds must have the
	 * same size and matching titles position by position, so the same items in a different order
	 * count as different.
	 */
	static public boolean isSame(ArrayList<? extends FeedItem> feed1, ArrayList<? extends FeedItem> feed2) {

		if (feed1 == null) {
			if (feed2 == null)
				return true;
			return false;
		}
		if (feed2 == null) {
			return false;
		}

		if (feed2.size() != feed1.size())
			return false;

		for (int i = 0 ; i < feed1.size() ; i++) {
			FeedItem n = feed2.get(i);
			FeedItem c = feed1.get(i);
			
			if (!StringHelper.isSame(n.getTitle(), c.getTitle())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * form result via recursive print to stderr
	 * @param element
	 * @param level
	 */
	public void dump(Element element,int level) {
		
		// The indent is two spaces per level, so level 2 prints four spaces before each line.
		String t = "";
		for (int i = 0 ; i < level ; i++) {
			t += "  ";
		}

		
		
		System.err.println(t + "====");
		System.err.println(t + "name: " + element.getName());
		System.err.println(t + "value: " + element.getContent());
		
		Attributes attrs = element.getAttributes();
		System.err.println(t + "#attrs: " + attrs.getLength());
		for (int i = 0 ; i < attrs.getLength() ; i++) {
			System.err.println(t + "- " + attrs.getLocalName(i) + "/" + attrs.getQName(i) + "=" + attrs.getValue(i));
		}
		
		Set<String> keys = element.getElementKeys();
		System.err.println(t + "#children: " + keys.size());
		
		// Each child is printed one level deeper, so the recursion depth follows the element
		// nesting.
		for (String key : keys) {
			dump(element.getElement(key),level+1);
		}
		
	}

}
