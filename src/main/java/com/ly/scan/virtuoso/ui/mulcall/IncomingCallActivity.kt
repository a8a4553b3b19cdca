/*
 * Shows the fake call that CallCountdown launches when the count ends. start copies the Start
 * fields into extras. initView draws them and wires both buttons to end, and initData starts the
 * ringtone and vibration only when their flags ask for them. stopRinging runs in end and again in
 * onDestroy, so the sound stops however the screen closes.
 */
package com.ly.scan.virtuoso.ui.mulcall

import android.content.Context
import android.content.Intent
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.ui.base.DSBaseActivity

/**
 * The fake incoming call: the chosen style's picture, the caller's name and number, ringing and
 * vibrating as chosen. Answering or hanging up closes it and marks the timer ended.
 */
class IncomingCallActivity : DSBaseActivity() {

    companion object {
        fun start(context: Context, call: TimerState.Start) {
            context.startActivity(Intent(context, IncomingCallActivity::class.java).apply {
                // NEW_TASK is needed because start may be given the application context rather
                // than an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("people", call.people)
                putExtra("number", call.number)
                putExtra("ring", call.ring)
                putExtra("shock", call.shock)
                putExtra("style", call.style)
            })
        }
    }

    /**
     * Stays null unless the ring flag was set, so stopRinging skips it.
     */
    private var ringtone: Ringtone? = null
    private var vibrator: Vibrator? = null

    override fun setLayoutId() = R.layout.activity_incoming_call

    override fun initView(savedInstanceState: Bundle?) {
        // The style is 1-based and a missing extra means 1. For example, style 3 picks styles[2].
        findViewById<ImageView>(R.id.iv_call_bg)
            .setImageResource(SelectStyleActivity.styles[intent.getIntExtra("style", 1) - 1])
        findViewById<TextView>(R.id.tv_people).text = intent.getStringExtra("people")
        findViewById<TextView>(R.id.tv_number).text = intent.getStringExtra("number")
        findViewById<View>(R.id.iv_answer).setOnClickListener { end() }
        findViewById<View>(R.id.iv_hangup).setOnClickListener { end() }
    }

    override fun initData() {
        if (intent.getBooleanExtra("ring", false)) {
            ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Looping exists only from Android P. On older versions the ringtone plays through
                // once.
                ringtone?.isLooping = true
            }
            ringtone?.play()
        }
        if (intent.getBooleanExtra("shock", false)) {
            vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // The pattern waits 0 ms, vibrates 1000 ms and pauses 1000 ms. Repeat index 0 loops it
            // until cancel.
            vibrator?.vibrate(longArrayOf(0, 1000, 1000), 0)
        }
    }

    private fun end() {
        stopRinging()
        // Only the two buttons mark the timer ended, and this happens before the screen finishes.
        Config.setTimerEnd(true)
        finish()
    }

    private fun stopRinging() {
        ringtone?.stop()
        vibrator?.cancel()
    }

    override fun onDestroy() {
        stopRinging()
        super.onDestroy()
    }
}
