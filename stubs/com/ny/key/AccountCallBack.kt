// Stand-in for the maker's account-key callback (com.ny.key), which is not served.
package com.ny.key

interface AccountCallBack {
    fun jishuInfro(iky: String?)
}
