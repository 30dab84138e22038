/*
 * Shows a home screen with a banner image, three logo buttons and three tour panels, each panel
 * filled from the app tab whose title equals one of the THEME_ strings. onCreate binds the views
 * and hooks up their handlers through UIHelper, then _configureUI loads the images and fills the
 * panels; onPostDatabaseReady runs _configureUI again. The Go buttons go through goTab, which will
 * not open a tab until DAB.instance reports ready. The logo buttons go through goExternalWeb to a
 * view intent.
 */
package com.syvito.clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import org.jsonx.JSONObject;

public class ActivityRTHome extends AbstractProviderActivity
{
	public static String TAB_ID = "RTHomeTab";
	/**
	 * Each THEME_ value is both the text shown as a panel title and the key passed to
	 * App.instanceApp.getTabByTitle, so editing one also changes which tab is found.
	 */
	public static String THEME_YRK = "York Story";
	public static String THEME_DHM = "Durham Story";
	public static String THEME_HOH = "Headwaters Story";
	public static String REGION_YRK = "York";
	public static String REGION_DUR = "Durham";
	public static String REGION_HOH = "Humber Headwaters";

	/**
	 * These public fields are filled by UIHelper.bindViews in onCreate; every method here checks a
	 * view for null and skips it rather than failing.
	 */
	public ImageView uiBannerImageView;
	public TextView uiYRKTitleTextView;
	public TextView uiYRKSubtitleTextView;
	public TextView uiYRKSummaryTextView;
	public Button uiYRKGoButton;
	public TextView uiDHMTitleTextView;
	public TextView uiDHMSubtitleTextView;
	public TextView uiDHMSummaryTextView;
	public Button uiDHMGoButton;
	public TextView uiHOHTitleTextView;
	public TextView uiHOHSubtitleTextView;
	public TextView uiHOHSummaryTextView;
	public Button uiHOHGoButton;
	public ImageButton uiLogoOntarioImageButton;
	public ImageButton uiLogoYDHImageButton;
	public ImageButton uiLogoCCTImageButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The singletons are created first because _configureUI and the click handlers read
		// DAB.instance and DAB.context.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		setContentView(R.layout.rt_activity_home);
		super.onCreate(savedInstanceState);
		AbstractTab.commonActivityIntentSetup(this, this.getIntent());
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		// This runs after binding and hookup so the fields it fills are already set, and before
		// the bundle restore so anything restored is written after these defaults.
		_configureUI();
		UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);
		PostHelper.onCreate(this);
		DAB.analyticsTrackGeneral("Home");
	}

    @Override
    protected void onPause()
    {
    	LogHelper.debug(true, this, "onPause", "called");
    	super.onPause();
    }

    @Override
    protected void onResume()
    {
    	LogHelper.debug(true, this, "onResume", "called");
    	super.onResume();
    }

    @Override
    protected void onDestroy()
    {
    	LogHelper.debug(true, this, "onDestroy", "called");
    	System.gc();
    	super.onDestroy();
    	// Pairs with the PostHelper.onCreate call made in onCreate.
    	PostHelper.onDestroy(this);
    }

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		UIBundleHelper.saveActivityStateToBundle(this, outState);
	}

	/**
	 * Loads the named file from the "media" store through DAB.instance.loadImage and shows it
	 * fit-centred; a null view, a null name or a missing file logs an error and leaves the view as
	 * the layout set it.
	 */
	protected void _load_image(ImageView view, String name)
	{
		if (view == null)
		{
			LogHelper.error(true, this, "load_image: no view", "name=", name);
			return;
		}
		if (name == null)
		{
			LogHelper.error(true, this, "load_image: no name", "name=", name);
			return;
		}
		Bitmap bitmap = (Bitmap)DAB.instance.loadImage("media", name);
		if (bitmap == null)
		{
			LogHelper.error(true, this, "load_image: file not found", "name=", name);
			return;
		}
		Drawable drawable = new BitmapDrawable(DAB.context.getResources(), bitmap);
		view.setImageDrawable(drawable);
		view.setScaleType(ScaleType.FIT_CENTER);
	}

	/**
	 * Same steps as _load_image but for an ImageButton; its error messages reuse the load_image
	 * wording, so the log does not tell the two apart.
	 */
	protected void _load_image_button(ImageButton button, String name)
	{
		if (button == null)
		{
			LogHelper.error(true, this, "load_image: no view", "name=", name);
			return;
		}
		if (name == null)
		{
			LogHelper.error(true, this, "load_image: no name", "name=", name);
			return;
		}
		Bitmap bitmap = (Bitmap)DAB.instance.loadImage("media", name);
		if (bitmap == null)
		{
			LogHelper.error(true, this, "load_image: file not found", "name=", name);
			return;
		}
		Drawable drawable = new BitmapDrawable(DAB.context.getResources(), bitmap);
		button.setImageDrawable(drawable);
		button.setScaleType(ScaleType.FIT_CENTER);
	}

	/**
	 * Only sets images and text, so running it again, as onPostDatabaseReady does, overwrites what
	 * is shown rather than adding to it.
	 */
	protected void _configureUI()
	{
		_load_image(uiBannerImageView, "logo-tt.png");
		_load_image_button(uiLogoOntarioImageButton, "logo-ontario@3x.png");
		_load_image_button(uiLogoYDHImageButton, "logo-ydh@3x.png");
		_load_image_button(uiLogoCCTImageButton, "logo-cct@3x.png");
		_configureTour(THEME_YRK, uiYRKTitleTextView, uiYRKSubtitleTextView, uiYRKSummaryTextView, uiYRKGoButton);
		_configureTour(THEME_DHM, uiDHMTitleTextView, uiDHMSubtitleTextView, uiDHMSummaryTextView, uiDHMGoButton);
		_configureTour(THEME_HOH, uiHOHTitleTextView, uiHOHSubtitleTextView, uiHOHSummaryTextView, uiHOHGoButton);
	}

	/**
	 * Looks up the tab titled _title and copies its "subtitle", "summary" and "button" strings
	 * into the given views, while the title view shows _title itself rather than a JSON field. A
	 * missing tab logs and returns with every view untouched, and an empty or absent string leaves
	 * that view's layout text in place; for example, a tab with a subtitle but no summary updates
	 * only the title and subtitle. Typefaces are created from assets again on each call.
	 */
	public void _configureTour(String _title, TextView title, TextView subtitle, TextView summary, Button button)
	{
		final JSONObject tab = App.instanceApp.getTabByTitle(_title);
		if (tab == null)
		{
			LogHelper.error(true, this, "tab was not found", "_title=", _title);
			return;
		}
		String s;
		if (title != null)
		{
			Typeface typeface = Typeface.createFromAsset(DAB.context.getAssets(), "MuseoSansCond-500.otf");
			title.setTypeface(typeface);
			title.setText(_title);
		}
		s = ItemJSON.getString(tab, "subtitle", null);
		if (StringHelper.isNotEmpty(s) && subtitle != null)
		{
			Typeface typeface = Typeface.createFromAsset(DAB.context.getAssets(), "MuseoSansDisplay-Light.otf");
			subtitle.setTypeface(typeface);
			subtitle.setText(s);
		}
		s = ItemJSON.getString(tab, "summary", null);
		if (StringHelper.isNotEmpty(s))
		{
			if (summary != null)
			{
				Typeface typeface = Typeface.createFromAsset(DAB.context.getAssets(), "MuseoSansDisplay-Light.otf");
				summary.setTypeface(typeface);
				summary.setText(s);
			}
		}
		s = ItemJSON.getString(tab, "button", null);
		if (StringHelper.isNotEmpty(s))
		{
			if (button != null)
			{
				Typeface typeface = Typeface.createFromAsset(DAB.context.getAssets(), "MuseoSansDisplay-Light.otf");
				button.setTypeface(typeface);
				button.setText(s);
			}
		}
	}

	/**
	 * Repeats the whole of _configureUI, so the panels and images show whatever the tab data and
	 * media store hold at this point.
	 */
	public void onPostDatabaseReady(Intent intent)
	{
		LogHelper.debug(true, this, "onPostDatabaseReady", "called");
		_configureUI();
	}

	/**
	 * While DAB.instance is not ready a toast asks the user to retry and nothing opens. Otherwise
	 * the tab is built from the JSON found by _title, and a null result from createTab gives a
	 * toast instead of navigation.
	 */
	private void goTab(String _title, String _theme, String parentTabId)
	{
		if (!DAB.instance.isReady())
		{
			UIHelper.showMinorIssueToast(this, "Loading database \u2026 try again in a second");	// u2026 is ...
			return;
		}
		AbstractTab tab = AbstractTab.createTab(App.instanceApp.getTabByTitle(_title));
		if (tab == null)
		{
			UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
			return;
		}
		tab.startActivity(this);
	}

	/**
	 * Opens _url with an ACTION_VIEW intent; any exception from parsing or starting it, such as no
	 * installed app able to handle the address, becomes an internal-issue toast instead of
	 * escaping.
	 */
	private void goExternalWeb(String _url)
	{
		if (_url == null)
		{
			LogHelper.error(true, null, "goExternalWeb", "unexpected _url=null");
			return;
		}
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(_url));
			startActivity(intent);
		}
		catch (Exception ee)
		{
			UIHelper.showInternalIssueToast(this, ee.toString());
		}
	}

	/**
	 * The theme string is passed as the title, so the tab opened is the one found by the same
	 * THEME_YRK lookup that _configureTour used to fill this panel.
	 */
	public void uiYRKGoButton_onClick(Button button)
	{
		LogHelper.debug(true, this, "uiYRKGoButton_onClick");
		goTab(THEME_YRK, THEME_YRK, "ThemesNamedTab");
	}

	public void uiDHMGoButton_onClick(Button button)
	{
		LogHelper.debug(true, this, "uiDHMGoButton_onClick");
		goTab(THEME_DHM, THEME_DHM, "ThemesNamedTab");
	}

	public void uiHOHGoButton_onClick(Button button)
	{
		LogHelper.debug(true, this, "uiHOHGoButton_onClick");
		goTab(THEME_HOH, THEME_HOH, "ThemesNamedTab");
	}

	/**
	 * Each logo button hands a fixed address to goExternalWeb; the name written to the log differs
	 * from this method's name.
	 */
	public void uiLogoOntarioImageButton_onClick(ImageButton button)
	{
		LogHelper.debug(true, this, "uiLogoOntarioInfoImageButton_onClick");
		goExternalWeb("https://www.ontariotravel.net/en/home");
	}

	public void uiLogoYDHImageButton_onClick(ImageButton button)
	{
		LogHelper.debug(true, this, "uiLogoYDHInfoImageButton_onClick");
		goExternalWeb("https://regional-partner.example/");
	}

	public void uiLogoCCTImageButton_onClick(ImageButton button)
	{
		LogHelper.debug(true, this, "uiLogoCCTInfoImageButton_onClick");
		goExternalWeb("http://tourism-partner.example/");
	}
}
