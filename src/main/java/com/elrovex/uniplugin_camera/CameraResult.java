/*
 * Holds the saved media path and its first-frame image path, which onActivityResult sends back as
 * the data of a successful reply.
 */
package com.elrovex.uniplugin_camera;

public class CameraResult {
    private String path; //视频地址

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFistFramePicPath() {
        return fistFramePicPath;
    }

    public void setFistFramePicPath(String fistFramePicPath) {
        this.fistFramePicPath = fistFramePicPath;
    }

    private String fistFramePicPath; //第一帧图片地址

    @Override
    public String toString() {
        return "Result{" +
                "path='" + path + '\'' +
                ", fistFramePicPath='" + fistFramePicPath + '\'' +
                '}';
    }
}
