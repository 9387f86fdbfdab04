/*
 * Drives the main activity under Robolectric: its start asks for storage, its two buttons start
 * the video list and the template screen, and its first fragment lists the .mp4 files of the app's
 * video folder newest first, plays the one tapped and reads the folder again on resume. Files are
 * laid down with TestSupport.appFolder before the screen is built, because the list is read when
 * the screen starts.
 */
package com.callelix.videomasterstatusmakermusicvideo;

import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.appFolder;
import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;

import com.callelix.videomasterstatusmakermusicvideo.newupdate.VideoSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * Assumes the album is the fragment at index 0 and that its root view is the ListView itself;
     * a wrapper around the list would make this cast fail.
     */
    private static ListView album(ALSHDVLPR_MVSTATUS_MainActivity main) {
        return (ListView) main.getSupportFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void mainScreenAsksForStorageAndOpensBothFlows() {
        ALSHDVLPR_MVSTATUS_MainActivity main = Robolectric.buildActivity(ALSHDVLPR_MVSTATUS_MainActivity.class).setup().get();
        // Unlike TestSupport.openMain, nothing is granted beforehand, so setup leaves the app's
        // own request as the last one recorded, and it must include write access.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        main.findViewById(R.id.chroma).performClick();
        // getNextStartedActivity takes the intent off the queue, so the check after the second
        // click sees only the templates intent.
        assertEquals(ALSHDVLPR_MVSTATUS_VideoList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.templates).performClick();
        assertEquals(VideoSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void albumListsSavedVideosNewestFirstAndPlaysOne() throws IOException {
        File folder = appFolder("video");
        File older = new File(folder, "video_01.mp4");
        File newer = new File(folder, "video_02.mp4");
        older.createNewFile();
        newer.createNewFile();
        // A non-video file in the same folder must not be listed, which is why the expected count
        // is 2, not 3.
        new File(folder, "notes.txt").createNewFile();
        older.setLastModified(1_000_000_000_000L);
        // video_02 gets the later timestamp, so newest first puts it at position 0 and video_01 at
        // position 1.
        newer.setLastModified(1_500_000_000_000L);

        // visible() attaches the window, so the list lays out its children and getChildAt(0) is
        // not null.
        ALSHDVLPR_MVSTATUS_MainActivity main = Robolectric.buildActivity(ALSHDVLPR_MVSTATUS_MainActivity.class).setup().visible().get();
        ListView album = album(main);
        assertEquals(2, album.getAdapter().getCount());
        assertEquals("video_02.mp4", album.getAdapter().getItem(0));
        assertEquals("video_01.mp4", album.getAdapter().getItem(1));

        album.performItemClick(album.getChildAt(0), 0, 0);
        ALSHDVLPR_MVSTATUS_Video_Player player = next(main, ALSHDVLPR_MVSTATUS_Video_Player.class);
        ShadowVideoView video = shadowOf(player.videoView);
        assertEquals(newer.getAbsolutePath(), video.getVideoPath());
        // START means the player both loaded the newer file and was told to play it.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void emptyAlbumShowsNothingUntilAVideoIsSaved() throws IOException {
        ActivityController<ALSHDVLPR_MVSTATUS_MainActivity> controller = Robolectric.buildActivity(ALSHDVLPR_MVSTATUS_MainActivity.class).setup();
        assertEquals(0, album(controller.get()).getAdapter().getCount());

        // The file is added while the screen is paused, so the count of 1 holds only if resuming
        // reads the folder again.
        controller.pause();
        new File(appFolder("video"), "video_new.mp4").createNewFile();
        controller.resume();
        assertEquals(1, album(controller.get()).getAdapter().getCount());
    }
}
