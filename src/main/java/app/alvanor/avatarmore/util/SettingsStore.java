/*
 * Reads and writes string settings in the private preferences file my_settings1; getInstance
 * returns a new instance on every call, and all instances share that file.
 */
package app.alvanor.avatarmore.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
	SharedPreferences preferences;
	Context context;

	private SettingsStore(Context context) {
		if (context == null) {
			throw new NullPointerException();
		}
		this.context = context;
		initPreferences();
	}

	public static SettingsStore getInstance(Context context) {
		return new SettingsStore(context);
	}

	public void initPreferences() {
		preferences = context.getSharedPreferences("my_settings1", Context.MODE_PRIVATE);
	}

	public SharedPreferences getPreferences() {

		return preferences;
	}

	public String getString(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}

	public void putString(String key, String value) {
		// commit writes to disk synchronously on the calling thread before returning.
		getPreferences().edit().putString(key, value).commit();
	}

}
