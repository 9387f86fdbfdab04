/*
 * Drives the photo-template flow end to end under Robolectric: a template is downloaded from the
 * test server, each photo slot is filled through the picker and the crop screen, and
 * VideoMakerActivity renders a video that is checked for its file, pixels, progress and
 * notification. Other tests cover the failure path, the preview's controls, the picker's folder
 * and selection rules, the FFmpeg command's layout and the progress and time formatting. The tests
 * share static state: Utils.full_folder_path, MultiImageSelection.croppedPaths, Utils.total_time
 * and FFmpeg's singleton field. The command test swaps that field for a recording fake, and the
 * @After method puts null back.
 */
package com.callelix.videomasterstatusmakermusicvideo.newupdate;

import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.appFolder;
import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.context;
import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.next;
import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.photo;
import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.pixel;
import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.callelix.videomasterstatusmakermusicvideo.ALSHDVLPR_MVSTATUS_Video_Player;
import com.callelix.videomasterstatusmakermusicvideo.R;
import com.callelix.videomasterstatusmakermusicvideo.TestSupport;
import com.callelix.videomasterstatusmakermusicvideo.fragment.Fragment_All;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.utils.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import templateserver.TemplateServer;

/**
 * Native graphics mode makes decoded and drawn bitmaps hold real pixels instead of shadows, which
 * the crop screen and the chosen-photo thumbnails are waited on for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlotsFlowTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @After
    public void forgetTheRecordingFFmpeg() throws Exception {
        // Clears the fake FFmpeg installed by the command test, so no later test in the same JVM
        // reaches a recorder that never finishes a render.
        installFFmpeg(null);
    }

    /** Opens the photo slots that the given screen started, once the template's video is in the working folder. */
    static MultiImageSelection openSlots(Activity from, int slots) {
        // The download leaves the template video in the working folder under this name, and the
        // slots screen is given a content URI for it.
        File video = new File(Utils.full_folder_path + "background_video.mp4");
        // FileProvider caches its path roots, and tests point full_folder_path at different
        // folders, so stale roots are dropped before the URI is built.
        TestSupport.forgetFileProviderRoots();
        TestSupport.knowVideo(FileProvider.getUriForFile(context(), context().getPackageName() + ".provider", video), video);
        MultiImageSelection screen = next(from, MultiImageSelection.class);
        // One child per photo slot, so the wait ends only when the screen has read the template's
        // slot list.
        waitFor("the slots", () -> screen.imageRecyclerView.getChildCount() == slots);
        return screen;
    }

    /** A template of the server's catalogue, downloaded as a user would. */
    private static MultiImageSelection downloadedTemplate(int position, int slots) {
        VideoSelectActivity templates = CategoryFlowTest.openTemplates();
        // The download button below is looked up by child position, so the list must have its
        // items laid out first.
        CategoryFlowTest.waitForTemplates(new RecyclerView[]{Fragment_All.rec_list}, 2);
        Fragment_All.rec_list.getChildAt(position).findViewById(R.id.download).performClick();
        // The download is done once the template list starts its next screen, the slots screen.
        waitFor("the download", () -> shadowOf(templates).peekNextStartedActivity() != null);
        return openSlots(templates, slots);
    }

    private static void tapFolder(PhotoChooseActivity picker, int position) {
        // Builds the adapter's view fresh, with no convertView, and clicks it; this relies on the
        // click listener being set in getView, so the view needs no layout or attachment.
        picker.grid.getAdapter().getView(position, null, picker.grid).performClick();
    }

    private static View tapImage(PhotoChooseActivity picker, int position) {
        // The view is returned so the caller can check its selection mark.
        View image = picker.grid.getAdapter().getView(position, null, picker.grid);
        image.performClick();
        return image;
    }

    /** Fills a slot as the user does: the picker, a folder, an image, done, then the crop's done. */
    private static void fillSlot(MultiImageSelection slots, int slot, int folder, int image) {
        slots.imageRecyclerView.getChildAt(slot).findViewById(R.id.thmub).performClick();
        // The thumbnail click starts the picker for a result; its intent is used to build the real
        // picker, and the same intent goes back with the picker's result.
        ShadowActivity.IntentForResult pick = shadowOf(slots).getNextStartedActivityForResult();
        PhotoChooseActivity picker = Robolectric.buildActivity(PhotoChooseActivity.class, pick.intent).setup().get();
        // The gallery loads asynchronously, so taps wait until the grid has an adapter.
        waitFor("the gallery", () -> picker.grid.getAdapter() != null);
        tapFolder(picker, folder);
        tapImage(picker, image);
        picker.iv_done.performClick();
        shadowOf(slots).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // Receiving the picker's result makes the slots screen start the crop screen for another
        // result, which is taken here.
        ShadowActivity.IntentForResult crop = shadowOf(slots).getNextStartedActivityForResult();
        // Made visible so the crop view is attached and laid out before its drawable is awaited.
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().visible().get();
        waitFor("the photo to crop", () -> cropper.image.getDrawable() != null);
        cropper.done.performClick();
        shadowOf(slots).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Done on the slots: the render runs until the player opens; the percentages shown are returned. */
    static List<Integer> render(MultiImageSelection slots, File[] video) {
        slots.done.performClick();
        VideoMakerActivity maker = next(slots, VideoMakerActivity.class);
        // Collected before the wait, so each percentage the render shows on progressText while
        // running is captured.
        List<Integer> shown = TestSupport.percentages(maker.progressText);
        // The maker finishes itself when the render ends; its outputPath is read only after that.
        waitFor("the render", maker::isFinishing);
        video[0] = new File(maker.outputPath);
        ALSHDVLPR_MVSTATUS_Video_Player player = next(maker, ALSHDVLPR_MVSTATUS_Video_Player.class);
        assertEquals(video[0].getAbsolutePath(), TestSupport.playing(player));
        assertEquals(appFolder("video"), video[0].getParentFile());
        assertEquals("video audio", TestSupport.streams(video[0]));
        // The last percentage shown must pass half, so progress was reported up to near the end.
        assertTrue(shown.get(shown.size() - 1) > 50);
        return shown;
    }

    static boolean near(int[] rgb, int r, int g, int b) {
        // Each channel may differ by up to 39, which absorbs colour shifts from the yuv420p
        // encoding; for example {230, 20, 10} is near red (255, 0, 0), with differences of 25, 20
        // and 10.
        return Math.abs(rgb[0] - r) < 40 && Math.abs(rgb[1] - g) < 40 && Math.abs(rgb[2] - b) < 40;
    }

    @Test
    public void aDownloadedTemplateBecomesAVideoOfTheUsersPhotos() throws Exception {
        File camera = new File(context().getCacheDir(), "Camera");
        // Two photos in one folder, so folder 0 holds both: image 0 (red) and image 1 (blue).
        TestSupport.gallery(photo(camera, "red.png", "red"), photo(camera, "blue.png", "blue"));
        MultiImageSelection slots = downloadedTemplate(1, 2);
        // Slots are numbered from 1 on screen, though indexed from 0.
        assertEquals("1", ((TextView) slots.imageRecyclerView.getChildAt(0).findViewById(R.id.txtNumber)).getText().toString());

        fillSlot(slots, 0, 0, 0);
        fillSlot(slots, 1, 0, 1);
        // Each crop is stored by slot index, so slot 1's crop is image1.png in the working folder.
        assertEquals(2, MultiImageSelection.croppedPaths.size());
        assertEquals(Utils.full_folder_path + "image1.png", MultiImageSelection.croppedPaths.get(1));
        // Slot 1's selected mark appears only once its crop has been received.
        waitFor("the filled slots", () -> slots.imageRecyclerView.getChildAt(1).findViewById(R.id.iv_selected).getVisibility() == View.VISIBLE);

        File[] video = new File[1];
        List<Integer> shown = render(slots, video);
        // The percentages shown never go down.
        for (int i = 1; i < shown.size(); i++) {
            assertTrue(shown.get(i) >= shown.get(i - 1));
        }
        // At 1.5 s the red photo of slot 0 fills the left area and the blue one of slot 1 the
        // right, while the corner keeps the template's own orange.
        assertTrue(near(pixel(video[0], 1.5, 80, 90), 255, 0, 0));
        assertTrue(near(pixel(video[0], 1.5, 240, 90), 0, 0, 255));
        assertTrue(near(pixel(video[0], 1.5, 4, 4), 0xE6, 0x51, 0x00));
        // A successful render deletes the whole working folder.
        assertFalse(new File(Utils.full_folder_path).exists());

        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(context().getString(R.string.video_msg), shadowOf(notification).getContentText());
        // Tapping the notification opens the player on the rendered file, passed as the videourl
        // extra.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ALSHDVLPR_MVSTATUS_Video_Player.class.getName(), open.getComponent().getClassName());
        assertEquals(video[0].getAbsolutePath(), open.getStringExtra("videourl"));
    }

    @Test
    public void aTemplateThatCantBeReadOrRenderedGivesNoSlotsAndDoneSaysTheVideoFailed() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any thread's uncaught exception is collected instead of ending the run, so a crash fails
        // the final assertion with its list; the previous handler is restored in the finally
        // block.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // no slot list, one without images, and a whole one whose slots stay empty
            String[] slotLists = {null, "{}", new String(Files.readAllBytes(TemplateServer.CATALOGUE.resolve("All/json/two_photos.json")))};
            int[] slotCounts = {0, 0, 2};
            for (int i = 0; i < slotLists.length; i++) {
                File folder = context().getDir("myvideo", Context.MODE_PRIVATE);
                Utils.full_folder_path = folder.getAbsolutePath() + "/";
                File video = new File(folder, "background_video.mp4");
                Files.copy(TemplateServer.CATALOGUE.resolve("All/maskvideo/two_photos.mp4"), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
                File slotList = new File(folder, "system_log.json");
                // Deleted first so the file left by the previous pass can't be read in the case
                // with no slot list.
                slotList.delete();
                if (slotLists[i] != null) {
                    Files.write(slotList.toPath(), slotLists[i].getBytes());
                }
                TestSupport.forgetFileProviderRoots();
                TestSupport.knowVideo(FileProvider.getUriForFile(context(), context().getPackageName() + ".provider", video), video);
                // The slots screen is built directly with the video as pre_path, without going
                // through a download.
                MultiImageSelection slots = Robolectric.buildActivity(MultiImageSelection.class, new Intent().putExtra("pre_path", video.getPath())).setup().get();

                // Done with empty slots still starts the maker, and the render must fail with the
                // "failer" toast instead of a crash.
                slots.done.performClick();
                VideoMakerActivity maker = next(slots, VideoMakerActivity.class);
                waitFor("the render to fail", maker::isFinishing);
                assertEquals("failer", ShadowToast.getTextOfLatestToast());
                // An unreadable or empty slot list gives no slots, while the full list gives its
                // two.
                assertEquals(slotCounts[i], slots.imageAdapter.getItemCount());
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void thePreviewLoopsWithItsSeekBarAndTimesAndATouchPausesIt() {
        MultiImageSelection slots = downloadedTemplate(0, 1);
        ShadowVideoView preview = shadowOf(slots.video_player);
        assertTrue(preview.getVideoURIString().endsWith("/All/one_photo.mp4"));
        // The shadow VideoView has no real media, so a duration is set and the prepared callback
        // is fired by hand.
        preview.setDuration(3000);
        preview.getOnPreparedListener().onPrepared(null);
        assertTrue(slots.video_player.isPlaying());
        slots.video_player.seekTo(1500);
        // Lets the main looper run 200 ms, so the periodic update sets the seek bar and the time
        // labels.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(3000, slots.sb.getMax());
        assertEquals(1500, slots.sb.getProgress());
        // 3000 ms shows as 00:03, and 1500 ms shows as 00:01 because partial seconds are dropped.
        assertEquals("00:03", slots.total.getText().toString());
        assertEquals("00:01", slots.prog.getText().toString());

        // Each touch-down toggles playback: the first pauses and shows play_pause, and the second
        // resumes and hides it.
        slots.video_player.dispatchTouchEvent(TestSupport.touch(MotionEvent.ACTION_DOWN, 10, 10));
        assertFalse(slots.video_player.isPlaying());
        assertEquals(View.VISIBLE, slots.play_pause.getVisibility());
        slots.video_player.dispatchTouchEvent(TestSupport.touch(MotionEvent.ACTION_DOWN, 10, 10));
        assertTrue(slots.video_player.isPlaying());
        assertEquals(View.GONE, slots.play_pause.getVisibility());

        slots.onBackPressed();
        // Leaving the slots screen deletes the working folder.
        assertFalse(new File(Utils.full_folder_path).exists());
    }

    @Test
    public void thePickerGroupsPhotosByFolderAndTakesOneAtMost() {
        File camera = new File(context().getCacheDir(), "Camera");
        File download = new File(context().getCacheDir(), "Download");
        // Three photos in two folders, with Camera holding two of them.
        TestSupport.gallery(photo(camera, "a.png", "red"), photo(download, "b.png", "blue"), photo(camera, "c.png", "green"));
        ActivityController<PhotoChooseActivity> rotated = Robolectric.buildActivity(PhotoChooseActivity.class).setup();
        waitFor("the gallery", () -> rotated.get().grid.getAdapter() != null);
        // turned, the screen gets the cursor that it has read already
        PhotoChooseActivity picker = rotated.recreate().get();
        waitFor("the gallery", () -> picker.grid.getAdapter() != null);

        GridView grid = picker.grid;
        // The first level lists the two folders, not the three photos.
        assertEquals(2, grid.getAdapter().getCount());
        View cameraFolder = grid.getAdapter().getView(0, null, grid);
        assertEquals("Camera", ((TextView) cameraFolder.findViewById(R.id.tv_foldername)).getText().toString());
        assertEquals("2", ((TextView) cameraFolder.findViewById(R.id.tv_count)).getText().toString());
        // Done with nothing chosen only shows a toast and returns no result.
        picker.iv_done.performClick();
        assertEquals("Please select image", ShadowToast.getTextOfLatestToast());

        tapFolder(picker, 0);
        // Inside a folder the title becomes the folder's name, and the grid lists that folder's
        // two photos.
        assertEquals("Camera", picker.tv_title.getText().toString());
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        View first = tapImage(picker, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_select).getVisibility());
        // The strip of chosen photos gets one item, which the idle loop then lays out as a child.
        assertEquals(1, picker.recyclerView.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, picker.recyclerView.getChildCount());
        ImageView chosen = picker.recyclerView.getChildAt(0).findViewById(R.id.imageview);
        waitFor("the chosen photo", () -> chosen.getDrawable() != null);
        tapImage(picker, 1);
        // A second pick is refused with a toast, and the selection keeps one photo.
        assertEquals("You can't select more than one image.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, picker.selectedImages.size());

        // Back inside a folder returns to the folder list and does not finish the screen.
        picker.onBackPressed();
        assertEquals("Gallery", picker.tv_title.getText().toString());
        assertEquals(2, grid.getAdapter().getCount());
        assertFalse(picker.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // a tap on the chosen photo takes it back
        chosen.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, picker.recyclerView.getChildCount());
    }

    private static void installFFmpeg(FFmpeg ffmpeg) throws Exception {
        // Swaps the FFmpeg class's private static instance field by reflection; the command test
        // relies on the maker reaching FFmpeg through it, and null removes the fake.
        Field instance = FFmpeg.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, ffmpeg);
    }

    @Test
    public void theCommandTakesThePhotosThenTheTemplateThenItsFiltersWithTheOutputLast() throws Exception {
        List<String> command = new ArrayList<>();
        installFFmpeg(new FFmpeg() {
            @Override
            public void execute(String[] cmd, ExecuteBinaryResponseHandler handler) {
                // The fake records the arguments and never calls the handler, so the render starts
                // but never finishes.
                command.addAll(List.of(cmd));
            }
        });
        File folder = context().getDir("work", Context.MODE_PRIVATE);
        Utils.full_folder_path = folder.getAbsolutePath() + "/";
        // A two-photo template, whose slot list yields a 3-second length.
        Files.copy(TemplateServer.CATALOGUE.resolve("All/json/two_photos.json"), new File(folder, "system_log.json").toPath());
        MultiImageSelection.croppedPaths.clear();
        // Two cropped paths, one per slot, which become the first two inputs in this order.
        MultiImageSelection.croppedPaths.addAll(List.of("/p/one.png", "/p/two.png"));

        // setup runs onCreate, which builds the command and hands it to the fake.
        VideoMakerActivity maker = Robolectric.buildActivity(VideoMakerActivity.class).setup().get();
        waitFor("the command", () -> !command.isEmpty());
        // The filter graph comes right after -filter_complex at index 10.
        String filters = command.get(11);
        // Each photo is a looped still input, and the template video comes last, as input 2.
        assertEquals(List.of("-loop", "1", "-i", "/p/one.png", "-loop", "1", "-i", "/p/two.png", "-i", Utils.full_folder_path + "background_video.mp4", "-filter_complex"),
                command.subList(0, 11));
        assertTrue(filters, filters.endsWith("[p][k]overlay[v]"));
        // The audio is taken from input 2, the template, and -t 3 is the template's length, with
        // the output path last.
        assertEquals(List.of("-map", "[v]", "-map", "2:a", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-t", "3", "-preset", "ultrafast", maker.outputPath),
                command.subList(12, command.size()));
        assertEquals(3, Utils.total_time);
    }

    @Test
    public void progressIsMeasuredAgainstTheTemplatesLengthAndTimesShowAsMinutesAndSeconds() throws Exception {
        // Built without setup, so onCreate never runs and no render starts.
        VideoMakerActivity maker = Robolectric.buildActivity(VideoMakerActivity.class).get();
        Method progress = VideoMakerActivity.class.getDeclaredMethod("durationToProgress", String.class);
        progress.setAccessible(true);
        Utils.total_time = 15;
        // With total_time 15, the last time= on the line, 7.5 s, gives 7.5 / 15 = 50 %; the
        // earlier 1 s is ignored.
        assertEquals(50, progress.invoke(maker, "frame=1 time=00:00:01.00 x time=00:00:07.50 bitrate=1"));
        // A line with no time= still gives 50 right after the 50 above.
        assertEquals(50, progress.invoke(maker, "video:12kB audio:3kB"));

        // 999 ms is under a second and shows 00:00, while 83 500 ms is 83 s, or 1 min 23 s.
        assertEquals("00:00", MultiImageSelection.formatTimeUnit(999));
        assertEquals("01:23", MultiImageSelection.formatTimeUnit(83_500));
        // 100 minutes stay as minutes and are not turned into hours.
        assertEquals("100:00", MultiImageSelection.formatTimeUnit(6_000_000));
    }
}
