package com.bi.minivideo.abtestconfig

import tv.athena.config.manager.AppConfig

/**
 * The categories of effects, filters and games the servers are asked for, as the app config
 * (A/B test) sets them; 0 when not set.
 */
object AbTestConfig {
    @JvmStatic
    fun getFilterCategoryId(): Int = AppConfig.getInt("ab_filter_category_id", 0)

    @JvmStatic
    fun getGameCategoryId(): Int = AppConfig.getInt("ab_game_category_id", 0)

    @JvmStatic
    fun getNewTabConfig(): Int = AppConfig.getInt("ab_effect_new_tab", 0)

    @JvmStatic
    fun getRecommendTabConfig(): Int = AppConfig.getInt("ab_effect_recommend_tab", 0)

    @JvmStatic
    fun getGeneralTabConfig(): Int = AppConfig.getInt("ab_effect_general_tab", 0)
}
