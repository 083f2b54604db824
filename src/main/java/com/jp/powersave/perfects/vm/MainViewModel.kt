/*
 * Keeps the app's update configuration in LiveData for the main screen. Creating the view model
 * starts one fetch through the repository, so no caller has to trigger it. The request is built in
 * the coroutine that launchUI starts, and the repository call runs on the IO dispatcher. Observers
 * of data receive the bean only once a Success result arrives.
 */
package com.jp.powersave.perfects.vm

import androidx.lifecycle.MutableLiveData

import com.jp.powersave.perfects.app.XTMyApplication
import com.jp.powersave.perfects.bean.XTResultData
import com.jp.powersave.perfects.bean.XTUpdateBean
import com.jp.powersave.perfects.bean.XTUpdateRequest
import com.jp.powersave.perfects.repository.MainRepository
import com.jp.powersave.perfects.util.SJChannelUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class MainViewModel(private val mainRepository: MainRepository) : BaseViewModel() {

    val data = MutableLiveData<XTUpdateBean>()

    /**
     * Because the fetch starts from init, every new instance sends its request at once;
     * XTAppRulesTest waits on data without calling getUpdate itself.
     */
    init {
        getUpdate()
    }

    // 版本更新: the same request as the settings screen's check; only a Success updates data
    fun getUpdate(): Job = launchUI {
        val request = XTUpdateRequest()
        request.appSource = "wmdcgj"
        request.channelName = SJChannelUtil.getChannel(XTMyApplication.CONTEXT)
        request.configKey = "version_message_info"
        // withContext suspends until the repository returns, so the let below runs back in the
        // coroutine launchUI started, after the IO work is done.
        withContext(Dispatchers.IO) {
            mainRepository.getUpdate(request)
        }.let {
            if (it is XTResultData.Success) {
                data.value = it.data
            }
        }
    }
}
