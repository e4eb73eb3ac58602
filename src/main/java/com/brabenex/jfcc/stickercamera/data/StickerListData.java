package com.brabenex.jfcc.stickercamera.data;

// one entry of the game's sticker list: category (ci), unlocked (u), image path (ip); the unlock level (ul) is the game's
public class StickerListData {
    public int catIndex;
    public boolean unlock;
    public String imagePath;

    public StickerListData(int ci, int ul, boolean u, String ip) {
        catIndex = ci;
        unlock = u;
        imagePath = ip;
    }

    public boolean isUnlock() {
        return unlock;
    }
}
