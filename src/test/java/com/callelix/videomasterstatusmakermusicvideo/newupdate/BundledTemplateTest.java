/*
 * Follows one template from the list to a rendered video: the only entry in background_list starts
 * DownloadProcessActivity, which finishes once the template's files are in place. The slots screen
 * then plays the template's background video and takes a red and a blue photo through the picker
 * and crop results. The rendered file is checked by sampling its pixels with ffmpeg at 1.5
 * seconds.
 */
package com.callelix.videomasterstatusmakermusicvideo.newupdate;

import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.context;
import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.next;
import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.photo;
import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.pixel;
import static com.callelix.videomasterstatusmakermusicvideo.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.callelix.videomasterstatusmakermusicvideo.R;
import com.callelix.videomasterstatusmakermusicvideo.TestSupport;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.utils.Utils;
import com.nguyenhoanglam.imagepicker.model.Asset;
import com.nguyenhoanglam.imagepicker.model.Image;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BundledTemplateTest {
    /**
     * Starts the template server before each test, sets up Picasso's provider, and stops the
     * server afterwards.
     */
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void aBundledTemplateLeadsToItsSlotsAndBecomesAVideo() {
        VideoSelectActivity templates = CategoryFlowTest.openTemplates();
        assertEquals(1, templates.background_list.getAdapter().getCount());
        templates.background_list.performItemClick(templates.background_list.getChildAt(0), 0, 0);
        DownloadProcessActivity copy = next(templates, DownloadProcessActivity.class);
        // The activity finishing is taken as the sign that the files are ready; waitFor keeps the
        // main looper running meanwhile and fails after a minute.
        waitFor("the template's files", copy::isFinishing);

        MultiImageSelection slots = SlotsFlowTest.openSlots(copy, 2);
        assertEquals(Utils.full_folder_path + "background_video.mp4", shadowOf(slots.video_player).getVideoURIString());
        String[] colours = {"red", "blue"};
        for (int slot = 0; slot < 2; slot++) {
            // the picker and the crop hand back a photo as they do, the crop's output being the photo itself
            File photo = photo(context().getCacheDir(), colours[slot] + ".png", colours[slot]);
            slots.imageRecyclerView.getChildAt(slot).findViewById(R.id.thmub).performClick();
            // The picker request is taken off the queue, and its intent is handed back to
            // receiveResult so that the result arrives under that request's code.
            ShadowActivity.IntentForResult pick = shadowOf(slots).getNextStartedActivityForResult();
            ArrayList<Asset> picked = new ArrayList<>();
            picked.add(new Image(0, photo.getName(), photo.getPath()));
            shadowOf(slots).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ImagePickerAssets", picked));
            ShadowActivity.IntentForResult crop = shadowOf(slots).getNextStartedActivityForResult();
            // The crop screen must be given the picked photo's path under mUrl.
            assertEquals(photo.getPath(), crop.intent.getStringExtra("mUrl"));
            shadowOf(slots).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("cropUrl", photo.getPath()));
        }

        // A one-element holder for the rendered file; the assertions read video[0] after render
        // returns.
        File[] video = new File[1];
        SlotsFlowTest.render(slots, video);
        // The first slot's photo is expected at (80, 90) and the second at (240, 90); near
        // compares each sampled r,g,b triple with the expected colour.
        assertTrue(SlotsFlowTest.near(pixel(video[0], 1.5, 80, 90), 255, 0, 0));
        assertTrue(SlotsFlowTest.near(pixel(video[0], 1.5, 240, 90), 0, 0, 255));
        assertTrue(SlotsFlowTest.near(pixel(video[0], 1.5, 4, 4), 0x4A, 0x14, 0x8C));
    }
}
