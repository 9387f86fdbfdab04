/*
 * Turns the thumbnail list into grid cells sized from the screen and loads each GIF with Glide.
 * Each cell shows a download icon only for a video not yet stored in the video_temp folder. The
 * matching video URL is read from VideoList's static videoItems at the same position, so both
 * lists must have equal length and order.
 */
package com.callelix.videomasterstatusmakermusicvideo;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class ALSHDVLPR_MVSTATUS_VideoThumbAdapter  extends BaseAdapter {
    Context mContext;
    int width;
    int height;
    int pos;
    ArrayList<ALSHDVLPR_MVSTATUS_Model_Online> asset_path = new ArrayList<>();

    public ALSHDVLPR_MVSTATUS_VideoThumbAdapter(Context context, ArrayList<ALSHDVLPR_MVSTATUS_Model_Online> strings) {
        this.mContext = context;
        this.asset_path = strings;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.width = dm.widthPixels;
        this.height = dm.heightPixels;
    }

    @Override
    public int getCount() {
        return asset_path.size();
    }

    @Override
    public Object getItem(int i) {
        return asset_path.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates a new row on each call and sizes it to 504/1080 of the screen width by 887/1920 of
     * the height, e.g. 504x887 px on a 1080x1920 screen.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            inflater.inflate(R.layout.video_row, null);
        }

        View view = inflater.inflate(R.layout.video_row, null);
        AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(width * 504 / 1080, height * 887 / 1920);
        view.setLayoutParams(params1);

        ImageView thumImg = view.findViewById(R.id.img_gif);
        final ImageView downBtn = view.findViewById(R.id.dwIV);
        Glide.with(mContext).load(asset_path.get(position).getStrpath()).into(thumImg);

        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(width * 110 / 1080, height * 110 / 1920);
        downBtn.setLayoutParams(params4);
        // hide the download icon once the video is already stored locally
        if (isDownloaded(ALSHDVLPR_MVSTATUS_VideoList.videoItems.get(position).getStrpath())) {
            downBtn.setVisibility(View.GONE);
        } else {
            downBtn.setVisibility(View.VISIBLE);

        }
        return view;
    }

    /**
     * Must derive the path exactly as openOrDownload does, from v_dir plus the URL's last segment,
     * or the icon and the tap behaviour disagree. Example: ".../a.mp4" counts as downloaded when
     * video_temp/a.mp4 exists.
     */
    public boolean isDownloaded(String url) {

        String[] name = url.split("/");
        String filePath = ALSHDVLPR_MVSTATUS_VideoList.v_dir.getAbsolutePath() + File.separator + name[name.length - 1];
        File file = new File(filePath);

        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }
}
