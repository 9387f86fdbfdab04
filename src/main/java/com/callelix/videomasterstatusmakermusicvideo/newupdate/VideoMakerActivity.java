/*
 * Builds a video from the user's selected images with FFmpeg. It copies the cropped image paths
 * and reads a template description from system_log.json in Utils.full_folder_path on a background
 * task. Back on the UI thread, it sizes the preview card and turns that JSON into an FFmpeg
 * argument list. While FFmpeg runs, its output lines are parsed into a percentage for the ring and
 * label. On success the working folder is deleted, a notification is posted and the player screen
 * opens with the output path; any failure shows a short message and closes the screen.
 */
package com.callelix.videomasterstatusmakermusicvideo.newupdate;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.callelix.videomasterstatusmakermusicvideo.ALSHDVLPR_MVSTATUS_Video_Player;
import com.callelix.videomasterstatusmakermusicvideo.R;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.model.SaveData;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.model.VideoData;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.utils.JsonReader;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.utils.Utils;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoMakerActivity extends Activity {


    /**
     * Filled by buildAndExecuteCommand from SaveData.getOutputPath and read again by the success
     * handler, so it must be set before FFmpeg starts.
     */
    String outputPath = "";
    String encodedData = "";
    /**
     * Non-null from the start; the source-video arguments are added only when both this and
     * inputPath are non-null.
     */
    String startTime = "";
    /**
     * When true, the command gets an extra watermark.png input and takes its filter arguments from
     * "b1" instead of "b".
     */
    public boolean hasWatermark = false;
    VideoData videoData;
    int frameRate = 23;
    /**
     * Preview aspect: setPortraitLayout swaps these to 9 by 16, while setLandscapeLayout leaves
     * the 16 by 9 default.
     */
    float aspectWidth = 16.0f;
    float aspectHeight = 9.0f;
    private boolean hasInputVideo = false;
    /**
     * Image files in template order: entry i feeds the i-th element of the template's "images"
     * array.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();

    public ArrayList<String> croppedPaths = new ArrayList<>();
    Context context;
    File systemLogFile;
    /**
     * Parsed template; stays null if the file could not be read.
     */
    JSONObject systemLog;

    TextView progressText;


    CardView playerParent;
    ColorfulRingProgressView progressRing;

    FFmpeg ffmpeg;
    private Timer myTimer;

    /**
     * Last progress percentage, returned unchanged for FFmpeg lines that carry no time stamp.
     */
    int last = 0;
    /**
     * Matches progress stamps such as time=00:01:30.50 in FFmpeg output; the unescaped dot accepts
     * any single character before the hundredths.
     */
    String inputPath,timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    ImageView loading_gif;
    TextView msg_text;
    TextView msg_text1;

    FrameLayout frameLayout;
    private UnifiedNativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_maker);

        // Keeps the display awake so the device does not sleep while a long encode runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        Typeface font = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));

        loading_gif = findViewById(R.id.loading_gif);
        playerParent = findViewById(R.id.cv_player_parent);
        progressText = findViewById(R.id.progressText);
        progressRing = findViewById(R.id.circleView);
        progressRing.setPercent(0f);
        msg_text = findViewById(R.id.msg_text);
        msg_text1 = findViewById(R.id.msg_text1);

        progressText.setText("0" + "%");
        progressText.setTypeface(font);
        msg_text.setTypeface(font);
        msg_text1.setTypeface(font);

  // Copied before PrepareTask starts, so these paths take the first indices and the task's padding
  // entries come after them.
  this.imagePaths.addAll(MultiImageSelection.croppedPaths);
        this.ffmpeg = FFmpeg.getInstance(this.context);
        this.videoData = new VideoData("{pythoncomplex}", "{pythonmerge}", "{pythono}", "{pythonz}", "{pythonf}", "0", "0", "0", "0", "0", "0", "0", "0");
        FFmpeg.getInstance(this).isSupported();

        // Template reading runs off the UI thread; the command is built only in onPostExecute,
        // after the layout is set.
        new PrepareTask().execute();

        ((Chronometer) findViewById(R.id.timer)).start();

        Glide.with(VideoMakerActivity.this).load(R.raw.loading).into(loading_gif);
      
        frameLayout = findViewById(R.id.fl_adplaceholder);
        loadNativeAd();
      
    }


    /**
     * Sizes the preview card for a tall template. The height is the screen height less 254 dp, and
     * the width follows at 9:16; for example, a remaining height of 1280 px gives 1280 * 9 / 16 =
     * 720 px. Integer division drops any fraction, and the card stays invisible while encoding.
     */
    public void setPortraitLayout() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels - SaveData.dpToPx(this, 254.0f);
        int calculatedWidth = (screenHeight * 9) / 16;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerParent.getLayoutParams();
        params.width = calculatedWidth;
        params.height = screenHeight;
        playerParent.setLayoutParams(params);
        playerParent.setVisibility(View.INVISIBLE);

        aspectWidth = 9.0f;
        aspectHeight = 16.0f;
    }

    /**
     * Sizes the card for a wide template: full width less 32 dp, with the height at 16:9. For
     * example, 1000 px wide gives 9000 / 16 = 562 px after integer truncation.
     */
    public void setLandscapeLayout() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels - SaveData.dpToPx(this, 32.0f);
        int calculatedHeight = (screenWidth * 9) / 16;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerParent.getLayoutParams();
        params.width = screenWidth;
        params.height = calculatedHeight;
        playerParent.setLayoutParams(params);
        playerParent.setVisibility(View.INVISIBLE);

    }

    /**
     * Expands placeholder words in template arguments into FFmpeg option and filter names, e.g.
     * "{syscon}" becomes "concat" and "{dashcode}" becomes "-map". Replacements run in sequence
     * over the whole string, so one argument can hold several tokens, and text without tokens
     * passes through unchanged.
     */
    public String replaceTokens(String textToReplace) {
        String str = "{pythoncomplex}";
        return textToReplace.replace(str, "filter_complex").replace("{pythonmerge}", "alphamerge").replace("{pythono}", "overlay").replace("{pythonz}", "zoom").replace("{pythonf}", "fade").replace("{system}", "-filter_complex").replace("{systembeta}", "alphamerge").replace("{sarlog}", "setsar").replace("{alphaversion}", "zoompan").replace("{scancode}", "fade").replace("{syscon}", "concat").replace("{logdash}", "overlay").replace("{dashcode}", "-map");
    }

    /**
     * Assembles the argument list in a fixed order. Each template image contributes its prefix,
     * its image path and its postfix. Each "initial_inputs" entry follows the same way with a file
     * from the working folder. Then come the optional source-video and watermark inputs, the
     * token-expanded "a", "b" or "b1", "c" and "d" arrays, and finally the preset and output path.
     * FFmpeg numbers inputs in the order they appear, so reordering these blocks changes which
     * file each input index in the filter arrays names.
     */
    public void buildAndExecuteCommand() {
        final ArrayList<String> cmdList = new ArrayList<>();
        this.outputPath = SaveData.getOutputPath(this);
        try {
            JSONArray images = this.systemLog.getJSONArray("images");
            int i = 0;
            // Handles one image per pass; once i passes the last image, the else branch finishes
            // the list, starts FFmpeg and returns, which is the loop's only normal exit.
            while (true) {


                JSONArray postfix;
                if (i < images.length()) {
                    JSONObject image = images.getJSONObject(i);
                    JSONArray prefix = image.getJSONArray("prefix");
                    if (prefix.length() > 0) {
                        for (int j = 0; j < prefix.length(); j++) {
                            cmdList.add(prefix.getString(j));
                        }
                    }
                    // Template image i is paired with imagePaths entry i, so imagePaths needs at
                    // least as many entries as "images". A shorter list throws inside the try, and
                    // no command runs; the screen says so and closes.
                    cmdList.add(this.imagePaths.get(i));
                    postfix = image.getJSONArray("postfix");
                    if (postfix.length() > 0) {
                        for (int j = 0; j < postfix.length(); j++) {
                            cmdList.add(postfix.getString(j));
                        }
                    }
                    i++;
                } else {
                    JSONArray array = this.systemLog.getJSONArray("initial_inputs");
                    for (int k = 0; k < array.length(); k++) {
                        JSONObject input = array.getJSONObject(k);
                        JSONArray prefix2 = input.getJSONArray("prefix");
                        if (prefix2.length() > 0) {
                            for (int l = 0; l < prefix2.length(); l++) {
                                cmdList.add(prefix2.getString(l));
                            }
                        }
                        // Each name is joined straight onto the folder path, so that path is
                        // expected to end with a separator.
                        cmdList.add(Utils.full_folder_path + input.getString("name"));

                        postfix = input.getJSONArray("postfix");
                        if (postfix.length() > 0) {
                            for (int l = 0; l < postfix.length(); l++) {
                                cmdList.add(postfix.getString(l));
                            }
                        }
                    }
                    // Placing -ss before its -i makes FFmpeg seek the source video to startTime,
                    // and hasInputVideo records that this input was added.
                    if (!(this.inputPath == null || this.startTime == null)) {
                        this.hasInputVideo = true;
                        cmdList.add("-ss");
                        cmdList.add(startTime);
                        cmdList.add("-i");
                        cmdList.add(this.inputPath);
                    }
                    if (this.hasWatermark) {
                        cmdList.add("-i");
                        cmdList.add(Utils.full_folder_path + "watermark.png");
                    }
                    JSONArray aArray = this.systemLog.getJSONArray("a");
                    if (aArray.length() > 0) {
                        for (int i2 = 0; i2 < aArray.length(); i2++) {
                            cmdList.add(this.replaceTokens(aArray.getString(i2)));
                        }
                    }
                    // Picks the filter array that matches the inputs added above: "b1" when the
                    // watermark input is present, "b" otherwise.
                    if (hasWatermark) {
                        JSONArray b = systemLog.getJSONArray("b1");
                        if (b.length() > 0) {
                            for (int i3 = 0; i3 < b.length(); i3++) {
                                cmdList.add(this.replaceTokens(b.getString(i3)));
                            }
                        }
                    } else {
                        JSONArray b2 = systemLog.getJSONArray("b");
                        if (b2.length() > 0) {
                            for (int i4 = 0; i4 < b2.length(); i4++) {
                                cmdList.add(this.replaceTokens(b2.getString(i4)));
                            }
                        }
                    }
                    JSONArray cArray = this.systemLog.getJSONArray("c");
                    if (cArray.length() > 0) {
                        for (int i5 = 0; i5 < cArray.length(); i5++) {
                            cmdList.add(this.replaceTokens(cArray.getString(i5)));
                        }
                    }
                    postfix = this.systemLog.getJSONArray("d");
                    if (postfix.length() > 0) {
                        for (int i6 = 0; i6 < postfix.length(); i6++) {
                            cmdList.add(this.replaceTokens(postfix.getString(i6)));
                        }
                    }
                    // The second element of "d" must be an integer string. It becomes the total
                    // run time in seconds that durationToProgress divides by; e.g. "30" makes a
                    // stamp of 15 s show 50%. A non-number throws and ends the screen.
                    Utils.total_time = Integer.parseInt(postfix.get(1).toString());
                    // The ultrafast preset trades larger output size for faster encoding.
                    cmdList.add("-preset");
                    cmdList.add("ultrafast");
                    cmdList.add(this.outputPath);
                    execFFmpegBinary(cmdList.toArray(new String[cmdList.size()]));
                    return;
                }
            }
        } catch (Throwable e3) {
            // Any missing JSON key, null systemLog or unparseable number lands here; the error is
            // logged and the screen closes without running FFmpeg.
            Log.e("JSONParser>>>", Log.getStackTraceString(e3));
            Toast.makeText(context, "failer", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
 

    @Override
    protected void onStop() {
        super.onStop();
    
    }

    /**
     * Starts FFmpeg with the finished argument array and wires its callbacks to this screen. If
     * the library refuses to start, the catch shows the same short failure message and closes.
     */
    void execFFmpegBinary(String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.e(" FFMPEG Failed :", s);
                    // back to the photo slots
                    Toast.makeText(context, "failer", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onSuccess(String s) {

                    // Strips the trailing separator so File gets a plain directory path, then
                    // removes the whole working folder, template and inputs included, before
                    // handing off the result.
                    String fullDirPath = removeLastChar(Utils.full_folder_path);
                    File dir = new File(fullDirPath);
                    if (dir.exists()) {
                        deleteRecursive(dir);
                    }
                    buildNotification(outputPath);
                    // The player launch carries the same extras as the notification intent, so
                    // tapping the notification later opens the same video.
                    Intent intent = new Intent(VideoMakerActivity.this, ALSHDVLPR_MVSTATUS_Video_Player.class);
                    intent.putExtra("fromEdit", false);
                    intent.putExtra("videourl", outputPath);
                    startActivity(intent);
                    VideoMakerActivity.this.finish();

                }

                @Override
                public void onProgress(String s) {
                    // Each output line becomes a percentage of the total time; lines without a
                    // stamp leave the previous value showing.
                    int progress = durationToProgress(s);
                    progressRing.setPercent(progress);
                    progressText.setText(progress + "%");
                }

                @Override
                public void onStart() {
                    Log.e(" FFMPEG onStart :", "data");
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (Exception e) {
            Toast.makeText(context, "failer", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Posts a completion notice that reopens the player for outputPath when tapped. From Android O
     * a channel is required, so one is created first, and creating an existing channel again is
     * allowed. Both branches use id 1010, so a new notice replaces the previous one from this
     * screen instead of stacking.
     */
    private void buildNotification(String outputPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            final Intent notifyIntent = new Intent(this, ALSHDVLPR_MVSTATUS_Video_Player.class);
            notifyIntent.putExtra("fromEdit", false);
            notifyIntent.putExtra("videourl", outputPath);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);


            String channelId = "4565";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    getResources().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);


            channel.enableLights(true);
            channel.enableVibration(false);
            mNotificationManager.createNotificationChannel(channel);

            // FLAG_ONE_SHOT means this pending intent can be sent only once.
            PendingIntent notifyPendingIntent =
                    PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);

            notificationBuilder
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(getString(R.string.video_msg))
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(notifyPendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            notificationManager.notify(1010, notificationBuilder.build());
        } else {
            Intent notifyIntent = new Intent(this, ALSHDVLPR_MVSTATUS_Video_Player.class);
            notifyIntent.putExtra("fromEdit", false);
            notifyIntent.putExtra("videourl", outputPath);
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent,
                    PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(getString(R.string.video_msg))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary))
                    .setSmallIcon(getNotificationIcon())
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .setBigContentTitle(getResources().getString(R.string.app_name))
                            .bigText(getString(R.string.video_msg)));
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1010, builder.build());
        }
    }

    /**
     * Returns the launcher icon on every API level.
     */
    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return R.mipmap.ic_launcher;
        return R.mipmap.ic_launcher;
    }

    /**
     * Scans an FFmpeg output line for time stamps and converts the last one to a percentage of
     * Utils.total_time. For time=00:01:30.50 the parts give 0*3600 + 1*60 + 30.50 = 90.5 s; with a
     * total of 181 that is 90.5 * 100 / 181 = 50 after truncation. The result is stored in last.
     * Empty lines or lines without "time=" return last unchanged, while a line with "time=" but no
     * full stamp returns and stores 0.
     */
    private int durationToProgress(String message) {
        Pattern pattern = Pattern.compile(timeRe);
        Matcher matcher = pattern.matcher(message);
        if (!TextUtils.isEmpty(message) && message.contains("time=")) {

            int progress = 0;
            // When a line carries several stamps, the last one decides the result.
            while (matcher.find()) {
                String timeString = matcher.group();
                int index = timeString.lastIndexOf('=');
                timeString = timeString.substring(index + 1);
                String[] numPairs = timeString.split(":");
                float time = Float.valueOf(numPairs[0]) * 3600 + Float.valueOf(numPairs[1]) * 60 + Float.valueOf(numPairs[2]);
                Log.e("time", "totalSecond:" + time);
                progress = (int) (time * 100 / Utils.total_time);

            }
            last = progress;
            return last;

        } else {
            Log.e("time", "not contain time " + message);
        }
        return last;
    }

    /**
     * Deletes children before their parent because File.delete removes only empty directories.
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
     * Drops the final character; an empty string would throw StringIndexOutOfBoundsException.
     */
    private static String removeLastChar(String s) {
        return s.substring(0, s.length() - 1);
    }

    /**
     * Reads the template off the UI thread, then on the UI thread picks the preview layout and
     * builds the command. onPostExecute runs only after doInBackground returns, which fixes that
     * order.
     */
    private class PrepareTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public Void doInBackground(Void... voids) {
            encodedData = SaveData.encode(videoData.getName());
            frameRate = 30;

            // The template lives in the same working folder that the success handler deletes
            // later.
            String systemLogPath = Utils.full_folder_path + "system_log.json";
            systemLogFile = new File(systemLogPath);

            try {
                // If reading or parsing fails, systemLog stays null, and buildAndExecuteCommand
                // later reports the failure instead of encoding.
                systemLog = new JSONObject(JsonReader.readFile(systemLogPath));

            } catch (Throwable t) {

            }
            // Padding entries are appended after the cropped paths from onCreate, so the real
            // paths keep the low indices that the image loop reads first.
            for (int i = 0; i < videoData.getImageCount(); i++) {
                imagePaths.add("");
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // A width of 540 marks a portrait template
            if (videoData.getWidth() == 540) {
                VideoMakerActivity.this.setPortraitLayout();
            } else {
                setLandscapeLayout();
            }
            VideoMakerActivity.this.buildAndExecuteCommand();
        }
    }

    /**
     * Registers each asset view with the ad view so the ad SDK can associate them with the ad,
     * then fills in only the headline text before attaching the ad.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());



        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests one native ad for the placeholder. On load the placeholder is shown, any earlier ad
     * is destroyed so only one is held, and a freshly inflated ad view replaces whatever the frame
     * contained. Load failures are ignored, leaving the placeholder as the layout set it.
     */
    public void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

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
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onDestroy() {
        // Releases the ad kept by the loader callback when the screen goes away.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}
