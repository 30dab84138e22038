/*
 * Adapts AbstractItem lists to the R.layout.it layout through AbstractITAdapter and logs an error
 * when given a null list.
 */
package com.syvito.android;

import android.content.Context;

import com.syvito.common.AbstractItem;
import com.syvito.helper.LogHelper;

import java.util.List;

public class ITAdapter extends AbstractITAdapter {
	
	public ITAdapter(Context context,List <? extends AbstractItem>items,Delegate delegate) {
		super(R.layout.it,context,items,delegate);
		if (items == null) {
			LogHelper.error(this,"ITAdapter [1]: SANITY FAIL: items is null");
		}
	}

}
