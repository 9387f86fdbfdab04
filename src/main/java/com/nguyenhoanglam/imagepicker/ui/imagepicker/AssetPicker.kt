package com.nguyenhoanglam.imagepicker.ui.imagepicker

import android.app.Activity
import android.content.Intent
import com.callelix.videomasterstatusmakermusicvideo.newupdate.PhotoChooseActivity

/**
 * Opens the app's own gallery picker, PhotoChooseActivity, which hands the picked image back as
 * "ImagePickerAssets". That picker always shows the folders first and takes one image, no videos
 * and no camera: the settings below describe just that, so they change nothing.
 */
class AssetPicker private constructor(private val activity: Activity) {
    /**
     * Stays 0 unless set. The picked image comes back to the activity under this code.
     */
    private var requestCode = 0

    fun setFolderMode(folderMode: Boolean) = this
    fun setIncludeVideos(includeVideos: Boolean) = this
    fun setVideoOrImagePickerTitle(title: String) = this
    fun setCameraOnly(cameraOnly: Boolean) = this
    fun setFolderTitle(title: String) = this
    fun setMultipleMode(multipleMode: Boolean) = this
    fun setMaxSize(maxSize: Int) = this
    fun setAlwaysShowDoneButton(alwaysShowDoneButton: Boolean) = this
    fun setShowCamera(showCamera: Boolean) = this
    fun setBackgroundColor(color: String) = this
    fun setDoneTitle(title: String) = this
    fun setKeepScreenOn(keepScreenOn: Boolean) = this

    fun setRequestCode(requestCode: Int): AssetPicker {
        this.requestCode = requestCode
        return this
    }

    fun start() {
        // Every setting except the request code is dropped, so only that code reaches the picker.
        activity.startActivityForResult(Intent(activity, PhotoChooseActivity::class.java), requestCode)
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = AssetPicker(activity)
    }
}
