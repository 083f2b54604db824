/*
 * A small prompt dialog with one action button whose label is "go to settings" when typeTS is 1
 * and "got it" otherwise. Tapping that button notifies the optional OnBZClickLisenter and then
 * dismisses, while the cancel icon or a touch outside only dismisses. It supplies its layout and a
 * 0.8 width scale to XTBaseDialog and returns null from both animation hooks.
 */
package com.jp.powersave.perfects.dlog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jp.powersave.perfects.R;

public class XTDBZDialog extends XTBaseDialog {
    public XTDBZDialog( Context context, int typeTS) {
        super(context);
        this.typeTS = typeTS;
    }
    /**
     * Only the value 1 selects the settings label; every other value, including 0 or negatives,
     * gives the acknowledge label.
     */
    private int typeTS;// 1 显示去设置，其他显示知道了
    private OnBZClickLisenter onBZClickLisenter;

    public void setOnBZClickLisenter(OnBZClickLisenter onBZClickLisenter) {
        this.onBZClickLisenter = onBZClickLisenter;
    }

    @Override
    protected void init() {
        setCanceledOnTouchOutside(true);
        TextView tv_pre_set = findViewById(R.id.tv_pre_set);
        tv_pre_set.setText(typeTS == 1 ? "去设置": "知道了");
        ImageView iv_pre_cancle = findViewById(R.id.iv_pre_cancle);
        iv_pre_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XTDBZDialog.this.dismiss();
            }
        });

        tv_pre_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with none set, the action button just closes the
                // dialog.
                if (onBZClickLisenter != null) {
                    onBZClickLisenter.onBzClick();
                }
                // Dismissal runs after the callback, so the listener still sees the dialog
                // showing.
                XTDBZDialog.this.dismiss();
            }
        });



    }

    @Override
    protected float setWidthScale() {
        return 0.8f;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.zh_dialog_bz;
    }

    @Override
    protected AnimatorSet setEnterAnim() {
        return null;
    }

    @Override
    protected AnimatorSet setExitAnim() {
        return null;
    }

    public interface OnBZClickLisenter {
        void onBzClick();
    }
}
