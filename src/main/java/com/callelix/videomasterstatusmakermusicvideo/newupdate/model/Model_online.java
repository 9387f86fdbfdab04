package com.callelix.videomasterstatusmakermusicvideo.newupdate.model;

import com.callelix.videomasterstatusmakermusicvideo.ALSHDVLPR_MVSTATUS_Model_Online;

/**
 * The same path-and-flag pair as ALSHDVLPR_MVSTATUS_Model_Online, under the name the template screens use.
 */
public class Model_online extends ALSHDVLPR_MVSTATUS_Model_Online {

    /**
     * Adds nothing; both values go straight to the parent.
     */
    public Model_online(String path, boolean flag) {
        super(path, flag);
    }
}
