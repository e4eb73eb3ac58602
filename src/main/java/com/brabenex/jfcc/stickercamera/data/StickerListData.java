package com.brabenex.jfcc.stickercamera.data;

// one entry of the game's sticker list: category (ci), unlock level (ul), unlocked (u), image path (ip)
public class StickerListData {
    public int catIndex;
    public int unlockLevel;
    public boolean unlock;
    public String imagePath;

    public StickerListData(int ci, int ul, boolean u, String ip) {
        catIndex = ci;
        unlockLevel = ul;
        unlock = u;
        imagePath = ip;
    }

    public boolean isUnlock() {
        return unlock;
    }
}
