/*
 * Runs the asset copy on an AsyncTask behind a bare spinner, then opens MultiImageSelection and
 * closes itself. The task reads VideoSelectActivity.selected_pos and Utils.full_folder_path, so
 * both must be set before this activity starts. The copied video's path goes both into the static
 * vid_name and into the pre_path extra.
 */
package com.callelix.videomasterstatusmakermusicvideo.newupdate;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import com.callelix.videomasterstatusmakermusicvideo.newupdate.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prepares bundled template video_<selected_pos> from the assets as a download would: its video
 * and system_log.json go into the working folder, then the photo slots open.
 */
public class DownloadProcessActivity extends Activity {
    public static String vid_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        new CopyTask().execute();
    }

    /**
     * Copies in 4096-byte chunks until read returns -1; a file already at the target is
     * overwritten.
     */
    private void copyAsset(String asset, String target) throws IOException {
        InputStream in = getAssets().open(asset);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private class CopyTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // For selected_pos 3 the sources are video_3/background_video.mp4 and
            // video_3/system_log.json, and both land under the same names in the working folder.
            String folder = "video_" + VideoSelectActivity.selected_pos + "/";
            String video = Utils.full_folder_path + "background_video.mp4";
            try {
                copyAsset(folder + "background_video.mp4", video);
                copyAsset(folder + "system_log.json", Utils.full_folder_path + "system_log.json");
            } catch (IOException e) {
                Log.e("tag", "could not copy " + folder, e);
            }
            return video;
        }

        @Override
        protected void onPostExecute(String video) {
            // onPostExecute runs on the main thread, so vid_name is set before MultiImageSelection
            // is started.
            vid_name = video;
            Intent intent = new Intent(DownloadProcessActivity.this, MultiImageSelection.class);
            intent.putExtra("pre_path", vid_name);
            startActivity(intent);
            finish();
        }
    }
}
