/*
 * Lists video templates, each with a thumbnail, a download button, a circular progress ring, a
 * play button and an edit button. topics supplies each item's path and flag, thumb its thumbnail
 * and thumbvideo a second path passed on when downloading. For flagged items, play and edit appear
 * only once a file named after the last segment of the item's path exists under external storage
 * in <app_name>/myvideo. A download tap records the row in downloadHolder and downloadPosition and
 * calls the activity's downloadTemplate. The activity then reports progress through
 * setchangeprogress and ends with setVisible or setGone.
 */
package com.callelix.videomasterstatusmakermusicvideo.newupdate.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.callelix.videomasterstatusmakermusicvideo.R;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.VideoSelectActivity;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.model.Model_online;
import com.callelix.videomasterstatusmakermusicvideo.utils.ALSHDVLPR_MVSTATUS_CircularProgressBar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapterOnline extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns this value for every position, so onBindViewHolder always takes the
     * MENU_ITEM_VIEW_TYPE branch.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;
    ArrayList<Model_online> thumbvideo = new ArrayList<>();
    ArrayList<Model_online> topics = new ArrayList<>();
    ArrayList<Model_online> thumb = new ArrayList<>();
    /**
     * Holder that shows the item being downloaded, at downloadPosition; the progress methods below
     * act on it, and on nothing while that item is scrolled away.
     */
    MyViewHolder downloadHolder;
    /**
     * Equals -1 when no row is downloading; a download tap sets it and setGone resets it.
     */
    int downloadPosition = -1;
    File myDir;
    int ScreenHeight, ScreenWidth;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView img_border;
        ImageView img_borderthumb;
        ImageView edit, play_view;
        ALSHDVLPR_MVSTATUS_CircularProgressBar circularProgressBar1;
        RelativeLayout bottom;
        ImageView download;
        RelativeLayout rl_imagethumb;


        public MyViewHolder(View convertView) {
            super(convertView);


            rl_imagethumb = convertView.findViewById(R.id.rl_imagethumb);
            img_border = convertView.findViewById(R.id.ivVideoThumb);
            play_view = convertView.findViewById(R.id.play_view);
            img_borderthumb = convertView.findViewById(R.id.imageViewPlayThumb);
            edit = convertView.findViewById(R.id.edit);
            download = convertView.findViewById(R.id.download);
            bottom = convertView.findViewById(R.id.bottom);
            // The holder is an inner class, so the sizing below reads the adapter's activity
            // field, which the constructor sets before any holder is created.
            circularProgressBar1 = convertView.findViewById(R.id.circularProgress);

            // The download icon is a square 62/1080 of the screen width, e.g. 62 px on a 1080 px
            // wide screen or 41 px on a 720 px one.
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    activity.getResources().getDisplayMetrics().widthPixels * 62 / 1080, activity.getResources().getDisplayMetrics().widthPixels * 62 / 1080);
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            download.setLayoutParams(relativeParams);


            // On a 1080 by 1920 screen the thumbnail is 517 by 735 px; both thumbnail views share
            // this one params object.
            RelativeLayout.LayoutParams relativeParamss = new RelativeLayout.LayoutParams(
                    activity.getResources().getDisplayMetrics().widthPixels * 517 / 1080, activity.getResources().getDisplayMetrics().heightPixels * 735 / 1920);

            relativeParamss.addRule(RelativeLayout.CENTER_HORIZONTAL);
            img_border.setLayoutParams(relativeParamss);
            img_borderthumb.setLayoutParams(relativeParamss);

            // The thumbnail container gets its own params object of the same size.
            RelativeLayout.LayoutParams relativeParamss1 = new RelativeLayout.LayoutParams(
                    activity.getResources().getDisplayMetrics().widthPixels * 517 / 1080, activity.getResources().getDisplayMetrics().heightPixels * 735 / 1920);

            relativeParamss1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rl_imagethumb.setLayoutParams(relativeParamss1);

            // The play icon is a square 65/1080 of the screen width.
            RelativeLayout.LayoutParams relativeParams1 = new RelativeLayout.LayoutParams(
                    activity.getResources().getDisplayMetrics().widthPixels * 65 / 1080, activity.getResources().getDisplayMetrics().widthPixels * 65 / 1080);
            relativeParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            play_view.setLayoutParams(relativeParams1);


            // The edit button is 169/1080 of the screen width and 71/1920 of the screen height.
            RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(
                    activity.getResources().getDisplayMetrics().widthPixels * 169 / 1080, activity.getResources().getDisplayMetrics().heightPixels * 71 / 1920);
            relativeParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            edit.setLayoutParams(relativeParams2);
        }

    }

    private static LayoutInflater inflater = null;
    private Context activity;

    /**
     * topics is copied, while thumb and thumbvideo are kept by reference and must stay
     * index-aligned with topics, or get(position) fails.
     */
    public ImageAdapterOnline(Context context, ArrayList<Model_online> topics, ArrayList<Model_online> thumbvideo, ArrayList<Model_online> thumb) {
        activity = context;
        this.thumb = thumb;
        this.thumbvideo = thumbvideo;
        this.topics.addAll(topics);

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The display size is read once here, when the adapter is built.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(metrics);

        ScreenHeight = metrics.heightPixels;
        ScreenWidth = metrics.widthPixels;
    }

    /**
     * Rebinds every row. This rechecks which local files exist and where the download ring
     * belongs, using the topics copy taken at construction.
     */
    public void updateResults() {
        notifyDataSetChanged();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int i) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.swi_card_video_asset, parent, false);
        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        int myViewType = getItemViewType(position);
        switch (myViewType) {
            case MENU_ITEM_VIEW_TYPE:

                final MyViewHolder myViewHolder = (MyViewHolder) holder;
                try {
                    // lastOne is the text after the final slash, e.g. "videos/clip1.mp4" gives
                    // "clip1.mp4". It names the local copy that every click handler below looks
                    // for.
                    final String split1[] = topics.get(position).getStrpath().split("/");
                    final String lastOne = split1[split1.length - 1];
                    String img_thump = thumb.get(position).getStrpath();
                    // A recycled holder drops the controls of the item it showed before.
                    boolean downloading = position == downloadPosition;
                    // Binding the row at downloadPosition makes its new holder the download holder
                    // again, and restores the ring from VideoSelectActivity.process.
                    if (downloading) {
                        downloadHolder = myViewHolder;
                        downloadHolder.circularProgressBar1.setProgress(VideoSelectActivity.process);
                    } else if (downloadHolder == myViewHolder) {
                        downloadHolder = null;
                    }
                    myViewHolder.download.setVisibility(downloading ? View.GONE : View.VISIBLE);
                    myViewHolder.circularProgressBar1.setVisibility(downloading ? View.VISIBLE : View.GONE);
                    // Play starts hidden and is shown only when the local file for a flagged item
                    // exists.
                    myViewHolder.play_view.setVisibility(View.GONE);
                    if (topics.get(position).getflag()) {
                        myViewHolder.edit.setVisibility(View.GONE);

                        // The local copy lives at <external storage>/<app_name>/myvideo/<lastOne>.
                        File file = new File(Environment.getExternalStorageDirectory() + File.separator + activity.getResources().getString(R.string.app_name) + "/myvideo/" + lastOne);
                        if (file.exists()) {
                            myViewHolder.play_view.setVisibility(View.VISIBLE);
                            myViewHolder.edit.setVisibility(View.VISIBLE);
                        } else {
                            myViewHolder.edit.setVisibility(View.GONE);
                        }

                        // A flagged item's thumbnail path is handed to Picasso exactly as stored.
                        Picasso
                                .get()
                                .load(img_thump)
                                .into(myViewHolder.img_border);
                    } else {
                        // An unflagged item's edit button is always shown, and its thumbnail path
                        // is resolved inside the app's assets folder.
                        myViewHolder.edit.setVisibility(View.VISIBLE);
                        Picasso
                                .get()
                                .load(Uri.parse("file:///android_asset/" + img_thump))
                                .into(myViewHolder.img_border);

                    }

                    myViewHolder.edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (topics.get(position).getflag()) {
                                String path = Environment.getExternalStorageDirectory() + File.separator + activity.getResources().getString(R.string.app_name) + "/myvideo/" + lastOne;

                                File file;
                                file = new File(path);
                            }
                        }
                    });


                    // For a flagged item with no local file, this shows a toast asking the user to
                    // download first.
                    myViewHolder.play_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (topics.get(position).getflag()) {
                                String path = Environment.getExternalStorageDirectory() + File.separator + activity.getResources().getString(R.string.app_name) + "/myvideo/" + lastOne;
                                File file;
                                file = new File(path);
                                if (file.exists()) {

                                } else {
                                    Toast.makeText(activity, "Please Download Video first", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

                    // The ring's stroke width is set again on every bind.
                    myViewHolder.circularProgressBar1.setProgressWidth(5);
                    myViewHolder.download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // VideoSelectActivity.down gates new downloads; when it is false, the
                            // tap only shows a toast that a download is already in progress.
                            if (VideoSelectActivity.down) {
                                myViewHolder.download.setVisibility(View.GONE);
                                myViewHolder.play_view.setVisibility(View.GONE);
                                myViewHolder.play_view.setVisibility(View.GONE);
                                myViewHolder.circularProgressBar1.setVisibility(View.VISIBLE);
                                // Remembers this holder and item so later progress callbacks
                                // update the ring of the row that shows it.
                                downloadHolder = myViewHolder;
                                downloadPosition = position;

                                // The ring gets white text and starts at the activity's current
                                // process value. The downloadTemplate call below casts the
                                // context, so the adapter must have been built with a
                                // VideoSelectActivity.
                                downloadHolder.circularProgressBar1.setVisibility(View.VISIBLE);
                                downloadHolder.circularProgressBar1.setTextColor(activity.getResources().getColor(R.color.colorWhite));
                                downloadHolder.circularProgressBar1.setProgress(VideoSelectActivity.process);
                                ((VideoSelectActivity) activity).downloadTemplate(position, topics.get(position).getStrpath(), thumbvideo.get(position).getStrpath(), topics.get(position).getflag());
                            } else {
                                Toast.makeText(activity, "Status downloading already in progress..", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });


                    // The edit button's visibility stands in for "downloaded": a tap on the
                    // thumbnail while edit is hidden shows a toast asking the user to download
                    // first.
                    myViewHolder.rl_imagethumb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (myViewHolder.edit.getVisibility() == View.VISIBLE) {
                                if (topics.get(position).getflag()) {
                                    String path = Environment.getExternalStorageDirectory() + File.separator + activity.getResources().getString(R.string.app_name) + "/myvideo/" + lastOne;
                                    File file;
                                    file = new File(path);
                                }

                            } else {
                                Toast.makeText(activity, "Please Download Video first", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Moves the ring only while the downloading row is bound to a holder. If that row is scrolled
     * away, its next bind reads VideoSelectActivity.process instead. Returns true in every case.
     */
    public boolean setchangeprogress(int per) {
        if (downloadHolder != null) {
            downloadHolder.circularProgressBar1.setProgress(per);
        }
        return true;
    }

    /**
     * downloadPosition is cleared first, so even with no tracked holder a later rebind shows the
     * download button. Otherwise the tracked row gets its download and play buttons back and its
     * ring hidden and reset to 0.
     */
    public boolean setGone() {
        downloadPosition = -1;
        if (downloadHolder == null) {
            return true;
        }
        downloadHolder.download.setVisibility(View.VISIBLE);
        downloadHolder.play_view.setVisibility(View.VISIBLE);
        downloadHolder.play_view.setVisibility(View.VISIBLE);
        downloadHolder.circularProgressBar1.setVisibility(View.GONE);
        downloadHolder.circularProgressBar1.setProgress(0);
        return true;
    }

    /**
     * Marks the download done by showing a full ring, hiding it and showing the edit button.
     * Unlike the two methods above, it needs downloadHolder to be non-null.
     */
    public boolean setVisible() {
        downloadHolder.circularProgressBar1.setProgress(100);
        downloadHolder.circularProgressBar1.setVisibility(View.GONE);
        downloadHolder.edit.setVisibility(View.VISIBLE);
        return true;
    }


    @Override
    public int getItemCount() {
        return topics.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply row positions.
        return position;
    }

    public static int rowindex;


    @Override
    public int getItemViewType(int position) {
        return MENU_ITEM_VIEW_TYPE;
    }
}
