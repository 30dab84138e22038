/*
 * Abstract base for menu tabs that supply their entries through getItems; it fixes needsDB and
 * isOK to true unless a subclass overrides them.
 */
package com.syvito.clients;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.AbstractItem;

import java.util.List;

import org.jsonx.JSONObject;

public abstract class TabHIMain extends AbstractTab
    {

    public TabHIMain(JSONObject options)
        {
        super(options,R.drawable.top_youtube);
        }

    @SuppressWarnings("unused")
    protected TabHIMain(JSONObject options, int ix)
        {
        super(options,ix);
        }

    abstract List<AbstractItem> getItems();
    	
	@Override
	public boolean needsDB()
	    {
	    return true;
	    }

	@Override
	public boolean isOK() {
		return true;
	}	

    }
