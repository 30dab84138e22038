package com.syvito.clients;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.Location;
import com.syvito.common.PostHelper;
import com.syvito.common.ThemeSearch;
import com.syvito.common.Translations;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

// class: ActivityHISearch
// object: search activity listing the locations that match the text typed by the user

public class ActivityHISearch extends AbstractActivityHIDrawerBasic implements TextWatcher 
{
	private ThemeSearch theme;
	private ITTAdapter listViewAdapter;
	
	public ImageView uiNavIcon;
	public TextView uiNavTitle;
	public View uiNavView;
	public ListView uiListView;
	public ImageButton uiOpenCloseButton;
	public EditText uiSearchEditText;
	public View uiView;

	TabHISearch tab;

	// -----------------------------------------------------------
	// -- initialize

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// DAB and DABLL are created before anything else here, because later steps depend on them.
		DAB.createIfNeeded(this);
		DABLL.createIfNeeded(this);
		super.onCreate(savedInstanceState);
		
		AbstractTab.commonActivityIntentSetup(this,getIntent());
		
		// verify tab class
		// -------------------------------
		
		try 
		{
			tab = (TabHISearch)AbstractTab.getCurrentTab();
			if (tab == null)
			{
				LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error","tab=",tab);
				return;
			}
		}
		catch (ClassCastException _e)
			{ LogHelper.error (true,this,"onCreate","this should never happen - almost certainly a programming error",_e); }
		
		// do view wrapper and view binding/hookups
		// -------------------------------
		
		// layout for this view wrapper
		setContentView(R.layout.hi_wrapper_list);
		
		// grab view handles and configure interaction
		UIHelper.bindViews(this);
		UIHelper.hookupButtons(this);
		UIHelper.hookupImageButtons(this);
		UIHelper.hookupListViews(this);
		
		// calls to configure this activity wrapper data and user interface
		_configureData();
		_configureUI();

		// grab drawer view handles and configure interaction
		_configureDrawerData();
		_configureDrawerUI();
		
		UIBundleHelper.restoreActivityStateFromBundle(this,savedInstanceState);
		PostHelper.onCreate(this);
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
		PostHelper.onDestroy(this);
	}

	// save the activity state so it can be restored in onCreate
	@Override
	protected void onSaveInstanceState (Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		UIBundleHelper.saveActivityStateToBundle(this,outState);
	}	
	
	// -----------------------------------------------------------
	//  -- activity configuration

	// do all defines and initialization of this class here
	// this function is called from onCreate - if possible, minimize using onCreate, and use _configureUI/Data instead
	protected void _configureData()
	{
		// setup search theme
		// -------------------------------

		theme = new ThemeSearch(true);
		theme.setLtype("listing");
		
		DAB.analyticsTrackGeneral("Search");
	}

	// do all UI setup and user interface initialization here
	// this function is called from onCreate - if possible, minimize using onCreate, and use _configureUI/Data instead
	protected void _configureUI()
	{
		HIHelper.setupBackgroundView(this,uiView);

		// Any of these being null stops setup before the text listener is attached, so typing
		// never triggers a search.
		if (uiListView == null)
			{ LogHelper.error (true,this,"_configureUI","unexpected uiListView=null");          return; }
		if (uiSearchEditText == null)
			{ LogHelper.error (true,this,"_configureUI","unexpected uiSearchEditText=null");    return; }
		if (theme == null)
			{ LogHelper.error (true,this,"_configureUI","unexpected theme=null");               return; }
		
		// setup list view adapter for search
		// -------------------------------

		listViewAdapter = new ITTAdapter(R.layout.hi_item, this, theme.getLocations(), null); 
		
        StandardGraphics _g = new StandardGraphics();
        _g.setIconHidden(false);
        // Rows show the icon and the distance but not the summary.
        _g.setSummaryHidden(true);
		_g.setDistanceHidden(false);
        _g.setStyled(false);
        listViewAdapter.setStandardGraphics(_g);
        HIHolder _h = new HIHolder();
        listViewAdapter.setStandardHolder(_h);
		
		listViewAdapter.setNoResultsMessage(Translations.translate("No results","lNoResults"));
		
		uiListView.setAdapter(listViewAdapter);
		
		// set nav title
		// -------------------------------
		
        HIHelper.setNavTitle(this,uiNavTitle,Translations.translate("Search","lHISearch"));
		HIHelper.setNavIcon(this,uiNavIcon,"");

		// listen to search string changes in the text box
		// -------------------------------

		UIHelper.makeVisible(uiSearchEditText,true);
		
		// The listener is attached last, once the adapter and theme it uses are ready.
		uiSearchEditText.addTextChangedListener(this);
	}

	// -----------------------------------------------------------
	// -- textwatcher

	@Override
	public void beforeTextChanged(CharSequence _sequence, int _start, int _count, int _after) { }
	
	@Override
	public void afterTextChanged(Editable _editable) 
	{ 
		// if the user typed a carriage return, remove it and everything after it and close the keyboard
		
		String _s = _editable.toString();
		// Cuts the text at the first newline, so "pool\nxyz" becomes "pool". Editing here fires
		// onTextChanged again with the shortened text.
		int _n = _s.indexOf("\n");
		if (_n > -1)
		{
			_editable.replace(_n,_s.length(),"",0,0);
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(uiSearchEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	public void onTextChanged(CharSequence _sequence, int _start, int _before, int _count) 
	{
		LogHelper.debug (true,this,"onTextChanged","search=",_sequence);
		
		// get current search text
		// -------------------------------
	
		if (uiSearchEditText == null)
		{
			LogHelper.error (true,this,"onTextChanged","this should never happen - almost certainly a programming error","searchEditText=",uiSearchEditText);
			return;
		}
	
		String _search = _sequence.toString();
		// Fewer than 3 characters searches with an empty string: "ab" searches "", "abc" searches
		// "abc".
		if (_search.length() < 3) _search="";

        // typing "pushtest" subscribes this device to the test push topic
        if (StringHelper.isSame(_search.toLowerCase(),"pushtest")) {
            FirebaseMessaging.getInstance().subscribeToTopic("pushtest")
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful())
                                Toast.makeText(DAB.context, "Subscribed for Test Push Messages", Toast.LENGTH_SHORT).show();
                            // The toast appears only when the subscription succeeded; this log line
                            // records the outcome either way.
                            LogHelper.debug(true,this,"PUSH.onTextChanged","topic=", "pushtest", "successful=", task.isSuccessful());
                        }
                    });
            return;
        }


		// change search and return results to listview for viewing
		// -------------------------------
		
		theme.setSearch(_search);
		listViewAdapter.notifyDataSetChanged();	
	}

	// -----------------------------------------------------------
	// -- button and item click events

	public void uiListView_onItemClick(ListView _listView, Object _item) 
	{
		LogHelper.debug (true,this,"uiListView_onItemClick", "CLICKED","_listView=", _listView, "_item=", _item);
		
		// Only Location items open a listing; any other item type is logged and ignored.
		if (!(_item instanceof Location))
		{
			LogHelper.error (true,this,"uiListView_onItemClick", "unexpected type for _item","class=",_item.getClass());
			return;
		}
		
        HIHelper.goListing(this,(Location)_item,false);	
	}
}
