/*
 * Wraps one SharedPreferences file. putString stages writes on a lazily created editor, and only
 * commit persists them. getString maps missing or empty values to an empty string. The constructor
 * uses only the context and namespace.
 */
package com.ta.utdid2.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ta.utdid2.core.util.StringUtils;

public class PreferenceStore {
	private SharedPreferences prefs = null;
	/**
	 * The editor is created once and reused, so staged values build up across putString calls
	 * until commit.
	 */
	private SharedPreferences.Editor editor = null;

	public PreferenceStore(Context context, String pathToDir,
			String namespace, boolean usePublicDir, boolean postponeSaving) {
		if (context != null) {
			prefs = context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
		}
	}

	private void ensureEditor() {
		if (editor == null && prefs != null) {
			editor = prefs.edit();
		}
	}

	public void putString(String key, String value) {
		if (StringUtils.isEmpty(key) || key.equals("")) {
			return;
		}
		
		ensureEditor();

		if (editor != null) {
			editor.putString(key, value);
		}
	}

	public boolean commit() {
		long now = System.currentTimeMillis();
		if (editor != null) {
			if (prefs != null) {				
				editor.putLong("", now);
			}

			// Returns false when the editor reports a failed write. With no editor nothing was
			// staged, and true is returned.
			if (!editor.commit()) {
				return false;
			}
		}

		return true;
	}

	public String getString(String key) {
		if (prefs != null) {
			String tmpValue = prefs.getString(key, ""/*defaultVal*/);			
		    
			if (!StringUtils.isEmpty(tmpValue)) {
				return tmpValue;											
			}
		}

		return "";
	}
}
