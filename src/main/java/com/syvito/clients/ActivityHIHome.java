/*
 * Home screen whose six image segments form a ring over a touch view. _configureUI gathers the six
 * segment views in a fixed order and attaches this activity as their touch listener. onTouch turns
 * each touch into one of six 60-degree sectors around a fixed centre and swaps the pressed segment
 * to its selected drawable. On release in the same sector, it builds an ItemJSON tab description
 * and starts it through AbstractTab.createTab. Until DAB.instance reports ready, touches only
 * raise a loading toast. onPostDatabaseReady reapplies the background and refreshes the drawer
 * list.
 */
package com.syvito.clients;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.ArrayList;

public class ActivityHIHome extends AbstractActivityHIDrawerBasic implements View.OnTouchListener {

	/**
	 * Overridden to do nothing, so a request to recreate this activity leaves it as it is.
	 */
	@Override
	public void recreateThisActivity() {
		// nothing to do
	}
	
	/**
	 * Index i here must match index i in both drawable arrays and case i in onTouch; _configureUI
	 * fills it in that order.
	 */
	public ArrayList<ImageView> segmentImageViews; 
	/**
	 * Drawables go clockwise on screen starting at the left, the same order as the sectors onTouch
	 * computes from the angle.
	 */
	private static int segmentSelectedIds[] = {
		R.drawable.hi_home_top_left_selected, 		// 0
		R.drawable.hi_home_top_centre_selected,		// 1
		R.drawable.hi_home_top_right_selected,		// 2
		R.drawable.hi_home_bottom_right_selected,	// 3
		R.drawable.hi_home_bottom_centre_selected,	// 4
		R.drawable.hi_home_bottom_left_selected 	// 5
	};
	/**
	 * Unselected counterparts in the same index order. onTouch restores these on cancel, on
	 * release, and before a new press highlights another segment.
	 */
	private static int segmentUnselectedIds[] = {
		R.drawable.hi_home_top_left_unselected, 		// 0
		R.drawable.hi_home_top_centre_unselected,		// 1
		R.drawable.hi_home_top_right_unselected,		// 2
		R.drawable.hi_home_bottom_right_unselected,	// 3
		R.drawable.hi_home_bottom_centre_unselected,	// 4
		R.drawable.hi_home_bottom_left_unselected 	// 5
	};
	public static String TAB_ID = "HIMainTab";

	// START of Android and framework buy-ins

    public ImageView uiPlayImageView;
    public ImageView uiFoodImageView;
    public ImageView uiStayImageView;
    public ImageView uiTransportationImageView;
    public ImageView uiWeatherImageView;
    public ImageView uiPOIImageView;
    public View uiTouchView;
    public View uiHomeView;

    public ImageButton uiOpenCloseButton;
    public View uiNavView;
    
    public TextView uiNavTitle;
    public ImageView uiNavIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		
		// The layout is set before super.onCreate, unlike in the ferry screens, so the superclass
		// runs with the views already inflated.
		this.setContentView( R.layout.hi_wrapper_home );

		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent();
		AbstractTab.commonActivityIntentSetup(this, intent);
		
		// crank up the view layer
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		
		// Data and UI are set up before the drawer, and state restore follows all of them.
		this._configureData();
		this._configureUI();
		this._configureDrawerData();
		this._configureDrawerUI();
		
		UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);
		
		PostHelper.onCreate(this);
		DAB.analyticsTrackGeneral("Home");
	}

	@Override
	protected void onPause() {
		LogHelper.debug(true, this, "onPause", "called");
		super.onPause();
	}

	@Override
	protected void onResume() {
		LogHelper.debug(true, this, "onResume", "called");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		LogHelper.debug(true, this, "onDestroy", "called");
		System.gc();
		super.onDestroy();
		PostHelper.onDestroy(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		UIBundleHelper.saveActivityStateToBundle(this, bundle);
	}

	/**
	 * Logs each child below view with "depth:index", the child and its ID in hex, then recurses
	 * into it. A non-ViewGroup ends the walk. For example, "1:0" is the first child of a child of
	 * the root passed in at level 0.
	 */
	protected void _dump(View view, int level) {
		if( !(view instanceof ViewGroup) ) 
			return;
		ViewGroup vg = (ViewGroup) view;
		for( int i = 0; i < vg.getChildCount(); i++ ) {
			View v = vg.getChildAt(i);
			LogHelper.debug(true, this, level + ":" + i, "child=", v, "ID=", String.format("%x",v.getId()));
			this._dump(v, level + 1);
		}
	}
	
	protected void _configureUI() {
		// When the home view is not bound, the lookup result and the whole decor view tree are
		// logged to help find the missing ID. Setup then stops with no touch listener attached.
		if( this.uiHomeView == null ) {
			LogHelper.error(true, this, "_configureUI", "unexpected uiHomeView=null");
			// check our view
			LogHelper.debug(true, this, "_configureUI", "R.id.uiHomeView=", R.id.uiHomeView, "activity=", this, "find=", this.findViewById(R.id.uiHomeView), "vg=", this.getWindow().getDecorView() );
			
			this._dump(this.getWindow().getDecorView(), 0);
			return;
		}
		if( this.uiTouchView == null ) {
			LogHelper.error(true, this, "_configureUI", "unexpected uiTouchView=null");
			return;
		}
		
		
		// this ordering matters
		this.segmentImageViews = new ArrayList<ImageView>(6);
		// The order Play, Food, Stay, Weather, POI, Transportation gives indices 0 to 5. The
		// switch in onTouch opens these as Play, Food and Wine, Sleep, Weather, Points of Interest
		// and Getting Around.
		if( this.uiPlayImageView != null ) { 
			this.segmentImageViews.add(this.uiPlayImageView);
		}
		if( this.uiFoodImageView != null ) { 
			this.segmentImageViews.add(this.uiFoodImageView); 
		}
		if( this.uiStayImageView != null ) { 
			this.segmentImageViews.add(this.uiStayImageView); 
		}
		if( this.uiWeatherImageView != null ) { 
			this.segmentImageViews.add(this.uiWeatherImageView); 
		}
		if( this.uiPOIImageView != null ) { 
			this.segmentImageViews.add(this.uiPOIImageView); 
		}
		if( this.uiTransportationImageView != null ) { 
			this.segmentImageViews.add(this.uiTransportationImageView); 
		}
		
		// Null views are skipped rather than added, so a short list means a view is missing. In
		// that case no touch listener and no background are set, and the screen does not react to
		// touches.
		if( this.segmentImageViews.size() != 6 ) {
			LogHelper.error(true, this, "_configureUI", "unexpected missing segmentImageViews");
			return;
		}
		this.uiTouchView.setOnTouchListener(this);
		
		HIHelper.setupBackgroundView(this, this.uiHomeView);
	}

	/**
	 * Builds an options tab description and starts it, showing a toast if createTab returns null.
	 */
	public void uiOpenCloseButton_onClickOLD(ImageButton _imageButton) {
		
		ItemJSON item = new ItemJSON();
		item.setString("id", "HIMainOptionsTab");
		item.setString("title", "Options");
		
		AbstractTab tab = AbstractTab.createTab(item.getD());
		if( tab == null ) {
			UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
		} else {
			tab.startActivity(this);
		}		
	}

	/**
	 * After the superclass handles the ready event, the background is redone and the drawer list
	 * is told its data changed. The null check covers a drawer adapter that was never created.
	 */
	@Override
	public void onPostDatabaseReady(Intent intent) {
		super.onPostDatabaseReady(intent);
		HIHelper.setupBackgroundView(this, this.uiHomeView);
		if( this.drawerListViewAdapter != null ) {
			this.drawerListViewAdapter.notifyDataSetChanged();
		}
	}

	protected void _configureData() {
		// nothing to do
	}

	// START OnTouchListener implementation 

	private static final int X_CENTRE = 150;
	/**
	 * Touch coordinates are relative to uiTouchView, so the ring is taken to be centred at
	 * (150,150) in those units, with radius 150.
	 */
	private static final int Y_CENTRE = 150;
	private static final double RADIUS = (double) 150;
	 
	 /**
	  * -1 means nothing is highlighted; otherwise this is the segment index from the last press.
	  * It keeps its value after release or cancel, so the next press first resets that segment's
	  * drawable before highlighting a new one.
	  */
	 private int segmentDown = -1; 
	 
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// While the database loads, touches are consumed with a toast on press and no segment is
		// highlighted or opened.
		if( !(DAB.instance.isReady()) ) {
			// The toast is shown on press only, so one gesture yields one toast; returning true
			// still consumes the rest of the gesture.
			if( event.getAction() == MotionEvent.ACTION_DOWN ) {
				Toast.makeText(this, "One second ... database loading", Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		
		// Offsets from the centre; y grows downward on screen.
		double k_x = event.getX() - X_CENTRE;
		double k_y = event.getY() - Y_CENTRE;
		
		// Use Trigonometry to determine whether tap was within circle or not 
		double distance = Math.sqrt((k_x*k_x) + (k_y*k_y));
		
		// c becomes 1 only for touches farther than RADIUS, and touches within 10 of the centre
		// count as inside. The segment below is chosen from the angle alone, so c does not change
		// which segment is picked.
		int c = 0;
		if( distance > 10 ) {
			if( distance < RADIUS ) {
				// inside it!
			} else if( distance == RADIUS ) {
				// on the edge - treat as inside
			} else {
				// outside it!
				c = 1;
			}
		}
		
		// Calculate angle
		double angle = (Math.atan2(k_y, k_x) * 180) / Math.PI + 180;
		
		// atan2 gives -180 to 180 degrees; adding 180 gives 0 to 360, measured clockwise on screen
		// from the left. For example, a touch at (150,20) gives k_x 0 and k_y -130, so atan2 is
		// -90, the angle is 90 and the segment is 1, top centre.
		int segment =  (int) Math.floor(angle / 60);
		// Clamping covers the one angle that divides to 6. A touch straight left of centre (k_y 0,
		// k_x negative) gives atan2 180 and angle 360, so floor gives 6, which is clamped to 5.
		segment = Math.max(0, Math.min(5, segment));

		LogHelper.debug(true, this, "angle", angle);
	    // A press highlights its segment and clears any earlier one. Moves are ignored, so the
	    // highlight stays on the pressed segment until release or cancel.
	    if( event.getAction() == MotionEvent.ACTION_DOWN ) {
	    	// A new press first restores the previously pressed segment's unselected drawable.
	    	if( this.segmentDown > -1 ) {
	    		this.segmentImageViews.get(this.segmentDown).setBackgroundResource(ActivityHIHome.segmentUnselectedIds[this.segmentDown]);
	    	}
	    	this.segmentDown = segment;
    		this.segmentImageViews.get(segment).setBackgroundResource(ActivityHIHome.segmentSelectedIds[this.segmentDown]);
	    } else if( event.getAction() == MotionEvent.ACTION_CANCEL ) {
	    	// Cancel only removes the highlight; nothing opens.
	    	if( this.segmentDown > -1 ) {
	    		this.segmentImageViews.get(this.segmentDown).setBackgroundResource(ActivityHIHome.segmentUnselectedIds[this.segmentDown]);
	    	}
	    } else if( event.getAction() == MotionEvent.ACTION_UP ) {
	    	// Release removes the highlight and opens a screen only when the finger lifts in the
	    	// same sector it pressed. Pressing in 1 and releasing in 2 opens nothing.
	    	if( this.segmentDown > -1 ) {
	    		this.segmentImageViews.get(this.segmentDown).setBackgroundResource(ActivityHIHome.segmentUnselectedIds[this.segmentDown]);
	    		if( this.segmentDown == segment ) {
	    			ItemJSON tab;
	    			// Each case builds the JSON description that AbstractTab.createTab turns into
	    			// a tab. Listing tabs carry a theme name, Weather is a web tab with a URL, and
	    			// Getting Around uses its own tab id with no theme.
	    			switch( segment ) {
				        case 0: {
				        	tab = new ItemJSON();
				        	tab.setString("id", "HIListingsTab");
				        	tab.setString("title", "Play");
				        	tab.setString("theme", "Play");
				        	break;
				        }
				        case 1: {
				        	tab = new ItemJSON();
				        	tab.setString("id", "HIListingsTab");
				        	tab.setString("title", "Food and Wine");
				        	tab.setString("theme", "Food and Wine");
				        	break;
				        }
				        case 2: {
				        	tab = new ItemJSON();
				        	tab.setString("id", "HIListingsTab");
				        	tab.setString("title", "Sleep");
				        	tab.setString("theme", "Sleep");
				        	break;
				        }
				        case 3: {
				        	tab = new ItemJSON();
				        	tab.setString("id", "HIWebTab");
						    tab.setString("title", "Weather");
						    // The URL path includes DAB.localeLanguage(), so it varies with that
						    // value.
						    tab.setString("url", "http://mobile.guide.example/" + DAB.localeLanguage() + "/weather/");
						    tab.setString("_sectionHeader", "Home");
				        	break;
				        }
				        case 4: {
				        	tab = new ItemJSON();
							tab.setString("id", "HIListingsTab");
							tab.setString("title", "Points of Interest");
							tab.setString("theme", "Points of Interest");
				        	break;
				        }
				        case 5: {
				        	tab = new ItemJSON();
				        	tab.setString("id", "HIMainTransportationTab");
						    tab.setString("title", "Getting Around");
				        	break;
				        }
				        // The clamp keeps segment within 0 to 5, so default is reached only if the
				        // segment count changes.
				        default: {
				        	tab = null;
				        }
			    	}
	    			if( tab == null ) {
						UIHelper.showMinorIssueToast(this, "sorry - could not show this (no item)");
					} else {
						// createTab can return null for a description it cannot build; that is
						// reported with a toast and nothing is started.
						AbstractTab tab2 = AbstractTab.createTab(tab.getD());
						if( tab2 == null ) {
							UIHelper.showMinorIssueToast(this, "sorry - could not show this (no tab)");
						} else {
							tab2.startActivity(this);
						}		
					}
			    	
	    		}
	    	}
	    }
	  // Returning true consumes every event, including ACTION_DOWN, which Android requires for the
	  // later move, up and cancel events of the gesture to reach this listener.
	  return true;
	}
	
}
