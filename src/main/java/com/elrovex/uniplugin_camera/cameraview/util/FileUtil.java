/*
 * Static helpers over plain paths: delete one file, delete a folder tree, resolve and create a
 * folder under external storage, and write bytes to a path. Each call stands alone, with no state
 * shared between them.
 */
package com.elrovex.uniplugin_camera.cameraview.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Gives false for a missing path or a folder, without touching either.
        return file.isFile() && file.delete();
    }

    //删除文件夹及其中所有内容，文件夹已不存在时返回true
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Depth-first, so each subfolder is emptied before dir.delete runs on it.
                    deleteDirectory(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
        return !dir.exists();
    }

    //外部存储下的保存目录，不存在时创建
    public static String getSaveDir(String saveDir) {
        File dir = new File(Environment.getExternalStorageDirectory(), saveDir);
        // The mkdirs result is not checked; the path is returned anyway and a later write there
        // would throw.
        dir.mkdirs();
        return dir.getPath();
    }

    public static void saveFile(String path, byte[] data) throws IOException {
        // Try-with-resources closes the stream even when write throws; an existing file is
        // overwritten.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }
}
