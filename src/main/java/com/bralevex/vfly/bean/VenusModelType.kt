/*
 * Names the model type strings that match the `VenusModelData` JSON keys and are passed to the
 * service's load and lookup methods. With `SOURCE` retention the annotation itself is dropped at
 * compile time, while the companion constants remain.
 */
package com.bralevex.vfly.bean

/**
 * 模型类型。
 */
@Retention(AnnotationRetention.SOURCE)
annotation class VenusModelType {
    companion object {
        /**
         * 分割
         */
        const val SEGMENT = "segment"

        /**
         * The only type here without a description.
         */
        const val VENUS = "venus"

        /**
         * 服饰
         */
        const val CLOTHES = "clothes"

        /**
         * 换天
         */
        const val SKY = "sky"

        /**
         * 换头部
         */
        const val HEAD = "head"

        /**
         * 头发
         */
        const val HAIR = "hair"

        /**
         * 视频分割
         */
        const val SEGMENT_VIDEO = "segmentVideo"

        /**
         * 猫狗
         */
        const val CAT_DOG = "catDog"

        /**
         * 漫画
         */
        const val COMIC = "comic"

        /**
         * 动漫
         */
        const val CARTOON = "cartoon"

        /**
         * Collects all ten constants in one array, which can be spread as `*ALL` into vararg
         * parameters such as `startLoad`.
         */
        val ALL = arrayOf(
            SEGMENT,
            VENUS,
            CLOTHES,
            SKY,
            HEAD,
            HAIR,
            SEGMENT_VIDEO,
            CAT_DOG,
            COMIC,
            CARTOON
        )
    }
}
