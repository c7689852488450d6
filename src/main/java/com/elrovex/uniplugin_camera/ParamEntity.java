/*
 * Carries the camera options from startCamera to the camera screen as a Parcelable intent extra.
 * Numeric fields are boxed Integers, so an option left unset can stay null through the Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order, or
 * the values shift into the wrong fields.
 */
package com.elrovex.uniplugin_camera;

import android.os.Parcel;
import android.os.Parcelable;

public class ParamEntity implements Parcelable {

    private Integer type; //录制类型，0拍照和录像，1只能拍照，2只能录像
    private String tips; //提示信息
    private Integer bitrateVideo; //比特率
    private Integer durationVideo; //视频时长
    /**
     * Stays null unless the caller supplies it, and the same holds for the height below.
     */
    private Integer widthVideo; //视频尺寸 宽
    private Integer heightVideo; //视频尺寸 高
    private String saveDir; //保存路径
    /**
     * Null when the caller gave no fileName, because startCamera has no default for it.
     */
    private String fileName; //录像视频的文件名字
    //录像的最短时间（毫秒）
    private Integer minDurationVideo;


    public Integer getMinDurationVideo() {
        return minDurationVideo;
    }

    public void setMinDurationVideo(Integer minDurationVideo) {
        this.minDurationVideo = minDurationVideo;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public Integer getWidthVideo() {
        return widthVideo;
    }

    public void setWidthVideo(Integer widthVideo) {
        this.widthVideo = widthVideo;
    }

    public Integer getHeightVideo() {
        return heightVideo;
    }

    public void setHeightVideo(Integer heightVideo) {
        this.heightVideo = heightVideo;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }


    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public Integer getBitrateVideo() {
        return bitrateVideo;
    }

    public void setBitrateVideo(Integer bitrateVideo) {
        this.bitrateVideo = bitrateVideo;
    }

    public Integer getDurationVideo() {
        return durationVideo;
    }

    public void setDurationVideo(Integer durationVideo) {
        this.durationVideo = durationVideo;
    }

    public ParamEntity() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each Integer with its type, so a null width or height survives the trip,
        // where writeInt would not allow it. The order here is type, tips, bitrate, duration,
        // width, height, minimum duration, saveDir, then fileName, which is not the order the
        // fields are declared in.
        dest.writeValue(this.type);
        dest.writeString(this.tips);
        dest.writeValue(this.bitrateVideo);
        dest.writeValue(this.durationVideo);
        dest.writeValue(this.widthVideo);
        dest.writeValue(this.heightVideo);
        dest.writeValue(this.minDurationVideo);
        dest.writeString(this.saveDir);
        dest.writeString(this.fileName);
    }

    protected ParamEntity(Parcel in) {
        // Reads back in the same order as writeToParcel. A value written as null comes back as
        // null before the cast.
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.tips = in.readString();
        this.bitrateVideo = (Integer) in.readValue(Integer.class.getClassLoader());
        this.durationVideo = (Integer) in.readValue(Integer.class.getClassLoader());
        this.widthVideo = (Integer) in.readValue(Integer.class.getClassLoader());
        this.heightVideo = (Integer) in.readValue(Integer.class.getClassLoader());
        this.minDurationVideo = (Integer) in.readValue(Integer.class.getClassLoader());
        this.saveDir = in.readString();
        this.fileName = in.readString();
    }

    /**
     * Android uses this to rebuild a ParamEntity from the intent extra through the protected
     * Parcel constructor.
     */
    public static final Creator<ParamEntity> CREATOR = new Creator<ParamEntity>() {
        @Override
        public ParamEntity createFromParcel(Parcel source) {
            return new ParamEntity(source);
        }

        @Override
        public ParamEntity[] newArray(int size) {
            return new ParamEntity[size];
        }
    };
}
