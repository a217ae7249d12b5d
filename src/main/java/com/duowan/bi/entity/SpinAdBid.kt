/*
 * Serializable bid record; every field is non-null and starts at zero, an empty string or a fresh
 * SpinAdBidExt.
 */
package com.duowan.bi.entity

import java.io.Serializable

class SpinAdBid : Serializable{

    var price:Int = 0

    /**
     * 图片物料（或跳转类物料）的点击跳转地址宏定义。
     * formatter ：点击上报时动态替换宏变量，自业务定义规则。
     */
    var nurl:String = ""

    var id:String = ""

    /**
     * 素材内容。html格式
     */
    var adm:String = ""

    var ext:SpinAdBidExt = SpinAdBidExt()

    var impid:String = ""

    var bundle:String = ""

}
