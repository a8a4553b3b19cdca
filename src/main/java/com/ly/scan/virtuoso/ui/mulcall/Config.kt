/*
 * Keeps the countdown's settings between screens by writing them under fixed keys through
 * DSMmkvUtil: the seconds, an end flag, and the TimerState. The state is wrapped in a StateWrapper
 * and turned to JSON with getGson(), so the same gson can rebuild it. A helper cancels a posted
 * notification by its id.
 */
package com.ly.scan.virtuoso.ui.mulcall

import android.app.NotificationManager
import android.content.Context
import android.text.TextUtils

import com.ly.scan.virtuoso.app.DSMyApplication
import com.ly.scan.virtuoso.ui.mulcall.gson.StateWrapper
import com.ly.scan.virtuoso.ui.mulcall.gson.getGson
import com.ly.scan.virtuoso.util.DSMmkvUtil

object Config {
    /**
     * Id that MulCallFragment.stopTimer passes to hideNotification to clear the timer's
     * notification.
     */
    const val TIMER_NOTIF_ID = 9999
    fun setTimerSeconds(value: Int) {
        DSMmkvUtil.set("timer_seconds", value)
    }

    fun getTimerSeconds(): Int {
        return DSMmkvUtil.getInt("timer_seconds")
    }

    fun setTimerState(state: TimerState) {
        DSMmkvUtil.set("timer_state", getGson().toJson(StateWrapper(state)))
    }

    fun getTimerState(): TimerState {
        val map = DSMmkvUtil.getString("timer_state")
        // A null or empty string means no state was ever saved, so Idle is returned instead of
        // parsing.
        if (TextUtils.isEmpty(map)) {
            return TimerState.Idle
        }
        val stateWrapper: StateWrapper = getGson().fromJson(map, StateWrapper::class.java)
        return stateWrapper.state
    }

    fun setTimerEnd(value: Boolean) {
        DSMmkvUtil.set("timer_end", value)
    }

    fun getTimerEnd(): Boolean {
        return DSMmkvUtil.getBoolean("timer_end")
    }

    /**
     * 取消状态栏通知
     */
    fun hideNotification(id: Int) {
        val manager = DSMyApplication.CONTEXT.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(id)
    }
}
