/*
 * Robolectric tests of the chroma flow, from the launcher's chroma button through the online
 * template list, the download, the mask screen and the render to the player, each run against a
 * fresh local template server. Helpers open screens as a user would, and next takes the activity a
 * screen started. Some tests call private parsing and progress methods by reflection.
 */
package com.callelix.videomasterstatusmakermusicvideo;

import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.appFolder;
import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.knowVideo;
import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.next;
import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.photo;
import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.pixel;
import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.touch;
import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.callelix.videomasterstatusmakermusicvideo.setimage.ALSHDVLPR_MVSTATUS_MaskImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import templateserver.TemplateServer;

/**
 * Native graphics give real bitmaps, which the photo, mask and pixel checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChromaFlowTest {
    /**
     * The posts as the server holds them, used to fake earlier downloads and to compare fresh ones
     * with.
     */
    private static final File POSTS = TemplateServer.CATALOGUE.resolve("ALSHDVLPR_MVSTATUS").toFile();
    /**
     * One server per test, which single tests make unreachable or have break off replies.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    private static ALSHDVLPR_MVSTATUS_VideoList openList() {
        ALSHDVLPR_MVSTATUS_MainActivity main = TestSupport.openMain();
        main.findViewById(R.id.chroma).performClick();
        ALSHDVLPR_MVSTATUS_VideoList list = next(main, ALSHDVLPR_MVSTATUS_VideoList.class);
        // The list's progress dialog closing marks the server's answer as handled, so the grid and
        // the static lists are filled.
        waitFor("the server's answer", () -> !list.pd.isShowing());
        return list;
    }

    private static void downloaded(String post) throws Exception {
        // A post already in the app's video_temp folder counts as downloaded, with no network
        // needed.
        Files.copy(new File(POSTS, post).toPath(), new File(appFolder("video_temp"), post).toPath());
    }

    private static ALSHDVLPR_MVSTATUS_MaskImageActivity openMask(ALSHDVLPR_MVSTATUS_VideoList list, int position) {
        // The mask screen comes next at once only when that template is already local.
        list.grid.performItemClick(list.grid.getChildAt(position), position, position);
        return next(list, ALSHDVLPR_MVSTATUS_MaskImageActivity.class);
    }

    @Test
    public void listShowsThumbnailsAfterTheFirstPostAndMarksWhatIsNotDownloaded() throws Exception {
        // With post3 local beforehand, only the first of the two rows should still show the
        // download mark.
        downloaded("post3.mp4");
        ALSHDVLPR_MVSTATUS_VideoList list = openList();

        // Two rows: the list starts at post2, leaving the server's first post out.
        assertEquals(2, list.grid.getAdapter().getCount());
        assertTrue(ALSHDVLPR_MVSTATUS_VideoList.videoItems.get(0).getStrpath().endsWith("/ALSHDVLPR_MVSTATUS/post2.mp4"));
        // A thumbnail sits in gifthumb beside its post, named like it, with .gif in place of .mp4.
        assertTrue(ALSHDVLPR_MVSTATUS_VideoList.thumbItems.get(1).getStrpath().endsWith("/ALSHDVLPR_MVSTATUS/gifthumb/post3.gif"));
        waitFor("the GIF thumbnails", () -> list.grid.getChildCount() == 2
                && ((ImageView) list.grid.getChildAt(0).findViewById(R.id.img_gif)).getDrawable() != null
                && ((ImageView) list.grid.getChildAt(1).findViewById(R.id.img_gif)).getDrawable() != null);
        // dwIV is the not-downloaded mark: shown for post2, gone for the local post3.
        assertEquals(View.VISIBLE, list.grid.getChildAt(0).findViewById(R.id.dwIV).getVisibility());
        assertEquals(View.GONE, list.grid.getChildAt(1).findViewById(R.id.dwIV).getVisibility());
    }

    @Test
    public void tapDownloadsTheTemplateThenOpensTheMaskAndATapOnADownloadedOneOpensItAtOnce() throws Exception {
        ALSHDVLPR_MVSTATUS_VideoList list = openList();
        list.grid.performItemClick(list.grid.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, list.progLay.getVisibility());
        // peek leaves the started intent queued, so next below can still take it.
        waitFor("the download", () -> shadowOf(list).peekNextStartedActivity() != null);

        assertEquals(View.GONE, list.progLay.getVisibility());
        assertArrayEquals(Files.readAllBytes(new File(POSTS, "post2.mp4").toPath()),
                Files.readAllBytes(new File(appFolder("video_temp"), "post2.mp4").toPath()));
        // The progress bar's maximum is the file's length, so progress is counted in bytes.
        assertEquals(new File(POSTS, "post2.mp4").length(), list.progressSeek.getMax());
        next(list, ALSHDVLPR_MVSTATUS_MaskImageActivity.class);

        // Now the file is local: a second tap opens the mask at once, with no progress shown.
        list.grid.performItemClick(list.grid.getChildAt(0), 0, 0);
        assertEquals(View.GONE, list.progLay.getVisibility());
        next(list, ALSHDVLPR_MVSTATUS_MaskImageActivity.class);
    }

    @Test
    public void aDownloadThatBreaksOffOpensNothingAndLeavesNoFile() throws Exception {
        ALSHDVLPR_MVSTATUS_VideoList list = openList();
        // The broken replies last only for the try block.
        try (AutoCloseable broken = server.breakOff(".mp4")) {
            list.grid.performItemClick(list.grid.getChildAt(0), 0, 0);
            waitFor("the download", () -> list.progLay.getVisibility() == View.GONE);
        }
        // A partial file would count as downloaded on the next tap, so none may remain.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(new File(appFolder("video_temp"), "post2.mp4").exists());
    }

    @Test
    public void withoutNetworkATapSaysSo() {
        ALSHDVLPR_MVSTATUS_VideoList list = openList();
        // With no active network reported, a tap only shows the toast and starts nothing.
        shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.grid.performItemClick(list.grid.getChildAt(0), 0, 0);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void anUnreachableServerLeavesTheListEmpty() {
        // Set before the list opens, so its first request already fails.
        server.unreachable();
        ALSHDVLPR_MVSTATUS_VideoList list = openList();
        assertNull(list.grid.getAdapter());
        assertTrue(ALSHDVLPR_MVSTATUS_VideoList.videoItems.isEmpty());
    }

    @Test
    public void pickedPhotoShowsUnderTheMaskAndMovesPinchesAndTurns() throws Exception {
        downloaded("post2.mp4");
        // post2 is local, so the mask screen opens at once and asks for a photo.
        ALSHDVLPR_MVSTATUS_MaskImageActivity mask = openMask(openList(), 0);
        Intent gallery = shadowOf(mask).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        // A red photo file in the cache, handed back as a file: uri as if the user picked it.
        File photo = photo(mask.getCacheDir(), "me.png", "red");
        shadowOf(mask).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ImageView galImg = mask.findViewById(R.id.galImg);
        ImageView maskImg = mask.findViewById(R.id.maskImg);
        waitFor("the photo and the mask", () -> galImg.getDrawable() != null && maskImg.getDrawable() != null);

        // One finger from (100, 100) to (130, 140) moves the image by (30, 40).
        galImg.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        galImg.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 140));
        galImg.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 140));
        assertEquals(30, galImg.getTranslationX(), 0.01);
        assertEquals(40, galImg.getTranslationY(), 0.01);

        galImg.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The second finger lands 100 px right of the first, so the gesture starts at distance 100
        // and angle 0; its pointer index is packed into the action.
        galImg.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // It moves to 200 px below the first, distance 200 at 90 degrees, giving scale 200 / 100 =
        // 2 and rotation 90, while the drag of 30 stays.
        galImg.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 300));
        assertEquals(2, galImg.getScaleX(), 0.01);
        assertEquals(2, galImg.getScaleY(), 0.01);
        assertEquals(90, galImg.getRotation(), 0.01);
        assertEquals(30, galImg.getTranslationX(), 0.01);
    }

    @Test
    public void cancellingThePickGoesBackToTheMainScreen() throws Exception {
        downloaded("post2.mp4");
        ALSHDVLPR_MVSTATUS_MaskImageActivity mask = openMask(openList(), 0);
        shadowOf(mask).receiveResult(shadowOf(mask).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(mask.isFinishing());
        next(mask, ALSHDVLPR_MVSTATUS_MainActivity.class);
    }

    @Test
    public void doneRendersThePhotoWhereTheTemplatesKeyColourWasAndPlaysIt() throws Exception {
        downloaded("post2.mp4");
        ALSHDVLPR_MVSTATUS_MaskImageActivity mask = openMask(openList(), 0);
        File photo = photo(mask.getCacheDir(), "me.png", "red");
        shadowOf(mask).receiveResult(shadowOf(mask).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("the photo", () -> ((ImageView) mask.findViewById(R.id.galImg)).getDrawable() != null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        File template = new File(appFolder("video_temp"), "post2.mp4");
        knowVideo(Uri.parse(template.getAbsolutePath()), template);

        mask.findViewById(R.id.done).performClick();
        ALSHDVLPR_MVSTATUS_Make_Video render = next(mask, ALSHDVLPR_MVSTATUS_Make_Video.class);
        assertEquals("e24475", render.maskColor);
        // Collects each percentage shown in txtPer during the render, so their order can be
        // checked once it ends.
        List<Integer> shown = TestSupport.percentages(render.txtPer);
        // trapExit makes an exit throw TestSupport.Exit, so waiting on a condition that never
        // holds ends only through that exit; fail() guards against the wait ending any other way.
        TestSupport.trapExit();
        try {
            waitFor("the render", () -> false);
            fail();
        } catch (TestSupport.Exit exit) {
            // the render's own System.exit(0) after it opened the player
        }

        assertTrue(shown.get(shown.size() - 1) > 50);
        for (int i = 1; i < shown.size(); i++) {
            assertTrue(shown.get(i) >= shown.get(i - 1));
        }
        File video = new File(render.Output_video_path);
        // The file must land in the app's video folder and keep both a video and an audio stream.
        assertEquals(appFolder("video"), video.getParentFile());
        assertEquals("video audio", TestSupport.streams(video));
        // At 1.5 s the middle point must show the red photo, and a corner point must keep all
        // three channels above 200.
        int[] middle = pixel(video, 1.5, 360, 640);
        assertTrue("the photo shows through: " + middle[0] + "," + middle[1] + "," + middle[2], middle[0] > 200 && middle[1] < 60 && middle[2] < 60);
        int[] edge = pixel(video, 1.5, 4, 4);
        assertTrue("the template's frame stays", edge[0] > 200 && edge[1] > 200 && edge[2] > 200);
        ALSHDVLPR_MVSTATUS_Video_Player player = next(render, ALSHDVLPR_MVSTATUS_Video_Player.class);
        assertEquals(video.getAbsolutePath(), shadowOf(player.videoView).getVideoPath());
    }

    @Test
    public void listsAreBuiltFromTheServersAnswerAndABrokenAnswerSaysNoConnection() throws Exception {
        ALSHDVLPR_MVSTATUS_VideoList list = Robolectric.buildActivity(ALSHDVLPR_MVSTATUS_VideoList.class).get();
        // getThumbsList is private, so it is called by reflection with a hand-written answer of
        // two posts.
        Method thumbs = ALSHDVLPR_MVSTATUS_VideoList.class.getDeclaredMethod("getThumbsList", String.class);
        thumbs.setAccessible(true);
        List<?> parsed = (List<?>) thumbs.invoke(list, "{\"data\":{\"posts\":[{\"file_name\":\"http://h/p/a.mp4\"},{\"file_name\":\"http://h/p/b.mp4\"}]}}");
        // Worked example: the second post's p/b.mp4 becomes p/gifthumb/b.gif.
        assertEquals("http://h/p/gifthumb/b.gif", ((ALSHDVLPR_MVSTATUS_Model_Online) parsed.get(1)).getStrpath());

        assertTrue(((List<?>) thumbs.invoke(list, "Service Unavailable")).isEmpty());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressIsTheLastTimeOfAnFFmpegLineAgainstTheTemplatesLength() throws Exception {
        ALSHDVLPR_MVSTATUS_Make_Video render = Robolectric.buildActivity(ALSHDVLPR_MVSTATUS_Make_Video.class).get();
        Method progress = ALSHDVLPR_MVSTATUS_Make_Video.class.getDeclaredMethod("durationToProgress", String.class);
        progress.setAccessible(true);
        // Against 180 s, only the last time= in a line counts: 00:01:30.50 is 90.5 s, about 50.3
        // percent, returned as 50; the earlier 00:00:10.00 is ignored.
        render.videoLengthInSec = 180;
        assertEquals(50, progress.invoke(render, "frame=10 time=00:00:10.00 bitrate=1 time=00:01:30.50 speed=1x"));
        // A line with no time keeps the last value, 50.
        assertEquals(50, progress.invoke(render, "Stream mapping:"));
        assertEquals(100, progress.invoke(render, "time=00:03:00.00"));
    }

    @Test
    public void eachGridPositionKeysOutItsOwnColour() {
        // A tiny blank bitmap and a video name with no file behind it are enough, because only the
        // key colour is checked before ffmpeg fails.
        ALSHDVLPR_MVSTATUS_MaskImageActivity.finalBitmap = Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888);
        ALSHDVLPR_MVSTATUS_VideoList.videoName = "missing.mp4";
        String[][] expected = {{"1", "19ff01"}, {"7", "10be75"}, {"17", "011dff"}, {"18", "01ff92"}};
        for (String[] position : expected) {
            // pos is set before each render is built, since maskColor is read right after create.
            ALSHDVLPR_MVSTATUS_VideoList.pos = Integer.parseInt(position[0]);
            ALSHDVLPR_MVSTATUS_Make_Video render = Robolectric.buildActivity(ALSHDVLPR_MVSTATUS_Make_Video.class).create().get();
            assertEquals(position[1], render.maskColor);
            // with no template there, ffmpeg fails and the render says so and closes
            waitFor("ffmpeg to fail", () -> "failer".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(render.isFinishing());
            // Clearing the toasts makes the next position wait for its own failure toast.
            ShadowToast.reset();
        }
    }
}
