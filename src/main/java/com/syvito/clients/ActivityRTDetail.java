package com.syvito.clients;

import com.syvito.android.ActivityLocationDetail;
import com.syvito.android.ActivityLocationTab;

/**
 * The Central Counties edition's place screen, opened from its lists and map with the place set
 * on the current tab: the generic About, Details, Photos and Map tabs. Its About page plays the
 * place's audio or video.
 */
public class ActivityRTDetail extends ActivityLocationTab
  {
  /**
   * Stops and releases any audio or video started on a place's page.
   */
  public static void clearMediaPlayer()
    {
    ActivityLocationDetail.clearMediaPlayer();
    }
  }
