/*
 * Collects the settings for a timed incoming call and drives a countdown by posting TimerState
 * events on EventBus. The settings are the delay, the style, the name and number texts, and the
 * ring and vibration checkboxes. The time and style pickers return through onActivityResult and
 * rewrite their labels, while dialogs fill the name and number labels. Tapping tv_ml_click first
 * posts Idle and hides the notification, then stores the chosen seconds. toPlayOrPause then reads
 * the persisted state and posts Start or Pause, each built from the current widget values. The
 * fragment listens for the countdown's Finish event, registering in initView and unregistering in
 * onDestroyView.
 */
package com.ly.scan.virtuoso.ui.mulcall

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import com.ly.scan.virtuoso.R
import com.ly.scan.virtuoso.ui.base.DSBaseFragment
import com.ly.scan.virtuoso.util.DSRxUtils
import com.ly.scan.virtuoso.util.DSStatusBarUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MulCallFragment : DSBaseFragment() {
    /**
     * Delay in seconds stored in Config before each start; onActivityResult replaces it with the
     * picker's result.
     */
    var selectTime: Int? = 5
    /**
     * Style number sent with every Start and Pause event; onActivityResult replaces it with the
     * style picker's result.
     */
    var selectStyle: Int? = 1
    override fun setLayoutResId() = R.layout.fragment_mulcall
    override fun initView() {
        DSStatusBarUtil.setPaddingSmart(
            requireActivity(),
            requireView().findViewById(R.id.rl_mulcall_top)
        )
        // The countdown that receives the events posted below
        CallCountdown.init()
        // Registration here is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this)
        /**
         * 重置，清除数据
         * */
        if (Config.getTimerEnd()) {
            Config.setTimerState(TimerState.Idle)
            Config.setTimerSeconds(0)
            Config.setTimerEnd(false)
        }
        DSRxUtils.doubleClick(requireView().findViewById(R.id.rl_select_time), object : DSRxUtils.OnEvent{
            override fun onEventClick() {
                startActivityForResult(Intent(requireContext(),StartTimeActivity::class.java).apply {
                    // The label has the form written in onActivityResult, such as "5s后"; dropping
                    // the last two characters leaves "5", which is passed as the current
                    // selection.
                    putExtra("time",Integer.parseInt(requireView().findViewById<TextView>(R.id.tv_time).text.subSequence(0,requireView().findViewById<TextView>(R.id.tv_time).text.length-2).toString()))
                },101)
            }
        })
        DSRxUtils.doubleClick(requireView().findViewById(R.id.rl_select_style), object : DSRxUtils.OnEvent{
            override fun onEventClick() {
                startActivityForResult(Intent(requireContext(),SelectStyleActivity::class.java).apply {
                    // Only the last character of tv_style is parsed. For example, "来电样式3" gives 3,
                    // so only a single-digit style round-trips.
                    putExtra("style",Integer.parseInt(requireView().findViewById<TextView>(R.id.tv_style).text.subSequence(requireView().findViewById<TextView>(R.id.tv_style).text.length-1,requireView().findViewById<TextView>(R.id.tv_style).text.length).toString()))
                },101)
            }
        })
        DSRxUtils.doubleClick(requireView().findViewById(R.id.rl_select_people), object : DSRxUtils.OnEvent{
            override fun onEventClick() {
                // The second argument is 0 here and 1 for the number dialog below; the confirmed
                // text goes into tv_people.
                val dialog = PhoneInfroDialog(requireActivity(), 0)
                dialog.setSureListener(object :PhoneInfroDialog.Linstener{
                    override fun onSure(phone: String?) {
                        requireView().findViewById<TextView>(R.id.tv_people).text = phone
                    }
                })
                dialog.show()
            }
        })
        DSRxUtils.doubleClick(requireView().findViewById(R.id.rl_select_number), object : DSRxUtils.OnEvent{
            override fun onEventClick() {
                val dialog = PhoneInfroDialog(requireActivity(), 1)
                dialog.setSureListener(object :PhoneInfroDialog.Linstener{
                    override fun onSure(phone: String?) {
                        requireView().findViewById<TextView>(R.id.tv_number).text = phone
                    }
                })
                dialog.show()
            }
        })
        /**
         * 拨号中
         * */
        DSRxUtils.doubleClick(requireView().findViewById(R.id.tv_ml_click), object : DSRxUtils.OnEvent{
            override fun onEventClick() {
                // The stop is posted before the new seconds are stored, and toPlayOrPause then
                // reads the persisted state to decide what to post.
                stopTimer()
                Config.setTimerSeconds(selectTime!!)
                toPlayOrPause()
            }
        })

    }

    /**
     * Idle and Finished start from the stored seconds, Paused resumes from its tick, and Running
     * posts Pause with its tick. Any other state posts nothing.
     */
    private fun toPlayOrPause() {
        when (val timerState = Config.getTimerState()) {
            is TimerState.Idle -> {
                EventBus.getDefault().post(
                    TimerState.Start(
                        Config.getTimerSeconds(),
                        requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                        requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                        requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                        requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                        selectStyle!!
                    )

                )
            }

            is TimerState.Paused -> {
                EventBus.getDefault().post(
                    TimerState.Start(
                        timerState.tick,
                        requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                        requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                        requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                        requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                        selectStyle!!
                    )
                )
            }

            is TimerState.Running -> {
                EventBus.getDefault().post(
                    TimerState.Pause(
                        timerState.tick,
                        requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                        requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                        requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                        requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                        selectStyle!!
                    )
                )
            }

            is TimerState.Finished -> {
                // 结束了后 再开始
                EventBus.getDefault().post(
                    TimerState.Start(
                        Config.getTimerSeconds(),
                        requireView().findViewById<TextView>(R.id.tv_people).text.toString(),
                        requireView().findViewById<TextView>(R.id.tv_number).text.toString(),
                        requireView().findViewById<CheckBox>(R.id.cb_ring).isChecked,
                        requireView().findViewById<CheckBox>(R.id.cb_shock).isChecked,
                        selectStyle!!
                    )
                )
            }

            else -> {}
        }
    }

    /**
     * Posts Idle to the countdown and cancels the notification posted under TIMER_NOTIF_ID.
     */
    private fun stopTimer() {
        EventBus.getDefault().post(TimerState.Idle)
        Config.hideNotification(Config.TIMER_NOTIF_ID)
    }

    override fun initData() {
        requireView().findViewById<FrameLayout>(R.id.fl_a_container).visibility = View.GONE
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both pickers use request code 101. Result 102 carries selectTime and 103 carries
        // selectStyle, each written back into its label in the format the click handlers parse.
        if (requestCode == 101){
            when(resultCode){
                102 ->{
                    selectTime = data?.getIntExtra("selectTime",0)
                    requireView().findViewById<TextView>(R.id.tv_time).text = selectTime.toString()+"s后"
                }
                103 ->{
                    selectStyle = data?.getIntExtra("selectStyle",0)
                    requireView().findViewById<TextView>(R.id.tv_style).text = "来电样式"+selectStyle.toString()
                }
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Running) {
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Idle) {
    }

    /**
     * Reposts the countdown's Finish event as Finished. A stored Finished state makes the next tap
     * start again from the saved seconds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(state: TimerState.Finish) {
        EventBus.getDefault().post(TimerState.Finished)
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering with the view prevents a later initView's register call from finding this
        // fragment still registered, which EventBus rejects.
        EventBus.getDefault()?.unregister(this)
    }

}
