package com.telvovan.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.telvovan.ui.R;

/**
 * Each getInstance call returns a new wrapper, but all of them read the same file named by
 * app_name. Changing that string moves every stored value to a new, empty file.
 */
public class Preferences {
	private static final String TAG = Preferences.class.getCanonicalName();

	private SharedPreferences mPrefs = null;
	private Context context;

	private Preferences() {
		// Empty Constructor
	}

	public static Preferences getInstance(Context context) {
		Preferences pref = new Preferences();
		pref.context = context;
		pref.mPrefs = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		return pref;
	}

	/**
	 * Set the String Preference
	 * 
	 * @param key
	 * @param value
	 */
	public void setString(String key, String value) {
		// commit writes to disk synchronously on the calling thread. Failures are only logged.
		try {
			SharedPreferences.Editor edit = mPrefs.edit();
			edit.putString(key, value);
			edit.commit();
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}
	}

	/**
	 * Get String Preference by Key
	 * 
	 * @param key
	 * @return
	 */
	public String getString(String key) {
		String value = null;
		try {
			// A missing key gives "". null comes back only when the read throws.
			value = mPrefs.getString(key, "");
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}

		return value;
	}

	/**
	 * Set the long Preference
	 * 
	 * @param key
	 * @param value
	 */
	public void setLong(String key, long value) {
		try {
			SharedPreferences.Editor edit = mPrefs.edit();
			edit.putLong(key, value);
			edit.commit();
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}
	}

	/**
	 * Get Long Value from Preference
	 * 
	 * @param key
	 * @return
	 */
	public long getLong(String key) {
		long value = 0;
		try {
			// A missing key and a stored 0 both return 0.
			value = mPrefs.getLong(key, 0);
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}

		return value;
	}

	/**
	 * Set the Integer Preference
	 * 
	 * @param key
	 * @param value
	 */
	public void setInt(String key, int value) {
		try {
			SharedPreferences.Editor edit = mPrefs.edit();
			edit.putInt(key, value);
			edit.commit();
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}
	}

	/**
	 * Get Integer value from Preference
	 * 
	 * @param key
	 * @return
	 */
	public long getInt(String key) {
		int value = 0;
		try {
			// Reading a key stored with another type throws ClassCastException, which is caught,
			// so 0 is returned.
			value = mPrefs.getInt(key, 0);
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}

		return value;
	}

	/**
	 * Clear Preference
	 */
	public void clearSharedPref() {
		try {
			SharedPreferences.Editor edit = mPrefs.edit();
			// Removes every key in this file, not just the ones set through this class.
			edit.clear();
			edit.commit();
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}

	}

	/**
	 * Set Boolean Preference
	 * 
	 * @param key
	 * @param value
	 */
	public void setBoolean(String key, Boolean value) {
		// A null value fails on unboxing. That failure is caught, so nothing is written.
		try {
			SharedPreferences.Editor edit = mPrefs.edit();
			edit.putBoolean(key, value);
			edit.commit();
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}
	}

	/**
	 * Get Boolean Preference
	 * 
	 * @param key
	 * @return
	 */
	public Boolean getBoolean(String key) {
		try {
			return mPrefs.getBoolean(key, false);
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}
		return false;
	}

	public SharedPreferences getPreferences() {
		return mPrefs;
	}

}
