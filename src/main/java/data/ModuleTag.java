package data;

import com.bslyun.app.modes.HongbaoMode;

public class ModuleTag {

    /**
     * The hongbao path, resolved against the server address.
     */
    public static String hongbaoUrl = "hongbao";

    /**
     * The last hongbao answer with code "200".
     */
    public static HongbaoMode hongbaoMode;
}
