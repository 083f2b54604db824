/*
 * Compares two dot-separated version strings numerically, segment by segment, and reports whether
 * the second is newer.
 */
package com.jp.powersave.perfects.util

/**
 * 版本号比较
 */
class SJAppSizeUtils private constructor(){
    companion object{
        /**
         * Returns true only when newVersion is higher, e.g. "1.2" vs "1.10" gives true because 10
         * > 2; equal versions or a null argument give false.
         */
        fun isUpdata(oldVersion:String?,newVersion:String?):Boolean{
            if(oldVersion == null ||newVersion == null){
                return false
            }
            var vers1: Array<String> = oldVersion.split(Regex("\\.")).toTypedArray()
            var vers2: Array<String> = newVersion.split(Regex("\\.")).toTypedArray()
            var v: Int = vers2.size

            // Only newVersion's segment count is walked, so "1.2" vs "1.2.1" compares 0 with 1 and
            // gives true.
            for(i in 0..v-1){
                // 旧版本号段数不足时按 0 处理
                var num1: Int = vers1.getOrNull(i)?.toInt() ?: 0
                var num2: Int = vers2[i].toInt()
                if (num2 > num1) {
                    return true
                }else if (num2 < num1) {
                    return false
                }
            }
            return false
        }
    }

}
