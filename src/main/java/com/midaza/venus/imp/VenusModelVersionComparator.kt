/*
 * Orders models by ModelVersion from highest to lowest, so sorting with this puts the highest
 * version first; equal versions compare as 0.
 */
package com.midaza.venus.imp

import com.bralevex.vfly.bean.VenusModelBean
import com.midaza.venus.bean.ModelVersion

/**
 * 用于比较模型的大小
 */
class VenusModelVersionComparator : Comparator<VenusModelBean> {
    override fun compare(modelA: VenusModelBean?, modelB: VenusModelBean?): Int {
        val modelVersionA = ModelVersion(modelA?.version)
        val modelVersionB = ModelVersion(modelB?.version)
        return if (modelVersionA > modelVersionB) {
            -1
        } else if (modelVersionA < modelVersionB) {
            1
        } else 0
    }
}
