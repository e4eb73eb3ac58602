/*
 * Stores string values in the private "pref" SharedPreferences file, encrypting each value with
 * AESCryptor and Base64 before writing and reversing this on read. getInstance() reuses one cached
 * instance bound to Tuna.APP_CONTEXT, while getInstance(Context) builds a new one on each call.
 * Both constructors open the file and its editor up front.
 */
package com.brabenex.jfcc.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.brabenex.jfcc.Tuna;
import com.brabenex.jfcc.security.AESCryptor;

public class Preferences {
	private SharedPreferences pref;
	private SharedPreferences.Editor prefEditor;
	private static Preferences itsMe;

	public static Preferences getInstance() {
		if (itsMe == null) {
			itsMe = new Preferences();
		}
		return itsMe;
	}
	
	public static Preferences getInstance(Context context) {
		return new Preferences(context);
	}
	
	public Preferences() {
		setPrefrences();
	}
	
	public Preferences(Context context) {
		setPrefrences(context);
	}

	public void setPrefrences() {
		pref = Tuna.APP_CONTEXT
				.getSharedPreferences("pref", Context.MODE_PRIVATE);
		prefEditor = pref.edit();
	}
	
	public void setPrefrences(Context context) {
		pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		prefEditor = pref.edit();
	}

	/**
	 * Returns an empty string when the key is absent or when decryption throws, so callers get ""
	 * rather than an exception.
	 */
	public String getValue(String key) {
		if (pref == null) {
			setPrefrences();
		}

		String encryptValue = "";
		String decryptValue = "";

		if (pref == null) {
			return decryptValue;
		} else {
			try {
				encryptValue = pref.getString(key, "");
				if (encryptValue.equals("")) {
					return decryptValue;
				} else {
					AESCryptor cipher = new AESCryptor();
					decryptValue = cipher.decryptDecodeBase64(encryptValue);
				}
			} catch (Exception e) {
				decryptValue = "";
				e.printStackTrace();
			}

		}

		return decryptValue;
	}

	public void setValue(String key, String value) {
		if (prefEditor == null) {
			setPrefrences();
		}

		if (prefEditor == null) {
			return;
		} else {
			try {
				AESCryptor cipher = new AESCryptor();
				// Values are encrypted and Base64-encoded first; commit() then writes them
				// synchronously. If encryption throws, the stack trace is printed and the stored
				// value stays unchanged.
				prefEditor.putString(key, cipher.encryptEncodeBase64(value));
				prefEditor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 删除一个键
	 */
	public Preferences remove(String key) { 
		// Each removal commits on its own, and returning this lets callers chain several removals.
		try {
			prefEditor.remove(key);
			prefEditor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
}
