/*
 * Video asset whose Parcelable code is generated by @Parcelize from the three constructor
 * properties.
 */
package com.nguyenhoanglam.imagepicker.model

import android.net.Uri
import kotlinx.android.parcel.Parcelize
import java.io.File

@Parcelize
data class Video(override val id: Long, override val name: String, override val path: String) : Asset {
    val thumbnailUri: Uri
        get() {
            return Uri.fromFile(File(path))
        }
}
