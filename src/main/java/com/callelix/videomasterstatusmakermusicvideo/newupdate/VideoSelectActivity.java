/*
 * Shows downloadable video templates by category and downloads the one the user picks. On creation
 * and on every pager page change, LoadVideoTask posts the current category name to a server and
 * parses the returned file names into four parallel lists: raw videos, mask previews, PNG
 * thumbnails and JSON files. It then gives three of these lists to an ImageAdapterOnline, which it
 * sets on the matching category fragment's RecyclerView. downloadTemplate starts VideoDownloader,
 * which saves the video into the private template folder and reports a percentage to that adapter.
 * On success, VideoDownloaderPreview fetches the template's JSON file, and a successful JSON
 * download opens MultiImageSelection. Public static fields (the lists, down, process,
 * selected_pos, viewPager) hold state that other classes can reach.
 */
package com.callelix.videomasterstatusmakermusicvideo.newupdate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.callelix.videomasterstatusmakermusicvideo.R;
import com.callelix.videomasterstatusmakermusicvideo.fragment.Fragment_All;
import com.callelix.videomasterstatusmakermusicvideo.fragment.Fragment_Birthday;
import com.callelix.videomasterstatusmakermusicvideo.fragment.Fragment_Rock;
import com.callelix.videomasterstatusmakermusicvideo.fragment.Fragment_Romentci;
import com.callelix.videomasterstatusmakermusicvideo.fragment.Fragment_love;
import com.callelix.videomasterstatusmakermusicvideo.fragment.Fragment_magic;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.adapter.CustomAdapter;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.adapter.ImageAdapterOnline;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.adapter.PagerAdapter;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.adapter.VideoSelectAdapter;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.model.Model_online;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.utils.ImageFilePath;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.utils.Utils;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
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

public class VideoSelectActivity extends FragmentActivity implements AdapterView.OnItemClickListener {
    /**
     * Index of the current item. onPageSelected, onItemClick and downloadTemplate each overwrite
     * it. LoadVideoTask uses it to choose which fragment gets the adapter, and
     * VideoDownloaderPreview uses it to index selectedItemsVideo.
     */
    int sel_pos;
    RecyclerView rec_list;
    ImageView back;
    GridLayoutManager grid;
    /**
     * Segments of the last video URL split on "/"; only the final segment is read, as a file name.
     */
    String[] bits;
    File file;
    /**
     * Template folder plus the last segment of the video URL, e.g. ".../app_myvideo/clip.mp4".
     */
    String path;
    String[] bitsthumb;
    /**
     * Target file for the JSON download; always named system_log.json inside the template folder,
     * so each download replaces the previous one.
     */
    String pathpreview;
    VideoDownloaderPreview videoDownloaderpreview;
    /**
     * External storage folder named after the app, with a trailing slash; asset copies are written
     * under it.
     */
    String TARGET_BASE_PATH = "";
    /**
     * Position clicked in the asset grid; LongOperation copies the asset folder "video_" + this
     * number.
     */
    int selected_no = 0;
    Context context;
    GridView background_list;
    VideoSelectAdapter adapter;
    /**
     * The three static lists below are rebuilt by each LoadVideoTask. Every parser keeps only
     * entries ending in ".mp4", in response order, so index i in each list describes the same
     * post.
     */
    public static ArrayList<Model_online> selectedItemsJsonVideo = new ArrayList<>();
    public static ArrayList<Model_online> selectedItemsThumb = new ArrayList<>();
    public static ArrayList<Model_online> selectedItemsVideo = new ArrayList<>();

    List<String> frameList;
    List<String> folder_bg_list;
    /**
     * Names found in the category_thumb asset folder.
     */
    public static String[] files1;

    public static boolean flagofline = false;
    /**
     * Set to false while VideoDownloader runs, and set back to true when either download task
     * finishes.
     */
    public static boolean down = true;
    public static boolean flagonlinemask = false;

    RelativeLayout header;
    public static int selected_pos = 0;
    TextView title;
    DisplayMetrics outMetrics;
    /**
     * Request code that ties the gallery pick in pickFromGallery to the branch in
     * onActivityResult.
     */
    final int GALLERY_REQUEST_CODE = 123;
    Uri uri;
    int w, h;
    public static ProgressDialog pd;
    ListView listview, list;
    /**
     * Sent as the "password" form field with every category request.
     */
    private String pass = "YOUR_SERVER_PASSWORD";
    /**
     * Replaced on every successful load, so progress updates and setGone reach the adapter from
     * the latest load.
     */
    ImageAdapterOnline templateAdapter;
    ImageView background_back;
    ImageLoader imageLoader = ImageLoader.getInstance();
    ArrayList<Model_online> selectedItemPreview = new ArrayList<>();
    private ProgressDialog progressDialog;
    public static ViewPager viewPager;
    /**
     * JSON URL passed to downloadTemplate; VideoDownloader hands it to the preview task once the
     * video is saved.
     */
    String songpreviewpathdown = null;
    private RecyclerView horizontal_recycler_view;
    private CustomAdapter horizontalAdapter;
    /**
     * Pager page index, 0 to 5; LoadVideoTask.onPreExecute maps it to a category name.
     */
    int selected_category = 0;
    /**
     * Last download percentage computed in VideoDownloader.onProgressUpdate.
     */
    public static int process = 0;
    private VideoDownloader videoDownloader;
    /**
     * Assigned in initImageLoader, which runs before any adapter that receives it is built.
     */
    ImageLoader imgLoader;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_select);
        // Keeps the screen awake while lists load and downloads run in this activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;
        title = findViewById(R.id.title);
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        title.setTypeface(typeface);
        horizontal_recycler_view = findViewById(R.id.category);
        loadBanner();

        // The category strip spans the full width and takes 140/1920 of the screen height (e.g.
        // 140 px on a 1920-pixel screen, 175 px on a 2400-pixel screen), placed below the header.
        RelativeLayout.LayoutParams rl_title = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl_title.width = (getResources().getDisplayMetrics().widthPixels * 1080 / 1080);
        rl_title.height = (getResources().getDisplayMetrics().heightPixels * 140 / 1920);
        rl_title.addRule(RelativeLayout.BELOW, R.id.head);
        horizontal_recycler_view.setLayoutParams(rl_title);

        // Six pages, matching the six categories in LoadVideoTask's switch and the six fragments
        // that can receive the adapter.
        PagerAdapter pagerAdapter = new PagerAdapter(getSupportFragmentManager(), 6);
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        // Lists the names in the category_thumb asset folder.
        try {
            files1 = getAssets().list("category_thumb");
        } catch (IOException e) {
            e.printStackTrace();
        }
        folder_bg_list = Arrays.asList(files1);
        // Must run before the CustomAdapter below, which is given imgLoader.
        initImageLoader();

        // Folder path used as the prefix for copyFileOrDir and copyFile.
        TARGET_BASE_PATH = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/";
        outMetrics = new DisplayMetrics();
        list = findViewById(R.id.listview);
        // The dialog cannot be cancelled; LoadVideoTask.onPostExecute dismisses it whether the
        // request succeeds or fails.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        rec_list = findViewById(R.id.rec_list);


        // Two-column grid for the local list.
        grid = new GridLayoutManager(this, 2);
        rec_list.setHasFixedSize(true);
        rec_list.setLayoutManager(grid);

        back = findViewById(R.id.back);

        header = findViewById(R.id.head);
        // Header height is 150/1920 of the screen height, e.g. 150 px on a 1920-pixel screen.
        RelativeLayout.LayoutParams rl_header = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl_header.width = (getResources().getDisplayMetrics().widthPixels * 1080 / 1080);
        rl_header.height = (getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        header.setLayoutParams(rl_header);

        // Category titles from resources fill the horizontal strip; its positions line up with the
        // pager pages.
        String array_data[] = getResources().getStringArray(R.array.category_array);
        horizontalAdapter = new CustomAdapter(VideoSelectActivity.this, array_data, imgLoader);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(VideoSelectActivity.this, LinearLayoutManager.HORIZONTAL, false);

        horizontal_recycler_view.setLayoutManager(horizontalLayoutManager);


        horizontal_recycler_view.setAdapter(horizontalAdapter);

        String[] backgrounds = null;
        // First load: selected_category and sel_pos are both still 0, so the request asks for the
        // "all" category and the result goes to Fragment_All.
        new LoadVideoTask().execute();


        // The back button is a square with a side of 90/1080 of the screen width and a left margin
        // of 20/1080 of it, e.g. 90 px and 20 px at 1080 wide, or 120 px and about 26 px at 1440
        // wide.
        RelativeLayout.LayoutParams rl_back = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rl_back.width = getResources().getDisplayMetrics().widthPixels * 90 / 1080;
        rl_back.height = getResources().getDisplayMetrics().widthPixels * 90 / 1080;
        rl_back.addRule(RelativeLayout.CENTER_VERTICAL);
        rl_back.setMargins(getResources().getDisplayMetrics().widthPixels * 20 / 1080, 0, 0, 0);
        back.setLayoutParams(rl_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Private app directory named "myvideo"; downloaded templates are stored here.
        File file = new File(getApplicationContext().getDir("myvideo", Context.MODE_PRIVATE), "");
        // mkdir creates only the last level, so this works only if external storage's root already
        // exists.
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
        if (!folder.exists()) {
            folder.mkdir();
        }
        if (!file.exists()) {
            file.mkdir();
        }
        // Stored with a trailing slash; downloadTemplate strips that slash with removeLastChar,
        // and VideoDownloader appends file names directly.
        Utils.full_folder_path = file.getAbsolutePath() + "/";
        // Fills outMetrics so that w and h below hold the real display size.
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        // Grid of local background assets; taps go to onItemClick.
        background_list = findViewById(R.id.list);
        background_list.setOnItemClickListener(this);
        // Same view as back; this listener replaces the one set above, and both call
        // onBackPressed.
        background_back = findViewById(R.id.back);
        background_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        w = outMetrics.widthPixels;
        h = outMetrics.heightPixels;

        // Names in the Background asset folder feed the local grid adapter.
        try {
            backgrounds = getAssets().list("Background");
        } catch (IOException e) {
            e.printStackTrace();
        }
        frameList = Arrays.asList(backgrounds);
        // Runs a second time; imgLoader points to the same singleton either way.
        initImageLoader();
        adapter = new VideoSelectAdapter(VideoSelectActivity.this, frameList, imgLoader);
        background_list.setAdapter(adapter);

        // Every page change records the category, moves the strip and starts a fresh server load.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                sel_pos = i;
                selected_category = i;
                // Pages 0–2 scroll the strip to its start and pages 3–5 scroll it to position 5,
                // so the selected title stays in view. Posting runs the scroll after pending
                // layout passes.
                if (sel_pos <= 2) {
                    horizontal_recycler_view.post(new Runnable() {
                        public void run() {
                            horizontal_recycler_view.scrollToPosition(0);
                        }
                    });
                } else {
                    horizontal_recycler_view.post(new Runnable() {
                        public void run() {
                            horizontal_recycler_view.scrollToPosition(5);
                        }
                    });

                }
                // Updates the strip's highlight to match the page.
                horizontalAdapter.change_bg(sel_pos);

                // A new request each time; its onPreExecute clears and replaces the static lists
                // before the response arrives.
                new LoadVideoTask().execute();

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Changing the page fires onPageSelected, and with it a reload, only when position differs
     * from the current page.
     */
    public void onCategorySelect(int position) {
        viewPager.setCurrentItem(position);

    }


    /**
     * True only when an active network exists and reports itself connected; with no active network
     * the first check short-circuits.
     */
    public boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }


    /**
     * Images are cached in memory and on disk and decoded as RGB_565 (2 bytes per pixel rather
     * than 4 for ARGB_8888), and fade in over 400 ms.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();

        // A weak-reference memory cache lets the garbage collector reclaim cached bitmaps under
        // memory pressure.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(defaultOptions).build();
        imgLoader = ImageLoader.getInstance();
        imgLoader.init(config);

    }


    /**
     * Recursively copies an asset path to TARGET_BASE_PATH. For example, "video_3" containing
     * a.png and b.mp4 creates TARGET_BASE_PATH/video_3 and copies both files. Paths beginning with
     * images, sounds or webkit get no folder and are not descended into.
     */
    private void copyFileOrDir(String path) {
        AssetManager assetManager = this.getAssets();
        String assets[] = null;
        try {
            Log.i("tag", "copyFileOrDir() " + path);
            assets = assetManager.list(path);
            // An asset path that lists no children is treated as a file.
            if (assets.length == 0) {
                copyFile(path);
            } else {
                String fullPath = TARGET_BASE_PATH + path;
                Log.i("tag", "path=" + fullPath);
                File dir = new File(fullPath);
                if (!dir.exists() && !path.startsWith("images") && !path.startsWith("sounds") && !path.startsWith("webkit"))
                    if (!dir.mkdirs())
                        Log.i("tag", "could not create dir " + fullPath);
                // An empty path means the asset root, so children are used without a leading "/".
                for (int i = 0; i < assets.length; ++i) {
                    String p;
                    if (path.equals(""))
                        p = "";
                    else
                        p = path + "/";

                    if (!path.startsWith("images") && !path.startsWith("sounds") && !path.startsWith("webkit"))
                        copyFileOrDir(p + assets[i]);
                }
            }
        } catch (IOException ex) {
            Log.e("tag", "I/O Exception", ex);
        }
    }

    /**
     * Streams one asset into TARGET_BASE_PATH in 1 KB chunks. For example, "video_3/a.png" is
     * written as TARGET_BASE_PATH + "video_3/a". Any failure is only logged, and the caller
     * carries on.
     */
    private void copyFile(String filename) {
        AssetManager assetManager = this.getAssets();

        InputStream in = null;
        OutputStream out = null;
        String newFileName = null;
        try {
            Log.i("tag", "copyFile() " + filename);
            in = assetManager.open(filename);
            // ".png" assets are stored without that extension
            if (filename.endsWith(".png"))
                newFileName = TARGET_BASE_PATH + filename.substring(0, filename.length() - 4);
            else
                newFileName = TARGET_BASE_PATH + filename;
            // The parent folder must already exist; copyFileOrDir creates it before recursing.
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
     * Opens an image picker; the chosen image comes back through onActivityResult under
     * GALLERY_REQUEST_CODE.
     */
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        String[] mimeTypes = {"image/png", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss when at least one hour remains after taking the
     * hours modulo 24.
     */
    public static String convertMillieToHMmSs(long millie) {
        long seconds = (millie / 1000);
        long second = seconds % 60;
        long minute = (seconds / 60) % 60;
        // Example: 3,725,000 ms → 3725 s → 1 h, 2 min, 5 s → "01:02:05". 125,000 ms gives "02:05",
        // and 90,000,000 ms (25 h) gives "01:00:00".
        long hour = (seconds / (60 * 60)) % 24;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }


    /**
     * Only a successful gallery pick is handled; the picked URI is resolved to a file path in
     * Utils.path before MultiImageSelection starts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == GALLERY_REQUEST_CODE) {
            uri = data.getData();
            Utils.path = ImageFilePath.getPath(context, uri);
            startActivity(new Intent(VideoSelectActivity.this, MultiImageSelection.class));
        }
    }


    /**
     * Records the tapped asset position in three fields; only selected_pos is static and visible
     * outside this activity.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        selected_no = position;
        selected_pos = position;
        sel_pos = position;
        startActivity(new Intent(VideoSelectActivity.this, DownloadProcessActivity.class));

    }


    /**
     * Prepares the file paths for a template and starts the video download; the JSON download
     * follows only if the video download succeeds.
     */
    public void downloadTemplate(final int sel_pos, String videoUrl, String jsonUrl, boolean online) {

        this.sel_pos = sel_pos;
        // The video is always saved as background_video.mp4, whatever its URL's file name, so each
        // download replaces the previous one.
        bits = videoUrl.split("/");
        bitsthumb = jsonUrl.split("/");
        // Strips the trailing "/" from Utils.full_folder_path, giving the folder path itself.
        String folderPath = removeLastChar(Utils.full_folder_path);
        File folder = new File(folderPath);
        folder.mkdirs();
        songpreviewpathdown = jsonUrl;
        File direct = new File(folderPath);
        if (!direct.exists()) {
            direct.mkdirs();
        }
        path = direct.getAbsolutePath() + File.separator + bits[bits.length - 1];
        pathpreview = direct.getAbsolutePath() + File.separator + "system_log.json";
        // Both tasks are created fresh on each call, because an AsyncTask instance can run only
        // once. The preview task built here is the one VideoDownloader.onPostExecute starts.
        videoDownloader = new VideoDownloader();
        videoDownloaderpreview = new VideoDownloaderPreview();
        // A freshly built task is PENDING, so the video download starts on every call.
        if (videoDownloader.getStatus() != AsyncTask.Status.RUNNING) {
            videoDownloader.execute(videoUrl, Utils.full_folder_path + "background_video.mp4");
        }


    }

    /**
     * Drops the final character, e.g. "/a/b/" → "/a/b"; an empty string throws
     * StringIndexOutOfBoundsException.
     */
    private static String removeLastChar(String s) {
        return s.substring(0, s.length() - 1);
    }


    /**
     * Downloads strings[0] into the file strings[1] and reports success. On success, it opens the
     * photo-slot screen for the template at sel_pos.
     */
    class VideoDownloaderPreview extends AsyncTask<String, Long, Boolean> {

        private File mediaFile;
        private File fileframe;
        private File filemask;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            Boolean returnValue = false;
            final String downloadUrl = strings[0];
            Call call = client.newCall(new Request.Builder().url(downloadUrl).get().build());

            try {
                Response response = call.execute();
                // Only HTTP 200 and 201 write a file; any other status leaves returnValue false.
                if ((response.code() == HttpURLConnection.HTTP_OK) || (response.code() == HttpURLConnection.HTTP_CREATED)) {
                    Headers headers = response.headers();
                    for (int i = 0; i < headers.size(); i++) {
                    }

                    // The length is -1 when the server sends no Content-Length.
                    final long length = response.body().contentLength();
                    InputStream inputStream = null;
                    OutputStream output = null;
                    try {
                        inputStream = response.body().byteStream();
                        final byte[] buff = new byte[1024 * 4];
                        long total = 0;
                        mediaFile = new File(strings[1]);
                        output = new FileOutputStream(mediaFile);
                        // This task does not override onProgressUpdate, so this call has no
                        // visible effect.
                        publishProgress(0L, length);
                        while (true) {
                            final int readed = inputStream.read(buff);
                            if (readed == -1) {
                                break;
                            }
                            output.write(buff, 0, readed);
                            total += readed;
                            if (isCancelled()) {
                                return false;
                            }
                        }

                        output.flush();
                        output.close();
                        // a chunked answer has no length; one that breaks off throws instead
                        returnValue = (total == length || length == -1);
                    } catch (IOException ignore) {
                        returnValue = false;
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    }
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                returnValue = false;
            }
            return returnValue;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Clears the busy flag whether or not the download succeeded.
            down = true;
            if (mediaFile != null) {
                if (mediaFile.exists()) {
                }
            }

            // only a whole template opens the photo slots
            if (success) {
                Intent intent = new Intent(VideoSelectActivity.this, MultiImageSelection.class);
                // Passes the raw video path at sel_pos, as set by downloadTemplate, to the
                // photo-slot screen.
                intent.putExtra("pre_path", selectedItemsVideo.get(sel_pos).getStrpath());
                startActivity(intent);
            }


        }

    }

    /**
     * Downloads strings[0] into strings[1] like the preview task, but reports progress to
     * templateAdapter and marks the static down flag while it runs.
     */
    class VideoDownloader extends AsyncTask<String, Long, Boolean> {

        private File mediaFile;
        private File fileframe;
        private File filemask;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the download starts, so down is false for the whole
            // transfer.
            down = false;

        }

        @Override
        protected Boolean doInBackground(String... strings) {
            OkHttpClient client = new OkHttpClient();
            Boolean returnValue = false;
            final String downloadUrl = strings[0];
            Call call = client.newCall(new Request.Builder().url(downloadUrl).get().build());

            try {
                Response response = call.execute();
                if ((response.code() == HttpURLConnection.HTTP_OK) || (response.code() == HttpURLConnection.HTTP_CREATED)) {
                    Headers headers = response.headers();
                    for (int i = 0; i < headers.size(); i++) {
                    }

                    final long length = response.body().contentLength();
                    InputStream inputStream = null;
                    OutputStream output = null;
                    try {
                        inputStream = response.body().byteStream();
                        final byte[] buff = new byte[1024 * 4];
                        long total = 0;
                        mediaFile = new File(strings[1]);
                        output = new FileOutputStream(mediaFile);
                        while (true) {
                            final int readed = inputStream.read(buff);
                            if (readed == -1) {
                                break;
                            }
                            output.write(buff, 0, readed);
                            // Progress is published before total grows, so each report lags one
                            // chunk. With a 10,000-byte body and 4096-byte reads, the values shown
                            // are 0%, 40% and 81%.
                            publishProgress(total, length);
                            total += readed;
                            if (isCancelled()) {
                                return false;
                            }
                        }

                        output.flush();
                        output.close();
                        // a chunked answer has no length; one that breaks off throws instead
                        returnValue = (total == length || length == -1);
                    } catch (IOException ignore) {
                        returnValue = false;
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    }
                }
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                returnValue = false;
            }
            return returnValue;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            // Multiplying before dividing keeps integer precision: 4096 * 100 / 10000 = 40.
            process = (int) (values[0] * 100 / values[1]);
            templateAdapter.setchangeprogress(process);

        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            down = true;
            // Once the whole video is saved, download its preview
            if (success && mediaFile != null) {
                if (mediaFile.exists()) {

                    videoDownloaderpreview.execute(songpreviewpathdown, pathpreview);

                }
            }
            // The adapter's progress UI is hidden after both success and failure.
            templateAdapter.setGone();

        }

    }

    /**
     * Copies the asset folder for the clicked local item to external storage, then opens
     * MultiImageSelection on the UI thread once copying ends.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            // Runs off the UI thread because copyFileOrDir does recursive file I/O.
            copyFileOrDir("video_" + selected_no);

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            Intent i = new Intent(VideoSelectActivity.this, MultiImageSelection.class);
            startActivity(i);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Fetches the template list for the current category and installs a new adapter on that
     * category's fragment.
     */
    private class LoadVideoTask extends AsyncTask<Object, Void, String> {
        String category;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Old lists are emptied and then replaced by new objects, so anything still holding
            // the old references now sees empty lists.
            selectedItemsJsonVideo.clear();
            selectedItemsVideo.clear();
            selectedItemPreview.clear();
            selectedItemsThumb.clear();
            selectedItemsJsonVideo = new ArrayList<Model_online>();
            selectedItemsVideo = new ArrayList<Model_online>();
            selectedItemPreview = new ArrayList<Model_online>();
            selectedItemsThumb = new ArrayList<Model_online>();
            // selected_category comes from six pager pages, so only 0–5 occur.
            switch (selected_category) {

                case 0:
                    category = getString(R.string.all);
                    break;
                case 1:
                    category = getString(R.string.birhtday);
                    break;
                case 2:
                    category = getString(R.string.romentic);
                    break;
                case 3:
                    category = getString(R.string.rock);
                    break;
                case 4:
                    category = getString(R.string.magical);
                    break;
                case 5:
                    category = getString(R.string.love);
                    break;

            }

        }

        @Override
        protected String doInBackground(Object... params) {
            // Sends a form POST with the category name as "package" and the password field.
            OkHttpClient client = new OkHttpClient();
            FormBody requestBody = new FormBody.Builder()
                    .add("package", category)
                    .add("password", pass)
                    .build();

            Request request = new Request.Builder()
                    .url("http://videostatus.example/getvideostatusfortest.php")
                    .post(requestBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // A non-2xx status closes the response and is turned into an IOException, which
                // the catch below turns into a null result.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                // Get response body
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed on every outcome, so the non-cancelable dialog cannot stay on screen.
            progressDialog.dismiss();
            if (s != null) {
                Log.d("RESPONE_RESPONE", s);
                // All four parsers read the same response and keep the same .mp4 entries in the
                // same order. If parsing breaks at one entry, all four stop there, so the lists
                // stay aligned by index.
                VideoSelectActivity.selectedItemsVideo.addAll(getVideoList(s));
                selectedItemPreview.addAll(getVideoPreviewList(s));
                VideoSelectActivity.selectedItemsThumb.addAll(getThumbsList(s));
                VideoSelectActivity.selectedItemsJsonVideo.addAll(getJsonvideoList(s));
                if (VideoSelectActivity.selectedItemsVideo != null) {
                    // The adapter gets the mask-preview, JSON and thumbnail lists; the raw video
                    // list stays in the static field for the JSON-download step.
                    templateAdapter = new ImageAdapterOnline(VideoSelectActivity.this, selectedItemPreview, selectedItemsJsonVideo, selectedItemsThumb);
                    // sel_pos was set to the same value as selected_category by onPageSelected
                    // just before this task started, or is 0 on the first load.
                    if (sel_pos == 0) {
                        Fragment_All.rec_list.setAdapter(templateAdapter);
                    } else if (sel_pos == 1) {
                        Fragment_Birthday.rec_list.setAdapter(templateAdapter);
                    } else if (sel_pos == 2) {
                        Fragment_Romentci.rec_list.setAdapter(templateAdapter);
                    } else if (sel_pos == 3) {
                        Fragment_Rock.rec_list.setAdapter(templateAdapter);
                    } else if (sel_pos == 4) {
                        Fragment_magic.rec_list.setAdapter(templateAdapter);
                    } else if (sel_pos == 5) {
                        Fragment_love.rec_list.setAdapter(templateAdapter);
                    }

                }
            } else {
                // A null result means the request failed or returned a non-2xx status; the user
                // sees a toast.
                error("Network Error");
                progressDialog.dismiss();
            }
        }

        /**
         * Returns every file_name under data.posts that ends in ".mp4", unchanged. On a JSON error
         * it shows a toast and returns the entries collected so far.
         */
        private ArrayList<Model_online> getVideoList(String JSONResponse) {
            ArrayList<Model_online> selectedItemsJsonVideo_list = new ArrayList<>();
            try {
                JSONObject data = new JSONObject(JSONResponse).getJSONObject("data");
                if (data != null) {
                    selectedItemsJsonVideo_list.clear();
                    JSONArray jCat = data.getJSONArray("posts");
                    for (int j = 0; j < jCat.length(); j++) {
                        String result = jCat.getJSONObject(j).getString("file_name");
                        // Only ".mp4" names are kept, e.g. "a/b/clip.mp4" stays and "a/b/clip.jpg"
                        // is skipped.
                        if (result.endsWith(".mp4")) {
                            selectedItemsJsonVideo_list.add(new Model_online(result, true));
                        }
                        Log.d("helloq", result);
                    }
                } else {
                    error("Network Error");
                }
            } catch (JSONException e) {
                error("Network Error");
            }
            return selectedItemsJsonVideo_list;
        }

        /**
         * Builds the mask-preview path of each .mp4 entry by inserting a maskvideo folder before
         * the file name.
         */
        private ArrayList<Model_online> getVideoPreviewList(String JSONResponse) {
            ArrayList<Model_online> selectedItemsPreviewList = new ArrayList<>();
            try {
                JSONObject data = new JSONObject(JSONResponse).getJSONObject("data");
                if (data != null) {
                    selectedItemsPreviewList.clear();
                    JSONArray jCat = data.getJSONArray("posts");
                    for (int j = 0; j < jCat.length(); j++) {
                        String result = jCat.getJSONObject(j).getString("file_name");
                        if (result.endsWith(".mp4")) {
                            // Example: "a/b/clip.mp4" gives check "clip.mp4" and replaced "a/b/",
                            // so the result is "a/b/maskvideo/clip.mp4". A name with no "/" gives
                            // "maskvideo/clip.mp4".
                            String check = result.substring(result.lastIndexOf("/") + 1);
                            String replaced = result.replace(check, "");
                            String final_str = replaced + "maskvideo" + "/" + check;
                            Log.d("final_str", replaced + "maskvideo" + "/" + check);
                            Log.d("check", check);
                            selectedItemsPreviewList.add(new Model_online(final_str, true));
                        }
                    }
                } else {
                    error("Network Error");
                }
            } catch (JSONException e) {
                error("Network Error");
            }
            return selectedItemsPreviewList;
        }

        /**
         * Builds the thumbnail path of each .mp4 entry: a thumbs folder before the file name, with
         * the extension changed to ".png".
         */
        private ArrayList<Model_online> getThumbsList(String JSONResponse) {
            ArrayList<Model_online> selectedThumbList = new ArrayList<>();
            try {
                JSONObject data = new JSONObject(JSONResponse).getJSONObject("data");
                if (data != null) {
                    selectedThumbList.clear();
                    JSONArray jCat = data.getJSONArray("posts");
                    for (int j = 0; j < jCat.length(); j++) {
                        String result = jCat.getJSONObject(j).getString("file_name");
                        if (result.endsWith(".mp4")) {
                            String check = result.substring(result.lastIndexOf("/") + 1);
                            String replaced = result.replace(check, "");
                            // Example: "a/b/clip.mp4" becomes "a/b/thumbs/clip.png".
                            String check_name = check.replace(".mp4", ".png");
                            String final_str = replaced + "thumbs" + "/" + check_name;
                            Log.d("final_str", replaced + "thumbs" + "/" + check_name);
                            Log.d("check", check);
                            selectedThumbList.add(new Model_online(final_str, true));
                        }
                    }
                } else {
                    error("Network Error");
                }
            } catch (JSONException e) {
                error("Network Error");
            }
            return selectedThumbList;
        }

        /**
         * Builds the JSON path of each .mp4 entry: a json folder before the file name, with the
         * extension changed to ".json".
         */
        private ArrayList<Model_online> getJsonvideoList(String JSONResponse) {
            ArrayList<Model_online> selectedItemsJson_list = new ArrayList<>();
            try {
                JSONObject data = new JSONObject(JSONResponse).getJSONObject("data");
                if (data != null) {
                    selectedItemsJson_list.clear();
                    JSONArray jCat = data.getJSONArray("posts");
                    for (int j = 0; j < jCat.length(); j++) {
                        String result = jCat.getJSONObject(j).getString("file_name");
                        if (result.endsWith(".mp4")) {
                            String check = result.substring(result.lastIndexOf("/") + 1);
                            String replaced = result.replace(check, "");
                            // Example: "a/b/clip.mp4" becomes "a/b/json/clip.json";
                            // downloadTemplate later receives URLs like this as jsonUrl.
                            String check_name = check.replace(".mp4", ".json");
                            String final_str = replaced + "json" + "/" + check_name;
                            Log.d("final_str", replaced + "json" + "/" + check_name);
                            Log.d("check", check);
                            selectedItemsJson_list.add(new Model_online(final_str, true));
                        }
                    }
                } else {
                    error("Network Error");
                }
            } catch (JSONException e) {
                error("Network Error");
            }
            return selectedItemsJson_list;
        }
    }

    /**
     * Shows a short toast. Every caller in this class runs on the UI thread, inside onPostExecute
     * or the parsers it calls.
     */
    private void error(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the banner ad with a request built by ConsentSDK for this activity.
     */
    private void loadBanner() {
        adView = findViewById(R.id.adView);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

}
