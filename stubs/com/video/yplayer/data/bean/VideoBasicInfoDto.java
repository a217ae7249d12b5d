// Stand-in for the YPlayer video player library (not served): basic facts of a video to pre-buffer.
package com.video.yplayer.data.bean;

public class VideoBasicInfoDto {
}
