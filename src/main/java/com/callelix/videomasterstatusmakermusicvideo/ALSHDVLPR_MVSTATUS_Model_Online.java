package com.callelix.videomasterstatusmakermusicvideo;

/**
 * Pairs a path string with a flag, both fixed at construction.
 */
public class ALSHDVLPR_MVSTATUS_Model_Online {
    String str;
    boolean b;

    public ALSHDVLPR_MVSTATUS_Model_Online(String path, boolean flag) {
        this.str = path;
        this.b = flag;
    }

    public String getStrpath() {
        return str;
    }

    public boolean getflag() {
        return b;
    }
}
