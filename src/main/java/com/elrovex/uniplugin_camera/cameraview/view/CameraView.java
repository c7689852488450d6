/*
 * Declares the calls a camera screen accepts: tip text, preview callbacks, focusing at a point,
 * video playback, picture display and state changes.
 */
package com.elrovex.uniplugin_camera.cameraview.view;

import android.graphics.Bitmap;

public interface CameraView {

    void setTip(String tip);

    void startPreviewCallback();

    boolean handlerFoucs(float x, float y);

    void playVideo(Bitmap firstFrame, String url);

    void stopVideo();

    void showPicture(Bitmap bitmap, boolean isVertical);

    void resetState(int type);

    void confirmState(int type);
}
