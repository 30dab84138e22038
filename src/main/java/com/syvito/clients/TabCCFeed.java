/*
 * Opens the feed screen only after setCategory has stored a category; until then, startActivity
 * shows a wait dialog instead. It also carries one feed item set by other code, and reports isOK
 * true and needsDB false without reading its configuration.
 */
package com.syvito.clients;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;

import org.jsonx.JSONObject;

public class TabCCFeed extends AbstractTab
	{

	/**
	 * Null until setCategory is called; startActivity treats null as "articles not loaded yet".
	 */
	private String category = null;
	public static final String TAB_ID = "CCFeed";

	protected TabCCFeed(JSONObject jsonx, int defaultImageID)
		{
		super(jsonx, defaultImageID);
		}

	public TabCCFeed(JSONObject jsonx)
		{
		super(jsonx, R.drawable.top_html);
		}

	@Override
	public boolean isOK()
		{
		return (true);
		}

	@Override
	public boolean needsDB()
		{
		return (false);
		}

	@Override
	public void startActivity(final Activity A)
		{
		// With no category, only the dialog appears and the current tab is left unchanged.
		if (this.category == null)
			{
			final AlertDialog alertDialog = new AlertDialog.Builder(A).create();
			alertDialog.setTitle("Articles Loading");
			alertDialog.setMessage("Your news articles are not loaded yet ... please wait a few seconds. If this takes a long period of time, make sure you are not having network issues.");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
				{
				public void onClick(DialogInterface dialog, int which)
					{
					// /clicked OK
					}
				});

			alertDialog.show();
			}
		else
			{
			Intent intent = new Intent();
			intent.setClass(A, ActivityCCFeed.class);
			A.startActivity(intent);
			// The tab is marked current only on the branch that launches ActivityCCFeed.
			this.makeCurrentTab();
			}

		}

	public String getCategory()
		{
		return (category);
		}

	public void setCategory(String category)
		{
		this.category = category;
		}

	/**
	 * Package-visible and null until setFeedItem is called; startActivity neither reads nor clears
	 * it.
	 */
	CCFeedItem item = null;
	
	public void setFeedItem(CCFeedItem item)
		{
		this.item = item;
		}
	
	public CCFeedItem getFeedItem()
		{
		return(item);
		}

	}
