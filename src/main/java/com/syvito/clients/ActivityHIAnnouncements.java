package com.syvito.clients;

import android.os.Bundle;

import com.syvito.android.DAB;
import com.syvito.common.PostHelper;

/**
 * The staff announcements screen over the guests' announcements theme: its items newest first, a
 * tap opens the item's listing. Opening the screen asks the home to mark the announcements seen,
 * which clears its badge when it resumes.
 */
public class ActivityHIAnnouncements extends ActivityHIEAnnouncements
{
	/**
	 * The same title HICountProvider counts.
	 */
	public static final String THEME_NAME = "Announcements";

	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);

		// ActivityHIHome2019 clears the unseen count on its next resume.
		PostHelper.post(this, "HIClearAnnouncements");
	}

	@Override
	protected String themeName()
	{
		return THEME_NAME;
	}

	@Override
	protected void _configureData()
	{
		super._configureData();
		if (theme != null) DAB.analyticsTrackTheme(theme);
	}
}
