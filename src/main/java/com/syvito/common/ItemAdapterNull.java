/*
 * Adapter that returns every item unchanged, as the same object.
 */
package com.syvito.common;

public class ItemAdapterNull
    implements AbstractItemAdapter 
{
    
    public AbstractItem adaptItem( AbstractItem item ) {
        return( item );
    }
}
