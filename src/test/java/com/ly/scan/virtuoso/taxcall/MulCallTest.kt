/*
 * Drives MulCallFragment, hosted in a plain activity, through its pickers, its caller dialogs and
 * the countdown that rings IncomingCallActivity. Picker screens are built from the intent the host
 * started; a row is clicked, and the result is fed back as the system would deliver it. The
 * countdown advances with the paused main looper's clock. Its state is read from Config, which the
 * fragment updates, including for states posted on EventBus. Each test keeps its controller so
 * tearDown can destroy the activity before stopping Koin.
 */
package com.ly.scan.virtuoso.taxcall

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.os.Vibrator
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.ui.mulcall.Config
import com.ly.scan.virtuoso.ui.mulcall.IncomingCallActivity
import com.ly.scan.virtuoso.ui.mulcall.MulCallFragment
import com.ly.scan.virtuoso.ui.mulcall.SelectStyleActivity
import com.ly.scan.virtuoso.ui.mulcall.StartTimeActivity
import com.ly.scan.virtuoso.ui.mulcall.TimerState
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MulCallTest {

    /**
     * Set by host() so tearDown can destroy the activity this test built; it stays null if the
     * test never hosted one.
     */
    private var controller: ActivityController<AppCompatActivity>? = null

    @After
    fun tearDown() {
        controller?.destroy() // the fragment leaves EventBus
        // Koin's global context would otherwise carry over into the next test in the same JVM.
        stopKoin()
    }

    private fun host(): AppCompatActivity = host(MulCallFragment()).also { controller = it }.get()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * idleFor advances the paused looper's clock and runs every tick scheduled within those
     * seconds.
     */
    private fun pass(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Opens the picker the host started, taps its row [row] and runs the answer back. */
    private fun pick(host: Activity, type: Class<out Activity>, list: Int, row: Int): android.content.Intent {
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        val picker = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        picker.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        assertTrue(picker.isFinishing)
        // receiveResult hands the picker's result code and intent to the host, as onActivityResult
        // would.
        shadowOf(host).receiveResult(intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return intent
    }

    @Test
    fun pickDelay() {
        val host = host()
        tap(host.findViewById(R.id.rl_select_time))
        val asked = pick(host, StartTimeActivity::class.java, R.id.rcv_time, 3)
        // The request carries the current delay, 5, which is the value the countdown starts from
        // when nothing is picked.
        assertEquals(5, asked.getIntExtra("time", 0))
        // Row 3 of the time list is the 30 s choice.
        assertEquals("30s后", text(host, R.id.tv_time))
    }

    @Test
    fun pickStyle() {
        val host = host()
        tap(host.findViewById(R.id.rl_select_style))
        val asked = pick(host, SelectStyleActivity::class.java, R.id.rcv_style, 2)
        assertEquals(1, asked.getIntExtra("style", 0))
        // Row 2 is shown as style 3, while the request carried 1, the style that was selected
        // before.
        assertEquals("来电样式3", text(host, R.id.tv_style))
    }

    @Test
    fun callerNameAndNumber() {
        val host = host()
        for ((row, value, shown) in listOf(
            Triple(R.id.rl_select_people, "老板", R.id.tv_people), Triple(R.id.rl_select_number, "10086", R.id.tv_number)
        )) {
            tap(host.findViewById(row))
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.et_phone_info).setText(value)
            dialog.findViewById<TextView>(R.id.tv_sure).performClick()
            // Confirming closes the dialog and copies the typed value into the row's label.
            assertFalse(dialog.isShowing)
            assertEquals(value, text(host, shown))
        }
    }

    @Test
    fun countdownRingsTheCallScreen() {
        val host = host()
        val app = RuntimeEnvironment.getApplication()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        tap(host.findViewById(R.id.tv_ml_click))
        assertEquals(TimerState.Running(5), Config.getTimerState())
        pass(2)
        // Two seconds off the 5 s countdown leave 3, and the ongoing notification shows that
        // count.
        assertEquals(TimerState.Running(3), Config.getTimerState())
        val shown = notifications.getNotification(Config.TIMER_NOTIF_ID)
        assertEquals("3s后来电", shown.extras.getString(NotificationCompat.EXTRA_TEXT))

        pass(3)
        assertEquals(TimerState.Finished, Config.getTimerState())
        assertNull(notifications.getNotification(Config.TIMER_NOTIF_ID))
        // The ring screen is started from the application, not from the host activity, so it is
        // read from the app's shadow.
        val ring = shadowOf(app).nextStartedActivity
        assertEquals(IncomingCallActivity::class.java.name, ring.component!!.className)

        val call = Robolectric.buildActivity(IncomingCallActivity::class.java, ring).setup().get()
        // With no caller entered, the ring screen shows the default name and number.
        assertEquals("妈妈", text(call, R.id.tv_people))
        assertEquals("13800138000", text(call, R.id.tv_number))
        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        assertTrue(vibrator.isVibrating)
        call.findViewById<TextView>(R.id.iv_hangup).performClick()
        assertTrue(call.isFinishing)
        assertFalse(vibrator.isVibrating)
        // Hanging up stops the vibration, finishes the screen and records in Config that the timer
        // ended.
        assertTrue(Config.getTimerEnd())

        // the tab, shown again, starts afresh
        host(MulCallFragment()).destroy()
        // Building and destroying a new host resets the stored state to Idle and clears the end
        // flag.
        assertEquals(TimerState.Idle, Config.getTimerState())
        assertFalse(Config.getTimerEnd())
    }

    @Test
    fun pauseHoldsTheTickAndStartResumesIt() {
        host()
        val call = listOf("妈妈", "13800138000")
        EventBus.getDefault().post(TimerState.Start(10, call[0], call[1], false, false, 1))
        pass(2)
        EventBus.getDefault().post(TimerState.Pause(8, call[0], call[1], false, false, 1))
        // Five paused seconds leave the remaining 8 untouched.
        pass(5)
        assertEquals(TimerState.Paused(8), Config.getTimerState())
        EventBus.getDefault().post(TimerState.Start(8, call[0], call[1], false, false, 1))
        pass(7)
        // Resumed at 8, seven seconds leave Running(1), and one more second finishes the
        // countdown.
        assertEquals(TimerState.Running(1), Config.getTimerState())
        pass(1)
        assertEquals(TimerState.Finished, Config.getTimerState())
    }

    @Test
    fun everyStateRoundTripsThroughConfig() {
        host()
        for (state in listOf(
            TimerState.Idle, TimerState.Finished, TimerState.Finish, TimerState.Running(7), TimerState.Paused(3),
            TimerState.Start(5, "妈妈", "10086", true, false, 2), TimerState.Pause(4, "a", "1", false, true, 4)
        )) {
            Config.setTimerState(state)
            // Every state, including those carrying caller details, must be stored and read back
            // equal.
            assertEquals(state, Config.getTimerState())
        }
    }
}
