/*
 * Dialog listener implementation with an empty click handler.
 */
package com.jp.powersave.perfects.ui.ring

class XTRingFragmentToShowPermissionFail : XTSetTingShowDialog.Linstener {
    override fun onClick() {
    }

}
