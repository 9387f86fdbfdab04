/*
 * Plays a looping preview video and gives the user one image slot for each entry in the "images"
 * array of system_log.json, kept in the working folder, and lets them pick and crop an image for
 * each slot before going on to VideoMakerActivity. onCreate sets up the player and seek bar and
 * stores the background video's seconds in Utils.total_time. It then builds the adapter, clears
 * the slot lists and starts MediaLoadTask, which fills imagePaths with empty strings and, back on
 * the main thread, mirrors them into croppedPaths. Each slot runs openImagePicker, then
 * onActivityResult (code 1), startCrop, CropActivity (code 100) and handleCropResult, which
 * replaces entry currentIndex in both lists. Going back deletes the whole working folder.
 */
package com.callelix.videomasterstatusmakermusicvideo.newupdate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callelix.videomasterstatusmakermusicvideo.R;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.adapter.MultiImageAdapter;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.model.SaveData;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.model.VideoData;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.utils.JsonReader;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.utils.Utils;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nguyenhoanglam.imagepicker.model.Asset;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.AssetPicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiImageSelection extends Activity {
    /**
     * Filled in MediaLoadTask.doInBackground from the encoded command of videoData.
     */
    String encodedData = "";
    Handler mHandler;
    SeekBar sb;
    TextView prog, total;
    File systemLogFile;
    /**
     * The slot being filled. openImagePicker sets it, and startCrop and handleCropResult read it.
     * It is static, so it outlives this instance, and onCreate resets it to 0.
     */
    public static int currentIndex;
    ImageView play_pause, back, done;
    VideoData videoData;
    JSONArray jSONArray;
    MultiImageAdapter imageAdapter;
    AdView adView;
    TextView textView1;
    private ArrayList<Asset> assets = new ArrayList<>();
    /**
     * One entry per template slot: "" until the slot is filled, then the path of the cropped
     * image.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();
    InterstitialAd interstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_selection);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        loadBanner();
        loadInterstitial();

        textView1=findViewById(R.id.textView1);
        Typeface typeface=Typeface.createFromAsset(getAssets(),getString(R.string.font_file));
        textView1.setTypeface(typeface);

        // The preview video's URI string, reused by the completion listener to restart the loop.
        pre_path = getIntent().getStringExtra("pre_path");
        imageRecyclerView = this.findViewById(R.id.rv_image_selection);

        video_player = this.findViewById(R.id.video_player);
        play_pause = this.findViewById(R.id.play_pause);


        preview_path = DownloadProcessActivity.vid_name;
        total = findViewById(R.id.total);
        prog = findViewById(R.id.prog);
        sb = findViewById(R.id.seekBar);

        mHandler = new Handler();

        // Playback starts only in onPrepared, once the player has loaded this URI.
        video_player.setVideoURI(Uri.parse(pre_path));
        video_player.requestFocus();

        // restart the preview when it reaches the end
        video_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                video_player.stopPlayback();
                video_player.setVideoURI(Uri.parse(pre_path));
                video_player.start();
            }
        });
        // Each touch toggles between playing and paused. The play_pause icon shows only while
        // paused, and the seek updater is stopped on pause and restarted on play. Returning false
        // leaves the event unconsumed.
        video_player.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (video_player.isPlaying()) {

                    play_pause.setVisibility(View.VISIBLE);

                    video_player.pause();
                    mHandler.removeCallbacks(seekrunnable);
                } else {

                    play_pause.setVisibility(View.GONE);

                    video_player.start();
                    mHandler.postDelayed(seekrunnable, 100);
                }
                return false;
            }
        });

        // Progress is in milliseconds, because seekrunnable sets the maximum to the video
        // duration.
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Stops the updater while the user drags, so it doesn't move the thumb under their
                // finger.
                mHandler.removeCallbacks(seekrunnable);

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (!video_player.isPlaying()) {
                    video_player.start();

                }
                // Removing before posting keeps a single chain of the updater running after the
                // seek.
                mHandler.removeCallbacks(seekrunnable);
                video_player.seekTo(sb.getProgress());
                mHandler.postDelayed(seekrunnable, 100);


            }

        });

        video_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer arg0) {
                video_player.start();
                mHandler.postDelayed(seekrunnable, 100);
            }
        });

        // The player is usually not playing yet, so this run returns without posting again;
        // onPrepared starts the real update chain.
        mHandler.postDelayed(seekrunnable, 100);

        // The duration of this file, not of the preview, sets Utils.total_time.
        File extractForegroundFile = new File(Utils.full_folder_path + "background_video.mp4");

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        Uri videoUri = null;
        // From API 23 on, the URI comes from FileProvider with the authority "<package>.provider";
        // on older versions it is a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            videoUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", extractForegroundFile);
        else
            videoUri = Uri.fromFile(extractForegroundFile);
        mediaMetadataRetriever.setDataSource(getApplicationContext(), videoUri);
        String metaData = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Duration is in milliseconds. If the key is missing, extractMetadata returns null and
        // parseLong throws NumberFormatException.
        long songLength = Long.parseLong(metaData);
        // release() declares IOException from API 29 on
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String formattedLength = formatTimeUnit(songLength);
        // keeps only the last two characters (the seconds part of mm:ss)
        Utils.total_time = Integer.parseInt(formattedLength.substring(Math.max(formattedLength.length() - 2, 0)));


        // The command of this object is encoded in the background task, and the object is reset
        // once the task finishes.
        this.videoData = new VideoData("{pythoncomplex}", "{pythonmerge}", "{pythono}", "{pythonz}", "{pythonf}", "0", "0", "0", "0", "0", "0", "0", "0");
        // The adapter must exist before the task starts, because onPostExecute feeds the slot list
        // into it.
        initImageList();

        header = findViewById(R.id.rll);
        // Sizes scale from a 1080x1920 reference. The header is full width and 150/1920 of the
        // screen height, so a 2560 px tall screen gives 150*2560/1920 = 200 px.
        RelativeLayout.LayoutParams scr = new RelativeLayout.LayoutParams(1080 * getResources().getDisplayMetrics().widthPixels / 1080, 150 * getResources().getDisplayMetrics().heightPixels / 1920);
        header.setLayoutParams(scr);

        back = findViewById(R.id.back);
        // A square of 90/1080 of screen width with 20/1080 side margins. On a 720 px wide screen
        // that is 60 px, and the margins are 14400/1080 = 13 px after integer division.
        RelativeLayout.LayoutParams scr1 = new RelativeLayout.LayoutParams(90 * getResources().getDisplayMetrics().widthPixels / 1080, 90 * getResources().getDisplayMetrics().widthPixels / 1080);
        scr1.addRule(RelativeLayout.CENTER_VERTICAL);
        scr1.setMargins(20 * getResources().getDisplayMetrics().widthPixels / 1080, 0, 20 * getResources().getDisplayMetrics().widthPixels / 1080, 0);
        back.setLayoutParams(scr1);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        done = findViewById(R.id.done);
        RelativeLayout.LayoutParams scr2 = new RelativeLayout.LayoutParams(90 * getResources().getDisplayMetrics().widthPixels / 1080, 90 * getResources().getDisplayMetrics().widthPixels / 1080);
        scr2.addRule(RelativeLayout.CENTER_VERTICAL);
        scr2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        scr2.setMargins(20 * getResources().getDisplayMetrics().widthPixels / 1080, 0, 20 * getResources().getDisplayMetrics().widthPixels / 1080, 0);
        done.setLayoutParams(scr2);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When an interstitial has loaded, the next screen opens only after it is closed;
                // otherwise the next screen opens at once.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent nextActivity = new Intent(MultiImageSelection.this, VideoMakerActivity.class);
                            startActivity(nextActivity);
                        }
                    });
                    interstitialAd.show();
                }
                else
                {
                    Intent nextActivity = new Intent(MultiImageSelection.this, VideoMakerActivity.class);
                    startActivity(nextActivity);

                }

            }
        });

        // Clears static state left by an earlier instance, so that slot indices start from the new
        // template.
        currentIndex = 0;
        imagePaths.clear();
        croppedPaths.clear();
        // Started only now: the clear above would wipe the slots that the task adds.
        new MediaLoadTask().execute();

        // Puts the bundled first.png into the working folder under the same name.
        copyFile("first.png");


    }
    /**
     * Copies an asset byte for byte into Utils.full_folder_path through a 1 KB buffer. Both
     * branches of the extension check build the same path. Exceptions are only logged, so the
     * caller cannot tell that a copy failed.
     */
    private void copyFile(String filename) {
        AssetManager assetManager = this.getAssets();

        InputStream in = null;
        OutputStream out = null;
        String newFileName = null;
        try {
            Log.i("tag", "copyFile() " + filename);
            in = assetManager.open(filename);
            if (filename.endsWith(".png"))
            newFileName = Utils.full_folder_path + filename;
            else
            newFileName = Utils.full_folder_path + filename;
            out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        } catch (Exception e) {
            Log.e("tag", "Exception in copyFile() of " + newFileName);
            Log.e("tag", "Exception in copyFile() " + e.toString());
        }

    }
    /**
     * Parses the template off the main thread; onPostExecute then updates the adapter and
     * croppedPaths on the main thread.
     */
    private class MediaLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            MultiImageSelection.this.encodedData = SaveData.encodeData(MultiImageSelection.this.videoData.getCommand());
            // Overrides the field's initial value of 23.
            MultiImageSelection.this.frameRate = 30;
            final String folder = Utils.full_folder_path;

            MultiImageSelection.this.systemLogFile = new File(folder + "system_log.json");

            try {
                // Any failure to read or parse the file ends the task with no slots added.
                // onPostExecute still runs and then skips the adapter update.
                MultiImageSelection.this.systemLog = new JSONObject(JsonReader.readFile(MultiImageSelection.this.systemLogFile.getAbsolutePath()));
            } catch (Throwable e) {
                // no readable template here: no slots
                return null;
            }


            try {
                // The template must have an "images" array; without it no slots are made.
                MultiImageSelection.this.jSONArray = MultiImageSelection.this.systemLog.getJSONArray("images");
            } catch (JSONException e3) {
                e3.printStackTrace();
                return null;
            }

            // one empty slot per image the template expects
            for (int i = 0; i < MultiImageSelection.this.jSONArray.length(); i++) {
                // A template with 5 image entries yields 5 empty strings, and so 5 unfilled slots.
                MultiImageSelection.this.imagePaths.add("");
            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            MultiImageSelection.this.videoData.reset();

            // With no slots, the adapter is not updated and croppedPaths stays empty.
            if (imagePaths.size() > 0) {
                imageAdapter.setPhotoListUnselected(imagePaths);
                imageAdapter.getItemCount();
                for (int i = 0; i < imagePaths.size(); i++) {
                    // Gives croppedPaths the same length as imagePaths. handleCropResult's remove
                    // and add at currentIndex depend on both lists having an entry there.
                    croppedPaths.add("");
                    Log.e("spiderhandleCrop",croppedPaths.get(i)+"1");
                }
            }
        }
    }


    @SuppressLint("NewApi")
    public static String formatTimeUnit(long millis) throws ParseException {
        // Whole minutes, then leftover seconds, both zero-padded to two digits. 125,000 ms is 2
        // minutes and 125 - 120 = 5 seconds, giving "02:05". Minutes are never folded into hours,
        // so 6,000,000 ms gives "100:00".
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

    }

    int frameRate = 23;
    float aspectWidth = 16.0f;
    float aspectHeight = 9.0f;
    String preview_path;
    RelativeLayout header;
    String pre_path;
    VideoView video_player;

    /**
     * Every 100 ms while the video plays, updates the seek bar range and position and both time
     * labels, then posts itself again. Once playback stops it stops posting, so each restart
     * (onPrepared, the touch listener, onStopTrackingTouch) must post it again.
     */
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {

            if (video_player != null && video_player.isPlaying()) {

                sb.setMax(video_player.getDuration());

                int currentPosition = video_player.getCurrentPosition();
                sb.setProgress(currentPosition);

                total.setText("" + formatTimeUnit(video_player.getDuration()));

                try {
                    prog.setText("" + formatTimeUnit(currentPosition));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                mHandler.postDelayed(this, 100);
            }
        }
    };
    JSONObject systemLog;

    public void initImageList() {
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.imageRecyclerView.setLayoutManager(layoutManager1);
        this.imageAdapter = new MultiImageAdapter(MultiImageSelection.this);
        Log.d("imagelist", imageAdapter.getItemCount() + "");
        imageRecyclerView.setAdapter(imageAdapter);
    }

    /**
     * Static list kept parallel to imagePaths, one entry per slot with "" for unfilled. This full
     * list is what the adapter receives after each crop.
     */
    public static ArrayList<String> croppedPaths = new ArrayList<>();
    RecyclerView imageRecyclerView;

    /**
     * Records which slot is being filled, then opens a single-image, gallery-only picker whose
     * result comes back to onActivityResult with request code 1.
     */
    public void openImagePicker(int index) {
        this.currentIndex = index;
        AssetPicker.with(MultiImageSelection.this)
                .setFolderMode(true)
                .setIncludeVideos(false)
                .setVideoOrImagePickerTitle("Capture image")
                .setCameraOnly(false)
                .setFolderTitle("Select")
                .setMultipleMode(false)
                .setMaxSize(1)
                .setAlwaysShowDoneButton(true)
                .setShowCamera(false)
                .setBackgroundColor("#212121")
                .setDoneTitle("Done")
                .setRequestCode(1)
                .setKeepScreenOn(true)
                .start();
        this.selectedPosition = null;
    }

    private void handleCropResult(Intent data) {

        // The crop screen returns the output location in the "cropUrl" extra; only its path part
        // is stored.
        Uri resultUri = Uri.parse(data.getStringExtra("cropUrl"));
        if (resultUri != null) {
            String croppedPath = resultUri.getPath();
            try {
                // Remove then add at the same index replaces the slot in place, keeping the list
                // size and the other slots' positions. If the index is outside the lists, for
                // example when the template gave no slots, the exception is swallowed and the
                // adapter is left unchanged.
                imagePaths.remove(currentIndex);
                imagePaths.add(currentIndex, croppedPath);

                for (int i = 0; i < croppedPaths.size(); i++) {
                    Log.e("spider pela= ", croppedPaths.get(i));
                }

                croppedPaths.remove(currentIndex);

                for (int i = 0; i < croppedPaths.size(); i++) {

                    Log.e("spider vachhe= ", croppedPaths.get(i));
                }

                croppedPaths.add(currentIndex, croppedPath);

                for (int i = 0; i < croppedPaths.size(); i++) {
                    Log.e("spider pachi= ", croppedPaths.get(i));
                }


                // The adapter receives the whole list, so unfilled slots still appear as "".
                imageAdapter.setPhotoListSelected(croppedPaths);
            } catch (Exception e) {
            }

        }

    }

    public void startCrop(String image_path) {
        // Output name depends only on the slot, so slot 2 always crops to "image2.png" in the save
        // folder.
        String cropImagePath = SaveData.getSaveFolder(MultiImageSelection.this) + "image" + currentIndex + ".png";
        Intent intent = new Intent(MultiImageSelection.this, CropActivity.class);
        intent.putExtra("mUrl", image_path);
        intent.putExtra("cropPath", cropImagePath);
        startActivityForResult(intent, 100);
    }

    Integer selectedPosition;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so the slot keeps its previous image.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 1) {
                // The picker is limited to one item, so the first asset is the user's pick.
                this.assets = data.getParcelableArrayListExtra("ImagePickerAssets");
                startCrop(assets.get(0).getPath());
            }
            // Both 69 and 100 are treated as crop results carrying a "cropUrl" extra.
            if (requestCode == 69||requestCode==100) {
                handleCropResult(data);

            }
        }
    }

    /**
     * Deletes depth-first. Children go before their directory because File.delete does not remove
     * a non-empty directory.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Drops the last character, turning a folder path such as ".../work/" into ".../work". An
     * empty string would throw StringIndexOutOfBoundsException.
     */
    private static String removeLastChar(String s) {
        return s.substring(0, s.length() - 1);
    }

    @Override
    public void onBackPressed() {
        // Finishes the screen, then removes the working folder with the template, the background
        // video and the copied assets, so the job cannot be resumed after going back.
        super.onBackPressed();
        if (Utils.full_folder_path != null) {
            File folderDelete = new File(removeLastChar(Utils.full_folder_path));
            if (folderDelete.exists()) {
                deleteRecursive(folderDelete);
            }
        }
    }

    /**
     * Strips directories using the platform separator, then everything from the last dot.
     * "/a/b/clip.final.mp4" gives "clip.final", and a name with no dot is returned unchanged.
     */
    public static String removeExtension(String a) {
        int lastIndexOfLastSlash = a.lastIndexOf(System.getProperty("file.separator"));
        a = lastIndexOfLastSlash != -1 ? a.substring(lastIndexOfLastSlash + 1) : a;
        int lastIndexOfDot = a.lastIndexOf(".");
        return lastIndexOfDot == -1 ? a : a.substring(0, lastIndexOfDot);
    }
    /**
     * Loaded once in onCreate. The done button shows the ad only if loading has finished by the
     * time it is tapped.
     */
    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * The banner request is built by ConsentSDK, like the interstitial's.
     */
    private void loadBanner() {
        adView = findViewById(R.id.adView);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }
}
