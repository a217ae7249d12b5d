/*
 * Sets where a fling or drag in the list comes to rest. Vertically it returns LinearSnapHelper's
 * plain distance to center. Horizontally it adds a correction in units of an 8dp spacing, based on
 * how far the farther edge of the target view lies from the screen's middle. LinearSnapHelper's
 * private getHorizontalHelper, getVerticalHelper and distanceToCenter are reached through
 * reflection. Any exception is printed and swallowed, and the array is returned with whatever was
 * filled in by then.
 */
package com.yy.bi.videoeditor.component.camera

import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.duowan.bi.view.DensityUtil2
import kotlin.math.abs

/**
 * 自定义滚动距离：在居中距离的基础上，根据目标view两端相对屏幕中心的距离做修正。
 */
class CenterSnapHelper : LinearSnapHelper() {
    /**
     * Read once when the helper is created. The correction compares against half of this width,
     * not the RecyclerView's own center.
     */
    private val screenWidth = DensityUtil2.getScreenWidth()
    /**
     * 8dp in pixels; the unit that the horizontal correction is multiplied by.
     */
    private val spacing = DensityUtil2.dip2px(8.0)

    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View
    ): IntArray? {
        // Index 0 holds the x distance and index 1 the y distance. Both stay 0 if reflection fails
        // before they are set.
        val out = IntArray(2)
        try {
            if (layoutManager.canScrollHorizontally()) {
                //用反射获取到当前view和recycleview中心点的差值

                val getHorizontalHelper = LinearSnapHelper::class.java.getDeclaredMethod(
                    "getHorizontalHelper",
                    RecyclerView.LayoutManager::class.java
                )

                // The method is private. If it is absent, getDeclaredMethod throws, and the catch
                // below leaves both axes at 0.
                getHorizontalHelper.isAccessible = true
                val horizontalHelper =
                    getHorizontalHelper.invoke(this, layoutManager) as OrientationHelper

                val distanceToCenter = LinearSnapHelper::class.java.getDeclaredMethod(
                    "distanceToCenter",
                    RecyclerView.LayoutManager::class.java,
                    View::class.java,
                    OrientationHelper::class.java
                )

                distanceToCenter.isAccessible = true
                // Signed pixel distance from the target view's center to the helper's center; this
                // is the uncorrected snap distance.
                val center = distanceToCenter.invoke(
                    this,
                    layoutManager,
                    targetView,
                    horizontalHelper
                ) as Int

                // Screen coordinates are used so that both edges can be measured against the
                // screen's middle.
                val temp = IntArray(2)
                //获取当前view在屏幕上的位置
                targetView.getLocationOnScreen(temp)
                val viewStart: Int = temp[0]
                val viewEnd: Int = temp[0] + targetView.width

                //计算view两端到屏幕中心的距离，取较大值
                val disStart = abs(viewStart - screenWidth / 2f)
                val disEnd = abs(viewEnd - screenWidth / 2f)
                // Takes the larger of the two edge distances. For screen width 1080 (middle 540)
                // and a view at 500..700, the distances are 40 and 160, so the result is 160.
                val targetViewPadding = if (disStart > disEnd) disStart else disEnd

                // Continuing the example with width 200: 1.5 - 160/200 = 0.7. This value goes
                // negative once the farther edge is more than 1.5 widths from the middle.
                val targetViewPaddingPercentage =
                    1.5f - targetViewPadding / (targetView.width)

                // With spacing 24 px and center 100, the result is 100 + (8 - 0.7) * 24 = 275.2,
                // truncated to 275. When center is at least 1.5 widths (300 here), the fraction is
                // dropped and a flat 8 * spacing is added. A negative center always uses the
                // fraction.
                out[0] = (center +
                        (8 - (if (center >= targetView.width * 1.5f) 0f else targetViewPaddingPercentage)) * spacing).toInt()
            } else {
                out[0] = 0
            }

            //垂直方向不做额外修正
            if (layoutManager.canScrollVertically()) {
                val getVerticalHelper = LinearSnapHelper::class.java.getDeclaredMethod(
                    "getVerticalHelper",
                    RecyclerView.LayoutManager::class.java
                )

                getVerticalHelper.isAccessible = true
                val verticalHelper =
                    getVerticalHelper.invoke(this, layoutManager) as OrientationHelper

                val distanceToCenter = LinearSnapHelper::class.java.getDeclaredMethod(
                    "distanceToCenter",
                    RecyclerView.LayoutManager::class.java,
                    View::class.java,
                    OrientationHelper::class.java
                )

                distanceToCenter.isAccessible = true
                val center = distanceToCenter.invoke(
                    this,
                    layoutManager,
                    targetView,
                    verticalHelper
                ) as Int

                // The vertical distance is used as is, with no spacing correction.
                out[1] = center
            } else {
                out[1] = 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return out
    }

}
