/*
 * Top-level screen that lists the items of the current TabHIMain and opens a new tab for whichever
 * item is tapped. onCreate first checks that the current tab exists and really is a TabHIMain. If
 * it is not, onCreate returns right after super.onCreate with no layout set. Otherwise it binds
 * views, takes the tab's items in _configureData, and wires them into an ITTAdapter in
 * _configureUI. Tapping an ItemJSON builds a tab from its data and starts that tab's activity.
 */
package com.syvito.clients;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.ITTAdapter;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.common.AbstractItem;
import com.syvito.common.ItemJSON;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

import java.util.List;

public class ActivityHIMain extends AbstractActivityHIDrawerBasic
{

    public View uiView;

    public TextView uiNavTitle;
    public View uiNavView;
    public ImageView uiNavIcon;
    public ImageButton uiOpenCloseButton;

    public ListView uiListView;

    private TabHIMain tab;
    protected List<AbstractItem> items;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(savedInstanceState);
        AbstractTab.commonActivityIntentSetup(this, getIntent());

        // VALIDATE
        try {
            // A null result or a tab of another class both end onCreate early, after
            // super.onCreate, with no content view and no adapter.
            this.tab = (TabHIMain)AbstractTab.getCurrentTab();
            if(this.tab == null) {
                LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error",
                        "tab=",this.tab);
                return;
            }
        }
        catch(ClassCastException e)
        {
            LogHelper.error(true,this,"onCreate","this should never happen - almost certainly a programming error",
                    e);
            return;
        }

        // THE rest
        setContentView(R.layout.hi_wrapper_list);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        _configureData();
        _configureUI();
        _configureDrawerData();
        _configureDrawerUI();
        UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);

        PostHelper.onCreate(this);
    }

    /**
     * Created in _configureUI, and left unset if that method bails out.
     */
    private ITTAdapter listViewAdapter;

    @Override
    protected void onPause()
    {LogHelper.debug(true,this,"onPause", "called");super.onPause();}


    @Override
    protected void onResume()
    {
        LogHelper.debug(true,this,"onResume", "called");
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {LogHelper.debug(true,this,"onDestroy", "called"); System.gc(); super.onDestroy(); PostHelper.onDestroy(this);}

    @Override
    protected void onSaveInstanceState(Bundle outState) {super.onSaveInstanceState(outState);UIBundleHelper.saveActivityStateToBundle(this,outState);}

    //////////////////
    // UI CALLBACKS
    //////////////////

    public void uiListView_onItemClick(ListView _listView, Object _item)
    {
        // Only ItemJSON items can be opened; any other type is logged and ignored.
        if(!(_item instanceof ItemJSON))
        {
            LogHelper.error(true,this,"unexpected item type","_item=",_item);
            return;
        }
        ItemJSON itemJSON = (ItemJSON)_item;
        // createTab returns null when the item's data cannot become a tab, and the user then sees
        // a short toast instead.
        AbstractTab tab = AbstractTab.createTab(itemJSON.getD());
        if(tab == null)
        {
            UIHelper.showMinorIssueToast(this,"sorry - could not show this");
            return;
        }
        tab.startActivity(this);
    }

    //////////////////////////////////////
    // UI CONFIGURE
    //////////////////////////////////////


    protected void _configureData()
    {
        // tab is non-null here, because onCreate returns before this call whenever the tab is
        // missing or of the wrong class.
        this.items = this.tab.getItems();
    }

    protected void _configureUI()
    {
        HIHelper.setupBackgroundView(this,this.uiView);

        if(this.uiListView == null){LogHelper.error(true,this,"_configureUI","unexpected uiListView=null");return;}
        if(this.items == null) {LogHelper.error(true,this,"_configureUI","unexpected items=null");return;}

        // Rows show icons but hide summary and distance, and unlike the listings screen no default
        // icon is set.
        this.listViewAdapter = new ITTAdapter(R.layout.hi_item,this,this.items,null);
        StandardGraphics standardGraphics = new StandardGraphics();
        standardGraphics.setIconHidden(false);
        standardGraphics.setSummaryHidden(true);
        standardGraphics.setDistanceHidden(true);
        standardGraphics.setStyled(false);
        listViewAdapter.setStandardGraphics(standardGraphics);
        HIHolder standardHolder = new HIHolder();
        listViewAdapter.setStandardHolder(standardHolder);
        this.uiListView.setAdapter(this.listViewAdapter);

        // The nav title comes from the IKEY_TITLE intent extra, and the nav icon is given an empty
        // string.
        HIHelper.setNavTitle(this,this.uiNavTitle,getIntent().getStringExtra("IKEY_TITLE"));
        HIHelper.setNavIcon(this, this.uiNavIcon, "");

    }

}
