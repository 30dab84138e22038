package com.syvito.common;

import com.syvito.helper.StringHelper;

import java.util.Comparator;

/**
 * An AbstractItem is an item with a guid, title, summary and content.
 * It can also have an LL (latitude/longitude).
 */
public interface AbstractItem {
	public abstract String getGUID();
	public abstract String getTitle();
	public abstract int getSort();
	public abstract String getContent();
	public abstract String getSummary();
  /** An independent image; for a location, the (first) image on the location */
  public abstract Object getImageBitmap();
	public abstract Object getIconBitmap();

	/** Latitude and Longitude need to be returned, possibly empty. **/
	public abstract LL getLL();
	/** The distance to the user as text. */
	public abstract String getDistanceToUserAsString();

	public abstract void setString(String name, String value);

	public abstract String getString(String name, String defaul);
  /**
   * Orders by getSort(), then by title ignoring case; both arguments must be AbstractItems or the
   * cast throws.
   */
  public static class SortTitleComparator implements Comparator{
		public boolean equals(Object o) {
			return o instanceof SortTitleComparator;
		}
		public int compare(Object item, Object al) {
      // Lower sort comes first: sort 2 against 5 gives -3, whatever the titles.
      int c = ((AbstractItem)item).getSort() -
              ((AbstractItem)al).getSort();
      if (c != 0)
        return c;

			String a = ((AbstractItem)item).getTitle();
			String b = ((AbstractItem)al).getTitle();
			return StringHelper.compareToIgnoreCase(a, b);
		}
	}
  public static class TitleComparator implements Comparator{
		/**
		 * Any two instances count as equal because the comparator holds no state.
		 */
		public boolean equals(Object o) {
			return o instanceof TitleComparator;
		}
		public int compare(Object item, Object al) {
			String a = ((AbstractItem)item).getTitle();
			String b = ((AbstractItem)al).getTitle();
			return StringHelper.compareToIgnoreCase(a, b);
		}
	}

}
