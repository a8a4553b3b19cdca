/*
 * Keeps one countdown per process in a singleton. tick holds the seconds left, and call holds the
 * last Start, whose caller details go to the incoming-call screen. Each step reposts the same
 * Runnable one second later. Because of this, removeCallbacks(next) at the top of every event
 * handler stops a running count before the new state takes over.
 */
package com.ly.scan.virtuoso.ui.mulcall

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.app.DSMyApplication
import com.ly.scan.virtuoso.ext.XTFrontNotify
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fake call's countdown. Receives Start / Pause / Idle from MulCallFragment, counts down once
 * a second on the main thread, stores each state through Config, posts Running(tick) and, at
 * zero, Finish, and shows the incoming call. While it counts, notification
 * Config.TIMER_NOTIF_ID shows the seconds left.
 */
object CallCountdown {

    private val handler = Handler(Looper.getMainLooper())
    private var tick = 0
    private var call: TimerState.Start? = null
    /**
     * Each run takes one second off and calls count again. Start(3) shows 3, then 2 and 1 a second
     * apart, and the step that reaches 0 finishes and opens the call.
     */
    private val next = Runnable {
        tick--
        count()
    }

    /** Registers on EventBus, once a process; MulCallFragment calls it before posting. */
    fun init() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStart(state: TimerState.Start) {
        handler.removeCallbacks(next)
        call = state
        // A Start with zero or fewer seconds finishes at once.
        tick = state.seconds
        count()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPause(state: TimerState.Pause) {
        handler.removeCallbacks(next)
        // The remaining seconds come from the event, not from the current tick.
        tick = state.tick
        Config.setTimerState(TimerState.Paused(tick))
        notify("已暂停，剩余${tick}s")
    }

    /** Stored at once: the fragment reads the state right after posting Idle. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIdle(state: TimerState.Idle) {
        handler.removeCallbacks(next)
        Config.setTimerState(TimerState.Idle)
        Config.hideNotification(Config.TIMER_NOTIF_ID)
    }

    private fun count() {
        if (tick > 0) {
            Config.setTimerState(TimerState.Running(tick))
            EventBus.getDefault().post(TimerState.Running(tick))
            notify("${tick}s后来电")
            handler.postDelayed(next, 1000)
        } else {
            Config.setTimerState(TimerState.Finished)
            Config.hideNotification(Config.TIMER_NOTIF_ID)
            EventBus.getDefault().post(TimerState.Finish)
            // call is null only if no Start ever arrived, and then no call screen opens.
            call?.let { IncomingCallActivity.start(DSMyApplication.CONTEXT, it) }
        }
    }

    private fun notify(text: String) {
        val application = DSMyApplication.CONTEXT as Application
        XTFrontNotify.showNotification(application)
        // builder and notificationManager are read right after showNotification, and the !!
        // depends on that call having set them. setOngoing keeps the user from swiping the
        // notification away.
        val builder = XTFrontNotify.builder!!
            .setSmallIcon(R.mipmap.icon_app)
            .setContentTitle(application.getString(R.string.app_name))
            .setContentText(text)
            .setOngoing(true)
        XTFrontNotify.notificationManager!!.notify(Config.TIMER_NOTIF_ID, builder.build())
    }
}
