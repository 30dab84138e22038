/*
 * Holds display flags for list rows (which of icon, summary, distance and arrow are hidden, and
 * whether text is colored) and supplies colors from App.instanceApp. An activity title lets the
 * icon flag be read from app settings; the copy constructor copies all flags without reading
 * settings again.
 */
package com.syvito.android;

import com.syvito.helper.StringHelper;

public class StandardGraphics {
	/**
	 * Defaults: everything visible and styled.
	 */
	protected boolean iconHidden=false, summaryHidden=false, distanceHidden=false, arrowHidden=false, styled=true;
	protected String activityTitle;
	
	public StandardGraphics(){setup();}
	
	public StandardGraphics(StandardGraphics a_graphics){
		activityTitle = a_graphics.activityTitle;
		iconHidden = a_graphics.iconHidden;
		summaryHidden = a_graphics.summaryHidden;
		distanceHidden = a_graphics.distanceHidden;
		arrowHidden = a_graphics.arrowHidden;
		styled = a_graphics.styled;
	}
	
	public StandardGraphics(String a_activityTitle){
		activityTitle = a_activityTitle;
		setup();
	}
	
	private void setup(){
		// With no title there is no key to look up, so the defaults stay.
		if(StringHelper.isEmpty(activityTitle))return;

		// Key is built from the title, e.g. "Map" gives "droid.Map.iconHidden"; the current value
		// is the fallback. Only the icon flag is loaded this way.
		iconHidden = App.instanceApp.getBoolean("droid."+activityTitle+".iconHidden", iconHidden);
	}
	
	public void setStyled(boolean a_styled){styled=a_styled;}
	public boolean isStyled(){return styled;}

	public void setIconHidden(boolean a_iconHidden){iconHidden = a_iconHidden;}
	public boolean isIconHidden(){return iconHidden;}
	
	public int getTitleColor(){return App.instanceApp.getTitleColor();}
	
	public int getSummaryColor(){return App.instanceApp.getSummaryColor();}
	public boolean isSummaryHidden(){return summaryHidden;}
	public void setSummaryHidden(Boolean a_summaryHidden){
		summaryHidden=a_summaryHidden;
	}

	public int getDistanceColor(){return App.instanceApp.getDistanceColor();}
	public boolean isDistanceHidden(){return distanceHidden;}
	public void setDistanceHidden(Boolean a_distanceHidden){
		distanceHidden = a_distanceHidden;
	}

	public boolean isArrowHidden(){return arrowHidden;}
	public void setArrowHidden(Boolean a_arrowHidden){
		arrowHidden = a_arrowHidden;
	}

	/**
	 * The title is never hidden by this class.
	 */
	public boolean isTitleHidden(){return false;}
}
