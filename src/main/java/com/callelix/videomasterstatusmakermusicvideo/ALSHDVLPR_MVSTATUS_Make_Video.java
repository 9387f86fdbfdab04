/*
 * Turns the masked photo from the mask screen into a video. onCreate makes the app's folders on
 * external storage, picks the template video path and a key color from the chosen list position,
 * and starts ProcessVideo on the thread pool. ProcessVideo saves the bitmap to img_temp/temp.png,
 * builds an FFmpeg command that keys the template's color out over the photo, and hands it to
 * execFFmpegBinary. Its callbacks read the template length, show percent progress, and on success
 * delete the temporary images and post runnable, which opens the player on the output file. The
 * fields file_path, Output_video_path and videoLengthInSec carry results between these steps.
 */
package com.callelix.videomasterstatusmakermusicvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.callelix.videomasterstatusmakermusicvideo.setimage.ALSHDVLPR_MVSTATUS_MaskImageActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

public class ALSHDVLPR_MVSTATUS_Make_Video extends Activity {

    File root_dir, Video_Dir;
    FFmpeg ffmpeg;
    String file_path, applicationName;
    File dir, v_dir, file;
    public static String TEMP_FILE_Name;
    File mTemp_file;
    public static String DEVICE_STATE;
    Handler handler = new Handler();
    /**
     * Output_video_path is set by ProcessVideo to a timestamped name under the video folder, then
     * read by onSuccess and by the runnable that opens the player.
     */
    String video_path, Output_video_path = "";
    FrameLayout frameLayout;
    TextView txtPer;
    ImageView loader;

    /**
     * Six hex digits with no prefix; the command adds 0x in front for FFmpeg's colorkey filter.
     */
    String maskColor;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_video);

        frameLayout = findViewById(R.id.fl_adplaceholder);

        loadNativeAd();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen on for the whole encode, which can run for a while after this screen
        // opens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        txtPer = findViewById(R.id.txtPer);
        loader = findViewById(R.id.loader);

        // Sizes the loader to 305/1080 of the screen width and 252/1920 of its height, with
        // integer division after the multiply; a 720x1280 screen gives 720*305/1080 = 203 by
        // 1280*252/1920 = 168 pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 305 / 1080, getResources().getDisplayMetrics().heightPixels * 252 / 1920);
        loader.setLayoutParams(layoutParams);

        applicationName = getResources().getString(R.string.app_name);
        File dir = Environment.getExternalStorageDirectory();

        root_dir = new File(dir, applicationName);

        // mkdir makes only one level, so the root folder must exist before img_temp, video_temp
        // and video can be made inside it.
        if (!root_dir.exists()) {
            root_dir.mkdir();
        }

        ffmpeg = FFmpeg.getInstance(getApplicationContext());

        this.dir = new File(root_dir, "img_temp");
        if (!this.dir.exists()) {
            this.dir.mkdir();
        }

        this.v_dir = new File(root_dir, "video_temp");
        if (!this.v_dir.exists()) {
            this.v_dir.mkdir();
        }

        this.Video_Dir = new File(root_dir, "video");
        if (!this.Video_Dir.exists()) {
            this.Video_Dir.mkdir();
        }

        // Both statics are written on every onCreate; the temp file goes on external storage when
        // it is mounted, and in the app's private files folder otherwise.
        this.TEMP_FILE_Name = "/temp.jpg";
        this.DEVICE_STATE = Environment.getExternalStorageState();
        if ((Environment.MEDIA_MOUNTED.equals(DEVICE_STATE))) {
            this.mTemp_file = new File(Environment.getExternalStorageDirectory(), TEMP_FILE_Name);
        } else {
            this.mTemp_file = new File(getFilesDir(), TEMP_FILE_Name);
        }

        System.gc();
        // Points into the same folder as v_dir, rebuilt from the app name; videoName comes from
        // the list screen.
        video_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/video_temp/" + ALSHDVLPR_MVSTATUS_VideoList.videoName;


        // The list position picks the color FFmpeg keys out of the template: pos 7 gives 10be75,
        // which becomes colorkey=0x10be75, and any position outside 0 to 17 falls to 01ff92.
        if (ALSHDVLPR_MVSTATUS_VideoList.pos == 0){
            maskColor = "e24475";
        } else if (ALSHDVLPR_MVSTATUS_VideoList.pos == 1) {
            maskColor = "19ff01";
        } else if (ALSHDVLPR_MVSTATUS_VideoList.pos == 2) {
            maskColor = "ff0001";
        } else if (ALSHDVLPR_MVSTATUS_VideoList.pos == 3) {
            maskColor = "01ff92";
        } else if (ALSHDVLPR_MVSTATUS_VideoList.pos == 4) {
            maskColor = "01ff92";
        } else if (ALSHDVLPR_MVSTATUS_VideoList.pos == 5) {
            maskColor = "01ff92";
        } else if (ALSHDVLPR_MVSTATUS_VideoList.pos == 6) {
            maskColor = "01ff92";
        } else if (ALSHDVLPR_MVSTATUS_VideoList.pos == 7) {
            maskColor = "10be75";
        } else if (ALSHDVLPR_MVSTATUS_VideoList.pos == 8) {
            maskColor = "01ff92";
        } else if (ALSHDVLPR_MVSTATUS_VideoList.pos == 9) {
            maskColor = "01ff92";
        } else if (ALSHDVLPR_MVSTATUS_VideoList.pos == 10) {
            maskColor = "e54277";
        } else if (ALSHDVLPR_MVSTATUS_VideoList.pos == 11) {
            maskColor = "01ff92";
        }else if (ALSHDVLPR_MVSTATUS_VideoList.pos == 12) {
            maskColor = "19ff01";
        }else if (ALSHDVLPR_MVSTATUS_VideoList.pos == 13) {
            maskColor = "e54277";
        }else if (ALSHDVLPR_MVSTATUS_VideoList.pos == 14) {
            maskColor = "19ff01";
        }else if (ALSHDVLPR_MVSTATUS_VideoList.pos == 15) {
            maskColor = "01ff02";
        }else if (ALSHDVLPR_MVSTATUS_VideoList.pos == 16) {
            maskColor = "13ff01";
        }else if (ALSHDVLPR_MVSTATUS_VideoList.pos == 17) {
            maskColor = "011dff";
        }else {
            maskColor = "01ff92";
        }

        // Runs on the shared pool so that saving the bitmap and starting FFmpeg stay off the UI
        // thread.
        new ProcessVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posted on handler after a successful encode. It shows a toast, drops any other pending
     * copies of itself, starts the player with the output path as extra "videourl" and the flags
     * NEW_TASK and CLEAR_TOP, then ends the whole process with System.exit.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            Toast.makeText(ALSHDVLPR_MVSTATUS_Make_Video.this, "Video Created...", Toast.LENGTH_LONG).show();
            handler.removeCallbacks(ALSHDVLPR_MVSTATUS_Make_Video.this.runnable);
            Intent intent = new Intent(ALSHDVLPR_MVSTATUS_Make_Video.this, ALSHDVLPR_MVSTATUS_Video_Player.class);
            intent.putExtra("videourl", Output_video_path);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ALSHDVLPR_MVSTATUS_Make_Video.this.startActivity(intent);
            System.exit(0);
        }
    };

    /**
     * Writes the bitmap as a lossless PNG to img_temp/temp.png, overwriting the last one, and
     * returns true only if writing and closing the stream both finish.
     */
    private boolean saveImage(Bitmap bitmap) {

        FileOutputStream outStream = null;

        file = null;
        this.file = new File(this.dir, "temp.png");

        try {

            outStream = new FileOutputStream(this.file);

            // file_path is set before compressing; the command uses it as input 0.
            file_path = file.getAbsolutePath();

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);

            outStream.flush();
            outStream.close();

            MediaScannerConnection.scanFile(this, new String[]{this.file.getAbsolutePath()}, new String[]{"image/*"}, null);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * FFmpeg runs asynchronously and reports back through these callbacks. onStart comes first,
     * then onProgress for each output chunk, then onSuccess or onFailure.
     */
    private void execFFmpegBinary(final String[] command) {

        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.e(" FFMPEG Failed :", s);
                    Toast.makeText(ALSHDVLPR_MVSTATUS_Make_Video.this.getApplication(), "failer", Toast.LENGTH_SHORT).show();
                    // back to the photo under its mask
                    finish();
                }

                @Override
                public void onSuccess(String s) {

                    // Temporary images are deleted first, then the output is added to the media
                    // index, then the runnable is posted 50 ms later.
                    delTempImg();

                    File file1 = new File(Output_video_path);
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file1.getAbsolutePath()}, new String[]{"mp4"}, null);

                    handler.postDelayed(runnable, 50);
                }

                @Override
                public void onProgress(String s) {
                    // Chunks without a time= field give back the last value, so the shown percent
                    // holds; values above 100 are not shown.
                    long duration = durationToProgress(s);
                    Log.e(" FFMPEG onProgress :", duration + "");
                    if (duration <= 100) {
                        txtPer.setText(duration + "%");
                    }
                }

                @Override
                public void onStart() {
                    // Reads the template length here so that durationToProgress has a total before
                    // progress lines arrive.
                    getVideoLength();
                    Log.e(" FFMPEG onStart :", "data");
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (Exception ex) {

        }

    }

    /**
     * Template length in whole seconds, used as the divisor for the percent; it stays 0 until
     * getVideoLength succeeds.
     */
    long videoLengthInSec;

    /**
     * Truncates to whole seconds: 15900 ms gives 15 s. A video shorter than one second, or one the
     * player can't open, gives 0.
     */
    private void getVideoLength() {
        MediaPlayer mp = MediaPlayer.create(this, Uri.parse(video_path));
        if (mp == null) {
            return;
        }
        int duration = mp.getDuration();
        videoLengthInSec = TimeUnit.MILLISECONDS.toSeconds(duration);
        mp.release();
    }

    /**
     * The last percent computed, returned for output chunks that carry no time.
     */
    int last = 0;

    /**
     * Matches FFmpeg's time=HH:MM:SS.cc field; the unescaped dot matches any character.
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";

    /**
     * Uses the last time= match in the chunk. For example, time=00:01:30.50 gives 0*3600 + 1*60 +
     * 30.5 = 90.5 s, and with a 181 s template, 90.5*100/181 truncates to 50.
     */
    private int durationToProgress(String data) {

        Pattern p = Pattern.compile(timeRe);
        Matcher m = p.matcher(data);

        if (!TextUtils.isEmpty(data) && data.contains("time=")) {
            int progress = 0;

            int totalSecond = (int) videoLengthInSec;
            while (m.find()) {
                String time = m.group();
                String temp = time.substring(time.lastIndexOf('=') + 1);
                String[] array = temp.split(":");
                float currentSecond = Float.valueOf(array[0]) * 60 * 60 + Float.valueOf(array[1]) * 60 + Float.valueOf(array[2]);
                Log.e("time", "totalSecond:" + currentSecond);
                progress = (int) (currentSecond * 100 / totalSecond);
            }
            last = progress;
            return progress;
        } else {
            Log.e("time", "not contain time " + data);
        }
        return last;
    }

    /**
     * Only doInBackground does work here; no result or progress goes through AsyncTask, because
     * FFmpeg reports through its own callbacks.
     */
    public class ProcessVideo extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {

        }

        @SuppressLint("SdCardPath")
        @Override
        protected Void doInBackground(Void... params) {

            saveImage(ALSHDVLPR_MVSTATUS_MaskImageActivity.finalBitmap);

            Calendar c = Calendar.getInstance();
            // The output name is stamped to the second, so two runs in the same second share one
            // file name.
            SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
            String date = sdf.format(c.getTime());
            Output_video_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name)
                    + "/video/video_" + date + ".mp4";

            // Input 0 is the saved photo and input 1 the template, both scaled to 720x1280 at
            // 9:16. Colorkey makes template pixels near maskColor transparent (similarity 0.3,
            // blend 0.2). The keyed template is laid over the photo, the template's audio is kept,
            // and the video is encoded with libx264 at the ultrafast preset.
            String com = "-i&" + file_path +
                    "&-i&" + video_path +
                    "&-filter_complex&" +
                    "[1:v]scale=720x1280,setdar=9:16,colorkey=0x"+maskColor+":0.3:0.2[ckout];" +
                    "[0:v]scale=720x1280,setdar=9:16[bg];" +
                    "[bg][ckout]overlay[o]&" +
                    "-map&[o]&-map&" +
                    "1:a&" +
                    "-c:v&libx264&-preset&ultrafast&" + Output_video_path;

            // Arguments are joined with & and split on it, so each & in the string marks an
            // argument boundary.
            String[] command = com.split("&");

            if (command.length != 0) {
                execFFmpegBinary(command);
            } else {
                Toast.makeText(getApplicationContext(), "Command Empty", Toast.LENGTH_LONG).show();
            }

            return null;
        }
    }

    /**
     * Deletes every .jpg and .png in img_temp, including the temp.png from saveImage, and leaves
     * other files alone; a null listing is skipped.
     */
    private void delTempImg() {
        File f = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/img_temp");
        if (f.exists()) {
            File flist[] = f.listFiles();
            if (flist != null) {
                for (File file1 : flist) {
                    if (file1.getName().endsWith(".jpg") || file1.getName().endsWith(".png")) {

                        file1.delete();
                    }
                }
            }
        }
    }
    /**
     * Left empty, so the back key does nothing while the video is being made.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The ad now shown; it is destroyed when a newer one loads and in onDestroy.
     */
    private UnifiedNativeAd nativeAd;

    public void loadNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id));

        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        // Each load destroys the previous ad, inflates a fresh view and replaces
                        // whatever the placeholder held.
                        frameLayout.setVisibility(View.VISIBLE);
                        if (nativeAd != null) {
                            nativeAd.destroy();
                        }
                        nativeAd = unifiedNativeAd;
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.cmdaham_ad_unified, null);
                        populateUnifiedNativeAdView(unifiedNativeAd, adView);
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    }
                });

        AdLoader adLoader = builder.withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view with the ad view but fills in only the headline text; setNativeAd
     * comes last, after the views are registered.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        adView.setNativeAd(nativeAd);
    }

    @Override
    protected void onDestroy() {

        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}
