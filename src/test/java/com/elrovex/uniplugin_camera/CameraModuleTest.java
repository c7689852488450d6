/*
 * Robolectric tests that call CameraModule's JS methods through HostExample.call and check the
 * resulting files under emulated external storage, plus the answered JSON with code, msg and data.
 * Camera tests pass a press script that HostExample plays on the opened screen. In that script, a
 * name taps that view, name:ms holds it, a bare number waits, and back presses back.
 */
package com.elrovex.uniplugin_camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elrovex.uniplugin_camera.utils.KDateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CameraModuleTest {
    private final File storage = Environment.getExternalStorageDirectory();
    /**
     * The type-2 tests expect a take named v.mp4 with no saveDir to land here, and the photo test
     * builds its expected folder from this path's parent.
     */
    private final File video = new File(storage, "kcamera/v.mp4");

    private static JSONObject call(String method, String options) throws Exception {
        return HostExample.call(method, options, "");
    }

    /**
     * Fails the test unless code is 0, then hands back the data object cast to CameraResult.
     */
    private static CameraResult startCamera(String options, String press) throws Exception {
        JSONObject answer = HostExample.call("startCamera", options, press);
        assertEquals(0, answer.getIntValue("code"));
        return (CameraResult) answer.get("data");
    }

    @Test
    public void createDirMakesEachFolderAndTheTxtFile() throws Exception {
        assertEquals(0, call("createDir", "{\"dirs\":\"k/notes\",\"txtName\":\"a.txt\"}").getIntValue("code"));
        assertTrue(new File(storage, "k/notes/a.txt").isFile());
        // A missing dirs key is answered by its message instead of code 0.
        assertEquals("dirs无效", call("createDir", "{}").getString("msg"));
    }

    @Test
    public void deleteFileDeletesAndSaysWhatItCannot() throws Exception {
        File file = new File(storage, "a.jpg");
        assertTrue(file.createNewFile());
        assertEquals(0, call("deleteFile", "{\"path\":\"file://" + file + "\"}").getIntValue("code"));
        assertFalse(file.exists());
        assertEquals("删除失败", call("deleteFile", "{\"path\":\"" + file + "\"}").getString("msg"));
        assertEquals("path无效", call("deleteFile", "{}").getString("msg"));
    }

    @Test
    public void deleteDirDeletesTheFolderWithAllItHolds() throws Exception {
        // Builds a nested folder holding a file, so the delete has to recurse.
        assertTrue(new File(storage, "k/p").mkdirs() && new File(storage, "k/p/a.mp4").createNewFile());
        assertEquals(0, call("deleteDir", "{\"dir\":\"k\"}").getIntValue("code"));
        assertFalse(new File(storage, "k").exists());
        assertEquals("dir无效", call("deleteDir", "{}").getString("msg"));
    }

    @Test
    public void moveFileCopiesIntoANewFolderAndDeletesTheSource() throws Exception {
        File source = new File(storage, "a.txt");
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        // The target's folder k does not exist yet, so the move must create it.
        String options = "{\"sourcePath\":\"file://" + source + "\",\"targetPath\":\"" + storage + "/k/b.txt\"}";
        assertEquals(0, call("moveFile", options).getIntValue("code"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(storage, "k/b.txt").toPath()));
        assertFalse(source.exists());
        // Moving the now-missing source again is expected to name that source in the message.
        assertTrue(call("moveFile", options).getString("msg").contains(source.getPath()));
        assertEquals("sourcePath或target无效", call("moveFile", "{\"sourcePath\":\"a\"}").getString("msg"));
        assertTrue(source.createNewFile());
        // Moving onto the storage folder itself is expected to fail. The /proc/self/fd scan then
        // checks that no descriptor to the source stays open, which only works on Linux.
        call("moveFile", "{\"sourcePath\":\"" + source + "\",\"targetPath\":\"" + storage + "\"}");
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalFile().equals(source.getCanonicalFile()));
        }
    }

    @Test
    public void wxEntryActivityIsExportedUnderItsFullName() throws Exception {
        // Checks that the manifest exports the activity under this package and that the class
        // really has this name.
        String name = "io.dcloud.cos3.wxapi.WXEntryActivity";
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName("io.dcloud.cos3", name), 0).exported);
        assertEquals(name, io.dcloud.cos3.wxapi.WXEntryActivity.class.getName());
    }

    @Test
    public void timerShowsMinutesAndSecondsAndUpToOneMinuteShowsInSeconds() {
        assertEquals("00:00", KDateUtil.getTimeFormLong(0));
        // 3725000 ms is 62 min 5 s, and minutes are not folded into hours. Up to 60000 ms shows
        // seconds, and 90000 ms shows 1.5 minutes.
        assertEquals("62:05", KDateUtil.getTimeFormLong(3725000));
        assertEquals("60.0秒", KDateUtil.getFitDuration(60000));
        assertEquals("1.5分钟", KDateUtil.getFitDuration(90000));
    }

    @Test
    public void photoIsSavedUnderSaveDirAndCancelBringsThePreviewBack() throws Exception {
        // The second shutter is only visible because cancel brought the preview back; only the
        // confirmed photo's path is answered.
        String path = startCamera("{\"type\":1,\"saveDir\":\"kcamera/p\"}", "shutter,cancel,shutter,confirm").getPath();
        assertTrue(path.startsWith(video.getParent() + "/p/") && path.endsWith(".jpg"));
        assertTrue(new File(path).isFile());
    }

    @Test
    public void takeAnswersItsPathAndFirstFrame() throws Exception {
        // Registers a 4x4 frame at time 0 for the take's path, so confirm has a first frame to
        // save.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // In type 2 the first press starts the take, 2000 ms pass, and the second press stops it.
        CameraResult result = startCamera("{\"type\":2,\"fileName\":\"v.mp4\"}", "shutter,2000,shutter,confirm");
        assertEquals(video.getPath(), result.getPath());
        assertTrue(new File(result.getFistFramePicPath()).isFile());
    }

    @Test
    public void tapTakesAPhotoHoldRecordsAndTheLongestTakeEndsByItself() throws Exception {
        assertTrue(startCamera("{}", "shutter,confirm").getPath().endsWith(".jpg"));
        // Holding past the long-press timeout records in the default type, while a tap takes a
        // photo.
        assertTrue(startCamera("{}", "shutter:3000,confirm").getPath().endsWith(".mp4"));
        // No second press: the 3000 ms limit stops the take during the 3100 ms wait, and confirm
        // is then shown.
        assertTrue(startCamera("{\"type\":2,\"durationVideo\":3000}", "shutter,3100,confirm").getPath().endsWith(".mp4"));
    }

    @Test
    public void tooShortTakeIsDeletedAndThePreviewComesBack() throws Exception {
        String options = "{\"type\":2,\"fileName\":\"v.mp4\",\"minDurationVideo\":1000}";
        // The file is created first so that its absence afterwards proves the short take deleted
        // it.
        assertTrue(video.getParentFile().mkdirs() && video.createNewFile());
        // A rejected take leaves the screen open, so no result reaches the callback and null comes
        // back.
        assertNull(HostExample.call("startCamera", options, "shutter,500,shutter"));
        assertFalse(video.exists());
        // The still-open screen is read through HostExample.screen.
        assertEquals("录像时间不能少于1.0秒", ((TextView) HostExample.screen.findViewById(R.id.tip)).getText().toString());
        // After one rejected take, a 1000 ms take meets the minimum and is answered.
        assertEquals(video.getPath(), startCamera(options, "shutter,500,shutter,shutter,1000,shutter,confirm").getPath());
    }

    @Test
    public void backAnswersCancelled() throws Exception {
        JSONObject answer = HostExample.call("startCamera", "{}", "back");
        assertEquals(-1, answer.getIntValue("code"));
        assertEquals("取消", answer.getString("msg"));
        // The cancel answer carries an empty string, not null, as its data.
        assertEquals("", answer.get("data"));
    }
}
