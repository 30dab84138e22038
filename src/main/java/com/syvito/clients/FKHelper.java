/*
 * Static helpers for screen-size checks, for loading images from the "media" store into views, for
 * logging a view tree, and for opening tabs or external web pages from an Activity. The tab
 * helpers refuse to run until DAB.instance.isReady(), showing a toast instead. The image loaders
 * log and leave the view unchanged when the view, the name or the bitmap is missing.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.common.ItemJSON;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIHelper;

public class FKHelper {

	public static boolean isTablet(Activity activity) {
		DisplayMetrics dm  = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Dividing pixels by dots per inch gives each side in inches, and the diagonal follows
		// from Pythagoras. Example: 1080x1920 at 440 dpi gives 2.45 and 4.36 inches, a diagonal of
		// about 5.0 inches, so this is not a tablet.
		float x = (dm.heightPixels/dm.ydpi);
		float y = (dm.widthPixels/dm.xdpi);
		double screenInches = Math.sqrt(x*x+y*y);
		return (screenInches >= 6.5);
	}


	public static boolean isSmall(Activity activity) {
		DisplayMetrics dm  = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Converts the width to density-independent pixels. Example: 1080 px at density 2.75 is
		// about 393 dp, which is under 414, so the screen counts as small.
		float d = dm.widthPixels/dm.density;		 
   	  	LogHelper.error(true,null,"DIP",d,"WIDTH=",dm.widthPixels,"XDPI=",dm.xdpi);
	 
		return d < 414;
	}

	public static void loadImageView(ImageView v,String name) {
		if (v == null) {
			LogHelper.error(true,null,"loadImageView: no view","name=",name);
			return;
		}
		else if (name == null) {
			LogHelper.error(true,null,"loadImageView: no name","name=",name);
			return;
		}

		Bitmap bitmap = null;

		//
		// try the higher resolution images first
		//

		if (StringHelper.endsWith(name,".png")) {
			bitmap = (Bitmap)DAB.instance.loadImage("media",name.replace(".png","@3x.png"));
			if (bitmap == null) {
				bitmap = (Bitmap)DAB.instance.loadImage("media",name.replace(".png","@2x.png"));
			}
		}
		if (StringHelper.endsWith(name,".jpg")) {
			bitmap = (Bitmap)DAB.instance.loadImage("media",name.replace(".jpg","@2x.jpg"));
		}

		//
		// then try the normal bitmap
		//

		if (bitmap == null)  bitmap = (Bitmap)DAB.instance.loadImage("media",name);

		if (bitmap == null) {
			LogHelper.error(true,null,"loadImageView: file not found","name=",name);
			return;
		}

		v.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bitmap));		
		// FIT_CENTER scales the image to fit inside the view while keeping its aspect ratio.
		v.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	public static void load_image_button(ImageButton v,String name) {
		if (v == null) {
			LogHelper.error(true,null,"load_image: no view","name=",name);
			return;
		}
		else if (name == null) {
			LogHelper.error(true,null,"load_image: no name","name=",name);
			return;
		}

		// Unlike loadImageView, this loads only the exact name, with no higher-resolution
		// variants.
		Bitmap bitmap = (Bitmap)DAB.instance.loadImage("media",name);

		if (bitmap == null) {
			LogHelper.error(true,null,"load_image: file not found","name=",name);
			return;
		}

		v.setImageDrawable(new BitmapDrawable(DAB.context.getResources(), bitmap));		
		v.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}


	/**
	 * Recursively logs each child of every ViewGroup with its depth i, its position and its ID in
	 * hex. A view that is not a ViewGroup logs nothing.
	 */
	public static void _dump(View v,int i) {
		if (!(v instanceof ViewGroup)) return;
		ViewGroup vg = (ViewGroup)v;
		for (int ii = 0; ii < vg.getChildCount(); ii++) {
			View v2 = vg.getChildAt(ii);
			LogHelper.debug(true, null, i+":"+ii,"child=",v2,"ID=",String.format("%x",v2.getId()));		
			_dump(v2,i+1);
		}
	}

	public static void goToTab(Activity activity,String title) {
		if (!DAB.instance.isReady()) {
			UIHelper.showMinorIssueToast(activity,"Loading database \u2026 try again in a second");
			return;
		}
		else {
			// Looks the tab up by title in the app's configuration; if no tab is created, a toast
			// is shown instead.
			AbstractTab tab = AbstractTab.createTab(App.instanceApp.getTabByTitle(title));
			if (tab == null) {
				UIHelper.showMinorIssueToast(activity,"sorry - could not show this (no tab)");
			}
			else {
				tab.startActivity(activity);
			}
		}
	}

	public static void makeTab(Activity activity,String tabTitle,String theme,String tabID) {
		if (!DAB.instance.isReady()) {
			UIHelper.showMinorIssueToast(activity,"Loading database \u2026 try again in a second");
			return;
		}
		else {
			ItemJSON itemjson = new ItemJSON();
			itemjson.setString("id",tabID);
			itemjson.setString("title",tabTitle);
			// The "theme" key is set only when a theme is given.
			if (theme != null)
				itemjson.setString("theme", theme);
			AbstractTab tab = AbstractTab.createTab(itemjson.getD());
			if (tab == null) {
				UIHelper.showMinorIssueToast(activity,"sorry - could not show this (no tab)");
			}
			else {
				tab.startActivity(activity);
			}
		}
	}


	public static void goExternalWeb(Activity activity,String _url) {
		if (_url==null) {
			LogHelper.error(true, null, "goExternalWeb", "unexpected _url=null");
			return;
		}
		try {
			// ACTION_VIEW lets the system pick a handler. Any exception, for example when no app
			// can open the URL, is shown as a toast instead of being thrown.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(_url));
			activity.startActivity(intent);
		}
		catch (Exception x) {
			UIHelper.showInternalIssueToast(activity,x.toString());
		}		
	}


}
