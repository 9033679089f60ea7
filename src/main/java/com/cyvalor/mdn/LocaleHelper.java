/*
 * Reads and writes four string settings in one private preferences file and builds a context whose
 * resources use the chosen language. setLocale saves the language and applies it; onAttach applies
 * the saved one, for use when an activity attaches its base context.
 */
package com.cyvalor.mdn;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Keeps the language the user chose ("my" Unicode, "en" Zawgyi), the first-run language notice
 * and the reader's pop-up ad state, and applies the chosen locale to a context.
 */
public class LocaleHelper {

	private static final String PREFS_NAME = "LocaleHelper";
	private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";
	private static final String FIRST_RUN = "Locale.Helper.First.Run";
	private static final String DIALOG_STATUS = "Locale.Helper.Dialog.Status";

	/**
	 * Meant for attachBaseContext, so the activity's resources load in the saved language from the
	 * start.
	 */
	public static Context onAttach(Context context) {
		return updateResources(context, getLanguage(context));
	}

	public static String getLanguage(Context context) {
		// Before any language is saved, this falls back to the process default language, which
		// updateResources may itself have changed.
		return getPrefs(context).getString(SELECTED_LANGUAGE, Locale.getDefault().getLanguage());
	}

	public static Context setLocale(Context context, String language) {
		// commit writes synchronously, so the value is stored before the resources change.
		getPrefs(context).edit().putString(SELECTED_LANGUAGE, language).commit();
		return updateResources(context, language);
	}

	public static String getFirstRun(Context context) {
		// Returns an empty string when never set; the dialog status below follows the same rule.
		return getPrefs(context).getString(FIRST_RUN, "");
	}

	public static void putFirstRun(Context context, String value) {
		getPrefs(context).edit().putString(FIRST_RUN, value).commit();
	}

	public static String getDialogStatus(Context context) {
		return getPrefs(context).getString(DIALOG_STATUS, "");
	}

	public static void putDialogStatus(Context context, String value) {
		getPrefs(context).edit().putString(DIALOG_STATUS, value).commit();
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	@TargetApi(17)
	private static Context updateResources(Context context, String language) {
		Locale locale = new Locale(language);
		// Changes the default for the whole process, not only for this context.
		Locale.setDefault(locale);

		Resources resources = context.getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		// From API 17 a new context carrying the locale is returned and the caller must use it;
		// older versions update the shared resources in place and return the same context.
		if (Build.VERSION.SDK_INT >= 17) {
			configuration.setLocale(locale);
			return context.createConfigurationContext(configuration);
		}
		configuration.locale = locale;
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
		return context;
	}
}
