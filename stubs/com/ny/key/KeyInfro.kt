// Stand-in for the maker's account-key service (com.ny.key), which is not served: answers with the key the caller hands in.
package com.ny.key

object KeyInfro {
    @JvmStatic
    fun getAcccount(appId: String, flag: Boolean, key: String, callBack: AccountCallBack) = callBack.jishuInfro(key)
}
