/*
 * Lets recording run only on API level 19 (KitKat) or newer and on a model not in a fixed
 * exclusion list.
 */
package com.quariren.android.recorder;

import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class DeviceSupport {
    private static final List<String> unsupportedModels = Arrays.asList("SM-G850F", "SM-N9005", "SM-N910F");
    public static boolean isSupportedDevice(){
        boolean oldApi = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
        // Build.MODEL must match an entry exactly, so any other spelling of a listed model counts
        // as supported.
        boolean unsupportedModel = unsupportedModels.contains(Build.MODEL);
        return !oldApi && !unsupportedModel;
    }
}
