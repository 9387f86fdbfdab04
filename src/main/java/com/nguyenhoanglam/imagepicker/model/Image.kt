/*
 * Picked image record holding the id, name and path that Asset declares.
 */
package com.nguyenhoanglam.imagepicker.model

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Image(override val id: Long, override val name: String, override val path: String) : Asset
