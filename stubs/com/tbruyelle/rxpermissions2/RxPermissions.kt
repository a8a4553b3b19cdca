// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): RxPermissions(activity).requestEach(..).
// The request goes through a headless Fragment and androidx's RequestMultiplePermissions contract.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.AsyncSubject

class RxPermissions(private val activity: FragmentActivity) {

    /**
     * On subscription (on the main thread) asks for the permissions not yet granted, and emits one
     * [Permission] per argument, in argument order; granted ones answer at once.
     */
    fun requestEach(vararg permissions: String): Observable<Permission> {
        require(permissions.isNotEmpty()) { "RxPermissions.requestEach requires at least one permission" }
        return Observable.defer {
            // A permission the device policy has revoked is still put into the request here,
            // whereas RxPermissions answers it at once as denied, with no rationale.
            val missing = permissions.filterNot(::isGranted)
            val answers = if (missing.isEmpty()) emptyMap() else fragment().request(missing)
            Observable.concat(permissions.map { name ->
                answers[name] ?: Observable.just(Permission(name, true, false))
            })
        }
    }

    private fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    private fun fragment(): RxPermissionsFragment {
        val manager = activity.supportFragmentManager
        (manager.findFragmentByTag(TAG) as? RxPermissionsFragment)?.let { return it }
        return RxPermissionsFragment().also {
            manager.beginTransaction().add(it, TAG).commitNowAllowingStateLoss()
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}

/** Headless fragment owning the permission request and the answers still to come. */
class RxPermissionsFragment : Fragment() {
    // AsyncSubject keeps the answer for a subscriber that arrives late (concat subscribes in order).
    private val pending = HashMap<String, AsyncSubject<Permission>>()

    private val launcher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), ::onResult)

    /** Asks for [permissions] (those already being asked for are not asked again). */
    internal fun request(permissions: List<String>): Map<String, Observable<Permission>> {
        val toAsk = permissions.filter { it !in pending }
        val answers = permissions.associateWith { name -> pending.getOrPut(name) { AsyncSubject.create() } }
        if (toAsk.isNotEmpty()) launcher.launch(toAsk.toTypedArray())
        return answers
    }

    private fun onResult(results: Map<String, Boolean>) {
        // An interrupted request answers with nothing: everything pending counts as denied.
        val names = if (results.isEmpty()) pending.keys.toList() else results.keys.toList()
        for (name in names) {
            val subject = pending.remove(name) ?: continue
            val granted = results[name] == true
            subject.onNext(Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name)))
            subject.onComplete()
        }
    }
}
