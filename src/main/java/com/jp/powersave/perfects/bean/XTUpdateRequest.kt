package com.jp.powersave.perfects.bean

/**
 * Body of the update-config request.
 */
class XTUpdateRequest {
    /**
     * Every field is null until it is set.
     */
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
