/*
 * Drives the Widget singleton inside a game activity launched by GameRun and checks what reaches
 * the user and the game. It covers the finish dialog's text for each stored app_language value,
 * the purchase dialogs, the clipboard, and the profile-image flow of pick, crop and hand-off.
 * Calls meant for the game's native side are read back with GameSide.last, which gives the
 * arguments of the latest recorded call of a name. Dialogs are read with
 * ShadowAlertDialog.getLatestAlertDialog, so each assertion has to follow directly the call that
 * opened its dialog.
 */
package com.brabenex.jfcc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.brabenex.jfcc.preferences.Preferences;
import com.brabenex.jfcc.widget.Widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import gameside.GameSide;

/**
 * Native graphics mode makes Bitmap encoding and decoding produce real pixels, which the
 * profile-image test compares.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void finishDialogSpeaksTheGameLanguageAndConfirmEndsTheGame() throws Exception {
        Tuna tuna = GameRun.launch().get();
        // Paired by index with messages: "1", "2" and "3" pick the Chinese, Taiwan and Thai texts,
        // and an empty value falls to the default app_finish_msg.
        String[] languages = {"1", "2", "3", ""};
        int[] messages = {R.string.app_finish_msg_Chinese, R.string.app_finish_msg_Taiwan, R.string.app_finish_msg_Thai,
                R.string.app_finish_msg};
        for (int i = 0; i < languages.length; i++) {
            Preferences.getInstance().setValue("app_language", languages[i]);
            // Each call opens a new dialog, so the latest one is the dialog for this language.
            Widget.getInstance().showFinishDialog();
            assertEquals(tuna.getString(messages[i]), message(ShadowAlertDialog.getLatestAlertDialog()));
        }

        // Confirms the last dialog, the one for the default language.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper before the game call and the finishing are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Not null means jniOnAppFinish was recorded at least once; GameSide.last returns null for
        // a name that was never called.
        assertNotNull(GameSide.last("jniOnAppFinish"));
        assertTrue(tuna.isFinishing());
    }

    @Test
    public void purchaseDialogsShowTheirMessage() throws Exception {
        Tuna tuna = GameRun.launch().get();
        Widget.getInstance().showPurchaseErrorDialog(R.string.camera_fail_load_photo);
        assertEquals(tuna.getString(R.string.camera_fail_load_photo), message(ShadowAlertDialog.getLatestAlertDialog()));

        Widget.getInstance().showOwnedPurchasesDialog();
        assertEquals(tuna.getString(R.string.payment_inventory_msg), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void textGoesOnTheClipboard() throws Exception {
        Tuna tuna = GameRun.launch().get();
        Widget.getInstance().setClipboard("CATS-1234");
        ClipboardManager clipboard = (ClipboardManager) tuna.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CATS-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void profileImageIsPickedCroppedAndHandedToTheGame() throws Exception {
        Tuna tuna = GameRun.launch().get();
        GameRun.addGallery(tuna);

        Widget.getInstance().setProfileImage();
        ShadowActivity.IntentForResult pick = shadowOf(tuna).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // Answers the chooser as the gallery would, with a content URI for the picked image.
        shadowOf(tuna).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // The crop request is the next activity started for a result, and its data is the picked
        // URI.
        ShadowActivity.IntentForResult crop = shadowOf(tuna).getNextStartedActivityForResult();
        assertEquals("content://media/external/images/media/7", crop.intent.getDataString());
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Plays the crop app by writing a 194x194 PNG of one colour at the path the crop intent
        // named as its output.
        GameRun.writePng(cropped, 194, 194, 0xff3366cc);
        // There is no result data because the cropped image is read from the output file.
        shadowOf(tuna).receiveResult(crop.intent, Activity.RESULT_OK, null);

        byte[] png = (byte[]) GameSide.last("jniOnResultProfileImage")[0];
        // The first four bytes are the PNG signature, so the game receives encoded PNG bytes, not
        // raw pixels.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));
        Bitmap received = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(194, received.getWidth());
        assertEquals(0xff3366cc, received.getPixel(100, 100));
        // The cropped file is removed once its bytes have been handed to the game.
        assertFalse(cropped.exists());
    }
}
