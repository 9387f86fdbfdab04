/*
 * Sets up the launcher and sends the user on from it. On API 23 and later, a missing write
 * permission triggers one request for both storage permissions before anything else. The two
 * buttons each start their screen on top of this one, and the pager is filled once from
 * ALSHDVLPR_MVSTATUS_PagerAdapter.
 */
package com.callelix.videomasterstatusmakermusicvideo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.callelix.videomasterstatusmakermusicvideo.newupdate.VideoSelectActivity;

/**
 * The launcher: opens the two creation flows and shows the saved videos.
 */
public class ALSHDVLPR_MVSTATUS_MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // No other screen asks for storage, and every flow reads or writes the app's folder there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Only write access is checked, yet read and write are requested together under
            // request code 1; below API 23 both are granted at install, so the check is skipped.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        findViewById(R.id.chroma).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ALSHDVLPR_MVSTATUS_MainActivity.this, ALSHDVLPR_MVSTATUS_VideoList.class));
            }
        });
        findViewById(R.id.templates).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ALSHDVLPR_MVSTATUS_MainActivity.this, VideoSelectActivity.class));
            }
        });

        ViewPager viewPager = findViewById(R.id.pager);
        // The pager needs the support fragment manager, which is why the activity extends
        // FragmentActivity.
        viewPager.setAdapter(new ALSHDVLPR_MVSTATUS_PagerAdapter(getSupportFragmentManager(), 1));
    }
}
