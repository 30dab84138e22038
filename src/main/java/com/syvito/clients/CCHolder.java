/*
 * List-row holder that shows its arrow image only for items whose "isLoginRequired" value is "1",
 * and hides it for all other items.
 */
package com.syvito.clients;

import android.graphics.Bitmap;
import android.view.View;

import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractItem;
import com.syvito.helper.StringHelper;

public class CCHolder extends StandardHolder {
	Bitmap arrowBitmap;
	
	@Override
	public void bind(AbstractItem i, StandardGraphics standardGraphics) {
		super.bind(i,standardGraphics);
		// arrow comes from StandardHolder; when it is null, this holder adds nothing to the
		// standard binding.
		if (arrow != null) {
			if (StringHelper.isSame(i.getString("isLoginRequired", ""), "1")) {
				arrow.setImageBitmap(arrowBitmap);
				arrow.setVisibility(View.VISIBLE);
			}
			else {
				// The bitmap is cleared and the view set to GONE explicitly, so a reused holder
				// does not keep the arrow from a previous row.
				arrow.setImageBitmap(null);
				arrow.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public StandardHolder clone() {
		CCHolder other = new CCHolder();
		// The clone shares the same bitmap reference, so every clone shows the same arrow image.
		other.arrowBitmap = arrowBitmap;
		return other;
	}

	public void setDefaultIcon(Bitmap arrowBitmap) {
		this.arrowBitmap = arrowBitmap;
	}

}
