/*
 * Holds a response with a string list, its code and descriptions, all nullable.
 */
package com.jp.powersave.perfects.ui.ring

class XTRmSearchBean(
    var data: List<String>? = null,
    var desc: String? = null,
    var retcode: String? = null,
    var retdesc: String? = null
)
