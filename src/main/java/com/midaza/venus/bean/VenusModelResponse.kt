/*
 * Server response whose JSON "data" field is parsed into the model data.
 */
package com.midaza.venus.bean

import com.google.gson.annotations.SerializedName
import com.bralevex.vfly.bean.VenusModelData

class VenusModelResponse : BaseResponse() {

    @SerializedName("data")
    val modelData: VenusModelData? = null
}
