/*
 * Runs preview, capture and review on the legacy android.hardware.Camera API. The surface
 * callbacks open and release the camera. The shutter's touch listener chooses between a photo and
 * a recording, and the tick Runnable times a recording. After a capture, showResult swaps the
 * shutter for confirm and cancel and sets showing, which blocks new captures, focus and preview
 * restarts. Cancel returns to preview through resetState; confirm saves and ends the activity
 * through CameraActivity.finishWith. The view's context must be a CameraActivity, and setParam
 * must run before any surface or touch event.
 */
package com.elrovex.uniplugin_camera.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elrovex.uniplugin_camera.CameraActivity;
import com.elrovex.uniplugin_camera.ParamEntity;
import com.elrovex.uniplugin_camera.R;
import com.elrovex.uniplugin_camera.cameraview.util.FileUtil;
import com.elrovex.uniplugin_camera.cameraview.view.CameraView;
import com.elrovex.uniplugin_camera.utils.KDateUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Collections;

public class KCameraView extends FrameLayout implements CameraView, SurfaceHolder.Callback {
    /**
     * Values stored in resultType and compared with param.getType(). A type of 0 means a tap takes
     * a photo and a hold records, 1 only takes photos, and 2 starts a recording on one press and
     * stops it on the next.
     */
    public static final int TYPE_PICTURE = 1;
    public static final int TYPE_VIDEO = 2;

    private SurfaceView surfaceView;
    private VideoView videoView;
    private ImageView pictureView;
    private TextView timeText, tipText;
    private View shutter, confirm, cancel;

    private ParamEntity param;
    private Camera camera;
    private MediaRecorder recorder;
    private boolean showing; //显示拍摄结果中
    /**
     * Which result is on screen; confirm and cancel pass it back to pick their branch.
     */
    private int resultType;
    /**
     * The raw JPEG bytes from the camera, held in memory and written unchanged only on confirm.
     */
    private byte[] pictureData;
    private String videoPath;
    /**
     * Stays null when frame extraction fails, and confirm then saves no frame file.
     */
    private Bitmap firstFrame;
    private long startTime;

    //长按拍摄按钮开始录像
    private final Runnable longPress = this::startRecord;

    //录像计时，到达最长时间时结束录像
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Worked example: with a duration of 2500 and 2300 ms elapsed, the delay is min(700,
            // 200) = 200. The next tick lands exactly on the limit and stops, while earlier ticks
            // fall on whole seconds so the clock text changes once a second.
            long length = SystemClock.elapsedRealtime() - startTime;
            timeText.setText(KDateUtil.getTimeFormLong(length));
            if (length >= param.getDurationVideo()) {
                stopRecord();
            } else {
                postDelayed(this, Math.min(1000 - length % 1000, param.getDurationVideo() - length));
            }
        }
    };

    public KCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        surfaceView = findViewById(R.id.surface);
        videoView = findViewById(R.id.video);
        pictureView = findViewById(R.id.picture);
        timeText = findViewById(R.id.time);
        tipText = findViewById(R.id.tip);
        shutter = findViewById(R.id.shutter);
        confirm = findViewById(R.id.confirm);
        cancel = findViewById(R.id.cancel);

        // Puts the playback surface above the camera's SurfaceView so a recorded take shows over
        // the frozen preview.
        videoView.setZOrderMediaOverlay(true);
        surfaceView.getHolder().addCallback(this);
        // The touch is consumed only when focus was actually applied.
        surfaceView.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_DOWN
                && handlerFoucs(event.getX(), event.getY()));
        shutter.setOnTouchListener((v, event) -> {
            // The delayed long press is armed only for type 0; in other types a press acts on
            // release.
            if (event.getAction() == MotionEvent.ACTION_DOWN && !showing && param.getType() == 0) {
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Removing the pending long press keeps a quick tap from also starting a
                // recording.
                removeCallbacks(longPress);
                // A live recorder means this release ends a take: the hold in type 0, or the
                // second press in type 2.
                if (recorder != null) {
                    stopRecord();
                } else if (!showing && param.getType() == TYPE_VIDEO) {
                    startRecord();
                } else if (!showing) {
                    takePicture();
                }
            }
            // Consuming every event is what keeps the ACTION_UP coming to this listener.
            return true;
        });
        confirm.setOnClickListener(v -> confirmState(resultType));
        cancel.setOnClickListener(v -> resetState(resultType));
    }

    public void setParam(ParamEntity param) {
        this.param = param;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // While a result is shown, a recreated surface leaves the camera closed; resetState
        // reopens it.
        if (!showing) {
            startPreviewCallback();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A surface lost mid-recording throws the take away and deletes its file.
        if (recorder != null) {
            releaseRecorder();
            FileUtil.deleteFile(videoPath);
        }
        if (camera != null) {
            // Releasing here is why startPreviewCallback checks for null and reopens the camera.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void setTip(String tip) {
        tipText.setText(tip);
    }

    @Override
    public void startPreviewCallback() {
        try {
            // An open camera is reused after a cancel or a rejected short take, so only the first
            // call configures it.
            if (camera == null) {
                camera = Camera.open();
                // Rotates the on-screen preview for portrait, while setRotation below tags the
                // saved JPEG's orientation to match.
                camera.setDisplayOrientation(90);
                Camera.Parameters parameters = camera.getParameters();
                parameters.setRotation(90);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            // Any error, including Camera.open returning null on a device without a back camera,
            // ends the screen with code 1.
            fail("相机打开失败");
        }
    }

    @Override
    public boolean handlerFoucs(float x, float y) {
        // Focus is refused with no camera, while reviewing a result, or when the device reports no
        // focus areas.
        Camera.Parameters parameters = camera == null || showing ? null : camera.getParameters();
        if (parameters == null || parameters.getMaxNumFocusAreas() <= 0) {
            return false;
        }
        //预览旋转了90度，换算到相机的-1000~1000坐标
        int centerX = Math.max(-900, Math.min(900, (int) (y / getHeight() * 2000 - 1000)));
        int centerY = Math.max(-900, Math.min(900, (int) (1000 - x / getWidth() * 2000)));
        Rect rect = new Rect(centerX - 100, centerY - 100, centerX + 100, centerY + 100);
        // Any running focus sweep is cancelled before the areas change under it.
        camera.cancelAutoFocus();
        parameters.setFocusAreas(Collections.singletonList(new Camera.Area(rect, 1000)));
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(parameters);
        camera.autoFocus(null);
        return true;
    }

    private void takePicture() {
        // Set before the asynchronous callback, so taps while the shot is being taken are ignored.
        showing = true;
        camera.takePicture(null, null, (data, c) -> {
            pictureData = data;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // A portrait frame is cropped to fill the view and anything else is fitted. An
            // undecodable frame shows nothing, but its bytes are still saved on confirm.
            showPicture(bitmap, bitmap != null && bitmap.getHeight() > bitmap.getWidth());
        });
    }

    private void startRecord() {
        try {
            // The camera must be unlocked before MediaRecorder can take it; releaseRecorder locks
            // it again for preview and photos.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder needs this order: sources, then output format, then encoders and
            // sizes, then output file, prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoEncodingBitRate(param.getBitrateVideo());
            // The size is set only when both dimensions are given; otherwise the recorder's
            // default is used.
            if (param.getWidthVideo() != null && param.getHeightVideo() != null) {
                recorder.setVideoSize(param.getWidthVideo(), param.getHeightVideo());
            }
            recorder.setOrientationHint(90);
            // With a fixed fileName, every take writes to the same path and replaces the last one.
            String name = TextUtils.isEmpty(param.getFileName()) ? System.currentTimeMillis() + ".mp4" : param.getFileName();
            videoPath = FileUtil.getSaveDir(param.getSaveDir()) + File.separator + name;
            recorder.setOutputFile(videoPath);
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // A setup failure ends the screen with code 1 instead of entering the recording state.
            fail("录像失败");
            return;
        }
        shutter.setActivated(true);
        timeText.setVisibility(VISIBLE);
        startTime = SystemClock.elapsedRealtime();
        // Running it at once shows 00:00 and schedules the following ticks.
        tick.run();
    }

    private void stopRecord() {
        // Measured before stop, so the time spent stopping is not counted in the take.
        long length = SystemClock.elapsedRealtime() - startTime;
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            //录像时间太短，没有数据
            recorded = false;
        }
        releaseRecorder();
        // With a minimum of 1000, a 500 ms take is deleted, the tip shows 录像时间不能少于1.0秒 and the
        // same camera goes back to preview with no review step.
        if (!recorded || length < param.getMinDurationVideo()) {
            FileUtil.deleteFile(videoPath);
            setTip("录像时间不能少于" + KDateUtil.getFitDuration(param.getMinDurationVideo()));
            startPreviewCallback();
            return;
        }
        // Preview is stopped so the camera feed does not run under the playback.
        camera.stopPreview();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Asks for the frame at time 0. Any failure just leaves no first frame, and the take
            // is still offered.
            firstFrame = retriever.getFrameAtTime(0);
            retriever.release();
        } catch (Exception e) {
            firstFrame = null;
        }
        playVideo(firstFrame, videoPath);
    }

    private void releaseRecorder() {
        // Shared by stopRecord and surfaceDestroyed. It stops the clock, frees the recorder,
        // relocks the camera and restores the shutter look.
        removeCallbacks(tick);
        recorder.release();
        recorder = null;
        camera.lock();
        shutter.setActivated(false);
        timeText.setVisibility(GONE);
    }

    @Override
    public void playVideo(Bitmap firstFrame, String url) {
        pictureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The first frame covers the player until it is prepared, then the prepared listener hides
        // it.
        pictureView.setImageBitmap(firstFrame);
        pictureView.setVisibility(VISIBLE);
        videoView.setVisibility(VISIBLE);
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            pictureView.setVisibility(GONE);
        });
        videoView.setVideoPath(url);
        videoView.start();
        resultType = TYPE_VIDEO;
        showResult(true);
    }

    @Override
    public void stopVideo() {
        videoView.stopPlayback();
        videoView.setVisibility(GONE);
    }

    @Override
    public void showPicture(Bitmap bitmap, boolean isVertical) {
        // Cropping fills the screen with a portrait photo; other shapes are shown whole.
        pictureView.setScaleType(isVertical ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        pictureView.setImageBitmap(bitmap);
        pictureView.setVisibility(VISIBLE);
        resultType = TYPE_PICTURE;
        showResult(true);
    }

    //显示确认、取消按钮，或回到拍摄按钮
    private void showResult(boolean shown) {
        // Drives the guards in the shutter listener, handlerFoucs and surfaceCreated.
        showing = shown;
        shutter.setVisibility(shown ? GONE : VISIBLE);
        tipText.setVisibility(shown ? GONE : VISIBLE);
        confirm.setVisibility(shown ? VISIBLE : GONE);
        cancel.setVisibility(shown ? VISIBLE : GONE);
    }

    @Override
    public void resetState(int type) {
        // Only a video exists on disk before confirm; a photo lives only in pictureData, so
        // nothing is deleted for it.
        if (type == TYPE_VIDEO) {
            stopVideo();
            FileUtil.deleteFile(videoPath);
        }
        pictureView.setVisibility(GONE);
        showResult(false);
        // Restarts preview with the camera still open, or reopens it if the surface was recreated
        // meanwhile.
        startPreviewCallback();
    }

    @Override
    public void confirmState(int type) {
        // The cast holds only because CameraActivity inflates this view with itself as the
        // context.
        CameraActivity activity = (CameraActivity) getContext();
        try {
            if (type == TYPE_PICTURE) {
                // Example: saveDir kcamera/p gives <external storage>/kcamera/p/<current
                // millis>.jpg.
                String path = newPicturePath();
                FileUtil.saveFile(path, pictureData);
                activity.finishWith(0, null, path, null);
                return;
            }
            stopVideo();
            String framePath = null;
            if (firstFrame != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The first frame is re-encoded as a JPEG at quality 90 and saved beside photos
                // under a new name.
                firstFrame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                framePath = newPicturePath();
                FileUtil.saveFile(framePath, out.toByteArray());
            }
            activity.finishWith(0, null, videoPath, framePath);
        } catch (IOException e) {
            fail("保存失败");
        }
    }

    private String newPicturePath() {
        return FileUtil.getSaveDir(param.getSaveDir()) + File.separator + System.currentTimeMillis() + ".jpg";
    }

    private void fail(String msg) {
        ((CameraActivity) getContext()).finishWith(1, msg, null, null);
    }
}
