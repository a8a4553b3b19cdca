/*
 * Sends a feedback bean through the repository off the main thread and puts the outcome into
 * feedback as one string. The success text, an exception's message and an error message all become
 * the same kind of value, so observers see only the text, not which case produced it.
 */
package com.ly.scan.virtuoso.vm

import androidx.lifecycle.MutableLiveData
import com.ly.scan.virtuoso.bean.DSSupFeedbackBean
import com.ly.scan.virtuoso.bean.base.DSResultDataSup
import com.ly.scan.virtuoso.repository.FeedbackRepositoryDS
import com.ly.scan.virtuoso.vm.base.DSBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DSFeedbackViewModelSup(private val feedbackRepository: FeedbackRepositoryDS) : DSBaseViewModel() {

    /**
     * The message the screen shows: the server's answer, or why the feedback was not taken.
     */
    val feedback = MutableLiveData<String>()

    fun getFeedback(bean: DSSupFeedbackBean) = launchUI {
        // launchUI starts on the main thread, so the repository call is moved to IO. The result is
        // then set with value on the main thread, not with postValue.
        val result = withContext(Dispatchers.IO) { feedbackRepository.feedback(bean) }
        // Null success data and null exception messages are posted as empty text, not null.
        feedback.value = when (result) {
            is DSResultDataSup.Success -> result.data ?: ""
            is DSResultDataSup.Error -> result.exception.message ?: ""
            is DSResultDataSup.ErrorMessage -> result.message
        }
    }
}
