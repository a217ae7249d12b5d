/*
 * Builds ffmpeg command lines for thumbnails, clipping, frame extraction, image-to-video, scaling
 * and GIF conversion, and hands each one to executeCmd from MediaBase on a background thread.
 * Every builder records its command in lastCommand and logs it before submitting, so
 * getLastCommand shows the most recent request even before it runs. The executor has a single
 * thread, so commands run one at a time in the order they were requested.
 */
package com.yy.bi.videoeditor.util;

import com.ycloud.mediarecord.MediaBase;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.athena.klog.api.KLog;

public class FFmpegHelper extends MediaBase {

    /**
     * Created on the first command and shared by all later ones; release shuts it down.
     */
    private ExecutorService executor;

    private String lastCommand;

    @Override
    public void release() {
        if (executor != null) {
            executor.shutdownNow();
        }
        super.release();
    }

    /**
     * 根据时间从视频获取图片
     *
     * @param videoPath 源视频
     * @param duration  时间
     * @param targetPath        目标文件
     */
    public void getThumbnail(String videoPath, int duration, String targetPath) {
        // duration is passed to -ss as whole seconds, and -y lets ffmpeg overwrite targetPath.
        String command = String.format(Locale.US, "ffmpeg -y -i %s -ss %d -vframes 1 %s", videoPath, duration, targetPath);
        lastCommand = (command);
        KLog.info("VeFFMpegHelper", "getThumbnailImage : " + command);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(()-> executeCmd(command));
    }

    /**
     * 根据开始和结束时间，截取视频
     * @param videoPath 源视频
     */
    public void clipVideo(String videoPath, int from, int to, String targetPath) {
        // from and to are milliseconds converted to seconds: from 1500 and to 4000 give -ss 1.5
        // and -t 2.5, and -c copy cuts without re-encoding.
        String start = String.valueOf(from / 1000f);
        String clipDuration = String.valueOf((to - from) / 1000f);
        String command = String.format(Locale.US, "ffmpeg -i %s -ss %s -t %s -c copy %s", videoPath, start, clipDuration, targetPath);
        lastCommand = (command);
        KLog.info("VeFFMpegHelper", "clip video duraiton : " + command);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(()-> executeCmd(command));
    }

    /**
     * 按照每几秒截取一张图的频率，拆分图片
     */
    public void extractFrames(String videoPath, float duration, String targetPath) {
        // fps=1/duration grabs one frame every duration seconds, and %%10d becomes %10d after
        // formatting, which ffmpeg fills with a frame counter to name the PNG files inside
        // targetPath.
        String command = String.format(Locale.US, "ffmpeg -y -i %s -f image2 -vf fps=fps=1/%f %s/%%10d.png", videoPath, duration, targetPath);
        lastCommand = (command);
        KLog.info("VeFFMpegHelper", "getFpsImg format getThumbnailImage : " + command);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(()-> executeCmd(command));
    }

    /**
     * 将静态图片转为视频
     */
    public void imageToVideo(String imagePath, int width, int height, int duration, String targetPath) {
        // duration is in milliseconds, so 3000 becomes -t 3.0; the paths are quoted here, unlike
        // in the clip and scale commands.
        String lengthFull = String.valueOf(duration / 1000f);
        String command = String.format(Locale.US, "ffmpeg -loop 1 -i \"%s\" -r 1 -pix_fmt yuv420p -vcodec libx264 -vf 'scale=%d:%d' -t %s -y \"%s\"", imagePath, width, height, lengthFull, targetPath);
        lastCommand = (command);
        KLog.info("VeFFMpegHelper", "imageToVideo: " + command);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(()-> executeCmd(command));
    }

    /**
     * 更改视频尺寸
     */
    public void scaleVideo(String videoPath, int width, int height, String targetPath) {
        String command = String.format(Locale.US, "ffmpeg -i %s -vf scale=%d:%d %s", videoPath, width, height, targetPath);
        lastCommand = (command);
        KLog.info("VeFFMpegHelper", "scaleVideo: " + command);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(()-> executeCmd(command));
    }

    /**
     * 将视频转成Gif
     */
    public void videoToGif(String videoPath, String targetPath) {
        String command = String.format(Locale.US, "ffmpeg -y -i \"%s\" \"%s\"", videoPath, targetPath);
        lastCommand = (command);
        KLog.info("VeFFMpegHelper", "videoToGif: " + command);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.submit(()-> executeCmd(command));
    }

    public String getLastCommand() {
        return lastCommand;
    }

}
