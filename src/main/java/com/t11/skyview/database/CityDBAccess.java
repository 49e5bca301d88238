/*
 * Java front end to the native city database. init points the native side at the app's dataFiles
 * folder along with a language flag, and countries and citiesForCountry return lists built
 * natively. setDatabaseLocalization can push the language flag again later.
 */
package com.t11.skyview.database;

import android.content.Context;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.Locale;

@Keep
@SuppressWarnings("JniMissingFunction")
public class CityDBAccess
{
	public static long getDatabaseLocalization()
	{
		return getDBLocalization();
	}

	public static int getLocalizationDBValue()
	{
		boolean isJapanese;

		// Both display names are rendered in the default locale, so they match only when the
		// device language is Japanese. That case gives 1 and every other language gives 0.
		if (Locale.getDefault().getDisplayLanguage().equals(Locale.JAPANESE.getDisplayLanguage()))
		{
			isJapanese = true;
		}
		else
		{
			isJapanese = false;
		}

		int value = isJapanese ? 1 : 0;

		return value;
	}

	public static void init(Context context)
	{
		String pathToFiles = context.getFilesDir().toString();
		String absolutePath = pathToFiles + "/dataFiles";

		initialize(absolutePath, getLocalizationDBValue());
	}

	public static native void setDBLocalization(int value);

	public static void setDatabaseLocalization()
	{
		setDBLocalization(getLocalizationDBValue());
	}

	public static native long getDBLocalization();

	public static native void initialize(String pathToDataFiles, int localization);

	public static native ArrayList<City> citiesForCountry(String countryCode);

	public static native ArrayList<Country> countries();
};
