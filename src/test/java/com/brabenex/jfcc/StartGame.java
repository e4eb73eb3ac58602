package com.brabenex.jfcc;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import gameside.GameSide;

// The README's start command: Robolectric plays the host (Android) and the game's C++ side.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

    @Test
    public void start() throws Exception {
        // A clean launch like every test, so the printed calls come only from this run.
        Tuna tuna = GameRun.launch().get();
        System.out.println("started: " + tuna.getClass().getName());

        // the game hands its sticker list over: category 1 unlocked, category 2 locked
        Activity screen = GameRun.openStickerCamera(tuna,
                new String[]{"1", "true", "cat1_a.png"}, new String[]{"1", "false", "cat1_b.png"},
                new String[]{"2", "false", "cat2_a.png"});
        System.out.println("sticker camera opened with 3 stickers in 2 categories (category 2 locked)");
        // Prints "none" when nothing reached the game, otherwise one line per call below.
        System.out.println("calls that reached the game: " + (GameSide.CALLS.isEmpty() ? "none" : ""));
        for (Object[] call : GameSide.CALLS)
            System.out.println("  " + Arrays.toString(call));
        System.out.println("screen showing: " + screen.getClass().getName());
    }
}
