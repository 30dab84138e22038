/*
 * Extends the standard list-row holder with this app's styling. After the base bind, it sets the
 * row background, the title, the arrow, the icon tint and an annotation label from string fields
 * on the item. iconForItem picks an image from the item's "imagePath" first, then HIHelper, then a
 * per-holder default, then a shared default. clone carries that per-holder default over to new
 * holders.
 */
package com.syvito.clients;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;

import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractItem;
import com.syvito.helper.StringHelper;

public class HIHolder extends StandardHolder {

	/**
	 * Read once, when the class loads; used whenever an annotation has no valid
	 * "_annotationColor".
	 */
	private static int default_color = HIHelper.colorBackground2019();

	Bitmap defaultBitmap;

	public void bind(AbstractItem item, StandardGraphics sg) {
		super.bind(item, sg);
		if (this.item != null) {
			String bg = item.getString("backgroundColor", null);
			if (StringHelper.isNotEmpty(bg)) {
				// A malformed value falls back to white.
				int bgc = Color.WHITE;
				try {
					bgc = Color.parseColor(bg);
				} catch (IllegalArgumentException e) {
				}
				this.item.setBackgroundColor(bgc);
			} else {
				// Set to white explicitly, so a recycled row does not keep the previous item's
				// color.
				this.item.setBackgroundColor(Color.WHITE);
			}
		}
		if (title != null) {
			// shorten titles that start with the shuttle route name
			if (StringHelper.startsWith(item.getTitle(), "Blue Shuttle Route")) {
				String display_title = "Blue Shuttle Route";
				title.setText(display_title);
			}
			String fg = item.getString("titleColor", null);
			if (StringHelper.isNotEmpty(fg)) {
				title.setTextColor(Color.parseColor(fg));
			} else {
				title.setTextColor(HIHelper.colorDarkText2019());
			}
		}
		if (arrow != null) {
			String	ap = item.getString("indicatorPath", null);
			if (ap != null) {
				// If the image does not load, the arrow keeps whatever image it already had.
				Bitmap b = (Bitmap)DAB.instance.loadImage(ap);
				if (b != null) {
					arrow.setImageBitmap(b);
				}
			} else {
				arrow.setImageResource(R.drawable.hi_arrow_fwd);
			}
		}
		if (icon != null) {
			// LightingColorFilter multiplies each channel by the first color and then adds the
			// second. Multiplying by white leaves the source unchanged, so the result is the icon
			// plus the dark text color's channels, clamped at 255.
			LightingColorFilter lcf = new LightingColorFilter(Color.rgb(0xFF, 0xFF, 0xFF), HIHelper.colorDarkText2019());
			icon.setColorFilter(lcf);
		}
		if (distance != null) {
			if (sg.isDistanceHidden()) {
				distance.setVisibility(View.GONE);
			} else {
				String	an = item.getString("_annotation", null);
				if (StringHelper.isNotEmpty(an)) {
					int	anc = default_color;
					try {
						String	tmp = item.getString("_annotationColor", null);
						// Any failure while parsing keeps default_color, because every exception
						// is swallowed.
						if (!StringHelper.isEmpty(tmp)) {
							anc = Color.parseColor(tmp);
						}
					} catch (Exception e) {
					}
					distance.setVisibility(View.VISIBLE);
					distance.setText(an);
					distance.setBackgroundColor(anc);
					// Only a white label gets the dark text color; other colors keep whatever text
					// color is already set.
					if (anc == Color.WHITE) {
						distance.setTextColor(HIHelper.colorDarkText2019());
					}
					if (iconColumn != null) {
						iconColumn.setBackgroundColor(anc);
					}
				} else {
					distance.setVisibility(View.GONE);
					if (iconColumn != null) {
						// Without an annotation, the icon column is hidden too. The annotated
						// branch sets the column's color but not its visibility.
						iconColumn.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	public Bitmap iconForItem(AbstractItem item) {
		String u = item.getString("imagePath", null);
		if (StringHelper.isNotEmpty(u)) {
			Bitmap	b = (Bitmap)(DAB.instance.loadImage(u));
			if (b != null) {
				return b;
			}
		}
		// This is the third fallback, used only when the item has no "imagePath" image that loads.
		Bitmap b = HIHelper.iconForItem(item);
		if (b != null) {
			return b;
		}
		if (defaultBitmap != null) {
			return defaultBitmap;
		}
		return HIHelper.defaultIcon();
	}

	public StandardHolder clone() {
		// Only defaultBitmap is carried over to the new holder.
		HIHolder ni = new HIHolder();
		ni.defaultBitmap = defaultBitmap;
		return ni;
	}

	public void setDefaultIcon(Bitmap icon) {
		defaultBitmap = icon;
	}
}
