/*
 * Lets the user frame an image and saves the framing as a file. Glide loads the image into its
 * view, and the multi-touch listener changes only that view's translation, scale and rotation.
 * saveCrop then draws the whole frame, with those transforms, into a bitmap of the frame's size,
 * so the file matches what is on screen.
 */
package com.callelix.videomasterstatusmakermusicvideo.newupdate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.callelix.videomasterstatusmakermusicvideo.R;
import com.callelix.videomasterstatusmakermusicvideo.imgtouch.ALSHDVLPR_MVSTATUSMultiTouchListener;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the image of "mUrl" in a fixed frame, where the user moves, pinches and turns it. Done
 * writes what the frame shows as a PNG at "cropPath" and returns that path as "cropUrl".
 */
public class CropActivity extends Activity {
    RelativeLayout frame;
    ImageView image, back, done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        frame = findViewById(R.id.crop_frame);
        image = findViewById(R.id.crop_image);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);

        Glide.with(this).load(getIntent().getStringExtra("mUrl")).into(image);
        image.setOnTouchListener(new ALSHDVLPR_MVSTATUSMultiTouchListener());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
    }

    void saveCrop() {
        // Uses the frame's laid-out size in pixels; a frame not yet measured has zero size, and
        // createBitmap rejects that with an exception.
        Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        // Anything moved outside the frame falls off the bitmap's edges and is cut away.
        frame.draw(new Canvas(bitmap));
        String cropPath = getIntent().getStringExtra("cropPath");
        try {
            FileOutputStream out = new FileOutputStream(cropPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The result is set only after the file is written and closed; on failure none is set,
            // so the caller gets RESULT_CANCELED.
            setResult(RESULT_OK, new Intent().putExtra("cropUrl", cropPath));
        } catch (IOException e) {
            Log.e("tag", "could not write " + cropPath, e);
        }
        finish();
    }
}
