/*
 * Serializable extension data attached to a SpinAdBid. It holds numeric creative codes, title
 * strings and per-event tracker lists.
 */
package com.duowan.bi.entity

import java.io.Serializable

class SpinAdBidExt : Serializable{

    /**
     * 广告创意类型。0 样式物料 219视频物料 224 html6样式物料
     */
    var adct:Int = 0


    /**
     * 广告创意样式。2 图文样式 9 视频样式
     */
    var admt:Int = 0

    /**
     * 广告主title
     */
    var adt:String = ""

    /**
     * 广告主Subtitle
     */
    var ads:String = ""

    var adi:String = ""

    /**
     * Each tracker list starts empty and is created separately for every instance, so callers can
     * iterate without null checks.
     */
    var clicktrackers:ArrayList<String> = arrayListOf()

    var deeplinktrackers:ArrayList<String> = arrayListOf()

    var downloadbegintrackers:ArrayList<String> = arrayListOf()

    var downloadendtrackers:ArrayList<String> = arrayListOf()

    var installedtrackers:ArrayList<String> = arrayListOf()

    var imptrackers:ArrayList<String> = arrayListOf()

    var targeturl:String = ""

    var deeplinkurl:String = ""

}
