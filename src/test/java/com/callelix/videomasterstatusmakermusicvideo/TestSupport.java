package com.callelix.videomasterstatusmakermusicvideo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import templateserver.TemplateServer;

/**
 * What the tests do in the host's place: wait for the app's background work, answer for Android's
 * media framework with the real values of the files, keep a gallery, run ffmpeg and ffprobe.
 */
public final class TestSupport {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The template server stand-in, running for one test, with the JVM's proxy settings pointing at it. */
    public static class Server extends ExternalResource {
        public TemplateServer server;

        @Override
        protected void before() throws Throwable {
            server = TemplateServer.start(TemplateServer.CATALOGUE);
            // Picasso takes its context from this provider, and each test runs in a new
            // application, so it is registered again for every test.
            picasso();
        }

        @Override
        protected void after() {
            server.stop();
            // This drops any manager set by trapExit, so System.exit does not keep throwing in
            // later tests.
            System.setSecurityManager(null);
        }

        /** Until the answer is closed, files whose path ends so break off halfway; the others come whole. */
        public AutoCloseable breakOff(String suffix) throws IOException {
            // The template server's port is kept so that closing points the proxy back at it.
            String port = System.getProperty("http.proxyPort");
            // Port 0 lets the system pick a free port, which is read back below.
            HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            broken.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                // A proxied request names the whole URL. getPath keeps only the path, and its
                // leading slash is dropped so it resolves under the catalogue.
                byte[] file = Files.readAllBytes(TemplateServer.CATALOGUE.resolve(path.substring(1)));
                // The full length is announced, but a matching file gets only half: announce 1000
                // bytes, send 500. The client then sees the answer end early.
                exchange.sendResponseHeaders(200, file.length);
                exchange.getResponseBody().write(file, 0, path.endsWith(suffix) ? file.length / 2 : file.length);
                exchange.close();
            });
            broken.start();
            System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
            return () -> {
                broken.stop(0);
                System.setProperty("http.proxyPort", port);
            };
        }

        /** Stops the server and points the proxy settings at a port that nothing listens on. */
        public void unreachable() {
            server.stop();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "9");
        }
    }

    /** Every percentage that the view shows from now on. */
    public static List<Integer> percentages(TextView view) {
        List<Integer> shown = new ArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Each shown text must be a whole number, with or without "%". Any other text
                // makes parseInt throw inside the listener. The list fills while the test runs.
                shown.add(Integer.parseInt(s.toString().replace("%", "")));
            }
        });
        return shown;
    }

    /** The main screen, as a user who has let the app use the storage sees it. */
    public static ALSHDVLPR_MVSTATUS_MainActivity openMain() {
        // Both are granted before the build, so the screen finds them already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(ALSHDVLPR_MVSTATUS_MainActivity.class).setup().visible().get();
    }

    /** Lets the main looper run until the condition holds, while background threads work. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The limit is 60 s of wall time, not looper time.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each round moves the paused main looper 20 ms and runs what falls due, then sleeps
            // 10 ms of real time so background threads can go on.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Builds and starts the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // This takes the intent off the queue, so a second call sees the one after it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        }
        // The started intent is handed on, so its extras reach the new activity.
        return Robolectric.buildActivity(expected, intent).setup().visible().get();
    }

    /** A touch with one point per x, y pair, as the screen reports it to a view. */
    public static MotionEvent touch(int action, float... xy) {
        // With an odd count the last value is dropped: 5 values give 2 points.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids are 0, 1, … in argument order.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event time are 0, and both precisions are 1.
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Makes System.exit throw Exit instead of ending the test run. */
    public static void trapExit() {
        // Both checkPermission methods allow everything, so exit is the only thing refused.
        // Server.after removes this manager again.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit();
            }
        });
    }

    /**
     * It is a SecurityException, the kind checkExit may throw, so it leaves System.exit and
     * reaches the test.
     */
    public static class Exit extends SecurityException {
    }

    /** The file the player plays. */
    public static String playing(ALSHDVLPR_MVSTATUS_Video_Player player) {
        return shadowOf(player.videoView).getVideoPath();
    }

    /** FileProvider keeps the roots it found for the whole process, and each test has its own data folder. */
    public static void forgetFileProviderRoots() {
        try {
            // This reads a private field by name. If that name changes, this becomes an
            // AssertionError.
            java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void picasso() {
        // The authority is the package name followed by ".com.squareup.picasso".
        Robolectric.setupContentProvider(PicassoProvider.class, context().getPackageName() + ".com.squareup.picasso");
    }

    public static File appFolder(String sub) {
        // The folder sits in external storage under the app_name string. mkdirs returns false when
        // the folder already exists, which is ignored.
        File folder = new File(Environment.getExternalStorageDirectory(), context().getString(R.string.app_name) + "/" + sub);
        folder.mkdirs();
        return folder;
    }

    /** Tells the media framework the real length of a video, as a device would read it. */
    public static void knowVideo(Uri uri, File video) {
        // ffprobe prints seconds with decimals: "2.500000" becomes 2500 ms. ffprobe must be on the
        // PATH.
        int millis = Math.round(Float.parseFloat(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", video.getPath()).trim()) * 1000);
        // The app must ask for this same uri, or these values are not found.
        DataSource source = DataSource.toDataSource(context(), uri);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(millis, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
    }

    /** A photo of one colour, as a camera would leave it in the gallery. */
    public static File photo(File folder, String name, String color) {
        folder.mkdirs();
        File photo = new File(folder, name);
        // This writes one 200x300 frame. -y overwrites a photo already there.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=" + color + ":s=200x300", "-frames:v", "1", photo.getPath());
        return photo;
    }

    /** The colour at (x, y) of the video's frame at the given second, as "r,g,b". */
    public static int[] pixel(File video, double second, int x, int y) {
        // A 1x1 crop at (x, y) in rgb24 leaves exactly three bytes on standard output.
        String out = run("ffmpeg", "-v", "error", "-ss", String.valueOf(second), "-i", video.getPath(), "-frames:v", "1",
                "-vf", "crop=1:1:" + x + ":" + y + ",format=rgb24", "-f", "rawvideo", "-");
        // ISO-8859-1 maps every byte to one char and back unchanged, so the raw bytes survive the
        // String.
        byte[] rgb = out.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        // & 0xff turns Java's signed bytes into 0..255.
        return new int[]{rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff};
    }

    public static String streams(File video) {
        // ffprobe gives one codec type per line: "video\naudio\n" becomes "video audio".
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", video.getPath()).replace("\n", " ").trim();
    }

    public static String run(String... command) {
        try {
            // Errors go to the test's own output. Standard output is read in full before waitFor,
            // so a full pipe cannot stall the process.
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            String out = new String(process.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
            if (process.waitFor() != 0) {
                fail(String.join(" ", command) + " failed");
            }
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Keeps the gallery: the photos given, as MediaStore lists them. */
    public static void gallery(File... photos) {
        // The list is static and shared across tests, so it is emptied first.
        Gallery.photos.clear();
        Gallery.photos.addAll(List.of(photos));
        // It is registered under MediaStore's authority, so the app's gallery queries reach it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    public static class Gallery extends ContentProvider {
        static final List<File> photos = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Projection, selection and sort order are ignored: every query returns all photos
            // with these three columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            for (int i = 0; i < photos.size(); i++) {
                // Ids start at 1 in the order given. The bucket is the name of the photo's parent
                // folder.
                cursor.addRow(new Object[]{i + 1, photos.get(i).getAbsolutePath(), photos.get(i).getParentFile().getName()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
