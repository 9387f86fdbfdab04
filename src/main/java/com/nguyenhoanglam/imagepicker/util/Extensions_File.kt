package com.nguyenhoanglam.imagepicker.util

import java.io.File
import java.net.URLConnection

fun File.isImageFile(): Boolean {
    // The content type is null when the file extension is unknown
    val contentType = URLConnection.guessContentTypeFromName(absolutePath)
    // Matches only a "image" prefix, so types like "image/png" or "image/jpeg" qualify; null
    // compares unequal to true, giving false.
    return contentType?.startsWith("image") == true
}

fun File.isVideoFile(): Boolean {
    // Looks only at the file name, never the contents; an unknown extension yields null and thus
    // false.
    val contentType = URLConnection.guessContentTypeFromName(absolutePath)
    return contentType?.startsWith("video") == true
}
