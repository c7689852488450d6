/*
 * Formats millisecond durations as text, either as a zero-padded minutes:seconds clock or as a
 * one-decimal count of minutes or seconds.
 */
package com.elrovex.uniplugin_camera.utils;

public class KDateUtil {
    /**
     * 毫秒转化为 分:秒
     * @param timeInMillis 单位毫秒
     */
    public static String getTimeFormLong(long timeInMillis) {
        if (timeInMillis <= 0) {
            return "00:00";
        }
        // Leftover milliseconds are dropped and minutes are not capped at 59: 3725000 gives minute
        // 62, second 5, "62:05".
        long time = timeInMillis / 1000;
        int minute = (int) (time / 60);
        int second = (int) (time % 60);

        String minuteStr = minute >= 10 ? String.valueOf(minute) : "0" + minute;
        String secondStr = second >= 10 ? String.valueOf(second) : "0" + second;
        return minuteStr + ":" + secondStr;
    }


    /**
     * 返回视频时间
     * @param duration 单位毫秒
     */
    public static String getFitDuration(int duration) {
        double minute = duration / 1000.0 / 60;
        // Exactly one minute stays in seconds: 60000 gives 60.0秒, while 90000 gives 1.5分钟.
        if (minute > 1) {
            return String.format("%.1f", minute) + "分钟";
        }
        return String.format("%.1f", duration / 1000.0) + "秒";
    }
}
