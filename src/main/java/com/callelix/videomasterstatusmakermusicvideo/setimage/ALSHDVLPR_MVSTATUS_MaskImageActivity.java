/*
 * Lets the user place a picked gallery photo under a mask thumbnail from assets, then snapshots
 * the result as a bitmap. onCreate shows the thumbnail picked by the static index in the video
 * list screen, sizes the header and popup against a 1080x1920 reference, and starts the system
 * image picker at once. The picker result loads the photo into a touch-movable view and, after a
 * delay, sizes the mask container to the mask image. Done draws galLay into the static finalBitmap
 * before starting the video maker screen.
 */
package com.callelix.videomasterstatusmakermusicvideo.setimage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.callelix.videomasterstatusmakermusicvideo.ALSHDVLPR_MVSTATUS_MainActivity;
import com.callelix.videomasterstatusmakermusicvideo.ALSHDVLPR_MVSTATUS_Make_Video;
import com.callelix.videomasterstatusmakermusicvideo.ALSHDVLPR_MVSTATUS_VideoList;
import com.callelix.videomasterstatusmakermusicvideo.R;
import com.callelix.videomasterstatusmakermusicvideo.imgtouch.ALSHDVLPR_MVSTATUSMultiTouchListener;
import com.bumptech.glide.Glide;

import java.io.IOException;

public class ALSHDVLPR_MVSTATUS_MaskImageActivity extends Activity implements View.OnClickListener {

    RelativeLayout top, galLay, maskLay;
    ImageView back, maskImg,galImg,done;
    String[] themeData;
    String assetFolder;
    RelativeLayout infoLay;
    ImageView iokBtn;
    LinearLayout popLay;
    Uri selectedImageUri;
    /**
     * Static, so it outlives this activity; each press of done replaces it with a new snapshot.
     */
    public static Bitmap finalBitmap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mask_image);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        top = findViewById(R.id.top);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        back.setOnClickListener(this);
        done.setOnClickListener(this);

        maskLay = findViewById(R.id.maskLay);
        galLay = findViewById(R.id.galLay);

        maskImg = findViewById(R.id.maskImg);
        galImg = findViewById(R.id.galImg);

        assetFolder = "thumb";//in assets

        try {
            // The file names in the assets thumb folder, in the order list() returns them; that
            // order decides which file a given index selects.
            themeData = getApplicationContext().getAssets().list(assetFolder);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        Glide.with(getApplicationContext())
                .load(Uri.parse("file:///android_asset/" + assetFolder + "/" + themeData[ALSHDVLPR_MVSTATUS_VideoList.pos]))
                .into(maskImg);

        infoLay = findViewById(R.id.infoLay);
        popLay = findViewById(R.id.popLay);
        iokBtn = findViewById(R.id.iokBtn);
        iokBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoLay.setVisibility(View.GONE);
            }
        });

        // Runs before the picker opens, so the sizes are in place when the screen returns from it.
        setlayout();

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 101 is the value onActivityResult checks to know this result came from the
        // picker.
        startActivityForResult(intent, 101);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.done:
                finalBitmap = getBitmapFromView(galLay);
                Intent intent = new Intent(this, ALSHDVLPR_MVSTATUS_Make_Video.class);
                startActivity(intent);
        }
    }
    public Bitmap getBitmapFromView(View view) {
        // Uses the view's current size, so the view must already be laid out; Bitmap.createBitmap
        // throws for a zero width or height.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable =view.getBackground();
        // Paints the background first, or plain white when there is none, so transparent areas of
        // the snapshot come out white.
        if (bgDrawable!=null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker, leaves this screen through
        // onBackPressed.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101 && data != null) {
                selectedImageUri=null;
                selectedImageUri = data.getData();
                Glide.with(this).load(selectedImageUri).into(galImg);

                galImg.setOnTouchListener(new ALSHDVLPR_MVSTATUSMultiTouchListener());
                // Reads maskImg's width and height one second later, when it has had time to load
                // and lay out; read at once they could still be 0.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams tp=new LinearLayout.LayoutParams(maskImg.getWidth(),maskImg.getHeight());
                        maskLay.setLayoutParams(tp);
                    }
                },1000);
            }
        }else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes this activity, then opens the main screen; FLAG_ACTIVITY_CLEAR_TOP removes
        // activities above an existing main instance.
        super.onBackPressed();
        gotoMain();
    }

    public void gotoMain() {
        Intent intent = new Intent(getApplicationContext(), ALSHDVLPR_MVSTATUS_MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }





    //----------------layout------------------------
    void setlayout() {

        // Integer scaling from the 1080x1920 reference: on a 1080x2340 screen the header is
        // 2340*160/1920 = 195 pixels tall.
        RelativeLayout.LayoutParams topLay = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels * 160 / 1920);
        top.setLayoutParams(topLay);
        // On that screen the buttons are 1080*90/1080 = 90 wide and 2340*90/1920 = 109 tall, the
        // fraction dropped.
        LinearLayout.LayoutParams backLay = new LinearLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 90 / 1080,
                getResources().getDisplayMetrics().heightPixels * 90 / 1920);
        back.setLayoutParams(backLay);
        // Back and done share one params object, so they always get the same size.
        done.setLayoutParams(backLay);

        // The info popup takes 861/1080 of the width and 950/1920 of the height.
        LinearLayout.LayoutParams popLayPm = new LinearLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 861 / 1080,
                getResources().getDisplayMetrics().heightPixels * 950 / 1920);
        popLay.setLayoutParams(popLayPm);

        LinearLayout.LayoutParams iokPm = new LinearLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 322 / 1080,
                getResources().getDisplayMetrics().heightPixels * 108 / 1920);
        iokBtn.setLayoutParams(iokPm);

    }
}
