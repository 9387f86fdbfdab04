/*
 * Shows a row of category buttons, one per string, with one button at a time drawn as pressed. The
 * index in pos picks that button. Tapping a button reports its adapter position to the activity's
 * onCategorySelect, moves pos there and rebinds every row, so the old button goes back to its
 * normal background. change_bg lets the activity move the highlight itself. Button size and
 * margins are fractions of the screen, scaled from a 1080 by 1920 reference.
 */
package com.callelix.videomasterstatusmakermusicvideo.newupdate.adapter;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.callelix.videomasterstatusmakermusicvideo.R;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.VideoSelectActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.MyViewHolder> {
    String[] categories;
    /**
     * Static, so each new adapter replaces the activity that every instance calls back into.
     */
    static VideoSelectActivity videoSelectActivity;
    ImageLoader imgLoader;
    /**
     * Index of the highlighted row; it starts at 0, so the first category is highlighted before
     * any tap.
     */
    int pos = 0;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        Button cat_text;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.cat_text = itemView.findViewById(R.id.cat_text);
        }
    }

    public CustomAdapter(VideoSelectActivity videoSelectActivity, String[] data, ImageLoader imgLoader) {
        this.categories = data;
        this.videoSelectActivity = videoSelectActivity;
        this.imgLoader = imgLoader;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_vide, parent, false);

        return new MyViewHolder(view);
    }

    /**
     * Moves the highlight to position and redraws every row; position is not range-checked, and a
     * value outside the list leaves no button highlighted.
     */
    public void change_bg(int position) {
        pos = position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int listPosition) {


        Button cat_text = holder.cat_text;

        new DisplayImageOptions.Builder()
                .cacheOnDisk(true).resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
                .displayer(new SimpleBitmapDisplayer()).build();
        // The font is read from the asset path in the font_file string resource on every bind.
        Typeface face = Typeface.createFromAsset(videoSelectActivity.getAssets(), videoSelectActivity.getString(R.string.font_file));
        cat_text.setTypeface(face);

        // On a 720 by 1280 screen this gives 720*258/1080 = 172 px wide and 1280*100/1920 = 66 px
        // tall, since integer division drops the fraction.
        RelativeLayout.LayoutParams parms1 = new RelativeLayout.LayoutParams(videoSelectActivity.getResources().getDisplayMetrics().widthPixels * 258 / 1080, videoSelectActivity.getResources().getDisplayMetrics().heightPixels * 100 / 1920);
        parms1.addRule(RelativeLayout.CENTER_VERTICAL);
        // Left and right margins are 50/1080 of the screen width, e.g. 33 px on a 720 px wide
        // screen.
        parms1.setMargins((videoSelectActivity.getResources().getDisplayMetrics().widthPixels * 50 / 1080), 0, (videoSelectActivity.getResources().getDisplayMetrics().widthPixels * 50 / 1080), 0);
        cat_text.setLayoutParams(parms1);


        // Both branches set a background, because a recycled holder would otherwise keep the
        // pressed look of the row it showed before.
        if (pos == listPosition) {
            holder.cat_text.setBackgroundResource(R.drawable.btn_bg_press);
        } else {
            holder.cat_text.setBackgroundResource(R.drawable.btn_bg_unpress);

        }
        cat_text.setText(categories[listPosition]);
        cat_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity gets the holder's current adapter position, while pos takes the
                // position captured at bind time.
                videoSelectActivity.onCategorySelect(holder.getAdapterPosition());
                pos = listPosition;
                notifyDataSetChanged();
            }
        });

    }


    @Override
    public int getItemCount() {
        // categories must not be null, or counting the rows throws.
        return categories.length;
    }
}
