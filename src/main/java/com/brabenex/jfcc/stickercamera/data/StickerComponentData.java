package com.brabenex.jfcc.stickercamera.data;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

// a sticker placed on the composition: its image, where it stands, its delete button
public class StickerComponentData {
    private final Bitmap mBitmap;
    private final Matrix mMatrix;
    private ImageView mDeleteButtonView;

    public StickerComponentData(Bitmap bitmap, Matrix matrix) {
        mBitmap = bitmap;
        mMatrix = matrix;
    }

    // a sticker of the list, not yet placed (whether it is unlocked is the list's business)
    public StickerComponentData(Bitmap bitmap, boolean unlock) {
        this(bitmap, new Matrix());
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public Matrix getMatrix() {
        return mMatrix;
    }

    public void setDeleteButtonView(ImageView deleteButtonView) {
        mDeleteButtonView = deleteButtonView;
    }

    public ImageView getDeleteButtonView() {
        return mDeleteButtonView;
    }
}
