/*
 * Backs a grid of sticker images from a list of StickerListData entries. Each cell decodes its
 * image from the entry's file path and shows the select mark only on the selected position. The
 * selection starts at -1, which matches no cell. setSelectedPosition moves it, setStickerList
 * swaps the data and clears it, and both redraw the grid through notifyDataSetChanged.
 */
package com.brabenex.jfcc.stickercamera.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brabenex.jfcc.R;
import com.brabenex.jfcc.stickercamera.data.StickerListData;

import java.util.ArrayList;

// the grid of the category (type 1) and sticker (type 2) dialogs: the image and, on the selected cell, the select mark
public class StickerListAdapter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<StickerListData> mStickerList;
    private int mSelectedPosition = -1;

    public StickerListAdapter(Context context, ArrayList<StickerListData> stickerList, int type) {
        mContext = context;
        // The list is held by reference, so later changes the caller makes to it show up at the
        // next redraw.
        mStickerList = stickerList;
    }

    @Override
    public int getCount() {
        return mStickerList.size();
    }

    @Override
    public Object getItem(int position) {
        return mStickerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled cell is reused as is; inflating with attachToRoot false lets the grid attach
        // it itself.
        if (view == null)
            view = LayoutInflater.from(mContext).inflate(R.layout.item_stickerlist, parent, false);

        ImageView image = (ImageView) view.findViewById(R.id.image_item_stickerlist);
        // The file is decoded on every bind, and an unreadable path yields null, which leaves the
        // cell empty.
        image.setImageBitmap(BitmapFactory.decodeFile(mStickerList.get(position).imagePath));
        view.findViewById(R.id.image_item_stickerlist_select)
                .setVisibility(position == mSelectedPosition ? View.VISIBLE : View.GONE);
        return view;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public void setStickerList(ArrayList<StickerListData> stickerList) {
        mStickerList = stickerList;
        // The old index could point to a different sticker in the new list, or past its end.
        mSelectedPosition = -1;
        notifyDataSetChanged();
    }
}
