/*
 * Bridges JavaScript calls to a native camera screen and to file operations on external storage.
 * startCamera fills a ParamEntity from the options, applying defaults, and launches CameraActivity
 * for a result. onActivityResult later answers through the callback that startCamera stored in a
 * field, so only the most recent startCamera call gets the reply. The directory and file methods
 * answer immediately through callbackSuccess or callbackFailed, whose reply object is {code, msg}
 * with code 0 for success and 1 for failure.
 */
package com.elrovex.uniplugin_camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.elrovex.uniplugin_camera.cameraview.util.FileUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CameraModule extends WXModule {
    /**
     * Not final, but onActivityResult compares against it to recognise the camera result, so it
     * must keep the value it had when startCamera launched the screen.
     */
    public static int REQUEST_CODE = 1000;

    //回调
    private JSCallback callback;
    /**
     * Only used as the log tag in moveFile.
     */
    String TAG = "CameraModule";

    /**
     * uiThread = true runs this on the UI thread. The callback is stored before the context check,
     * so if the host is not an Activity nothing is launched and the callback is never invoked.
     */
    @JSMethod(uiThread = true)
    public void startCamera(JSONObject options, JSCallback callback) {
        // Overwrites any earlier callback, so a second startCamera before the first result arrives
        // means only the second caller is answered.
        this.callback = callback;
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mWXSDKInstance.getContext(),
                    CameraActivity.class);

            ParamEntity paramEntity = new ParamEntity();
            // A missing or null type becomes 0; this has to be set first because the tips default
            // below depends on it.
            if (options != null && options.containsKey("type") && options.getInteger("type") != null)
                paramEntity.setType(options.getInteger("type"));
            else
                paramEntity.setType(0);

            // An empty or missing tips value falls back by type: type 2 gets the tap-to-record
            // text, and every other type gets the tap-for-photo, long-press-to-record text.
            if (options != null && options.containsKey("tips") && !TextUtils.isEmpty(options.getString("tips")))
                paramEntity.setTips(options.getString("tips"));
            else if (paramEntity.getType() == 2)
                paramEntity.setTips("轻触摄像");
            else
                paramEntity.setTips("轻触拍照，长按摄像");


            // Defaults to 1600000 when not supplied.
            if (options != null && options.containsKey("bitrateVideo") && options.getInteger("bitrateVideo") != null)
                paramEntity.setBitrateVideo(options.getInteger("bitrateVideo"));
            else
                paramEntity.setBitrateVideo(1600000);

            // Defaults to 300000 when not supplied.
            if (options != null && options.containsKey("durationVideo") && options.getInteger("durationVideo") != null)
                paramEntity.setDurationVideo(options.getInteger("durationVideo"));
            else
                paramEntity.setDurationVideo(300000);

            // Width and height are set to null rather than given a default when absent.
            if (options != null && options.containsKey("widthVideo") && options.getInteger("widthVideo") != null)
                paramEntity.setWidthVideo(options.getInteger("widthVideo"));
            else
                paramEntity.setWidthVideo(null);

            if (options != null && options.containsKey("heightVideo") && options.getInteger("heightVideo") != null)
                paramEntity.setHeightVideo(options.getInteger("heightVideo"));
            else
                paramEntity.setHeightVideo(null);

            // An empty or missing saveDir becomes "kcamera".
            if (options != null && options.containsKey("saveDir") && !TextUtils.isEmpty(options.getString("saveDir")))
                paramEntity.setSaveDir(options.getString("saveDir"));
            else
                paramEntity.setSaveDir("kcamera");

            // There is no else branch here, so fileName stays null when not given.
            if (options != null && options.containsKey("fileName") && !TextUtils.isEmpty(options.getString("fileName")))
                paramEntity.setFileName(options.getString("fileName"));

            // Defaults to 1500, which the field comment gives in milliseconds.
            if (options != null && options.containsKey("minDurationVideo") && options.getInteger("minDurationVideo") != null)
                paramEntity.setMinDurationVideo(options.getInteger("minDurationVideo"));
            else
                paramEntity.setMinDurationVideo(1500);

            // The options travel as a Parcelable under EXTRA_DATA. The same key carries the result
            // path string on the way back.
            intent.putExtra(Constant.EXTRA_DATA, paramEntity);

            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
        }
    }


    /**
     * Creates a chain of folders under the external storage root, one level at a time. For
     * example, dirs "a/b" creates <root>/a and then <root>/a/b. It can also create an empty text
     * file in the deepest folder.
     */
    @JSMethod(uiThread = true)
    public void createDir(JSONObject options, JSCallback callback) {
        try {
            if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
                if (options != null && options.containsKey("dirs") && options.getString("dirs") != null) {
                    String dirs = options.getString("dirs");
                    // After the split, each segment is one level, and each level is created in
                    // turn.
                    String[] dirList = dirs.split("/");
                    String parentDir = "";
                    for (int i = 0; i < dirList.length; i++) {
                        String dirName = dirList[i];
                        // parentDir is empty only for the first segment, which is anchored at the
                        // external storage root. Later segments are appended to the path built so
                        // far.
                        if (TextUtils.isEmpty(parentDir)) {
                            parentDir = Environment.getExternalStorageDirectory() + File.separator + dirName;
                        } else {
                            parentDir = parentDir + File.separator + dirName;
                        }
                        File dirFile = new File(parentDir);
                        if (!dirFile.exists()) {
                            // Existing levels are skipped, so repeated calls with the same dirs
                            // are harmless.
                            dirFile.mkdir();
                        }
                    }

                    // When txtName is given, the file goes in the last directory built by the
                    // loop, and an existing file is left as it is.
                    if (options.containsKey("txtName") && !TextUtils.isEmpty(options.getString("txtName"))) {
                        String txtPath = parentDir + File.separator + options.getString("txtName");
                        File textFile = new File(txtPath);
                        if (!textFile.exists()) {
                            textFile.createNewFile();
                        }
                    }

                    callbackSuccess(callback);
                } else {
                    callbackFailed(callback, "dirs无效");
                }
            } else {
                callbackFailed(callback, "error");
            }
        } catch (Exception e) {
            // Any exception, for example from createNewFile, is reported as a failure with its
            // message.
            callbackFailed(callback, e.getMessage());
        }
    }


    @JSMethod(uiThread = true)
    public void deleteFile(JSONObject options, JSCallback callback) {
        try {
            if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
                if (options != null && options.containsKey("path") && options.getString("path") != null) {
                    String path = options.getString("path");
                    if (path.startsWith("file://")) {
                        path = path.substring(7);
                    }

                    // The boolean from FileUtil.deleteFile alone decides whether success or "删除失败"
                    // is reported.
                    if (FileUtil.deleteFile(path)) {
                        callbackSuccess(callback);
                    } else {
                        callbackFailed(callback, "删除失败");
                    }
                } else {
                    callbackFailed(callback, "path无效");
                }
            } else {
                callbackFailed(callback, "error");
            }
        } catch (Exception e) {
            callbackFailed(callback, e.getMessage());
        }
    }


    /**
     * Deletes a directory through FileUtil.deleteDirectory.
     */
    @JSMethod(uiThread = true)
    public void deleteDir(JSONObject options, JSCallback callback) {
        try {
            if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
                if (options != null && options.containsKey("dir") && options.getString("dir") != null) {
                    String dir = options.getString("dir");
                    String path = Environment.getExternalStorageDirectory().getPath() + File.separator + dir;

                    if (FileUtil.deleteDirectory(path)) {
                        callbackSuccess(callback);
                    } else {
                        callbackFailed(callback, "删除失败");
                    }
                } else {
                    callbackFailed(callback, "dir无效");
                }
            } else {
                callbackFailed(callback, "error");
            }
        } catch (Exception e) {
            callbackFailed(callback, e.getMessage());
        }
    }

    @JSMethod(uiThread = true)
    public void moveFile(JSONObject options, JSCallback callback) {
        try {
            if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
                if (options != null && options.containsKey("sourcePath") && !TextUtils.isEmpty(options.getString("sourcePath"))
                        && options.containsKey("targetPath") && !TextUtils.isEmpty(options.getString("targetPath"))) {

                    String sourcePath = options.getString("sourcePath");
                    if (sourcePath.startsWith("file://")) {
                        sourcePath = sourcePath.substring(7);
                    }

                    String targetPath = options.getString("targetPath");
                    if (targetPath.startsWith("file://")) {
                        targetPath = targetPath.substring(7);
                    }

                    Log.d(TAG, "sourcePath:" + sourcePath + "       targetPath:" + targetPath);

                    // 创建目标文件所在的目录
                    File targetDir = new File(targetPath).getParentFile();
                    // mkdirs creates every missing parent of the target, so a target in a folder
                    // that does not exist yet still works.
                    if (targetDir != null && !targetDir.exists()) {
                        targetDir.mkdirs();
                    }

                    // 打开源路径对应的输入流和目标路径对应的输出流，复制完或出错都会关闭
                    try (InputStream in = new FileInputStream(sourcePath);
                         OutputStream out = new FileOutputStream(targetPath)) {
                        // Copies in 1024-byte chunks. Only read bytes are written each pass
                        // because the last chunk is usually shorter; for a 2500-byte file that is
                        // 1024, 1024 and then 452.
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }

                        // 刷新输出流
                        out.flush();
                    }

                    // 删除源文件
                    File sourceFile = new File(sourcePath);
                    // Runs only after the try-with-resources block has closed both streams. If the
                    // copy throws, control jumps to the catch below and the source is never
                    // deleted.
                    sourceFile.delete();

                    callbackSuccess(callback);
                } else {
                    callbackFailed(callback, "sourcePath或target无效");
                }
            } else {
                callbackFailed(callback, "error");
            }
        } catch (Exception e) {
            callbackFailed(callback, e.getMessage());
        }

    }


    private void createTxt(String txtPath, String contentStr) {
    }


    /**
     * A null callback is skipped, so the operation itself still completes even when the caller
     * gave no callback.
     */
    private void callbackSuccess(JSCallback callback) {
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("msg", "success");

            callback.invoke(jsonObject);
        }
    }

    /**
     * Same shape as the success reply, but with code 1 and the given message, which may be null
     * when an exception had no message.
     */
    private void callbackFailed(JSCallback callback, String errMsg) {
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 1);
            jsonObject.put("msg", errMsg);

            callback.invoke(jsonObject);
        }
    }


    //返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only results for REQUEST_CODE that carry EXTRA_CODE; everything else goes to the
        // superclass. A returned code of 0 produces a success reply whose data is a CameraResult
        // with the saved path and first-frame path. Any other code forwards EXTRA_MSG with an
        // empty data string.
        if (requestCode == REQUEST_CODE && data.hasExtra(Constant.EXTRA_CODE)) {
            if (callback != null && data.getIntExtra(Constant.EXTRA_CODE, -1) == 0) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", data.getIntExtra(Constant.EXTRA_CODE, 0));
                jsonObject.put("msg", "success");
                CameraResult result = new CameraResult();
                result.setPath(data.getStringExtra(Constant.EXTRA_DATA));

                // A missing or empty first-frame extra becomes "", so data always holds a string
                // rather than null for that field.
                if (data.hasExtra(Constant.EXTRA_FIRST_FRAME) && !TextUtils.isEmpty(data.getStringExtra(Constant.EXTRA_FIRST_FRAME)))
                    result.setFistFramePicPath(data.getStringExtra(Constant.EXTRA_FIRST_FRAME));
                else
                    result.setFistFramePicPath("");

                jsonObject.put("data", result);
                callback.invoke(jsonObject);

            } else {
                if (callback != null) {
                    JSONObject jsonObject = new JSONObject();
                    // hasExtra was checked above, so the -1 default is not used here, and the code
                    // from the camera screen is passed through unchanged.
                    jsonObject.put("code", data.getIntExtra(Constant.EXTRA_CODE, -1));
                    jsonObject.put("msg", data.getStringExtra(Constant.EXTRA_MSG));
                    jsonObject.put("data", "");

                    callback.invoke(jsonObject);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
