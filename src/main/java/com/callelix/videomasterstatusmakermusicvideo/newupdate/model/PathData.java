/*
 * Mutable holder of a folder path and its images; both stay null until their setters run, and
 * getImageList hands back the stored list itself.
 */
package com.callelix.videomasterstatusmakermusicvideo.newupdate.model;

import java.util.ArrayList;

/**
 * A gallery folder and its images.
 */
public class PathData {
    String folderPath;
    ArrayList<ImageData> imageList;

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public ArrayList<ImageData> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<ImageData> imageList) {
        this.imageList = imageList;
    }
}
