/*
 * A static slot that carries the sticker JSON and its count from the caller that pushes them to
 * the code that pulls them later. A second push overwrites the first, and ClearStickerData resets
 * them to null and 0.
 */
package com.brabenex.jfcc.stickercamera.extra;

// hands the game's sticker list (JSON) on to CameraActivity
public class StickerExtraDataHolder {
    private static String sStickerData = null;
    private static int sStickerDataSize = 0;

    public static void PushStickerData(String stickerData, int stickerDataSize) {
        sStickerData = stickerData;
        sStickerDataSize = stickerDataSize;
    }

    public static String PullStickerData() {
        return sStickerData;
    }

    public static int GetStickerDataSize() {
        return sStickerDataSize;
    }

    public static void ClearStickerData() {
        sStickerData = null;
        sStickerDataSize = 0;
    }
}
