package com.callelix.videomasterstatusmakermusicvideo.newupdate.model;

/**
 * A template's settings as given: five placeholder tokens, then eight numbers.
 */
public class VideoData {
    String[] values;

    /**
     * getWidth needs at least seven values. With fewer, reading a getter throws.
     */
    public VideoData(String... values) {
        this.values = values;
    }

    public String getCommand() {
        return values[0];
    }

    /**
     * The five tokens, one after another.
     */
    public String getName() {
        // Example: the tokens a, b, c, d and e give abcde.
        return values[0] + values[1] + values[2] + values[3] + values[4];
    }

    /**
     * The holder keeps only what it was given, so nothing changes that could be reset.
     */
    public void reset() {
    }

    public int getImageCount() {
        // Throws NumberFormatException when the value is not a whole number.
        return Integer.parseInt(values[5]);
    }

    public int getWidth() {
        return Integer.parseInt(values[6]);
    }
}
