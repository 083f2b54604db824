// Stand-in for the maker's remote switches and ad wall (com.talrevo.base.YSky), which are not served: keeps the configs, both switches off.
package com.talrevo.base

import com.talrevo.base.mode.YConfigs

object YSky {
    var configs: YConfigs? = null
        private set

    @JvmStatic
    fun init(configs: YConfigs) {
        this.configs = configs
    }

    @JvmStatic
    fun getYIsShow(): Boolean = false

    @JvmStatic
    fun isYTagApp(): Boolean = false
}
