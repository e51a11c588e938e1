/*
 * Wraps one private SharedPreferences file, named by BUCKET_NAME, with typed put and get calls.
 * Every put writes through a single editor made at construction and commits with apply, which does
 * not wait for the disk write. Reads go straight to the preferences object, using either fixed
 * defaults or defaults the caller passes in.
 */
package SharedStorage

import android.content.Context
import android.content.SharedPreferences

class SharedStorageManager constructor(context: Context) {

	private val BUCKET_NAME = "SharedPreferencesCache"
	private var sharedPref: SharedPreferences =
		context.getSharedPreferences(BUCKET_NAME, Context.MODE_PRIVATE)
	/**
	 * Created once in init and reused by every put and by clear, so all writes go through this one
	 * editor.
	 */
	private val editor: SharedPreferences.Editor

	init {
		editor = sharedPref.edit()
	}

	fun put(key: String, value: String) {
		editor.putString(key, value).apply()
	}

	fun put(key: String, value: Boolean) {
		editor.putBoolean(key, value).apply()
	}

	fun put(key: String, value: Long) {
		editor.putLong(key, value).apply()
	}

	fun put(key: String, value: Int) {
		editor.putInt(key, value).apply()
	}

	fun put(key: String, value: Set<String>) {
		editor.putStringSet(key, value).apply()
	}

	fun getBoolean(key: String): Boolean {
		// Returns true, not false, when the key is absent.
		return sharedPref.getBoolean(key, true)
	}

	fun getLong(key: String): Long? {
		// Returns 0 when the key is absent; the nullable return type never actually yields null
		// here.
		return sharedPref.getLong(key, 0)
	}

	fun getInt(key: String): Int {
		return sharedPref.getInt(key, 0)
	}

	fun getString(key: String): String? {
		return sharedPref.getString(key, null)
	}

	fun getStringSet(key: String): Set<String>? {
		return sharedPref.getStringSet(key, null)
	}

	//Default Parameters
	fun getDefaultBoolean(key: String, defaultKey: Boolean): Boolean {
		return sharedPref.getBoolean(key, defaultKey)
	}

	fun getDefaultLong(key: String, defaultKey: Long): Long? {
		return sharedPref.getLong(key, defaultKey)
	}

	fun getDefaultInt(key: String, defaultKey: Int): Int {
		return sharedPref.getInt(key, defaultKey)
	}

	fun getDefaultString(key: String, defaultKey: String): String? {
		return sharedPref.getString(key, defaultKey)
	}

	fun getDefaultStringSet(key: String, defaultKey: Set<String>): Set<String>? {
		return sharedPref.getStringSet(key, defaultKey)
	}


	/**
	 * Removes every key in this preferences file once applied.
	 */
	fun clear() {
		editor.clear().apply()
	}

}
