package com.brabenex.jfcc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import gameside.GameSide;

// The README's start command: Robolectric plays the host (Android) and the game's C++ side.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

    @Test
    public void start() throws Exception {
        Tuna tuna = GameRun.launch().get();
        System.out.println("started: " + tuna.getClass().getName());

        // the game hands its sticker list over: category 1 unlocked, category 2 locked
        String[][] stickers = {{"1", "true", "cat1_a.png"}, {"1", "false", "cat1_b.png"}, {"2", "false", "cat2_a.png"}};
        StringBuilder list = new StringBuilder();
        for (String[] sticker : stickers) {
            try (FileOutputStream out = new FileOutputStream(new File(tuna.getFilesDir(), sticker[2]))) {
                Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                image.eraseColor(Color.RED);
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            list.append(list.length() == 0 ? "" : ",").append("{\"ci\":").append(sticker[0])
                    .append(",\"ul\":0,\"u\":").append(sticker[1]).append(",\"ip\":\"").append(sticker[2]).append("\"}");
        }
        String json = "{\"wp\":\"" + tuna.getFilesDir() + "/\",\"l\":[" + list + "]}";
        Tuna.openStickerCamera(json, stickers.length);

        // Android starts the activity that the game's entry asked for
        Intent started = shadowOf(tuna).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        System.out.println("sticker list handed on: " + json);
        System.out.println("calls that reached the game: " + (GameSide.CALLS.isEmpty() ? "none" : ""));
        for (Object[] call : GameSide.CALLS)
            System.out.println("  " + Arrays.toString(call));
        System.out.println("screen showing: " + screen.getClass().getName());
    }
}
