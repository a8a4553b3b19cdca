/*
 * Confirming the tip dialog shown for an empty result closes the preview activity.
 */
package com.ly.scan.virtuoso.ui.camera

import com.ly.scan.virtuoso.dialog.IKnowTipDialogDS

class KnowTipConfirmListener(private val observer: BusinessLicenseObserver) : IKnowTipDialogDS.OnClickListen {
    override fun onClickConfrim() {
        observer.activity.finish()
    }
}
