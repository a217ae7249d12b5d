package com.bi.minivideo.main.camera.localvideo.albumchoose.model

/**
 * One album of the device's pictures: its folder name and its pictures' paths, newest first.
 */
class ImageBucket(val bucketName: String, val imageList: ArrayList<String>)
