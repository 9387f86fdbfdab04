/*
 * Exercises the template screen, VideoSelectActivity, against the server from TestSupport.Server.
 * It covers the six category buttons and their pages, the download mark on each row with its
 * progress ring, downloads that break off or find no server, rows rebound while a download runs,
 * and how LoadVideoTask turns one server answer into four lists. The pages' lists, the selected
 * videos, the view pager and the process count are static fields, so each test reopens the screen
 * through openTemplates, which clears the lists left by earlier tests. waitFor pumps the main
 * looper while downloading and loading run on other threads.
 */
package com.callelix.videomasterstatusmakermusicvideo.newupdate;

import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.next;
import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.callelix.videomasterstatusmakermusicvideo.ALSHDVLPR_MVSTATUS_MainActivity;
import com.callelix.videomasterstatusmakermusicvideo.ALSHDVLPR_MVSTATUS_Model_Online;
import com.callelix.videomasterstatusmakermusicvideo.R;
import com.callelix.videomasterstatusmakermusicvideo.TestSupport;
import com.callelix.videomasterstatusmakermusicvideo.fragment.Fragment_All;
import com.callelix.videomasterstatusmakermusicvideo.fragment.Fragment_Birthday;
import com.callelix.videomasterstatusmakermusicvideo.fragment.Fragment_Romentci;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import templateserver.TemplateServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryFlowTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    /**
     * Grants storage, opens the main screen as visible, then builds the activity that its
     * templates button started; BundledTemplateTest uses this too.
     */
    static VideoSelectActivity openTemplates() {
        // the pages' lists are static: forget those of earlier tests' screens
        Fragment_All.rec_list = Fragment_Birthday.rec_list = Fragment_Romentci.rec_list = null;
        ALSHDVLPR_MVSTATUS_MainActivity main = TestSupport.openMain();
        main.findViewById(R.id.templates).performClick();
        return next(main, VideoSelectActivity.class);
    }

    /**
     * Waits until the adapter reports count items and the list has laid out as many children, so
     * getChildAt works for every row afterwards.
     */
    static void waitForTemplates(RecyclerView[] page, int count) {
        waitFor("the category's templates", () -> page[0] != null && page[0].getAdapter() != null
                && page[0].getAdapter().getItemCount() == count && page[0].getChildCount() == count);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so the position
     * must be on screen; the colour read is the one set on the button's GradientDrawable
     * background.
     */
    private static int buttonColour(VideoSelectActivity screen, int position) {
        RecyclerView categories = screen.findViewById(R.id.category);
        View button = categories.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cat_text);
        return ((GradientDrawable) button.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void screenShowsTheSixCategoriesWithTheFirstPressedAndItsTemplates() {
        VideoSelectActivity screen = openTemplates();
        RecyclerView categories = screen.findViewById(R.id.category);
        // The catalogue gives six categories, the first labelled All, and that first button is
        // pressed when the screen opens.
        assertEquals(6, categories.getAdapter().getItemCount());
        assertEquals("All", ((Button) categories.getChildAt(0).findViewById(R.id.cat_text)).getText().toString());
        int pressed = screen.getColor(R.color.colorPressed);
        int unpressed = screen.getColor(R.color.colorUnpressed);

        // The All page holds two templates.
        waitForTemplates(new RecyclerView[]{Fragment_All.rec_list}, 2);
        assertEquals(pressed, buttonColour(screen, 0));
        assertEquals(unpressed, buttonColour(screen, 1));
        View first = Fragment_All.rec_list.getChildAt(0);
        // Thumbnails load asynchronously, so the drawable is polled rather than read at once.
        waitFor("the thumbnails", () -> ((ImageView) first.findViewById(R.id.ivVideoThumb)).getDrawable() != null);
        assertEquals(View.VISIBLE, first.findViewById(R.id.download).getVisibility());
    }

    @Test
    public void aCategoryButtonOrASwipeShowsThatCategory() {
        VideoSelectActivity screen = openTemplates();
        waitForTemplates(new RecyclerView[]{Fragment_All.rec_list}, 2);
        RecyclerView categories = screen.findViewById(R.id.category);

        // Pressing the second button switches to the Birthday page, and the static
        // selectedItemsVideo then holds that page's templates, whose first path ends in
        // /Birthday/cake.mp4.
        categories.getChildAt(1).findViewById(R.id.cat_text).performClick();
        waitForTemplates(new RecyclerView[]{Fragment_Birthday.rec_list}, 2);
        assertTrue(VideoSelectActivity.selectedItemsVideo.get(0).getStrpath().endsWith("/Birthday/cake.mp4"));
        assertEquals(screen.getColor(R.color.colorPressed), buttonColour(screen, 1));
        assertEquals(screen.getColor(R.color.colorUnpressed), buttonColour(screen, 0));

        // A swipe is played by setting the pager's page; page 2 has no templates, yet its button
        // must still turn pressed.
        VideoSelectActivity.viewPager.setCurrentItem(2);
        waitFor("the empty page", () -> Fragment_Romentci.rec_list != null && Fragment_Romentci.rec_list.getAdapter() != null);
        assertEquals(0, Fragment_Romentci.rec_list.getAdapter().getItemCount());
        assertEquals(screen.getColor(R.color.colorPressed), buttonColour(screen, 2));
    }

    @Test
    public void aDownloadMarkFetchesTheTemplateWithTheRingThenOpensThePhotoSlots() throws Exception {
        VideoSelectActivity screen = openTemplates();
        waitForTemplates(new RecyclerView[]{Fragment_All.rec_list}, 2);
        View first = Fragment_All.rec_list.getChildAt(0);

        // On the first row the ring replaces the mark at once; a second download is refused with a
        // toast while the first is running.
        first.findViewById(R.id.download).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.circularProgress).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.download).getVisibility());
        Fragment_All.rec_list.getChildAt(1).findViewById(R.id.download).performClick();
        assertEquals("Status downloading already in progress..", ShadowToast.getTextOfLatestToast());

        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take it
        // next.
        waitFor("the download", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent slots = shadowOf(screen).getNextStartedActivity();
        assertEquals(MultiImageSelection.class.getName(), slots.getComponent().getClassName());
        assertTrue(slots.getStringExtra("pre_path").endsWith("/All/one_photo.mp4"));
        // process is checked only for having moved above zero.
        assertTrue(VideoSelectActivity.process > 0);
        // The mask video and the JSON must arrive byte for byte as background_video.mp4 and
        // system_log.json under Utils.full_folder_path.
        File catalogue = TemplateServer.CATALOGUE.resolve("All").toFile();
        assertArrayEquals(Files.readAllBytes(new File(catalogue, "maskvideo/one_photo.mp4").toPath()),
                Files.readAllBytes(new File(Utils.full_folder_path + "background_video.mp4").toPath()));
        assertArrayEquals(Files.readAllBytes(new File(catalogue, "json/one_photo.json").toPath()),
                Files.readAllBytes(new File(Utils.full_folder_path + "system_log.json").toPath()));
    }

    @Test
    public void aTemplateOrItsSlotListThatBreaksOffOpensNoSlots() throws Exception {
        // Runs the flow twice, once with every .mp4 answer cut to half its bytes and once with
        // every .json answer; breakOff swaps the proxy port while the try block lasts, and the
        // declared length stays the full one.
        for (String part : new String[]{".mp4", ".json"}) {
            VideoSelectActivity screen = openTemplates();
            waitForTemplates(new RecyclerView[]{Fragment_All.rec_list}, 2);
            View first = Fragment_All.rec_list.getChildAt(0);
            try (AutoCloseable broken = server.breakOff(part)) {
                first.findViewById(R.id.download).performClick();
                // The download counts as over when the mark is back and videoDownloaderpreview is
                // no longer RUNNING.
                waitFor("the download", () -> first.findViewById(R.id.download).getVisibility() == View.VISIBLE
                        && screen.videoDownloaderpreview.getStatus() != AsyncTask.Status.RUNNING);
            }
            // No slots screen may start; the suffix names the failing round in the message.
            assertNull(part, shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void aRowScrolledAwayDuringADownloadShowsItsOwnTemplateAndTheRingStaysWithTheDownload() {
        // Each round starts a download on row 0 and then rebinds that row to template 1; in the
        // first round a fresh row is also bound to template 0.
        for (boolean comesBack : new boolean[]{true, false}) {
            VideoSelectActivity screen = openTemplates();
            waitForTemplates(new RecyclerView[]{Fragment_All.rec_list}, 2);
            RecyclerView list = Fragment_All.rec_list;
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            row.itemView.findViewById(R.id.download).performClick();
            // as the list scrolls, the row is bound again for the other template...
            list.getAdapter().onBindViewHolder(row, 1);
            // Template 1 is not downloading, so the reused row must show the mark and hide the
            // ring.
            assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.download).getVisibility());
            assertEquals(View.GONE, row.itemView.findViewById(R.id.circularProgress).getVisibility());
            // ...and the one being downloaded may come back in another row
            RecyclerView.ViewHolder back = list.getAdapter().createViewHolder(list, 0);
            if (comesBack) {
                list.getAdapter().onBindViewHolder(back, 0);
                assertEquals(View.VISIBLE, back.itemView.findViewById(R.id.circularProgress).getVisibility());
            }

            // Once the slots screen has started, neither row shows the ring and the first row's
            // play_view is hidden.
            waitFor("the download", () -> shadowOf(screen).getNextStartedActivity() != null);
            assertEquals(View.GONE, back.itemView.findViewById(R.id.circularProgress).getVisibility());
            assertEquals(View.GONE, row.itemView.findViewById(R.id.play_view).getVisibility());
        }
    }

    @Test
    public void anUnreachableServerSaysNetworkError() {
        // unreachable stops the server and sends requests to port 9 on localhost, where nothing
        // listens.
        server.unreachable();
        openTemplates();
        waitFor("the error", () -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theFourListsOfOneAnswerKeepOnlyItsVideos() throws Exception {
        // Built but not set up, so onCreate has not run; the loader only needs an instance to
        // belong to.
        VideoSelectActivity screen = Robolectric.buildActivity(VideoSelectActivity.class).get();
        // LoadVideoTask is an inner class reached by reflection; its declared constructor takes
        // the enclosing VideoSelectActivity.
        Class<?> task = Class.forName(VideoSelectActivity.class.getName() + "$LoadVideoTask");
        Constructor<?> constructor = task.getDeclaredConstructor(VideoSelectActivity.class);
        constructor.setAccessible(true);
        Object loader = constructor.newInstance(screen);
        String answer = "{\"data\":{\"posts\":[{\"file_name\":\"http://h/All/a.mp4\"},{\"file_name\":\"http://h/All/notes.txt\"}]}}";
        String[][] expected = {
                {"getVideoList", "http://h/All/a.mp4"},
                {"getVideoPreviewList", "http://h/All/maskvideo/a.mp4"},
                {"getThumbsList", "http://h/All/thumbs/a.png"},
                {"getJsonvideoList", "http://h/All/json/a.json"}};
        for (String[] list : expected) {
            Method method = task.getDeclaredMethod(list[0], String.class);
            method.setAccessible(true);
            List<String> paths = new ArrayList<>();
            // Each list entry is an ALSHDVLPR_MVSTATUS_Model_Online and is compared by its path.
            for (Object item : (List<?>) method.invoke(loader, answer)) {
                paths.add(((ALSHDVLPR_MVSTATUS_Model_Online) item).getStrpath());
            }
            assertEquals(List.of(list[1]), paths);
        }
    }
}
