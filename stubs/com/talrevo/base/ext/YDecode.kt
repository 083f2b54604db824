// Stand-in for the maker's string decoder (com.talrevo.base.ext.decode), which is not served: hands its argument back unchanged.
package com.talrevo.base.ext

fun decode(s: String): String = s
