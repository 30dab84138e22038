package com.syvito.clients;

import com.syvito.android.ActivityLocationTab;

/**
 * The Battlefords edition's place screen, opened from its lists and map with the place set on the
 * current tab: the generic About, Details, Photos and Map tabs.
 */
public class ActivityBFDetail extends ActivityLocationTab
  {
  }
