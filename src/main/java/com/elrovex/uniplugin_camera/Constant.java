/*
 * Intent extra keys shared by CameraModule and the camera screen it launches.
 */
package com.elrovex.uniplugin_camera;

public interface Constant {
    String EXTRA_CODE = "extra_code";
    String EXTRA_MSG = "extra_msg";
    String EXTRA_DATA = "extra_data";
    //第一帧图片路径
    String EXTRA_FIRST_FRAME = "extra_first_frame";
}
