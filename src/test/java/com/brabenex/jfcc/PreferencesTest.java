/*
 * Tests Preferences against the SharedPreferences file named pref. A value is stored under its own
 * key in a form different from its plain text and reads back as given. Anything absent, removed or
 * not readable by Preferences comes back as an empty string.
 */
package com.brabenex.jfcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.brabenex.jfcc.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void valuesAreStoredEncryptedReadBackAndRemoved() throws Exception {
        Tuna tuna = GameRun.launch().get();
        Preferences.getInstance().setValue("app_language", "3");

        SharedPreferences stored = tuna.getSharedPreferences("pref", Context.MODE_PRIVATE);
        String cipherText = stored.getString("app_language", "");
        assertTrue(cipherText.length() > 0);
        // The stored text must differ from the value, so the plain string does not sit in the
        // file.
        assertNotEquals("3", cipherText);
        assertEquals("3", Preferences.getInstance().getValue("app_language"));

        Preferences.getInstance().remove("app_language");
        assertEquals("", Preferences.getInstance().getValue("app_language"));
    }

    @Test
    public void missingOrUnreadableValuesReadAsEmpty() throws Exception {
        Tuna tuna = GameRun.launch().get();
        assertEquals("", Preferences.getInstance().getValue("never_set"));

        // Writing straight to the file bypasses Preferences and leaves a value it cannot turn back
        // into plain text.
        tuna.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("plain", "not cipher text").commit();
        assertEquals("", Preferences.getInstance().getValue("plain"));
    }
}
