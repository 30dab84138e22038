/*
 * Caches the views of one list row and fills them from an AbstractItem using a StandardGraphics.
 * findViews must run first to look up the views by id from a row view or an activity; bind then
 * skips any view the layout lacks. Each text field is shown only when it is not hidden and the
 * item's text is non-empty, and the icon column appears when the distance or the icon is enabled.
 * Section header text and tint come from item strings.
 */
package com.syvito.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvito.common.AbstractItem;
import com.syvito.helper.StringHelper;

public class StandardHolder {
	public ImageView arrow, icon, itemImage;
	public View iconColumn, item, sectionHeaderWrapper;
	public TextView distance, sectionHeader, title, summary;

	/**
	 * Fills whichever views are present; distanceSpace records whether the icon column has
	 * content.
	 */
	public void bind(AbstractItem a_aItem, StandardGraphics a_graphics){
		// icon column is shown when the icon is shown, otherwise when the distance is not hidden
		int distanceSpace=0;
		if(title!=null){
			if(a_graphics.isTitleHidden())
				title.setVisibility(View.GONE);
			else{
				String temp = a_aItem.getTitle();
				if(StringHelper.isNotEmpty(temp)){
					title.setVisibility(View.VISIBLE);
					title.setText(temp);
				}else{
					title.setVisibility(View.GONE);
				}
			}
			// Color is set whether or not the title is visible.
			if(a_graphics.isStyled()) title.setTextColor(a_graphics.getTitleColor());
		}
		if(summary!=null){
			if(a_graphics.isSummaryHidden()){
				summary.setVisibility(View.GONE);
			}else{
				String temp = a_aItem.getSummary();
				if(StringHelper.isNotEmpty(temp)){
					summary.setVisibility(View.VISIBLE);
					summary.setText(temp);
				}else{
					summary.setVisibility(View.GONE);
				}
			}
			if(a_graphics.isStyled()) summary.setTextColor(a_graphics.getSummaryColor());
		}
		if(distance!=null){
			if(a_graphics.isDistanceHidden()){
				distance.setVisibility(View.GONE);
			}else{
				String temp = a_aItem.getDistanceToUserAsString();
				if(StringHelper.isNotEmpty(temp)){
					distance.setVisibility(View.VISIBLE);
					distance.setText(temp);
				}else {
					distance.setVisibility(View.GONE);
				}
				// Set even when the distance text is empty, so an enabled distance keeps the
				// column: an item with no distance and a hidden icon still shows the icon column.
				distanceSpace=1;
			}
			if(a_graphics.isStyled()) distance.setTextColor(a_graphics.getDistanceColor());
		}
		
		if(itemImage!=null){
			Bitmap bitmap = imageForItem(a_aItem);
			if(bitmap==null){
				itemImage.setVisibility(View.GONE);
			}else{
				itemImage.setVisibility(View.VISIBLE);
				itemImage.setImageBitmap(bitmap);
			}
		}
		
		// A visible icon with no bitmap is cleared with null, so the view does not keep an image
		// from an earlier bind.
		if(icon!=null){
			icon.setVisibility(View.GONE);
			if(!a_graphics.isIconHidden()){
				icon.setVisibility(View.VISIBLE);
				Bitmap bitmap = iconForItem(a_aItem);
				if(bitmap==null){
					icon.setImageBitmap(null);
				}else
					icon.setImageBitmap(bitmap);
				distanceSpace=1;
			}else{
				icon.setVisibility(View.GONE);
			}
		}
		
		// Visible when either the distance or the icon branch set distanceSpace to 1.
		if(iconColumn!=null) iconColumn.setVisibility(distanceSpace==1 ? View.VISIBLE : View.GONE);
		
		if(arrow!=null) arrow.setVisibility(a_graphics.isArrowHidden() ? View.GONE : View.VISIBLE);
		
		// Needs both header views; the header shows the item's "_sectionHeader" string.
		if(sectionHeader!=null && sectionHeaderWrapper!=null){
			String s = a_aItem.getString("_sectionHeader", null);
			if(StringHelper.isNotEmpty(s)){
				sectionHeaderWrapper.setVisibility(View.VISIBLE);
				sectionHeader.setText(s);
			}else {
				sectionHeaderWrapper.setVisibility(View.GONE);
			}

			s = a_aItem.getString("tintColor", null);
			// "tintColor" goes through Color.parseColor, e.g. "#FF0000"; a malformed value throws
			// IllegalArgumentException. When absent, the background stays as it was.
			if(StringHelper.isNotEmpty(s)) sectionHeaderWrapper.setBackgroundColor(Color.parseColor(s));
		}			
	}
	
	/**
	 * Subclasses can override to supply a different bitmap; the cast takes whatever getIconBitmap
	 * returns.
	 */
	public Bitmap iconForItem(AbstractItem a_item){return (Bitmap)a_item.getIconBitmap();}
	
	public Bitmap imageForItem(AbstractItem a_item){
		return (Bitmap)a_item.getImageBitmap();
	}
	
	/**
	 * An id missing from the layout leaves its field null, which bind tolerates.
	 */
	public void findViews(View a_view){
		item = a_view.findViewById(R.id.item);
		title = (TextView)a_view.findViewById(R.id.title);
		summary = (TextView)a_view.findViewById(R.id.summary);
		itemImage = (ImageView)a_view.findViewById(R.id.image);
		icon = (ImageView)a_view.findViewById(R.id.icon);
		iconColumn = a_view.findViewById(R.id.iconColumn);
		distance = (TextView)a_view.findViewById(R.id.distance);
		arrow = (ImageView)a_view.findViewById(R.id.arrow);
		sectionHeader = (TextView)a_view.findViewById(R.id.sectionHeader);
		sectionHeaderWrapper = a_view.findViewById(R.id.sectionHeaderWrapper);
	}

	/**
	 * Same lookup against the activity's content view.
	 */
	public void findViews(Activity a_activity){
		item = a_activity.findViewById(R.id.item);
		title = (TextView)a_activity.findViewById(R.id.title);
		summary = (TextView)a_activity.findViewById(R.id.summary);
		itemImage = (ImageView)a_activity.findViewById(R.id.image);
		icon = (ImageView)a_activity.findViewById(R.id.icon);
		iconColumn = a_activity.findViewById(R.id.iconColumn);
		distance = (TextView)a_activity.findViewById(R.id.distance);
		arrow = (ImageView)a_activity.findViewById(R.id.arrow);
		sectionHeader = (TextView)a_activity.findViewById(R.id.sectionHeader);
		sectionHeaderWrapper = a_activity.findViewById(R.id.sectionHeaderWrapper);
	}

	@Override
	public String toString() {
		return title.getText()+" "+summary.getText()+" "+distance.getText();
	}

	@Override
	public StandardHolder clone(){return new StandardHolder();}

	private static StandardHolder singleton;
	
	/**
	 * Creates one shared holder on first call and returns it afterwards.
	 */
	public static StandardHolder instance(){if(singleton==null)singleton=new StandardHolder();return singleton;}
}
