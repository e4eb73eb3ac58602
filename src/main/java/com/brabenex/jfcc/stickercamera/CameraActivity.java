/*
 * Runs a photo-and-sticker editor. The user takes a picture or picks one from the gallery, the
 * image goes to a crop activity, and the cropped file is scaled down and set as the background of
 * a CompositionView. Sticker metadata arrives as a JSON string pulled once from
 * StickerExtraDataHolder in init. It is split into a flat sticker list and a per-category list
 * that feed the category and sticker selection dialogs. The screen switches between three modes
 * through viewChange: the main menus, adding one foreground sticker, and deleting placed stickers
 * with a snapshot kept for cancel. Every user-facing message picks a string resource variant from
 * the "app_language" preference.
 */
package com.brabenex.jfcc.stickercamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.brabenex.jfcc.R;
import com.brabenex.jfcc.Tuna;
import com.brabenex.jfcc.common.Common;
import com.brabenex.jfcc.common.ImageHelper;
import com.brabenex.jfcc.custom.CustomButton;
import com.brabenex.jfcc.permission.PermissionPlatform;
import com.brabenex.jfcc.preferences.Preferences;
import com.brabenex.jfcc.stickercamera.data.Point;
import com.brabenex.jfcc.stickercamera.data.StickerComponentData;
import com.brabenex.jfcc.stickercamera.data.StickerListData;
import com.brabenex.jfcc.stickercamera.extra.StickerExtraDataHolder;
import com.brabenex.jfcc.stickercamera.widget.CatSelectDialog;
import com.brabenex.jfcc.stickercamera.widget.CompositionView;
import com.brabenex.jfcc.stickercamera.widget.StickerSelectDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends Activity {
    private View mMainView;

    private CompositionView mCompositionView;
    /**
     * Sticker objects decoded from assets by setStickerComponentList; each carries its bitmap and
     * the unlock flag of its list entry.
     */
    private ArrayList<StickerComponentData> mStickerComponentList;
    /**
     * Snapshot of the composition's stickers taken when delete mode opens. Each entry holds the
     * same bitmap and a fresh Matrix copied from the live one, so actionCancelDelete can put the
     * stickers back after some were removed.
     */
    private ArrayList<StickerComponentData> mRestorationList;
    /**
     * Delete icons added to mLayoutComposition during delete mode, kept so clearDeleteButtonList
     * can take them all off the layout on either exit from that mode.
     */
    private ArrayList<ImageView> mDeleteButtonList;

    private FrameLayout mLayoutComposition;
    private LinearLayout mLayoutTopMenu;
    private LinearLayout mLayoutMainMenu;
    private LinearLayout mLayoutAddMenu;
    private LinearLayout mLayoutDeleteMenu;
    private LinearLayout mLayoutTooltip;

    private Button mBackButton;
    private Button mTooltipButton;
    private Button mTooltipCloseButton;

    /**
     * Tooltip popup currently open, or null; showPopupTooltip and dismissPopupTooltip keep this
     * field and the visibility of the two tooltip buttons in step.
     */
    private PopupWindow popupTooltip;
    private PopupWindow popupSNS;

    /**
     * Request codes routed through onActivityResult. A capture or gallery result starts a crop
     * with the matching crop code, so the crop result knows whether a capture temp file must also
     * be deleted.
     */
    private static final int REQ_CODE_TAKE_PICTURE = 100;
    private static final int REQ_CODE_GALLERY = 101;
    private static final int REQ_CODE_CROP_FROM_TAKE_PICTURE = 102;
    private static final int REQ_CODE_CROP_FROM_GALLERY = 103;

    /**
     * Width cap passed to ImageHelper.resizeBitmapImage for the cropped background image.
     */
    private static final int BACKGROUND_IMAGE_MAX_WIDTH = 512;

    public static final String EXTRA_BUNDLE = "bundle";

    public static final String EXTRA_STICKER_ARRAY = "sticker_array";
    public static final String EXTRA_STICKER_ARRAY_SIZE = "sticker_array_size";

    /**
     * FileProvider content URI of the camera output file; its last path segment is reused to
     * rebuild the file path for deletion after cropping.
     */
    private Uri mImageCaptureUri;
    /**
     * URI returned by the gallery picker, used as the crop input.
     */
    private Uri mImageGalleryUri;
    /**
     * File URI the crop activity writes to; actionCrop sets it just before the crop starts, and
     * onActivityResult reads it back.
     */
    private Uri mImageCropUri;

    /**
     * Every sticker entry parsed in init, in JSON order; showStickerDialog filters it by category
     * index.
     */
    private ArrayList<StickerListData> stickerArray;
    /**
     * One entry per run of equal category indices, built from the first sticker of that run; its
     * unlock flag is raised if any sticker in the run is unlocked.
     */
    private ArrayList<StickerListData> catArray;

    /**
     * Both dialogs are created on first use and then reused with a refreshed array.
     */
    private StickerSelectDialog mStickerSelectDialog;
    private CatSelectDialog mCatSelectDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init, because init looks up views with findViewById in the layout
        // inflated here.
        setScaleContentView(R.layout.activity_stickercamera);
        // Keeps the screen on while this activity's window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the shared PermissionPlatform singleton; the onPause call
        // below mirrors this one, so the two stay paired.
        PermissionPlatform.getInstance().onResume(this);
    }

    @Override public void onPause() {
        super.onPause();
        PermissionPlatform.getInstance().onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Inflates the layout and scales every view against a 360 dp reference width measured on the
     * shorter screen side, so portrait and landscape get the same factor. Example: 1080 px at
     * density 3.0 gives 360 dp and scale 1.0; 1440 px at density 3.5 gives (int) 411.4 = 411 dp
     * and a scale of about 1.142.
     */
    private void setScaleContentView(int resId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(resId, null);
        setContentView(view);

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width;

        if (metrics.widthPixels > metrics.heightPixels) {
            width = metrics.heightPixels;
        } else {
            width = metrics.widthPixels;
        }

        float density = metrics.density;
        // The cast truncates the dp width before the division, so the scale only moves in whole-dp
        // steps.
        int densityDPI = (int) (width / density);

        float scale = densityDPI / 360.0f;
        Common.scalingView(view, scale);
    }

    /**
     * Builds the sticker lists from the holder's JSON, wires every button to one shared listener,
     * and labels the add and delete confirm and cancel buttons for the chosen language. Needs the
     * content view to be set first.
     */
    private void init() {

        mStickerComponentList = new ArrayList<>();
        mRestorationList = new ArrayList<>();
        mDeleteButtonList = new ArrayList<>();


        catArray = new ArrayList<>();
        stickerArray = new ArrayList<>();

        String stickerArrayString = StickerExtraDataHolder.PullStickerData();
        int sticker_array_size = StickerExtraDataHolder.GetStickerDataSize();
        // Parsing is skipped when the holder has no string or reports size 0. Both lists then stay
        // empty, and the category dialog receives an empty array.
        if (stickerArrayString != null && sticker_array_size > 0) {
            try {
                // Expects a top-level "wp" string and an "l" array of objects. A JSONException
                // stops parsing and keeps the entries already added. Missing per-entry keys fall
                // back to 0, false or an empty string through the opt calls.
                JSONObject jsonObject = new JSONObject(stickerArrayString);
                String wp = jsonObject.getString("wp");
                JSONArray jsonArray = jsonObject.getJSONArray("l");
                // Starts at 0, so leading entries whose "ci" is 0 open no category, and
                // sticker_cat stays null until a nonzero index appears.
                int temp_cat_index = 0;
                StickerListData sticker_cat = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    int ci = json.optInt("ci");
                    int ul = json.optInt("ul");
                    boolean u = json.optBoolean("u");
                    // Every entry's "ip" is joined to the same top-level "wp" prefix.
                    String ip = wp + json.optString("ip");
                    stickerArray.add(new StickerListData(ci, ul, u, ip));
                    // A category opens only when "ci" differs from the previous entry's, so
                    // entries must be grouped by category. Indices 1,1,2,2 give two categories;
                    // 1,2,1 give three, with category 1 listed twice.
                    if(temp_cat_index != ci)
                    {
                        sticker_cat = new StickerListData(ci, ul, u, ip);
                        catArray.add(sticker_cat);
                        temp_cat_index = ci;
                    }
                    // Unlock is OR-ed across the run. If the first sticker of a category is locked
                    // but the third is unlocked, the category entry ends up unlocked.
                    if(sticker_cat != null && u)
                        sticker_cat.unlock = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs on every path, including a parse failure, once the string has been read.
        StickerExtraDataHolder.ClearStickerData();

        mCompositionView = (CompositionView) findViewById(R.id.view_activity_camera_compositionview);
        mLayoutComposition = (FrameLayout) findViewById(R.id.layout_activity_camera_layout_composition);

        mLayoutTopMenu = (LinearLayout) findViewById(R.id.layout_activity_camera_layout_top_menu);

        mLayoutMainMenu = (LinearLayout) findViewById(R.id.layout_activity_camera_layout_main_menu);
        mLayoutAddMenu = (LinearLayout) findViewById(R.id.layout_activity_camera_layout_add_menu);
        mLayoutDeleteMenu = (LinearLayout) findViewById(R.id.layout_activity_camera_layout_delete_menu);
        mLayoutTooltip = (LinearLayout) findViewById(R.id.layout_activity_camera_layout_tooltip);

        mBackButton = (Button) findViewById(R.id.btn_activity_camera_back);
        mTooltipButton = (Button)findViewById(R.id.btn_activity_camera_tooltip_info);
        mTooltipCloseButton = (Button)findViewById(R.id.btn_activity_camera_tooltip_close);
        // A single listener instance serves every button and dispatches on the view id.
        View.OnClickListener onClickListener = getClickListener();
        mBackButton.setOnClickListener(onClickListener);
        mTooltipButton.setOnClickListener(onClickListener);
        mTooltipCloseButton.setOnClickListener(onClickListener);

        findViewById(R.id.btn_activity_camera_take_picture).setOnClickListener(onClickListener);
        findViewById(R.id.btn_activity_camera_gallery).setOnClickListener(onClickListener);
        findViewById(R.id.btn_activity_camera_add_sticker).setOnClickListener(onClickListener);
        findViewById(R.id.btn_activity_camera_delete_sticker).setOnClickListener(onClickListener);
        findViewById(R.id.btn_activity_camera_save_to_gallery).setOnClickListener(onClickListener);

        CustomButton btnAdd = (CustomButton) findViewById(R.id.btn_activity_camera_ok_add);
        btnAdd.setOnClickListener(onClickListener);
        CustomButton btnAddCancel = (CustomButton) findViewById(R.id.btn_activity_camera_cancel_add);
        btnAddCancel.setOnClickListener(onClickListener);

        CustomButton btnDelete = (CustomButton) findViewById(R.id.btn_activity_camera_ok_delete);
        btnDelete.setOnClickListener(onClickListener);
        CustomButton btnDeleteCancel = (CustomButton) findViewById(R.id.btn_activity_camera_cancel_delete);
        btnDeleteCancel.setOnClickListener(onClickListener);

        String languageChecked = Preferences.getInstance().getValue("app_language");
        // equals is called on the preference value, so "app_language" must hold a non-null string.
        // Values "1", "2" and "3" pick resource variants and anything else uses the default
        // strings; the same ladder repeats for every message in this class.
        if(languageChecked.equals("1"))
        {
            btnDeleteCancel.setText(R.string.dialog_cancel_Chinese);
            btnAddCancel.setText(R.string.dialog_cancel_Chinese);
            btnDelete.setText(R.string.dialog_confirm_Chinese);
            btnAdd.setText(R.string.dialog_confirm_Chinese);
        }
        else if(languageChecked.equals("2"))
        {
            btnDeleteCancel.setText(R.string.dialog_cancel_Taiwan);
            btnAddCancel.setText(R.string.dialog_cancel_Taiwan);
            btnDelete.setText(R.string.dialog_confirm_Taiwan);
            btnAdd.setText(R.string.dialog_confirm_Taiwan);
        }
        else if(languageChecked.equals("3"))
        {
            btnDeleteCancel.setText(R.string.dialog_cancel_Thai);
            btnAddCancel.setText(R.string.dialog_cancel_Thai);
            btnDelete.setText(R.string.dialog_confirm_Thai);
            btnAdd.setText(R.string.dialog_confirm_Thai);
        }
        else
        {
            btnDeleteCancel.setText(R.string.dialog_cancel);
            btnAddCancel.setText(R.string.dialog_cancel);
            btnDelete.setText(R.string.dialog_confirm);
            btnAdd.setText(R.string.dialog_confirm);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The camera wrote straight to mImageCaptureUri through EXTRA_OUTPUT, so the
                // returned Intent is not read.
                case REQ_CODE_TAKE_PICTURE: {
                    actionCrop(REQ_CODE_CROP_FROM_TAKE_PICTURE);
                    break;
                }
                case REQ_CODE_GALLERY: {
                    // The picker's result Intent supplies the chosen image URI, which becomes the
                    // crop input.
                    mImageGalleryUri = data.getData();
                    actionCrop(REQ_CODE_CROP_FROM_GALLERY);
                    break;
                }
                case REQ_CODE_CROP_FROM_TAKE_PICTURE: {
                    // mImageCropUri is assigned only in actionCrop; when it is null, nothing is
                    // decoded and a localized load-failure toast is shown.
                    if (mImageCropUri == null) {

                        String languageChecked = Preferences.getInstance().getValue("app_language");
                        if(languageChecked.equals("1"))
                            Toast.makeText(this, R.string.camera_fail_load_photo_Chinese, Toast.LENGTH_SHORT).show();
                        else if(languageChecked.equals("2"))
                            Toast.makeText(this, R.string.camera_fail_load_photo_Taiwan, Toast.LENGTH_SHORT).show();
                        else if(languageChecked.equals("3"))
                            Toast.makeText(this, R.string.camera_fail_load_photo_Thai, Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(this, R.string.camera_fail_load_photo, Toast.LENGTH_SHORT).show();

                        return;
                    }

                    // decodeFile gives null for a missing or unreadable file, and the current
                    // background is then kept. Either way, the temporary files below are still
                    // deleted.
                    Bitmap source = BitmapFactory.decodeFile(mImageCropUri.getPath());
                    if (source != null) {
                        ImageHelper helper = new ImageHelper();
                        // Scaled to at most BACKGROUND_IMAGE_MAX_WIDTH before display; a null
                        // result also keeps the old background.
                        Bitmap bitmap = helper.resizeBitmapImage(source, BACKGROUND_IMAGE_MAX_WIDTH);
                        if (bitmap != null) {
                            mCompositionView.setBackgroundBitmap(bitmap);
                        }
                    }

                    if (mImageCaptureUri != null) {
                        // Joins external storage with the provider URI's last segment. This
                        // reaches the capture file only when that segment equals the file name
                        // built in intentCamera.
                        File file = new File(Environment.getExternalStorageDirectory(), mImageCaptureUri.getLastPathSegment());
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    // The crop output can go once the bitmap has been decoded into memory.
                    if (mImageCropUri != null) {
                        File file = new File(mImageCropUri.getPath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    break;
                }
                // Same as the camera crop branch except that there is no capture temp file; the
                // gallery original is left untouched.
                case REQ_CODE_CROP_FROM_GALLERY: {
                    if (mImageCropUri == null) {
                        String languageChecked = Preferences.getInstance().getValue("app_language");
                        if(languageChecked.equals("1"))
                            Toast.makeText(this, R.string.camera_fail_load_photo_Chinese, Toast.LENGTH_SHORT).show();
                        else if(languageChecked.equals("2"))
                            Toast.makeText(this, R.string.camera_fail_load_photo_Taiwan, Toast.LENGTH_SHORT).show();
                        else if(languageChecked.equals("3"))
                            Toast.makeText(this, R.string.camera_fail_load_photo_Thai, Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(this, R.string.camera_fail_load_photo, Toast.LENGTH_SHORT).show();

                        return;
                    }

                    Bitmap source = BitmapFactory.decodeFile(mImageCropUri.getPath());
                    if (source != null) {
                        ImageHelper helper = new ImageHelper();
                        Bitmap bitmap = helper.resizeBitmapImage(source, BACKGROUND_IMAGE_MAX_WIDTH);
                        if (bitmap != null) {
                            mCompositionView.setBackgroundBitmap(bitmap);
                        }
                    }

                    if (mImageCropUri != null) {
                        File file = new File(mImageCropUri.getPath());
                        if (file.exists()) {
                            file.delete();
                        }
                    }

                    break;
                }
            }
        }
    }

    /**
     * Every click first dismisses the share popup, then routes by view id to one action method. An
     * id not listed does nothing beyond that dismissal.
     */
    private View.OnClickListener getClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupSNS();
                switch (v.getId()) {

                    case R.id.btn_activity_camera_back: {
                        actionBack();
                        break;
                    }


                    case R.id.btn_activity_camera_take_picture: {
                        actionCamera();
                        break;
                    }
                    case R.id.btn_activity_camera_gallery: {
                        actionGallery();
                        break;
                    }
                    case R.id.btn_activity_camera_add_sticker: {
                        actionAddSticker();
                        break;
                    }
                    case R.id.btn_activity_camera_delete_sticker: {
                        actionDeleteSticker();
                        break;
                    }
                    case R.id.btn_activity_camera_save_to_gallery: {
                        actionSaveToGallery();
                        break;
                    }


                    case R.id.btn_activity_camera_ok_add: {
                        actionAddCompositionView();
                        break;
                    }
                    case R.id.btn_activity_camera_cancel_add: {
                        actionCancelAdd();
                        break;
                    }
                    case R.id.btn_activity_camera_ok_delete: {
                        actionDeleteCompositionView();
                        break;
                    }
                    case R.id.btn_activity_camera_cancel_delete: {
                        actionCancelDelete();
                        break;
                    }


                    case R.id.btn_activity_camera_tooltip_info: {
                        showPopupTooltip();
                        break;
                    }
                    case R.id.btn_activity_camera_tooltip_close: {
                        dismissPopupTooltip();
                        break;
                    }
                }
            }
        };
    }

    /**
     * Shows only the menu bar belonging to the mode and passes the same constant to
     * CompositionView.setTouchMode, so the MODE_ constants are shared with that view. Only MAIN
     * closes the tooltip popup; ADD shows the tooltip bar and hides the back button. An unknown
     * mode changes no layout but still reaches setTouchMode.
     */
    private void viewChange(int mode) {
        switch (mode) {
            case MODE_MAIN: {
                mLayoutTopMenu.setVisibility(View.VISIBLE);

                mLayoutMainMenu.setVisibility(View.VISIBLE);
                mLayoutAddMenu.setVisibility(View.GONE);
                mLayoutDeleteMenu.setVisibility(View.GONE);

                mLayoutTooltip.setVisibility(View.GONE);

                mBackButton.setVisibility(View.VISIBLE);
                dismissPopupTooltip();
                break;
            }
            case MODE_ADD: {
                mLayoutTopMenu.setVisibility(View.GONE);

                mLayoutMainMenu.setVisibility(View.GONE);
                mLayoutAddMenu.setVisibility(View.VISIBLE);
                mLayoutDeleteMenu.setVisibility(View.GONE);

                mLayoutTooltip.setVisibility(View.VISIBLE);

                mBackButton.setVisibility(View.GONE);
                break;
            }
            case MODE_DELETE: {
                mLayoutTopMenu.setVisibility(View.GONE);

                mLayoutMainMenu.setVisibility(View.GONE);
                mLayoutAddMenu.setVisibility(View.GONE);
                mLayoutDeleteMenu.setVisibility(View.VISIBLE);

                mLayoutTooltip.setVisibility(View.GONE);

                mBackButton.setVisibility(View.GONE);
                break;
            }
        }

        mCompositionView.setTouchMode(mode);
    }

    /**
     * Removes every tracked delete icon from the composition layout, then empties the list, so the
     * next delete session starts with no icons.
     */
    private void clearDeleteButtonList() {
        for (int i = 0; i < mDeleteButtonList.size(); i++) {
            mLayoutComposition.removeView(mDeleteButtonList.get(i));
        }
        mDeleteButtonList.clear();
    }

    /**
     * Decodes each entry's imagePath from the app assets into a full-size bitmap and appends it
     * with that entry's unlock flag. A failure on one entry is printed and skipped, so the list
     * can end up shorter than the array; try-with-resources closes each stream.
     */
    private void setStickerComponentList(StickerListData[] stickerArray) {
        AssetManager assetManager = getAssets();

        for (int i = 0; i < stickerArray.length; i++) {
            try (InputStream stream = assetManager.open(stickerArray[i].imagePath)) {
                StickerListData sticker = stickerArray[i];
                BitmapFactory.Options imageOptions = new BitmapFactory.Options();
                // false is the default and means full pixels are decoded, not just bounds; the new
                // Rect receives the image padding and is then discarded.
                imageOptions.inJustDecodeBounds = false;
                Bitmap decodedBitmap
                        = BitmapFactory.decodeStream(stream, new Rect(), imageOptions);
                mStickerComponentList.add(new StickerComponentData(decodedBitmap, sticker.unlock));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the chosen sticker in the view's foreground, places a flip icon near it and switches to
     * add mode. Example: center (200, 300) with scaled size 160 x 120 gives (240, 270). A 720 px
     * layout around a 640 px view adds 40, giving x 280, and a 48 px icon then moves left by 24 to
     * a margin of 256.
     */
    public void setCompositionViewStickerBitmap(Bitmap bitmap) {
        mCompositionView.setForegroundBitmap(bitmap);

        Matrix m = mCompositionView.getForegroundMatrix();
        Point center = mCompositionView.getCenterPoint(m, bitmap.getWidth(), bitmap.getHeight());

        // Delete button goes a quarter of the scaled size up and right of the sticker's center
        float deleteButtonX = center.getX() + (mCompositionView.getScaledWidth(m, bitmap.getWidth()) / 4.0f);
        float deleteButtonY = center.getY() - (mCompositionView.getScaledHeight(m, bitmap.getHeight()) / 4.0f);

        // The view sits centered in the frame, so half of the size difference turns view
        // coordinates into frame coordinates.
        deleteButtonX = deleteButtonX + ((mLayoutComposition.getWidth() - mCompositionView.getWidth()) / 2.0f);
        deleteButtonY = deleteButtonY + ((mLayoutComposition.getHeight() - mCompositionView.getHeight()) / 2.0f);

        final ImageView imageView = new ImageView(this);
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.close);

        imageView.setImageBitmap(image);
        // Subtracting half the icon size centers the icon on the computed point; margins with
        // NO_GRAVITY measure from the frame's top-left corner.
        int x = ((int) deleteButtonX) - (image.getWidth() / 2);
        int y = ((int) deleteButtonY) - (image.getHeight() / 2);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
        layoutParams.setMargins(x, y, 0, 0);
        imageView.setLayoutParams(layoutParams);
        // Tapping this icon flips the foreground bitmap. The icon is handed to the view so that
        // confirming or cancelling the add can later take it off the layout.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCompositionView.flipForegroundBitmap();
            }
        });
        mCompositionView.setForegroundFlipImageView(imageView);
        mLayoutComposition.addView(imageView);

        viewChange(CameraActivity.MODE_ADD);
    }
    /**
     * Closes this screen and starts Tuna; finish only marks the activity to end, so the
     * startActivity that follows still runs.
     */
    void actionBack() {
        finish();
        Intent intent = new Intent(this, Tuna.class);
        startActivity(intent);
    }
    /**
     * Starts the camera when permission is held, or requests it when the platform says a request
     * is possible, and otherwise shows a denied toast. A granted request continues in
     * onRequestPermissionsResult.
     */
    void actionCamera() {
        if(PermissionPlatform.getInstance().isAllowedCameraPermission()){
            intentCamera();
        }else if(PermissionPlatform.getInstance().checkCanRequestCameraPermission()){
            PermissionPlatform.getInstance().requestCameraPermission();
        }else{
            Toast.makeText(this, R.string.camera_permission_dined, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Names the output file with the current time in milliseconds, so each capture gets a fresh
     * path in the external storage root. The authority string must match the FileProvider declared
     * for the app.
     */
    void intentCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String pictureName = "cats_go_pic_tmp_" + System.currentTimeMillis() + ".jpg";
        mImageCaptureUri = FileProvider.getUriForFile(this, "com.brabenex.jfcc.provider",
                new File(Environment.getExternalStorageDirectory(), pictureName));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        startActivityForResult(intent, REQ_CODE_TAKE_PICTURE);

    }

    /**
     * If no app can handle the pick intent, nothing happens and no message is shown.
     */
    void actionGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(intent, ""), REQ_CODE_GALLERY);
        }
    }

    /**
     * Stickers can only be added over a loaded background; otherwise a localized toast is shown
     * and no dialog opens.
     */
    void actionAddSticker() {
        if (!mCompositionView.isLoadedBackground()) {
            String languageChecked = Preferences.getInstance().getValue("app_language");
            if(languageChecked.equals("1"))
                Toast.makeText(this, R.string.camera_need_add_photo_Chinese, Toast.LENGTH_SHORT).show();
            else if(languageChecked.equals("2"))
                Toast.makeText(this, R.string.camera_need_add_photo_Taiwan, Toast.LENGTH_SHORT).show();
            else if(languageChecked.equals("3"))
                Toast.makeText(this, R.string.camera_need_add_photo_Thai, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, R.string.camera_need_add_photo, Toast.LENGTH_SHORT).show();

            return;
        }

        showCatDialog();
    }

    /**
     * Enters delete mode. It first snapshots every placed sticker for cancel, then lays a delete
     * icon over each sticker, using the same offset as the flip icon.
     */
    void actionDeleteSticker() {
        if (!mCompositionView.isLoadedBackground()) {
            String languageChecked = Preferences.getInstance().getValue("app_language");
            if(languageChecked.equals("1"))
                Toast.makeText(this, R.string.camera_need_add_photo_Chinese, Toast.LENGTH_SHORT).show();
            else if(languageChecked.equals("2"))
                Toast.makeText(this, R.string.camera_need_add_photo_Taiwan, Toast.LENGTH_SHORT).show();
            else if(languageChecked.equals("3"))
                Toast.makeText(this, R.string.camera_need_add_photo_Thai, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, R.string.camera_need_add_photo, Toast.LENGTH_SHORT).show();

            return;
        }

        // This is the view's live list; both loops only read it, and removals happen later through
        // removeStickerComponentObject.
        ArrayList<StickerComponentData> data = mCompositionView.getStickerComponentList();

        for (int i = 0; i < data.size(); i++) {
            StickerComponentData componentData = data.get(i);
            Bitmap bitmap = componentData.getBitmap();
            Matrix matrix = componentData.getMatrix();
            // The values are copied into a new Matrix so later changes to the live matrix do not
            // move the snapshot; the bitmap reference itself is shared.
            float[] m = mCompositionView.getMatrixValue(matrix);
            Matrix copy = new Matrix();
            copy.setValues(m);
            StickerComponentData restoreData = new StickerComponentData(bitmap, copy);
            mRestorationList.add(restoreData);
        }

        for (int i = 0; i < data.size(); i++) {
            StickerComponentData componentData = data.get(i);
            Bitmap bitmap = componentData.getBitmap();
            Matrix matrix = componentData.getMatrix();
            float[] m = mCompositionView.getMatrixValue(matrix);

            Point center = mCompositionView.getCenterPoint(matrix, bitmap.getWidth(), bitmap.getHeight());

            float deleteButtonX = center.getX() + (mCompositionView.getScaledWidth(matrix, bitmap.getWidth()) / 4.0f);
            float deleteButtonY = center.getY() - (mCompositionView.getScaledHeight(matrix, bitmap.getHeight()) / 4.0f);

            deleteButtonX = deleteButtonX + ((mLayoutComposition.getWidth() - mCompositionView.getWidth()) / 2.0f);
            deleteButtonY = deleteButtonY + ((mLayoutComposition.getHeight() - mCompositionView.getHeight()) / 2.0f);

            final ImageView imageView = new ImageView(this);
            Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.close);

            imageView.setImageBitmap(image);
            int x = ((int) deleteButtonX) - (image.getWidth() / 2);
            int y = ((int) deleteButtonY) - (image.getHeight() / 2);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
            layoutParams.setMargins(x, y, 0, 0);
            imageView.setLayoutParams(layoutParams);

            // The icon and the component point at each other: the tag lets the click handler find
            // which sticker to remove, and the component keeps its icon.
            componentData.setDeleteButtonView(imageView);
            imageView.setTag(componentData);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes only this sticker from the view and its icon from the layout; the
                    // icon stays in mDeleteButtonList until clearDeleteButtonList runs.
                    StickerComponentData stickerComponentData = (StickerComponentData) v.getTag();
                    mCompositionView.removeStickerComponentObject(stickerComponentData);
                    mLayoutComposition.removeView(v);
                }
            });

            mLayoutComposition.addView(imageView);
            mDeleteButtonList.add(imageView);
        }

        viewChange(CameraActivity.MODE_DELETE);
    }

    /**
     * Starts the platform crop action on the image chosen by requestCode, with a 1:1 aspect ratio.
     * The output goes to a new timestamped file whose URI is saved for onActivityResult. A
     * requestCode other than the two crop codes leaves the intent without data.
     */
    void actionCrop(int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");

        switch (requestCode) {
            case REQ_CODE_CROP_FROM_TAKE_PICTURE:
                intent.setDataAndType(mImageCaptureUri, "image/*");
                break;
            case REQ_CODE_CROP_FROM_GALLERY:
                intent.setDataAndType(mImageGalleryUri, "image/*");
                break;
        }

        String cropName = "cats_go_tmp_" + System.currentTimeMillis() + ".jpg";
        // The crop output is given as a plain file URI, while the capture input is a FileProvider
        // content URI.
        mImageCropUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), cropName));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCropUri);
        // Lets the crop app read the content URI it gets as input.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }

    void actionSaveToGallery() {
        // write decides success: only true shows the confirmation dialog in the selected language,
        // and false shows nothing. Every variant uses the default confirm label on its button.
        if (mCompositionView.write()) {
            String languageChecked = Preferences.getInstance().getValue("app_language");
            if(languageChecked.equals("1")) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.camera_save_to_gallery_Chinese)
                        .setMessage(R.string.camera_complete_save_to_gallery_Chinese)
                        .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }
            else if(languageChecked.equals("2")) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.camera_save_to_gallery_Taiwan)
                        .setMessage(R.string.camera_complete_save_to_gallery_Taiwan)
                        .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }
            else if(languageChecked.equals("3")) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.camera_save_to_gallery_Thai)
                        .setMessage(R.string.camera_complete_save_to_gallery_Thai)
                        .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }
            else {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.camera_save_to_gallery)
                        .setMessage(R.string.camera_complete_save_to_gallery)
                        .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            }
        }
    }

    /**
     * Same background check as the sticker actions, then builds the share popup.
     */
    void actionPublishToSNS() {
        if (!mCompositionView.isLoadedBackground()) {
            String languageChecked = Preferences.getInstance().getValue("app_language");
            if(languageChecked.equals("1"))
                Toast.makeText(this, R.string.camera_need_add_photo_Chinese, Toast.LENGTH_SHORT).show();
            else if(languageChecked.equals("2"))
                Toast.makeText(this, R.string.camera_need_add_photo_Taiwan, Toast.LENGTH_SHORT).show();
            else if(languageChecked.equals("3"))
                Toast.makeText(this, R.string.camera_need_add_photo_Thai, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, R.string.camera_need_add_photo, Toast.LENGTH_SHORT).show();

            return;
        }

        showPopupSNS();
    }

    /**
     * Takes the flip icon off the layout, commits the foreground sticker into the composition, and
     * returns to main mode.
     */
    void actionAddCompositionView() {
        mLayoutComposition.removeView(mCompositionView.getForegroundFlipImageView());

        mCompositionView.addStickerComponentObject();
        viewChange(CameraActivity.MODE_MAIN);
    }

    /**
     * Drops the foreground sticker without adding it; the flip icon is removed the same way as
     * when confirming.
     */
    void actionCancelAdd() {
        mLayoutComposition.removeView(mCompositionView.getForegroundFlipImageView());

        mCompositionView.clearForegroundBitmap();
        viewChange(CameraActivity.MODE_MAIN);
    }

    /**
     * Each icon tap already applied its deletion, so confirming only throws away the snapshot and
     * the icons.
     */
    void actionDeleteCompositionView() {
        mRestorationList.clear();
        clearDeleteButtonList();

        viewChange(CameraActivity.MODE_MAIN);
    }

    /**
     * Hands the snapshot back to the view, undoing the icon-tap deletions, then clears the
     * snapshot and the icons for the next session.
     */
    void actionCancelDelete() {
        mCompositionView.setStickerComponentList(mRestorationList);

        mRestorationList.clear();
        clearDeleteButtonList();

        viewChange(CameraActivity.MODE_MAIN);
    }

    /**
     * Replaces any open tooltip with a new one below the info button, shifted left by three button
     * widths (a 48 px button moves it 144 px). It then swaps the info button for the close button.
     */
    void showPopupTooltip() {
        if (popupTooltip != null) {
            dismissPopupTooltip();
        }

        int baseY = mTooltipButton.getWidth();

        View contentView = getLayoutInflater().inflate(R.layout.popup_tooltip, null);
        popupTooltip = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupTooltip.showAsDropDown(mTooltipButton, -(baseY * 3), 0);

        mTooltipButton.setVisibility(View.GONE);
        mTooltipCloseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Resets both buttons even when no popup is open, so the call from viewChange always restores
     * the info button.
     */
    void dismissPopupTooltip() {
        if (popupTooltip != null) {
            popupTooltip.dismiss();
            popupTooltip = null;
        }

        mTooltipButton.setVisibility(View.VISIBLE);
        mTooltipCloseButton.setVisibility(View.GONE);
    }

    /**
     * Replaces any previous share popup with a new window built from popup_sns and gives the
     * second button a localized toast handler. The window is kept in popupSNS so that
     * dismissPopupSNS, called on every click, can close it.
     */
    void showPopupSNS() {
        if (popupSNS != null) {
            dismissPopupSNS();
        }

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        float density = metrics.density;

        View contentView = getLayoutInflater().inflate(R.layout.popup_sns, null);

        popupSNS = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button facebook = (Button) contentView.findViewById(R.id.btn_popup_sns_facebook);

        Button instagram = (Button) contentView.findViewById(R.id.btn_popup_sns_instagram);
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String languageChecked = Preferences.getInstance().getValue("app_language");
                if(languageChecked.equals("1"))
                    Toast.makeText(CameraActivity.this, R.string.camera_on_the_anvil_Chinese, Toast.LENGTH_SHORT).show();
                else if(languageChecked.equals("2"))
                    Toast.makeText(CameraActivity.this, R.string.camera_on_the_anvil_Taiwan, Toast.LENGTH_SHORT).show();
                else if(languageChecked.equals("3"))
                    Toast.makeText(CameraActivity.this, R.string.camera_on_the_anvil_Thai, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(CameraActivity.this, R.string.camera_on_the_anvil, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does nothing when no popup exists, which lets every click call it first.
     */
    void dismissPopupSNS() {
        if (popupSNS != null) {
            popupSNS.dismiss();
            popupSNS = null;
        }
    }

    /**
     * Passes the full category list; the dialog is created once, and later calls hand it the
     * current catArray.
     */
    public void showCatDialog() {
        if (mCatSelectDialog == null) {
            mCatSelectDialog = new CatSelectDialog(this, catArray);
        } else {
            mCatSelectDialog.setStickerArray(catArray);
        }

        mCatSelectDialog.show();

    }


    /**
     * Collects the stickers whose catIndex equals catInt, in JSON order, and shows them in the
     * reused sticker dialog. Example: indices 1, 1, 2 with catInt 1 give a two-item list; an index
     * that matches nothing gives an empty list.
     */
    public void showStickerDialog(int catInt)
    {
        ArrayList<StickerListData> array = new ArrayList<StickerListData>();
        StickerListData sticker;
        for (int i = 0; i < stickerArray.size(); i++) {
            sticker = stickerArray.get(i);
            if( catInt == sticker.catIndex )
                array.add(sticker);
        }

        if (mStickerSelectDialog == null) {
            mStickerSelectDialog = new StickerSelectDialog(this, array);
        } else {
            mStickerSelectDialog.setStickerArray(array);
        }

        mStickerSelectDialog.show();

    }

    /**
     * Handles only the camera request code and forwards the result to PermissionPlatform first.
     * The camera starts only if every entry is granted: [GRANTED, DENIED] makes isGranted false
     * and shows the denied toast. An empty result array does nothing.
     */
    @Override public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

        if(requestCode == PermissionPlatform.REQUEST_PERMISSION_CODE_CAMERA_PERMISSIONS){
            PermissionPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

            if(grantResults.length > 0){
                boolean isGranted = true;
                for(int i = 0; i < grantResults.length; i++){
                    isGranted &= (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }

                if(isGranted){
                    intentCamera();

                } else{
                    Toast.makeText(CameraActivity.this, R.string.camera_permission_dined, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }
    /**
     * Mode values read by viewChange and passed unchanged to CompositionView.setTouchMode.
     */
    public static final int MODE_MAIN = 11;
    public static final int MODE_ADD = 12;
    public static final int MODE_DELETE = 13;

}
