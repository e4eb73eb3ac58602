/*
 * A sticker picker dialog over a CameraActivity: it shows the given sticker list in a grid, lets
 * the user mark one unlocked sticker, and hands that sticker's image to the activity when Done is
 * pressed. onCreate builds the window, scales the inflated layout to the screen and calls init,
 * which wires the grid, buttons and texts. Selection state lives in mSelectedData and also drives
 * the Done button's enabled look through setButtonDisable. A small balloon popup is toggled by the
 * info and close icons, and dismiss always closes it first.
 */
package com.brabenex.jfcc.stickercamera.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brabenex.jfcc.R;
import com.brabenex.jfcc.common.Common;
import com.brabenex.jfcc.custom.CustomButton;
import com.brabenex.jfcc.custom.CustomTextView;
import com.brabenex.jfcc.preferences.Preferences;
import com.brabenex.jfcc.stickercamera.CameraActivity;
import com.brabenex.jfcc.stickercamera.adapter.StickerListAdapter;
import com.brabenex.jfcc.stickercamera.data.StickerListData;

import java.util.ArrayList;

public class StickerSelectDialog extends Dialog {
    /**
     * The caller's context; cancel and done cast it to CameraActivity, so the dialog must be built
     * with one.
     */
    private final Context context;

    private GridView stickerList;
    private CustomButton cancelButton;
    private ImageView genericInfoView;
    private CustomButton doneButton;
    private CustomTextView title;
    private ImageView genericCloseView;
    private PopupWindow popupBalloon;

    private StickerListAdapter mStickerListAdapter = null;
    private ArrayList<StickerListData> mStickerList = new ArrayList<>();
    /**
     * Stays null until an unlocked item is tapped, and is reset by setStickerArray; actionNext
     * does nothing while it is null.
     */
    StickerListData mSelectedData = null;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own shapes show around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setScaleContentView(R.layout.dialog_sticker_select);

        init();
    }

    public StickerSelectDialog(Context context, ArrayList<StickerListData> arrayList) {
        super(context, android.R.style.Theme_Dialog);
        this.context = context;
        this.mStickerList = arrayList;
    }

    /**
     * Scales the whole layout by the shorter screen side in dp over 360, so the result is the same
     * in portrait and landscape.
     */
    private void setScaleContentView(int layoutRes){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutRes, null);
        setContentView(view);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int size;
        if(width < height){
            size = width;
        }else{
            size = height;
        }

        // scale relative to a 360dp reference width
        size = (int) (size/metrics.density) ;
        // For example, 1080x1920 px at density 3.0 gives 1080/3 = 360 dp and a scale of 1.0, while
        // 720x1280 px at density 1.5 gives 480 dp and a scale of about 1.33.
        float scale = size/360.0F;
        Common.scalingView(view,scale);
    }

    private void init() {
        stickerList = (GridView) findViewById(R.id.grid_dialog_sticker_select_list);
        mStickerListAdapter = new StickerListAdapter(context, mStickerList, 2);
        stickerList.setAdapter(mStickerListAdapter);

        stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StickerListData item = (StickerListData) parent.getItemAtPosition(position);
                // Locked items and null positions are ignored, so neither the marks nor the Done
                // button change for them.
                if(item != null && item.isUnlock()) {
                    // 既に選択されている項目を消す
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        View stickerView = parent.getChildAt(i);
                        if (stickerView != null) {
                            ImageView selectImage = (ImageView) stickerView.findViewById(R.id.image_item_stickerlist_select);
                            if (selectImage != null) {
                                selectImage.setVisibility(View.GONE);
                            }
                        }
                    }
                    // 選択されたアイテムに選択されていることのを表示つける
                    ImageView selectImage = (ImageView) view.findViewById(R.id.image_item_stickerlist_select);
                    if (selectImage != null) {
                        selectImage.setVisibility(View.VISIBLE);
                    }

                    mSelectedData = item;
                    //有効化
                    setButtonDisable(doneButton, false);

                    // The position is also passed to the adapter, because marks set directly on
                    // views cover only the rows now on screen.
                    mStickerListAdapter.setSelectedPosition(position);
                }
            }
        });

        View.OnClickListener clickListener = getClickListener();

        doneButton = (CustomButton)findViewById(R.id.btn_dialog_sticker_select_next);
        doneButton.setStrokeView();
        //無効化
        setButtonDisable(doneButton, true);

        cancelButton = (CustomButton)findViewById(R.id.btn_dialog_sticker_select_cancel);
        cancelButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);

        genericInfoView = (ImageView) findViewById(R.id.btn_dialog_sticker_select_generic_info);
        genericInfoView.setOnClickListener(clickListener);
        genericCloseView = (ImageView)findViewById(R.id.btn_dialog_sticker_select_generic_close);
        genericCloseView.setOnClickListener(clickListener);

        title = (CustomTextView)findViewById(R.id.btn_dialog_sticker_select_title);
        // The stored language code picks the string set: "1" Chinese, "2" Taiwan, "3" Thai, and
        // anything else the default strings.
        String language = Preferences.getInstance().getValue("app_language");
        if(language.equals("1")){
            title.setText(R.string.sticker_select_title_Chinese);
            cancelButton.setText(R.string.dialog_cancel_Chinese);
            doneButton.setText(R.string.dialog_confirm_Chinese);
        }else if(language.equals("2")){
            title.setText(R.string.sticker_select_title_Taiwan);
            cancelButton.setText(R.string.dialog_cancel_Taiwan);
            doneButton.setText(R.string.dialog_confirm_Taiwan);
        }else if(language.equals("3")){
            title.setText(R.string.sticker_select_title_Thai);
            cancelButton.setText(R.string.dialog_cancel_Thai);
            doneButton.setText(R.string.dialog_confirm_Thai);
        }else{
            title.setText(R.string.sticker_select_title);
            cancelButton.setText(R.string.dialog_cancel);
            doneButton.setText(R.string.dialog_confirm);
        }
    }

    /**
     * Acts only when the state really changes, so the gray filter is applied once on disabling and
     * removed once on enabling.
     */
    private void setButtonDisable(Button button, boolean disable) {
        if(disable && button.isEnabled()) {
            button.setEnabled(false);
            // MULTIPLY with gray darkens the existing background rather than replacing it.
            button.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else if(!disable && !button.isEnabled()) {
            button.setEnabled(true);
            button.getBackground().setColorFilter(null);
        }
    }

    /**
     * Must be called only after onCreate, since the adapter and Done button are created in init; a
     * new list clears the current selection and disables Done.
     */
    public void setStickerArray(ArrayList<StickerListData> arrayList) {
        mStickerList = arrayList;
        mStickerListAdapter.setStickerList(arrayList);
        mSelectedData = null;
        //無効化
        setButtonDisable(doneButton, true);
    }

    private View.OnClickListener getClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_dialog_sticker_select_next:
                        actionNext();
                        break;

                    case R.id.btn_dialog_sticker_select_cancel:
                        actionCancel();
                        break;

                    case R.id.btn_dialog_sticker_select_generic_info:
                        showPopupBalloon();
                        break;

                    case R.id.btn_dialog_sticker_select_generic_close:
                        dismissPopupBalloon();
                        break;

                }

            }
        };
    }

    void actionCancel() {
        ((CameraActivity)context).showCatDialog();
        dismiss();
    }

    void actionNext() {
        if(mSelectedData != null) {
            // If the file can't be decoded, nothing is passed to the activity, but the dialog
            // still closes.
            Bitmap bitmap = BitmapFactory.decodeFile(mSelectedData.imagePath);
            Bitmap resizeImage = bitmap != null
                    ? Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true)
                    : null;

            if(resizeImage!=null){
                ((CameraActivity)context).setCompositionViewStickerBitmap(resizeImage);
            }

            dismiss();
        }
    }


    void showPopupBalloon() {

        // Any open balloon is closed first so at most one popup exists at a time.
        if(popupBalloon!= null){
            dismissPopupBalloon();
        }

        View popupView = getLayoutInflater().inflate(R.layout.popup_balloon_02, null);
        ImageView imageView = (ImageView) popupView.findViewById(R.id.image_dialog_sticker_select_generic_info);
        String language = Preferences.getInstance().getValue("app_language");
        if(language.equals("1")){
            imageView.setImageResource(R.drawable.balloon_02_chinese);
        }else if(language.equals("2")){
            imageView.setImageResource(R.drawable.balloon_02_taiwan);
        }else if(language.equals("3")){
            imageView.setImageResource(R.drawable.balloon_02_thai);
        }else{
            imageView.setImageResource(R.drawable.balloon_02);
        }

        popupBalloon = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The balloon is placed to the right of the info icon by the icon's width and raised by
        // 130 pixels.
        popupBalloon.showAsDropDown(genericInfoView, genericInfoView.getWidth(), -(65*2));
        // The info icon is swapped for the close icon while the balloon is showing.
        genericInfoView.setVisibility(View.GONE);
        genericCloseView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        // The popup is closed first so it doesn't stay on screen after the dialog window is gone.
        dismissPopupBalloon();
        super.dismiss();
    }

    void dismissPopupBalloon() {
        if(popupBalloon!=null){
            popupBalloon.dismiss();
            popupBalloon = null;
        }
        // The icon swap is reset even when no balloon was open.
        genericInfoView.setVisibility(View.VISIBLE);
        genericCloseView.setVisibility(View.GONE);
    }
}
