/*
 * Asks the user to confirm account deregistration in one of two wordings chosen by step, and
 * reports only the confirm tap to an optional listener. Cancel dismisses without any callback.
 */
package com.jp.powersave.perfects.dlog

import android.animation.AnimatorSet
import android.content.Context
import android.text.Html
import android.widget.TextView
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ext.click

class XTUnRegistAccountDialog(context: Context, private var step :Int) : XTBaseDialog(context) {

    var onClickListen: OnClickListen? = null

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }
    override fun setWidthScale(): Float {
        return 0.8f
    }
    override fun getContentViewId(): Int {
        return R.layout.zh_dialog_unregist_account

    }

    override fun init() {
        // Step 1 replaces the title, the button text and the content, while any other step
        // replaces only the content and keeps the layout's title and button text.
        if(step == 1){
            findViewById<TextView>(R.id.tv_title).setText("确认注销")
            findViewById<TextView>(R.id.tv_sure).setText("确认")
            // Html.fromHtml parses the font tag, so the middle clause shows in the tag's color.
            findViewById<TextView>(R.id.tv_content).setText(
                Html.fromHtml(
                    "我们将<font color=\"#FF3E3E\">彻底删除你的相关信息，</font>一旦删除将不可恢复，请确认是否注销")
            )
        }else{
            findViewById<TextView>(R.id.tv_content).setText(
                Html.fromHtml(
                    "注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理")
            )
        }

        // The listener is called before dismiss, and a missing listener just skips the callback.
        findViewById<TextView>(R.id.tv_sure).click {
            onClickListen?.onClickAgree()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
    }

    /**
     * Does the same as assigning the public onClickListen field, and must run before confirm is
     * tapped.
     */
    fun setSurekListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    interface OnClickListen {
        fun onClickAgree()

    }


}
