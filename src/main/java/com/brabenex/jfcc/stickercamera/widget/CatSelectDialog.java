/*
 * Shows sticker categories in a grid dialog, lets the user pick an unlocked one, and on confirm
 * asks the hosting CameraActivity to open the sticker dialog for that category's index. onCreate
 * inflates and scales the layout, then init wires up the grid, the buttons and the localized
 * texts. The grid click handler stores the choice in mSelectedData and enables Next; actionNext
 * reads it, and setStickerArray clears it and disables Next again. An info icon toggles a balloon
 * popup, which dismiss always closes together with the dialog.
 */
package com.brabenex.jfcc.stickercamera.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class CatSelectDialog extends Dialog {

	private final Context context;
	private CustomButton cancelButton;
	private CustomButton nextButton;
	private GridView stickerList;
	/**
	 * Non-null only while the info balloon is showing; dismissPopupBalloon sets it back to null.
	 */
	private PopupWindow popupBalloon;

	/**
	 * Replaced by the constructor argument, so the empty list only matters if no array is passed.
	 */
	private ArrayList<StickerListData> mCatList = new ArrayList<StickerListData>();

	/**
	 * Null means no category is chosen yet; actionNext does nothing until a grid click sets it.
	 */
	StickerListData mSelectedData;

	private StickerListAdapter mStickerListAdapter;

	private ImageView genericInfoView;
	private ImageView genericCloseView;
	private CustomTextView title;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of setScaleContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Must run before init, because init looks up every view with findViewById on this
		// inflated layout.
		setScaleContentView(R.layout.dialog_cat_select);
		
		init();
	}

	public CatSelectDialog(Context context,ArrayList<StickerListData> catArray) {
		
		super(context,android.R.style.Theme_Dialog);

		this.context = context;
		this.mCatList = catArray;

	}

	private void setScaleContentView(int layoutResId){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(layoutResId, null);

		setContentView(v);
		
		// Scale the layout relative to a 360dp reference width, using the shorter screen side
		Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    display.getMetrics(displayMetrics);
		// Takes the shorter screen side in dp, so rotation does not change the scale: 1080 px at
		// density 3.0 gives 360 dp and a factor of 1.0, while density 2.0 gives 540 dp and a
		// factor of 1.5.
		int displayWidthDp = (int) ((displayMetrics.widthPixels < displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels) / displayMetrics.density);
		Common.scalingView(v, displayWidthDp/360.0f);
		
	}

	private void init(){
		
		stickerList = (GridView)this.findViewById(R.id.grid_dialog_sticker_select_list);
		
		mStickerListAdapter = new StickerListAdapter(context,mCatList, 1);
		stickerList.setAdapter(mStickerListAdapter);
		stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		        StickerListData data = (StickerListData)parent.getItemAtPosition(position);

		        // Locked categories and null items are ignored, so the current selection and the
		        // Next state stay unchanged.
		        if(data != null && data.isUnlock()){

		            // Hides the check mark on every currently attached child, so that only the
		            // clicked item shows one afterwards.
		            int count = parent.getChildCount();

		            for(int i = 0; i < count; i++){
		                View item = parent.getChildAt(i);
		                if(item != null){
		                    ImageView okImage = (ImageView)item.findViewById(R.id.image_item_stickerlist_select);
		                    if(okImage != null){
		                        okImage.setVisibility(View.GONE);
		                    }
		                }
		            }

		            ImageView okImage = (ImageView) view.findViewById(R.id.image_item_stickerlist_select);
		            if (okImage != null) {
		                okImage.setVisibility(View.VISIBLE);
		            }

		            mSelectedData = data;
		            setButtonDisable(nextButton, false);
		            // The adapter is also given the position, since the grid's child views are
		            // recycled when it scrolls.
		            mStickerListAdapter.setSelectedPosition(position);


		        }

		    }
		});
		
		// A single listener serves all four clickable views and dispatches on the view id.
		View.OnClickListener listener = getClickListener();
		
		nextButton = (CustomButton)this.findViewById(R.id.btn_dialog_sticker_select_next);
		nextButton.setStrokeView();
		// Next starts disabled because nothing is selected when the dialog opens.
		setButtonDisable(nextButton, true);
		
		cancelButton = (CustomButton)this.findViewById(R.id.btn_dialog_sticker_select_cancel);
		cancelButton.setOnClickListener(listener);
		nextButton.setOnClickListener(listener);
		
		genericInfoView = (ImageView)this.findViewById(R.id.btn_dialog_sticker_select_generic_info);
		genericInfoView.setOnClickListener(listener);
		
		genericCloseView = (ImageView)this.findViewById(R.id.btn_dialog_sticker_select_generic_close);
		genericCloseView.setOnClickListener(listener);
		
		title = (CustomTextView)this.findViewById(R.id.btn_dialog_sticker_select_title);
		// Language codes 1, 2 and 3 pick Chinese, Taiwan and Thai strings; any other stored value
		// falls back to the default strings.
		String pref = Preferences.getInstance().getValue("app_language");
		if(pref.equals("1")) {
			title.setText(R.string.cat_select_title_Chinese);
			cancelButton.setText(R.string.dialog_cancel_Chinese);
			nextButton.setText(R.string.dialog_confirm_Chinese);
		}
		else if(pref.equals("2")) {
			title.setText(R.string.cat_select_title_Taiwan);
			cancelButton.setText(R.string.dialog_cancel_Taiwan);
			nextButton.setText(R.string.dialog_confirm_Taiwan);
		}
		else if(pref.equals("3")) {
			title.setText(R.string.cat_select_title_Thai);
			cancelButton.setText(R.string.dialog_cancel_Thai);
			nextButton.setText(R.string.dialog_confirm_Thai);
		}
		else {
			title.setText(R.string.cat_select_title);
			cancelButton.setText(R.string.dialog_cancel);
			nextButton.setText(R.string.dialog_confirm);
		}
	}

	/**
	 * Acts only when the enabled state actually changes, so the gray MULTIPLY filter is applied
	 * once when disabling and cleared with null when enabling.
	 */
	private void setButtonDisable(Button btn,boolean disable){
		if(disable && btn.isEnabled()){
			btn.setEnabled(false);
			btn.getBackground().setColorFilter(Color.GRAY,PorterDuff.Mode.MULTIPLY);
		}else if(!disable && !btn.isEnabled()){
			btn.setEnabled(true);
			btn.getBackground().setColorFilter(null);
		}
	}

	/**
	 * Call only after the dialog has been created, since the adapter and the Next button are set
	 * up in init. A new list invalidates the old choice, so the selection is cleared and Next is
	 * disabled.
	 */
	public void setStickerArray(ArrayList<StickerListData> arr){
		mCatList = arr;
		mStickerListAdapter.setStickerList(arr);

		mSelectedData = null;
		setButtonDisable(nextButton, true);
	}

	private View.OnClickListener getClickListener(){
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				switch (v.getId()) {
				case R.id.btn_dialog_sticker_select_cancel:
					actionCancel();
					break;
				case R.id.btn_dialog_sticker_select_next:
					actionNext();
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

		return listener;
	}

	void actionCancel(){
		this.dismiss();
	}

	void actionNext(){
		// actionNext casts context to CameraActivity, so the dialog must be built with that
		// activity.
		if(mSelectedData != null) {
			((CameraActivity)context).showStickerDialog(mSelectedData.catIndex);
			this.dismiss();
		}
	}
	
	void showPopupBalloon(){

		// Closes any balloon already open before creating a new one, so at most one is ever
		// referenced.
		if(popupBalloon != null){
			dismissPopupBalloon();
		}
		
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.popup_balloon_01, null);
		
	    ImageView imgView = (ImageView)view.findViewById(R.id.image_dialog_sticker_select_generic_info);
		String pref = Preferences.getInstance().getValue("app_language");
	    if(pref.equals("1")) {
	    	imgView.setImageResource(R.drawable.balloon_01_chinese);
	    }
	    else if(pref.equals("2")) {
	    	imgView.setImageResource(R.drawable.balloon_01_taiwan);
	    }
	    else if(pref.equals("3")) {
	    	imgView.setImageResource(R.drawable.balloon_01_thai);
	    }
	    else {
	    	imgView.setImageResource(R.drawable.balloon_01);
	    }
		
		popupBalloon = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    display.getMetrics(displayMetrics);

	    int displayWidthDp = (int) ((displayMetrics.widthPixels < displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels) / displayMetrics.density);
	   
		// The x offset of the icon's width puts the balloon to the right of the icon, and the y
		// offset lifts it by 130 scaled units: a 360 dp screen gives -130 and a 540 dp screen
		// gives -195.
		popupBalloon.showAsDropDown(genericInfoView,genericInfoView.getWidth(),-(int)(displayWidthDp/360.f*130));
		// Swaps the info icon for the close icon while the balloon is visible; dismissPopupBalloon
		// swaps them back.
		genericInfoView.setVisibility(View.GONE);
		genericCloseView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void dismiss() {
		dismissPopupBalloon();
		super.dismiss();
	}

	/**
	 * Works even when no balloon is open; in that case it only restores the info and close icons.
	 */
	void dismissPopupBalloon(){
		if(popupBalloon != null){
			popupBalloon.dismiss();
			popupBalloon = null;
		}
		genericInfoView.setVisibility(View.VISIBLE);
		genericCloseView.setVisibility(View.GONE);
	}
}
