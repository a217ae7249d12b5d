package com.duowan.bi.utils.social;

/**
 * The JSON answer of a video upload (the uploaded video, its cover and metadata); ret 0 is
 * success.
 */
public class VideoUploadResultBean {
    public int ret;
    public String video;
    public String custom_cover;
    public String md5;
    public int duration;
    public int width;
    public int height;
}
