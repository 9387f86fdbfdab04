package com.callelix.videomasterstatusmakermusicvideo.newupdate.model;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.callelix.videomasterstatusmakermusicvideo.R;
import com.callelix.videomasterstatusmakermusicvideo.newupdate.utils.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SaveData {

    public static String encodeData(String data) {
        return encode(data);
    }

    /**
     * Base64 of the text's UTF-8 bytes.
     */
    public static String encode(String text) {
        // NO_WRAP keeps the result on one line. Without it, a line break is added every 76
        // characters.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * The cropped photos go to the working folder, which is removed with the rest of the template.
     */
    public static String getSaveFolder(Context context) {
        return Utils.full_folder_path;
    }

    /**
     * A new MP4 in the folder that both renders write to and the album reads.
     */
    public static String getOutputPath(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/video");
        // mkdirs also returns false for a folder that already exists, so its result says nothing
        // here.
        dir.mkdirs();
        // The name has one-second resolution, so two renders in the same second get the same name.
        String date = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss").format(Calendar.getInstance().getTime());
        return new File(dir, "video_" + date + ".mp4").getAbsolutePath();
    }

    public static int dpToPx(Context context, float dp) {
        // Example: 10 dp at density 2.75 is 27.5, which rounds to 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
