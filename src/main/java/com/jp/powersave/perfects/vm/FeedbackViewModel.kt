/*
 * Sends a feedback bean through FeedbackRepository on the IO dispatcher inside launchUI, then
 * publishes the returned data in feedback only when the result is Success.
 */
package com.jp.powersave.perfects.vm

import androidx.lifecycle.MutableLiveData

import com.jp.powersave.perfects.bean.XTFeedbackBean
import com.jp.powersave.perfects.bean.XTResultData
import com.jp.powersave.perfects.repository.FeedbackRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val feedbackRepository: FeedbackRepository) : BaseViewModel() {

    val feedback = MutableLiveData<String>()

    //意见反馈
    fun getFeedback(bean: XTFeedbackBean): Job = launchUI {
        withContext(Dispatchers.IO) {
            feedbackRepository.feedback(bean)
        }.let {
            if (it is XTResultData.Success) {
                feedback.value = it.data
            }
        }
    }
}
