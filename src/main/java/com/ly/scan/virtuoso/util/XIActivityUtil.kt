/*
 * Keeps activities in a stack held by one lazily created shared instance, letting callers read the
 * top entry, find an entry by exact class, or finish one or all of them. Entries are added with
 * addActivity, and each finish path removes the entry from the stack before calling finish on it.
 */
package com.ly.scan.virtuoso.util

import android.app.Activity
import android.util.Log
import java.util.Stack
import kotlin.LazyThreadSafetyMode

/**
 *
 * Desc: Activity栈管理
 *
 */
class XIActivityUtil private constructor() {

    var mActivityStack: Stack<Activity>? = Stack()

    //    向堆栈中添加一个Activity
    fun addActivity(activity: Activity) {
        mActivityStack!!.add(activity)
    }

    //    获取堆栈中最后一个Activity
    fun currentActivity(): Activity? {
        return if (mActivityStack != null && !mActivityStack!!.empty()) {
            mActivityStack!!.lastElement()
        } else {
            null
        }
    }

    //    销毁一个Activity
    fun destoryActivity(activity: Activity?) {
        if (activity == null) {
            return
        }
        if (mActivityStack!!.contains(activity)) {
            mActivityStack!!.remove(activity)
            activity.finish()
        }

    }

    //    结束一个Activity
    fun finishActivity(activity: Activity?) {
        activity?.run {
            if (mActivityStack!!.contains(activity)) {
                mActivityStack!!.remove(activity)
                activity.finish()
            }
        }

    }

    //    通过类名获取Activity
    fun getActivity(cls: Class<*>): Activity? {
        mActivityStack?.run {
            // Iterates from oldest to newest and matches the exact class, so the earliest added
            // instance wins and subclasses never match.
            for (activity in this) {
                if (activity::class.java == cls) {
                    return activity
                }
            }
        }
        return null
    }

    //    销毁所有的Activity
    fun popAllActivity() {
        popAllActivityExceptOne(null)
    }

    // 依次结束栈中所有Activity并清空堆栈（参数c未被使用）
    fun popAllActivityExceptOne(c: Class<*>?) {
        while (true) {
            // destoryActivity removes the top entry it finishes, so the loop ends once the stack
            // is empty.
            val activity = currentActivity() ?: break
            Log.i("FloatWindownService", activity.localClassName)
            destoryActivity(activity)
        }
        mActivityStack!!.clear()
    }

    companion object {

        @JvmStatic
        val INSTANCE: XIActivityUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { XIActivityUtil() }
    }

    fun finishActivity(clazz: Class<*>) {
        for (activity in mActivityStack!!) {
            if (activity.javaClass == clazz) {
                finishActivity(activity)
                // Breaking right after the removal stops iteration over a stack that has just
                // changed, and only the first match is finished.
                break
            }
        }
    }
}
