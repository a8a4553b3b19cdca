/*
 * A sealed set of countdown states and commands in which the plain states are singletons, so any
 * test of them by identity relies on StateWrapper's reader returning these same objects. Running
 * and Paused carry only the tick reached. Start and Pause also carry the people, number, ring,
 * shock and style settings of the call.
 */
package com.ly.scan.virtuoso.ui.mulcall

/**
 * The fake call's countdown: the states Config stores (Idle, Running, Paused, Finished) and the
 * events MulCallFragment and CallCountdown exchange on EventBus (Start, Pause, Idle, Running,
 * Finish).
 */
sealed class TimerState {
    object Idle : TimerState()

    /** Stored once the countdown has reached zero. */
    object Finished : TimerState()

    /** Posted when the countdown reaches zero. */
    object Finish : TimerState()

    data class Running(val tick: Int) : TimerState()

    data class Paused(val tick: Int) : TimerState()

    /** Count down from [seconds], then ring as [people] / [number] in call style [style]. */
    data class Start(
        val seconds: Int,
        val people: String,
        val number: String,
        val ring: Boolean,
        val shock: Boolean,
        val style: Int
    ) : TimerState()

    data class Pause(
        val tick: Int,
        val people: String,
        val number: String,
        val ring: Boolean,
        val shock: Boolean,
        val style: Int
    ) : TimerState()
}
