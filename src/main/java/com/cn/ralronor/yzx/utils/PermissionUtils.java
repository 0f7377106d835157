package com.cn.ralronor.yzx.utils;

import android.Manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the runtime permissions a screen asks for (QTBaseActivity.isPermission).
 */
public class PermissionUtils {

    /**
     * @param camera       take photos
     * @param writeStorage write pictures to external storage
     * @param phoneState   read the phone state
     * @param readStorage  read pictures from external storage
     */
    public static String[] permission(boolean camera, boolean writeStorage, boolean phoneState,
                                      boolean readStorage) {
        List<String> list = new ArrayList<String>();
        if (camera) {
            list.add(Manifest.permission.CAMERA);
        }
        if (writeStorage) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (phoneState) {
            list.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (readStorage) {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return list.toArray(new String[list.size()]);
    }
}
