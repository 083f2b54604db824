package com.jp.powersave.perfects.ui.ring

/**
 * Answer of p/q_col_sub: the sub-columns of a parent column. selected is kept on the client only.
 */
class XTColumnSutBean(val data: Data?) {
    class Data(val cols: List<Col>?) {
        class Col(var id: String, var name: String?) {
            var selected: Boolean = false
            /**
             * A read-only view of selected for callers that expect an isSelected getter.
             */
            val isSelected: Boolean
                get() = selected
        }
    }
}
