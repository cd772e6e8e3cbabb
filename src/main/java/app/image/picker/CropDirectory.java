/*
 * Resolves, and creates on demand, a crop folder under a root path set through setRootDir; both
 * getters return null while that root is empty or null.
 */
package app.image.picker;

import android.text.TextUtils;

import java.io.File;

/**
 * 用于获取裁剪文件存放地址
 */
public final class CropDirectory {

    public static String rootDir = "";

    public static final CropDirectory instance = new CropDirectory();

    public final String getRootCropDir() {
        if (TextUtils.isEmpty(rootDir)) {
            return null;
        }
        File file = new File(rootDir, "crop");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Adds a second crop level: with root /sdcard/app this returns /sdcard/app/crop/crop, creating
     * both folders if absent.
     */
    public final String getCropDir() {
        String rootDir = getRootCropDir();
        if (TextUtils.isEmpty(rootDir)) {
            return null;
        }
        File file = new File(rootDir, "crop");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static void setRootDir(String root) {
        rootDir = root;
    }
}
