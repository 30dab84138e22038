package com.syvito.clients;

import org.jsonx.JSONObject;

/**
 * The takeaway tab (HIHelper.goTakeaway). It opens its "theme" as TabHIListings does, so the
 * theme screens that expect a TabHIListings accept it.
 */
public class TabHITakeaway extends TabHIListings
    {
    public TabHITakeaway(JSONObject options)
        {
        super(options);
        }
    }
