/*
 * A square view that stacks a background photo, a list of placed stickers, one sticker still being
 * edited and an optional watermark, then renders that stack into an image to save or publish. In
 * add mode, drag, pinch and two-finger rotate gestures change the editing sticker's matrix and
 * move its flip button with it; addStickerComponentObject then moves that sticker into the placed
 * list. In delete mode a touch picks the first placed sticker whose box holds the point and drags
 * it, moving its delete button along. Sticker matrices are kept in view coordinates and are
 * rescaled only when a composite is rendered.
 */
package com.brabenex.jfcc.stickercamera.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.brabenex.jfcc.R;
import com.brabenex.jfcc.Tuna;
import com.brabenex.jfcc.common.ImageHelper;
import com.brabenex.jfcc.preferences.Preferences;
import com.brabenex.jfcc.stickercamera.CameraActivity;
import com.brabenex.jfcc.stickercamera.data.Point;
import com.brabenex.jfcc.stickercamera.data.StickerComponentData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * mForegroundBitmap and mForegroundMatrix are shared by both touch modes: in add mode they hold
 * the sticker being edited, and in delete mode they point at the bitmap and matrix of the sticker
 * under the finger.
 */
public class CompositionView extends View {
    private Context mContext;
    private ImageHelper mImageHelper;

    private Bitmap mBackgroundBitmap;
    /**
     * Covers the whole background bitmap and is the source rectangle when the background is drawn.
     */
    private Rect mBackgroundBitmapRect;

    private Bitmap mForegroundBitmap;
    /**
     * Maps the editing sticker into view coordinates; null when nothing is being edited, and
     * add-mode touches are ignored while it is null.
     */
    private Matrix mForegroundMatrix;
    private ImageView mForegroundFlipImageView;

    /**
     * Destination rectangle for the background, fixed to the view's size at the moment the
     * background was set; the background is stretched to fill it.
     */
    private Rect mParentRect;
    private ArrayList<StickerComponentData> mStickerComponentList;

    /**
     * Zero means there is no earlier two-finger sample, so the first two-finger move only records
     * a value and applies no scale or turn.
     */
    private float mPrevDistance;
    private float mPrevRotateDegree;
    /**
     * Last seen positions of the first and second pointers; each move applies only the change
     * since these values, then overwrites them.
     */
    private float mStartX;
    private float mStartY;
    private float mStartX2;
    private float mStartY2;
    /**
     * Set once a second finger lands and cleared only by the next ACTION_DOWN, so after a pinch a
     * single remaining finger does not drag until all fingers lift.
     */
    private boolean mTwoTouchActionStart;
    /**
     * Delete-mode selection whose delete button follows the drag; cleared when the finger lifts.
     */
    private StickerComponentData mSelectedStickerComponentData;
    private int mTouchMode;	// 11: Normal Mode, 12: Add Mode, 13: Delete Mode

    private Bitmap mWatermarkBitmap;
    /**
     * Built lazily as an identity matrix by onDraw the first time a watermark is drawn.
     */
    private Matrix mWatermarkMatrix;

    public CompositionView(Context context) {
        super(context);
        init(context);
    }

    public CompositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CompositionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // MODE_MAIN matches no case in onTouchEvent, so touches do nothing until setTouchMode
        // chooses add or delete mode.
        mTouchMode = CameraActivity.MODE_MAIN;
        mContext = context;
        mImageHelper = new ImageHelper();
        mStickerComponentList = new ArrayList<StickerComponentData>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Uses the smaller side for both dimensions: a 1080x1500 spec measures 1080x1080, and
        // 1200x900 measures 900x900.
        if (width > height) {
            width = height;
        }

        setMeasuredDimension(width, width);
    }

    public void setTouchMode(int mode) {
        mTouchMode = mode;
    }

    public boolean isLoadedBackground() {
        if (mBackgroundBitmap == null) {
            return false;
        }

        return true;
    }

    /**
     * The bitmap must be non-null; the destination rectangle reads the view's current size, so a
     * call made before layout gets an empty rectangle.
     */
    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        mBackgroundBitmap = backgroundBitmap;
        mBackgroundBitmapRect = new Rect(0, 0, mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight());
        mParentRect = new Rect(0, 0, getWidth(), getHeight());
        this.invalidate();
    }

    public void setForegroundBitmap(Bitmap foregroundBitmap) {
        mForegroundBitmap = foregroundBitmap;
        // A fresh matrix places the new sticker at the view's top-left corner with no scale or
        // rotation; the flip view is left unchanged.
        mForegroundMatrix = new Matrix();
        mForegroundMatrix.postTranslate(0, 0);
        this.invalidate();
    }

    public void setForegroundFlipImageView(ImageView flipImageView) {
        mForegroundFlipImageView = flipImageView;
    }

    public Bitmap getForegroundBitmap() {
        return mForegroundBitmap;
    }

    public Matrix getForegroundMatrix() {
        return mForegroundMatrix;
    }

    public ImageView getForegroundFlipImageView() {
        return mForegroundFlipImageView;
    }

    public void flipForegroundBitmap() {
        if (mForegroundMatrix == null || mForegroundBitmap == null) {
            return;
        }

        Point centerPoint = getCenterPoint(mForegroundMatrix, mForegroundBitmap.getWidth(), mForegroundBitmap.getHeight());
        // Mirrors horizontally about the estimated sticker center, so the sticker flips in place
        // rather than about the view's left edge; only the sign of the scale changes, so
        // getRealScale gives the same value after the flip.
        mForegroundMatrix.postScale(-1, 1, centerPoint.getX(), centerPoint.getY());
        this.invalidate();
    }

    public ArrayList<StickerComponentData> getStickerComponentList() {
        return mStickerComponentList;
    }

    public void setStickerComponentList(ArrayList<StickerComponentData> list) {
        // Copies the entries into this view's own list, so later changes to the caller's list do
        // not reach this view.
        mStickerComponentList.clear();
        mStickerComponentList.addAll(list);
        this.invalidate();
    }

    /**
     * Keeps only those entries of list whose bitmap is already used by a current sticker, and each
     * current sticker accounts for at most one entry. Example: current stickers use bitmaps A and
     * B, and list holds entries for A and C; the A entry is matched and leaves deleteList, B
     * matches nothing, C stays in deleteList and is removed, so both list and this view end up
     * with just the A entry.
     */
    public void mergeStickerComponentList(ArrayList<StickerComponentData> list) {
        ArrayList<StickerComponentData> deleteList = new ArrayList<StickerComponentData>();
        deleteList.addAll(list);

        for (int i = 0; i < mStickerComponentList.size(); i++) {
            StickerComponentData stickerComponentData = mStickerComponentList.get(i);
            StickerComponentData foundStickerComponentData = null;

            for (int j = 0; j < deleteList.size(); j++) {
                StickerComponentData uploadStickerComponentData = deleteList.get(j);
                // Compares bitmap references, not pixel content.
                if (uploadStickerComponentData.getBitmap() == stickerComponentData.getBitmap()) {
                    foundStickerComponentData = uploadStickerComponentData;
                    break;
                }
            }

            if (foundStickerComponentData != null) {
                deleteList.remove(foundStickerComponentData);
            }
        }

        for (int k = 0; k < deleteList.size(); k++) {
            StickerComponentData stickerComponentData = deleteList.get(k);
            // Removes from the caller's own list, which is changed by this call.
            list.remove(stickerComponentData);
        }

        mStickerComponentList.clear();
        mStickerComponentList.addAll(list);
        this.invalidate();
    }

    /**
     * Commits the editing sticker by passing its bitmap and matrix to a new list entry, then
     * clears the foreground and flip view, so add-mode touches do nothing until
     * setForegroundBitmap is called again.
     */
    public void addStickerComponentObject() {
        if (mForegroundBitmap == null || mForegroundMatrix == null) {
            return;
        }

        StickerComponentData stickerComponentData = new StickerComponentData(mForegroundBitmap, mForegroundMatrix);
        mStickerComponentList.add(stickerComponentData);

        mForegroundBitmap = null;
        mForegroundMatrix = null;
        mForegroundFlipImageView = null;
        this.invalidate();
    }

    public void removeStickerComponentObject(StickerComponentData stickerComponentData) {
        mStickerComponentList.remove(stickerComponentData);
        this.invalidate();
    }

    public void clearForegroundBitmap() {
        // Discards the editing sticker without committing it; unlike addStickerComponentObject,
        // the flip view reference is kept.
        mForegroundBitmap = null;
        mForegroundMatrix = null;
        this.invalidate();
    }

    private float getDistance(float x1, float y1, float x2, float y2) {
        float x = x2 - x1;
        float y = y2 - y1;
        // Plain Euclidean distance: points (0,0) and (3,4) give 5.
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Gets the composition bitmap. Composition is the background bitmap
     * with each sticker item and the watermark drawn over it.
     */
    private Bitmap getCompositeBitmap() {
        if (mBackgroundBitmap == null) {
            return null;
        }

        // Renders at the background's own pixel size.
        return this.getCompositeBitmap(mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight());
    }

    private Bitmap getCompositeBitmap(int width, int height) {
        if (mBackgroundBitmap == null) {
            return null;
        }

        // The background itself is never drawn on; a scaled copy or, at equal size, a mutable
        // ARGB_8888 copy receives the stickers.
        Bitmap bitmap = Bitmap.createScaledBitmap(mBackgroundBitmap, width, height, true);
        if (bitmap == mBackgroundBitmap) {   // same size: scaling handed back the background itself
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(bitmap);
        // Sticker matrices are in view pixels, so each is post-scaled by output width over view
        // width; with a 1080-pixel view and 960 output, scale is about 0.889 and a sticker at
        // (540,540) lands at (480,480). The width ratio serves both axes, which fits the square
        // view from onMeasure.
        float scale = (float) width / (float) this.getWidth();

        // Placed stickers are drawn in list order as in onDraw, but the editing foreground is not
        // drawn, so an uncommitted sticker is absent from the output.
        for (int i = 0; i < mStickerComponentList.size(); i++) {
            StickerComponentData data = mStickerComponentList.get(i);
            Matrix scaledMatrix = new Matrix(data.getMatrix());
            scaledMatrix.postScale(scale, scale);
            canvas.drawBitmap(data.getBitmap(), scaledMatrix, null);
        }

        if (mWatermarkBitmap != null) {
            Matrix scaledMatrix = new Matrix(mWatermarkMatrix);
            scaledMatrix.postScale(scale, scale);
            canvas.drawBitmap(mWatermarkBitmap, scaledMatrix, null);
        }

        return bitmap;
    }

    public Bitmap getPublishBitmap() {
        // Publishing always renders a 960x960 image; a null result means no background has been
        // loaded.
        Bitmap compositeImage = this.getCompositeBitmap(960, 960);

        if (compositeImage == null) {
            // The toast's message resource is chosen by the "app_language" preference value "1",
            // "2" or "3", with the plain resource for any other value.
            String app_language = Preferences.getInstance().getValue("app_language");

            if(app_language.equals("1"))
            {
                Toast.makeText(Tuna.APP_CONTEXT, R.string.camera_not_create_publish_image_Chinese, Toast.LENGTH_SHORT).show();
            }
            else if (app_language.equals("2"))
            {
                Toast.makeText(Tuna.APP_CONTEXT, R.string.camera_not_create_publish_image_Taiwan, Toast.LENGTH_SHORT).show();
            }
            else if (app_language.equals("3"))
            {
                Toast.makeText(Tuna.APP_CONTEXT, R.string.camera_not_create_publish_image_Thai, Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(Tuna.APP_CONTEXT, R.string.camera_not_create_publish_image, Toast.LENGTH_SHORT).show();
            }

            compositeImage = null;

            return null;
        }

        return compositeImage;
    }
    public void publishToFacebook(Activity activity, String key)
    {
    }

    /**
     * Renders a 960x960 composite, stores it as a PNG under a timestamped name and returns true
     * once the helper call returns; without a background it shows a message picked by the language
     * preference and returns false.
     */
    public boolean write() {
        Bitmap compositeImage = this.getCompositeBitmap(960, 960);

        if (compositeImage == null) {
            String app_language = Preferences.getInstance().getValue("app_language");

            if(app_language.equals("1"))
            {
                Toast.makeText(Tuna.APP_CONTEXT, R.string.camera_not_create_save_image_Chinese, Toast.LENGTH_SHORT).show();
            }else if (app_language.equals("2"))
            {
                Toast.makeText(Tuna.APP_CONTEXT, R.string.camera_not_create_save_image_Taiwan, Toast.LENGTH_SHORT).show();
            }
            else if (app_language.equals("3"))
            {
                Toast.makeText(Tuna.APP_CONTEXT, R.string.camera_not_create_save_image_Thai, Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(Tuna.APP_CONTEXT, R.string.camera_not_create_save_image, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        if (compositeImage != null) {
            String fileName = makeFileName();
            // Passes an empty folder argument and PNG format to the helper, which returns the path
            // later handed to the media scanner.
            String filePath = mImageHelper.saveBitmapToFileCache(compositeImage, "", fileName, Bitmap.CompressFormat.PNG);

            if (Tuna.APP_CONTEXT != null) {
                // Asks the media scanner to index the new file so media apps can list it; the
                // completion callback does nothing.
                MediaScannerConnection.scanFile(mContext, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // Document Scan is completed
                    }
                });
            }

            return true;
        }

        return false;
    }

    private String makeFileName() {
        // Time fields are joined by hyphens rather than colons, and two saves in the same second
        // get the same name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        Date date = new Date();
        date.setTime(System.currentTimeMillis());

        return sdf.format(date) + ".png";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layer order from bottom to top: stretched background, placed stickers in list order,
        // editing foreground, watermark.
        if(mBackgroundBitmap != null) {
            canvas.drawBitmap(mBackgroundBitmap, mBackgroundBitmapRect, mParentRect, null);
        }

        for (int i = 0; i < mStickerComponentList.size(); i++) {
            StickerComponentData data = mStickerComponentList.get(i);
            canvas.drawBitmap(data.getBitmap(), data.getMatrix(), null);
        }

        if(mForegroundBitmap != null) {
            canvas.drawBitmap(mForegroundBitmap, mForegroundMatrix, null);
        }

        if(mWatermarkBitmap != null) {
            if (mWatermarkMatrix == null) {
                mWatermarkMatrix = new Matrix();
                mWatermarkMatrix.postTranslate(0, 0);
            }

            canvas.drawBitmap(mWatermarkBitmap, mWatermarkMatrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only add and delete modes react; returning true in all modes keeps the rest of each
        // gesture coming to this view.
        switch (mTouchMode) {
            case CameraActivity.MODE_ADD:
                touchEventAddMode(event);
            break;
            case CameraActivity.MODE_DELETE:
                touchEventDeleteMode(event);
            break;
        }

        return true;
    }

    public boolean touchEventAddMode(MotionEvent event) {
        // Without an editing sticker there is nothing to move, and the event is consumed without a
        // redraw.
        if (mForegroundMatrix == null) {
            return true;
        }

        // Masking drops the pointer index bits, so a second finger's down event matches
        // ACTION_POINTER_DOWN.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mStartX = event.getX();
                mStartY = event.getY();
                mTwoTouchActionStart = false;
                // Each new gesture resets the two-finger state so no scale or angle carries over
                // from the last one.
                mPrevDistance = 0;
                mPrevRotateDegree = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mTwoTouchActionStart = true;
                mStartX2 = event.getX(1);
                mStartY2 = event.getY(1);
                // The starting pinch distance runs from the first finger's last recorded position
                // to the new second finger.
                mPrevDistance = getDistance(mStartX, mStartY, mStartX2, mStartY2);
                break;
            case MotionEvent.ACTION_MOVE:
                // One-finger drag moves the sticker by the change since the last event; a drag
                // that began after a pinch is ignored because the flag stays set.
                if (!mTwoTouchActionStart && event.getPointerCount() == 1) {
                    mForegroundMatrix.postTranslate(event.getX() - mStartX, event.getY() - mStartY);
                    mStartX = event.getX(0);
                    mStartY = event.getY(0);
                } else if (event.getPointerCount() >= 2) {
                    mTwoTouchActionStart = true;
                    mStartX = event.getX(0);
                    mStartY = event.getY(0);
                    mStartX2 = event.getX(1);
                    mStartY2 = event.getY(1);

                    Point centerPoint = this.getCenterPoint(mForegroundMatrix, mForegroundBitmap.getWidth(), mForegroundBitmap.getHeight());
                    float distance = getDistance(mStartX, mStartY, mStartX2, mStartY2);
                    if (mPrevDistance != 0) {
                        // Scale is the ratio of finger spacing between samples: 200 pixels then
                        // 220 gives 1.1, applied about the sticker's estimated center.
                        float scale = distance / mPrevDistance;

                        if (scale != 0) {
                            mForegroundMatrix.postScale(scale, scale, centerPoint.getX(), centerPoint.getY());
                        }
                    }
                    mPrevDistance = distance;

                    // mStartX2 and mStartY2 already hold the second finger's current position, so
                    // this is the angle of the line from the second finger to the first.
                    double radians = Math.atan2(event.getY(0) - mStartY2, event.getX(0) - mStartX2);
                    float degrees = (float) Math.toDegrees((float) radians);
                    if (mPrevRotateDegree != 0) {
                        // Turns by the change in that angle: 30 degrees then 40 degrees rotates by
                        // 10. A jump across plus or minus 180 gives a near-360 turn that looks
                        // like a small one. An exact zero reading counts as no previous sample.
                        mForegroundMatrix.postRotate(-(mPrevRotateDegree - degrees), centerPoint.getX(), centerPoint.getY());
                    }

                    mPrevRotateDegree = degrees;
                }

                if(mForegroundFlipImageView != null) {
                    int parentWidth = this.getWidth();
                    int parentHeight = this.getHeight();

                    int foregroundWidth = (int)getScaledWidth(mForegroundMatrix, mForegroundBitmap.getWidth());
                    int foregroundHeight = (int)getScaledHeight(mForegroundMatrix, mForegroundBitmap.getHeight());

                    Point centerPoint = this.getCenterPoint(mForegroundMatrix, mForegroundBitmap.getWidth(), mForegroundBitmap.getHeight());
                    // The flip icon anchors a quarter of the scaled size right of and above the
                    // center: center (500,400) with a 200x160 size gives (550,360).
                    float foregroundCornerX = centerPoint.getX() + (int)(foregroundWidth / 4f);
                    float foregroundCornerY = centerPoint.getY() - (int)(foregroundHeight / 4f);

                    // The view must sit directly inside a FrameLayout, and half the size
                    // difference is added on the assumption that it is centered there: a 1080x1500
                    // parent around a 1080x1080 view moves (550,360) to (550,570).
                    FrameLayout parentLayout = (FrameLayout)this.getParent();
                    float flipLeftMargin = foregroundCornerX + (parentLayout.getWidth() - this.getWidth()) / 2f;
                    float flipTopMargin = foregroundCornerY + (parentLayout.getHeight() - this.getHeight()) / 2f;

                    // Subtracting half the icon size centers it on the anchor: a 60x60 icon at
                    // (550,570) gets left 520, top 540.
                    int flipImageLeft = (int) flipLeftMargin - mForegroundFlipImageView.getWidth() / 2;
                    int flipImageTop = (int) flipTopMargin - mForegroundFlipImageView.getHeight() / 2;

                    FrameLayout.LayoutParams parameter = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            Gravity.NO_GRAVITY
                    );

                    parameter.setMargins(
                            flipImageLeft,
                            flipImageTop,
                            parentWidth < parameter.leftMargin + (int) (event.getX() - mStartX) + mForegroundFlipImageView.getWidth() ? parentWidth - (parameter.leftMargin + (int) (event.getX() - mStartX) + mForegroundFlipImageView.getWidth()) : 0,
                            parentHeight < parameter.topMargin + (int) (event.getY() - mStartY) + mForegroundFlipImageView.getHeight() ? parentHeight - (parameter.topMargin + (int) (event.getY() - mStartY) + mForegroundFlipImageView.getHeight()) : 0
                    );
                    mForegroundFlipImageView.setLayoutParams(parameter);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        this.invalidate();

        return true;
    }

    public boolean touchEventDeleteMode(MotionEvent event) {
        // The raw action is compared, so secondary-pointer events carry index bits and match no
        // case; only single-finger drags move a sticker.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = event.getX(0);
                mStartY = event.getY(0);

                // Any editing sticker not yet committed is dropped when a delete-mode touch
                // begins.
                mForegroundBitmap = null;
                mForegroundMatrix = null;

                // Searches in list order and stops at the first hit, which among overlapping
                // stickers is the one drawn lowest.
                for (int i = 0; i < mStickerComponentList.size(); i++) {
                    StickerComponentData data = mStickerComponentList.get(i);
                    if (data != null && this.isBitmapContains(data, event)) {
                        mForegroundBitmap = data.getBitmap();
                        // The foreground fields now point at the selected sticker's bitmap and
                        // matrix, and onDraw paints it in the foreground pass as well while it
                        // stays selected.
                        mForegroundMatrix = data.getMatrix();
                        mSelectedStickerComponentData = data;
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    if (mForegroundBitmap != null && mForegroundMatrix != null) {
                        mForegroundMatrix.postTranslate(event.getX() - mStartX, event.getY() - mStartY);

                        if(mSelectedStickerComponentData != null) {
                            ImageView buttonView = mSelectedStickerComponentData.getDeleteButtonView();

                            int parentWidth = this.getWidth();
                            int parentHeight = this.getHeight();

                            // Same anchor math as the add-mode flip icon, here placing the
                            // selected sticker's delete button.
                            int foregroundWidth = (int)getScaledWidth(mForegroundMatrix, mForegroundBitmap.getWidth());
                            int foregroundHeight = (int)getScaledHeight(mForegroundMatrix, mForegroundBitmap.getHeight());

                            Point centerPoint = this.getCenterPoint(mForegroundMatrix, mForegroundBitmap.getWidth(), mForegroundBitmap.getHeight());
                            float foregroundCornerX = centerPoint.getX() + (int)(foregroundWidth / 4f);
                            float foregroundCornerY = centerPoint.getY() - (int)(foregroundHeight / 4f);

                            FrameLayout parentLayout = (FrameLayout)this.getParent();
                            float flipLeftMargin = foregroundCornerX + (parentLayout.getWidth() - this.getWidth()) / 2f;
                            float flipTopMargin = foregroundCornerY + (parentLayout.getHeight() - this.getHeight()) / 2f;

                            int buttonViewLeft = (int) flipLeftMargin - buttonView.getWidth() / 2;
                            int buttonViewTop = (int) flipTopMargin - buttonView.getHeight() / 2;

                            FrameLayout.LayoutParams parameter = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    Gravity.NO_GRAVITY
                            );

                            parameter.setMargins(
                                    buttonViewLeft,
                                    buttonViewTop,
                                    parentWidth < parameter.leftMargin + (int) (event.getX() - mStartX) + buttonView.getWidth() ? parentWidth - (parameter.leftMargin + (int) (event.getX() - mStartX) + buttonView.getWidth()) : 0,
                                    parentHeight < parameter.topMargin + (int) (event.getY() - mStartY) + buttonView.getHeight() ? parentHeight - (parameter.topMargin + (int) (event.getY() - mStartY) + buttonView.getHeight()) : 0
                            );
                            buttonView.setLayoutParams(parameter);
                        }

                        mStartX = event.getX(0);
                        mStartY = event.getY(0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger ends the selection; the sticker stays in the list at its new
                // position.
                mForegroundBitmap = null;
                mForegroundMatrix = null;
                mSelectedStickerComponentData = null;
                break;
        }

        this.invalidate();
        return true;
    }

    public float[] getMatrixValue(Matrix matrix) {
        float[] result = new float[]{0,0,0,0,0,0,0,0,0};
        matrix.getValues(result);
        return result;
    }

    public double getRealScale(Matrix matrix) {
        float[] result = this.getMatrixValue(matrix);
        // For a matrix built from a uniform scale s and a rotation, these two entries are s times
        // cosine and sine, so the result is s: 1.732 and 1 give 2. A mirror flip only changes
        // signs and leaves it the same.
        return Math.sqrt(result[Matrix.MSCALE_X] * result[Matrix.MSCALE_X] + result[Matrix.MSKEW_Y] * result[Matrix.MSKEW_Y]);
    }

    public long getRealAngle(Matrix matrix) {
        float[] result = this.getMatrixValue(matrix);
        // MSKEW_X holds minus the sine of the rotation, so this returns the negated rotation in
        // whole degrees: postRotate(30) reads as -30.
        return Math.round(Math.atan2(result[Matrix.MSKEW_X], result[Matrix.MSCALE_X]) * (180 / Math.PI));
    }

    public float getScaledWidth(Matrix matrix, float width) {
        double scale = this.getRealScale(matrix);
        return (float)(scale * width);
    }

    public float getScaledHeight(Matrix matrix, float height) {
        double scale = this.getRealScale(matrix);
        return (float)(scale * height);
    }

    /**
     * Estimates where the sticker's center lies: the translation entries give where the bitmap's
     * top-left corner lands, and an offset from that corner is interpolated linearly inside
     * 45-degree bands of the rounded angle rather than computed with sine and cosine.
     */
    public Point getCenterPoint(Matrix matrix, int width, int height) {
        float[] matrixMap = this.getMatrixValue(matrix);

        float left = matrixMap[Matrix.MTRANS_X];
        float top = matrixMap[Matrix.MTRANS_Y];

        float skewX = matrixMap[Matrix.MSKEW_X];
        float skewY = matrixMap[Matrix.MSKEW_Y];
        float scaleX = matrixMap[Matrix.MSCALE_X];
        float scale = (float)Math.sqrt((scaleX * scaleX) + (skewY * skewY)); // sqrt(x^2+y^2)

        // Uses the same negated, rounded angle as getRealAngle; each value from -180 to 180 falls
        // in exactly one band below.
        float realAngle = Math.round(Math.atan2(skewX, scaleX) * (180 / Math.PI));

        float scaleWidth = width * scale;
        float scaleHeight = height * scale;

        float x = 0;
        float y = 0;

        if (realAngle >= 0 && realAngle <= 45) { // First quadrant
            // With no rotation the offset is half the scaled size, so a 200x100 bitmap at scale 1
            // translated to (50,80) gives (150,130); at 45 the offset is three quarters of the
            // width across and none down.
            x = scaleWidth / 2f * (1 + (realAngle / 90f));
            y = scaleHeight / 2f * (1 - (realAngle / 45f));
        } else if (realAngle < 0 && realAngle >= -45) { // Fourth quadrant
            x = scaleWidth / 2f * (1 + (realAngle / 45f));
            y = scaleHeight / 2f * (1 - (realAngle / 90f));
        } else if (realAngle > 45 && realAngle <= 90) { // First quadrant
            x = scaleWidth / 2f * (1 + ((90f - realAngle) / 90f));
            y = -scaleHeight / 2f * (1 - ((90f - realAngle) / 45f));
        } else if (realAngle < -45 && realAngle >= -90) { // Fourth quadrant
            x = scaleWidth / 2f * (-1 - ((-90f - realAngle) / 45f));
            y = scaleHeight / 2f * (1 - ((-90f - realAngle) / 90f));
        } else if (realAngle > 90 && realAngle <= 135) { // Second quadrant
            x = scaleWidth / 2f * (((135f - realAngle) / 45f));
            y = -scaleHeight / 2f * (1 + ((135f - realAngle) / 90f));
        } else if (realAngle < -90 && realAngle >= -135) { // Third quadrant
            x = scaleWidth / 2f * (-1 + ((-135f - realAngle) / 90f));
            y = -scaleHeight / 2f * ((-135f - realAngle) / 45f);
        } else if (realAngle > 135 && realAngle <= 180) { // Second quadrant
            x = scaleWidth / 2f * -(1 - ((180f - realAngle) / 45f));
            y = -scaleHeight / 2f * (1 + ((180f - realAngle) / 90f));
        } else if (realAngle < -135 && realAngle >= -180) { // Third quadrant
            x = scaleWidth / 2f * (-1 + (((-180f - realAngle) / 90f)));
            y = scaleHeight / 2f * (-1 - ((-180f - realAngle) / 45f));
        }

        // The sum is truncated toward zero into integer coordinates.
        return new Point((int)(left + x), (int)(top + y));
    }

    /**
     * Hit-tests an upright box of the scaled size around the estimated center; rotation does not
     * turn the box.
     */
    private boolean isBitmapContains(StickerComponentData data, MotionEvent event) {
        if (data == null) {
            return false;
        }

        Bitmap bitmap = data.getBitmap();
        Matrix matrix = data.getMatrix();

        int scaleWidth = (int)getScaledWidth(matrix, bitmap.getWidth());
        int scaleHeight = (int)getScaledHeight(matrix, bitmap.getHeight());

        Point centerPoint = this.getCenterPoint(matrix, bitmap.getWidth(), bitmap.getHeight());
        float x = event.getX();
        float y = event.getY();

        float left = centerPoint.getX() - (int)(scaleWidth / 2f);
        float top = centerPoint.getY() - (int)(scaleHeight / 2f);

        // Edges are excluded: center (300,300) with a 200x100 size gives left 200 and top 250, so
        // (399,349) hits and (400,300) misses.
        if ((x > left && x < left + scaleWidth) && (y > top && y < top + scaleHeight)) {
            return true;
        }

        return false;
    }
}
