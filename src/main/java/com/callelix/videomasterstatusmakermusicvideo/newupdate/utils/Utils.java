package com.callelix.videomasterstatusmakermusicvideo.newupdate.utils;

/**
 * What the template screens share.
 */
public class Utils {
    // the working folder of the template being made, ending with a separator
    public static String full_folder_path;
    // the length of the template's video in whole seconds, which render progress is measured against
    public static int total_time;
    // the path of an image picked from the gallery
    public static String path;
}
