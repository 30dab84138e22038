/*
 * Adapts AbstractItem lists through AbstractITAdapter, using R.layout.itt or a layout the caller
 * gives. Both constructors log an error for a null item list but still build the adapter.
 */
package com.syvito.android;

import android.content.Context;

import com.syvito.common.AbstractItem;
import com.syvito.helper.LogHelper;

import java.util.List;

public class ITTAdapter extends AbstractITAdapter {
	
	public ITTAdapter(Context context,List <? extends AbstractItem>items,Delegate delegate) {
		super(R.layout.itt,context,items,delegate);
		if (items == null) {
			LogHelper.error(this,"ITTAdapter [1]: SANITY FAIL: items is null");
		}
	}
	
	/**
	 * Lets a caller supply its own layout id in place of R.layout.itt.
	 */
	public ITTAdapter(int layout,Context context,List <? extends AbstractItem>items,Delegate delegate) {
		super(layout,context,items,delegate);
		if (items == null) {
			LogHelper.error(this,"ITTAdapter [1]: SANITY FAIL: items is null");
		}
	}

	
}
