/*
 * Holds a list result: nullable `Data` rows plus status, count and paging fields, each copied from
 * the constructor into a mutable property. `Data` is one ringtone entry. `XTColumnListAdapter`
 * reads its title, singer and id, and its mutable `isPlaying` flag selects the row's playing
 * state.
 */
package com.jp.powersave.perfects.ui.ring

class XTColumnListBean(
    data: List<Data>?,
    desc: String,
    retcode: String,
    retdesc: String,
    total: Int,
    px: String,
    more: String
) {
    /**
     * Null when no rows were supplied, so readers must handle null as well as an empty list.
     */
    var data: List<Data>? = data
    var desc: String = desc
    var retcode: String = retcode
    var retdesc: String = retdesc
    var total: Int = total
    var px: String = px
    var more: String = more


    class Data(
        var audiourl: String,
        var aword: String,
        var charge: String,
        var duration: String,
        var icon: String,
        var id: String,
        var imgurl: String,
        var listencount: String,
        var mp3sz: String,
        var singer: String,
        var tfns: String,
        var title: String,
        var isPlaying: Boolean
    )



}
