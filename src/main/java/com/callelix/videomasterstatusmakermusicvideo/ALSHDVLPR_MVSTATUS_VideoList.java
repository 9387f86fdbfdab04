/*
 * Shows a grid of animated thumbnails for videos listed by a remote server. Tapping a cell opens
 * the editing screen if the video is already stored, or downloads it first. onCreate prepares the
 * storage folders and starts LoadVideoTask, whose result fills the static videoItems and
 * thumbItems lists. The grid click handler and the thumbnail adapter both index these lists by the
 * same position. openOrDownload turns a video URL into a local path under video_temp and publishes
 * it through static fields. It then either starts the next activity or runs VideoDownloader, which
 * streams the file while a progress overlay blocks taps and back navigation.
 */
package com.callelix.videomasterstatusmakermusicvideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.callelix.videomasterstatusmakermusicvideo.setimage.ALSHDVLPR_MVSTATUS_MaskImageActivity;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ALSHDVLPR_MVSTATUS_VideoList extends Activity {
    RelativeLayout topBar;
    ImageView back;
    String[] bglist;
    GridView grid;

    /**
     * Public and static so the thumbnail adapter can read them. Both are built from the same posts
     * array in the same order and trimmed alike, so index i in one matches index i in the other
     * and the grid position.
     */
    public static ArrayList<ALSHDVLPR_MVSTATUS_Model_Online> videoItems ;
    public static ArrayList<ALSHDVLPR_MVSTATUS_Model_Online> thumbItems;
    ALSHDVLPR_MVSTATUS_VideoThumbAdapter adp;
    ArrayList<String> r_flie = new ArrayList<>();
    public static File myDir;
    public static File root_dir;
    /**
     * Set by openOrDownload before the editing screen starts: path is the local file for the
     * tapped video and videoName its last path segment.
     */
    public static String videoName;
    public static String path;
    public static ArrayList<String> bgPath;
    /**
     * The video_temp folder inside root_dir. openOrDownload and the adapter's isDownloaded both
     * derive local file paths from it, so onCreate must set it before either runs.
     */
    public static File v_dir;

    String assetFolder = "thumb";
    RelativeLayout progLay;
    SeekBar progressSeek;
    LinearLayout downLay;

    String applicationName;
    int PICK_GALLERY =101;
    /**
     * Grid position of the last tapped item, stored before openOrDownload runs.
     */
    public static int pos;
    private String pass = "YOUR_SERVER_PASSWORD";
    ProgressDialog pd;

    private AdLoader adLoader;

    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();


    private FrameLayout flNativeAds;
    private UnifiedNativeAdView nativeAdView;
    private UnifiedNativeAd nativeAd;
    /**
     * How many native ads loadNativeAds requests in one call.
     */
    public static final int NUMBER_OF_ADS = 1;
    FrameLayout frameLayout;
    private com.google.android.gms.ads.AdView mAdView;
    AdView adView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_list);
        flNativeAds = findViewById(R.id.fl_adplaceholder);
        initNativeAdvanceAds();
        loadBanner();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        downLay = findViewById(R.id.downLay);
        progLay = findViewById(R.id.progLay);
        // Registering a listener makes the progress overlay clickable. While it is visible, taps
        // land on it instead of the grid beneath, so they cannot start another download.
        progLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        progressSeek = findViewById(R.id.progressSeek);

        // Fresh lists on every create; they stay empty until LoadVideoTask finishes, so the grid
        // shows nothing before then.
        videoItems = new ArrayList<>();
        thumbItems = new ArrayList<>();

        applicationName = getResources().getString(R.string.app_name);
        // Files go to external storage / app name / video_temp. mkdir creates only one level,
        // which is why root_dir is created before v_dir.
        File fPATH = Environment.getExternalStorageDirectory();
        root_dir = new File(fPATH, applicationName);
        if (!root_dir.exists()) {
            root_dir.mkdir();
        }

        v_dir = new File(root_dir, "video_temp");
        if (!v_dir.exists()) {
            v_dir.mkdir();
        }

        grid = findViewById(R.id.grid_view);
        topBar = findViewById(R.id.topBar);
        back = findViewById(R.id.back);

        // Needs topBar, back and downLay already looked up, because it replaces their layout
        // params.
        setlayout();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ALSHDVLPR_MVSTATUS_VideoList.this.onBackPressed();
            }
        });




        bglist = null;
        bgPath = null;

        bgPath = new ArrayList<>();

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pos = position;
                // The clicked position indexes videoItems, not the adapter's thumbItems. The two
                // line up because both come from the same posts and each drops its first entry.
                openOrDownload(ALSHDVLPR_MVSTATUS_VideoList.videoItems.get(pos).getStrpath(), ALSHDVLPR_MVSTATUS_VideoList.videoItems.get(pos).getflag());

            }
        });
        // Runs the server request off the main thread; its onPostExecute fills the lists and sets
        // the grid adapter.
        LoadVideoTask task = new LoadVideoTask();
        task.execute();



        setlayout();


    }

    /**
     * Builds one thumbnail entry per post, pointing at a GIF in a gifthumb subfolder beside the
     * video. Example: file_name "v/a.mp4" gives mp4Name "a.mp4", folder "v/" and gifPath
     * "v/gifthumb/a.gif". On a JSON error it shows a toast and returns the entries added before
     * the failure, possibly none.
     */
    private ArrayList<ALSHDVLPR_MVSTATUS_Model_Online> getThumbsList(String response) {
        ArrayList<ALSHDVLPR_MVSTATUS_Model_Online> file_path = new ArrayList<>();
        try {
            JSONObject myObject = new JSONObject(response);
            JSONObject jsonData = myObject.getJSONObject("data");

            if (jsonData != null) {
                file_path.clear();

                JSONArray jsonArray = jsonData.getJSONArray("posts");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String filename = jsonObject.getString("file_name");

                    String mp4Name = filename.substring(filename.lastIndexOf("/") + 1);
                    String folder = filename.replace(mp4Name, "");


                    String gifName = mp4Name.replace(".mp4", ".gif");


                    String gifPath = folder + "gifthumb/" + gifName;
                    Log.e("final_str", folder + "gifthumb/" + gifName);
                    Log.e("check", mp4Name);
                    file_path.add(new ALSHDVLPR_MVSTATUS_Model_Online(gifPath, true));
                }
            } else {
                Toast.makeText(ALSHDVLPR_MVSTATUS_VideoList.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            Toast.makeText(ALSHDVLPR_MVSTATUS_VideoList.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        return file_path;
    }


    /**
     * Maps a video URL to a local file named after its last path segment, e.g. ".../clips/a.mp4"
     * becomes video_temp/a.mp4 with videoName "a.mp4". If that file exists, the editing screen
     * opens at once. Otherwise, when online is true and the network is up, a new VideoDownloader
     * fetches it and opens the screen itself when done. With online false and no local file,
     * nothing happens.
     */
    public void openOrDownload(String url, boolean online) {

        String[] name = url.split("/");
        myDir = v_dir;
        myDir.mkdirs();
        path = myDir.getAbsolutePath() + File.separator + name[name.length - 1];
        videoName = path.substring(path.lastIndexOf("/") + 1);

        VideoDownloader downloader = new VideoDownloader();


        File file = new File(path);

        if (!file.exists()) {

            if (online) {
                if (!ALSHDVLPR_MVSTATUS_ConecttionChecker.isNetworkAvailable(ALSHDVLPR_MVSTATUS_VideoList.this)) {
                    Toast.makeText(ALSHDVLPR_MVSTATUS_VideoList.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    if (downloader.getStatus() != AsyncTask.Status.RUNNING) {
                        downloader.execute(url, path);
                    }

                }
            }

        } else {

            //From Local
            startActivity(new Intent(ALSHDVLPR_MVSTATUS_VideoList.this, ALSHDVLPR_MVSTATUS_MaskImageActivity.class));

        }
    }

    /**
     * Downloads params[0] into the file params[1] on a background thread, reporting bytes read
     * against the reported length. It opens the editing screen only when the copy completed and
     * the file exists.
     */
    class VideoDownloader extends AsyncTask<String, Long, Boolean> {

        private File mediaFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the overlay that absorbs taps and that onBackPressed checks to block leaving
            // during the download.
            progLay.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;
            String url = params[0];
            OkHttpClient client = new OkHttpClient();
            final Request request;

                request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();


            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                // Only 200 and 201 count as success; any other code skips the copy and leaves
                // result false.
                if (response.code() == HttpURLConnection.HTTP_OK
                        || response.code() == HttpURLConnection.HTTP_CREATED) {

                    Headers responseHeaders = response.headers();
                    for (int i = 0; i < responseHeaders.size(); i++) {
                    }
                    InputStream input = null;
                    OutputStream output = null;
                    try {
                        input = response.body().byteStream();
                        byte[] buffer = new byte[4096];
                        long total = 0;
                        int count = 0;
                        long fileLength = response.body().contentLength();
                        mediaFile = new File(params[1]);
                        output = new FileOutputStream(mediaFile);

                        // Copies in 4 KB chunks. A cancel check after each chunk stops the copy
                        // and returns false.
                        while ((count = input.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                            // publishing the progress....
                            publishProgress(total, fileLength);
                            total += count;
                            if (isCancelled()) {
                                return false;
                            }
                        }
                        output.flush();
                        output.close();
                        // a chunked answer has no length; one that breaks off throws instead
                        if (total == fileLength || fileLength == -1)
                            result = true;

                    } catch (IOException e) {
                        result = false;

                    } finally {
                        if (input != null)
                            input.close();
                        if (output != null)
                            output.close();

                    }


                }
                response.close();

            } catch (IOException e) {
                e.printStackTrace();

            }
            // False unless the copy finished; network errors are logged and also give false.
            return result;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            // The max is set from the content length on each update, so the bar fills as bytes
            // arrive.
            progressSeek.setMax(values[1].intValue());
            progressSeek.setProgress(values[0].intValue());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Hidden on every outcome, which lets back navigation work again.
            progLay.setVisibility(View.GONE);
            if (result && mediaFile != null && mediaFile.exists()) {

                Intent i = new Intent(getApplicationContext(), ALSHDVLPR_MVSTATUS_MaskImageActivity.class);
                startActivity(i);

            } else if (mediaFile != null) {
                // a download that broke off leaves no file, so the next tap fetches it again
                mediaFile.delete();
            }
        }

    }


    @Override
    public void onBackPressed() {
        // While a download runs, back is ignored so the activity is not closed before the task's
        // callbacks run.
        if (progLay.getVisibility() == View.VISIBLE) {

        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Sizes views as fractions of the screen, scaled from a 1080x1920 reference. Example: on a
     * 720x1280 screen the top bar is 720 px wide and 1280*160/1920 = 106 px high, and the back
     * button is 60x60 px.
     */
    void setlayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels * 160 / 1920);
        topBar.setLayoutParams(params);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().heightPixels * 90 / 1920);
        back.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 923 / 1080, getResources().getDisplayMetrics().heightPixels * 409 / 1920);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        downLay.setLayoutParams(params2);

    }

    /**
     * Fetches the video list with a form POST carrying the package name and password, under a
     * progress dialog the user cannot cancel.
     */
    private class LoadVideoTask extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ALSHDVLPR_MVSTATUS_VideoList.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {

            OkHttpClient client = new OkHttpClient();

            FormBody formBody = new FormBody.Builder()
                    .add("package", "ALSHDVLPR_MVSTATUS")
                    .add("password", pass)
                    .build();

            Request request = new Request.Builder()
                    .url("http://videostatus.example/getvideostatusfortest.php")
                    .post(formBody)
                    .build();


            try {
                Response response = client.newCall(request).execute();
                // A non-success answer is turned into an IOException, so both kinds of failure
                // share the null return below.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            progLay.setVisibility(View.GONE);
            // A null result means the request failed, and the grid is left without an adapter.
            if (s != null) {
                Log.d("RESPONE_RESPONE", s);
                //load data
           videoItems.addAll(getVideoList(s));
                thumbItems.addAll(getThumbsList(s));
                // Both lists drop their first entry, so their positions stay aligned with each
                // other and with the grid.
                if (!videoItems.isEmpty()) {
                    videoItems.remove(0);
                }

                if (!thumbItems.isEmpty()) {
                    thumbItems.remove(0);
                }
                try {
                    if (thumbItems != null) {

                        // The adapter holds thumbItems and reads videoItems at the same position
                        // to decide its download icon.
                        adp = new ALSHDVLPR_MVSTATUS_VideoThumbAdapter(ALSHDVLPR_MVSTATUS_VideoList.this, thumbItems);
                        grid.setAdapter(adp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Collects each post's file_name unchanged as a video entry. A JSON error is swallowed,
         * and the entries read so far are returned.
         */
        private ArrayList<ALSHDVLPR_MVSTATUS_Model_Online> getVideoList(String response) {
            ArrayList<ALSHDVLPR_MVSTATUS_Model_Online> file_path = new ArrayList<>();
            try {
                JSONObject myObject = new JSONObject(response);
                JSONObject jsonData = myObject.getJSONObject("data");

                if (jsonData != null) {
                    file_path.clear();

                    JSONArray jsonArray = jsonData.getJSONArray("posts");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String filename = jsonObject.getString("file_name");
                        Log.e("filename",filename);
                        file_path.add(new ALSHDVLPR_MVSTATUS_Model_Online(filename, true));
                    }
                }
            } catch (JSONException e) {
            }
            return file_path;
        }
    }
    /**
     * Loads the banner with the request returned by ConsentSDK.getAdRequest.
     */
    private void loadBanner(){

        adView = findViewById(R.id.adView);
        adView.loadAd(ConsentSDK.getAdRequest(ALSHDVLPR_MVSTATUS_VideoList.this));
    }
    /**
     * Hides the native ad container until an ad arrives. It binds the native view's asset views by
     * id before loading, because populateNativeAdView reads them back through the getters.
     */
    private void initNativeAdvanceAds() {
        flNativeAds = findViewById(R.id.fl_adplaceholder);
        flNativeAds.setVisibility(View.GONE);
        nativeAdView = findViewById(R.id.ad_view);

        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));

        loadNativeAds();

    }
    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {
        // Some assets are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift.
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests NUMBER_OF_ADS native ads with sound on. The loaded callback shows the container and
     * fills nativeAdView only once the loader reports it is done; a failure only logs.
     */
    private void loadNativeAds() {
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.native_ad_unit_id));
        adLoader = builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // A native ad loaded successfully, check if the ad loader has finished loading
                        // and if so, show the ad.
                        if (!adLoader.isLoading()) {
                            flNativeAds.setVisibility(View.VISIBLE);
                            populateNativeAdView(unifiedNativeAd, nativeAdView);
                        }
                    }
                }).withAdListener(
                new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("Softkeyboard", " previous  failed to load. Attempting to load another.");
                        if (!adLoader.isLoading()) {
                        }
                    }
                }).withNativeAdOptions(adOptions).build();

        // Load the Native ads.
        adLoader.loadAds(new AdRequest.Builder().build(), ALSHDVLPR_MVSTATUS_VideoList.NUMBER_OF_ADS);
    }

}
