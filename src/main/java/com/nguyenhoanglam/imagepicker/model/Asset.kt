/*
 * Shared shape of a picked media item, parcelable so it can travel in Bundles and Intents.
 */
package com.nguyenhoanglam.imagepicker.model

import android.os.Parcelable

interface Asset : Parcelable {
    val id: Long
    val name: String
    val path: String
}
