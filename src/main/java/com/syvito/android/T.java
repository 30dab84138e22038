package com.syvito.android;

import com.syvito.common.Translations;

/**
 * Translated texts of the share screen, fetched once DAB has loaded the translations.
 */
public class T {
	public static T instance;

	public String lSMError = Translations.translate("Error", "lSMError");
	public String lSMMustConfigureSomething = Translations.translate("Please configure a social media account in Settings first.", "lSMMustConfigureSomething");
	public String lsSMTooManyPhotos = Translations.translate("Too many photos: %d", "lsSMTooManyPhotos");

	public T() {
		instance = this;
	}
}
