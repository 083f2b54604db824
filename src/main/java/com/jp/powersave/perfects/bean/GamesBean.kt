/*
 * The reply of the riddle search: a message plus a result holding the riddle list.
 */
package com.jp.powersave.perfects.bean

/**
 * 脑筋急转弯列表（jzw/search）
 */
class GamesBean(var msg: String?, var result: Result) {
    class Result(var list: MutableList<BrainsBean>?)
}
