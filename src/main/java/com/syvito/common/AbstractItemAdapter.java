package com.syvito.common;

/**
 * Turns an item into the item a list shows for it.
 */
public interface AbstractItemAdapter
{
    public AbstractItem adaptItem( AbstractItem item );
}
