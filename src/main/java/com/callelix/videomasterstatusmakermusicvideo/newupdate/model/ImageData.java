/*
 * Pairs a gallery image path with a selection mark; the path is fixed at construction and only the
 * mark changes, so lists can flip it in place.
 */
package com.callelix.videomasterstatusmakermusicvideo.newupdate.model;

/**
 * One gallery image and whether the user has marked it.
 */
public class ImageData {
    String imagePath;
    boolean selected;

    public ImageData(String imagePath, boolean selected) {
        this.imagePath = imagePath;
        this.selected = selected;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
