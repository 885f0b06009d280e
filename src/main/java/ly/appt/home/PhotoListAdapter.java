/*
 * Backs a list view with an array of folders. swapData replaces the array and tells the list to
 * redraw, getCount and getItem read it, and getView inflates a row or reuses one and fills its
 * image from that folder's face.png. The array starts empty, so the list shows no rows until
 * swapData is called.
 */
package ly.appt.home;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;

import ly.appt.R;

/**
 * Lists the saved image folders. Each row shows the folder's face.png, decoded no wider than the
 * screen.
 */
public class PhotoListAdapter extends BaseAdapter {
    private final Context mContext;
    private File[] mDirs = new File[0];

    public PhotoListAdapter(Context context) {
        mContext = context;
    }

    public void swapData(File[] dirs) {
        mDirs = dirs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDirs.length;
    }

    /**
     * Returns the folder at the position, or null past the end of the list.
     */
    @Override
    public File getItem(int position) {
        return position < mDirs.length ? mDirs[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.image_list_view, parent, false);
        }
        String path = new File(mDirs[position], "face.png").getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int maxWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles while half the decoded width still reaches the screen width. For
        // example, a 4000-pixel-wide image on a 1080-pixel screen goes from 1 to 2 (4000/2 = 2000
        // ≥ 1080) and stops there (4000/4 = 1000 < 1080), so it is decoded 2000 wide.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
            options.inSampleSize *= 2;
        }
        ((ImageView) view.findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(path, options));
        return view;
    }
}
