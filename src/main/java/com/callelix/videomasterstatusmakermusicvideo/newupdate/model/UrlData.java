package com.callelix.videomasterstatusmakermusicvideo.newupdate.model;

/**
 * A selected image: where it stands among the folders and their images, and its path.
 */
public class UrlData {
    /**
     * Indexes into the folder list and that folder's image list. They hold only while both lists
     * keep their order.
     */
    int folderPosition;
    int imagePosition;
    String imageUrl;

    public UrlData(int folderPosition, int imagePosition, String imageUrl) {
        this.folderPosition = folderPosition;
        this.imagePosition = imagePosition;
        this.imageUrl = imageUrl;
    }

    public int getFolderPosition() {
        return folderPosition;
    }

    public int getImagePosition() {
        return imagePosition;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
