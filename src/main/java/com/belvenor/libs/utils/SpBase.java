/*
 * Wraps one private SharedPreferences file with defaulting getters and background saves. A
 * Serializable object is turned into Java serialization bytes and then Base64 so it fits a string
 * entry, and getSerializable reverses that.
 */
package com.belvenor.libs.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SharedPreferences file; a Serializable is kept as Base64 of its Java serialization.
 */
public class SpBase {

	private final SharedPreferences sp;

	public SpBase(Context context, String fileName) {
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}

	/**
	 * Returns null when nothing (or a null) was saved under the key.
	 */
	public Serializable getSerializable(String key) {
		String value = sp.getString(key, null);
		if (value == null || value.length() == 0) {
			return null;
		}
		// The Base64 flags match those used in save. Unreadable data, or a class that no longer
		// matches the saved form, is logged and yields null.
		try (ObjectInputStream in = new ObjectInputStream(
				new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)))) {
			return (Serializable) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void save(String key, boolean value) {
		// apply writes in the background: the value reads back at once through this file, but may
		// be lost if the process dies before the write.
		sp.edit().putBoolean(key, value).apply();
	}

	/**
	 * A null value removes the key.
	 */
	public void save(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public void save(String key, Serializable value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			// Goes through the String save, so the entry holds the Base64 text; a serialization
			// failure is only logged and leaves any old value in place.
			save(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
