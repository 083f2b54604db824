/*
 * Runs a screen for writing a new diary entry or viewing, editing and deleting an existing one. A
 * caller passes the entry through actionStart, which puts it and an optional callback in static
 * companion fields before starting the activity, so diaryBean must be set before initData reads
 * it. An id of 0 marks a new entry. initView wires the buttons and the weather, feel and
 * background pickers. The chosen values are held in mWeatherBean, mFeelBean and mImageBean and
 * drawn by the toSelect methods. Saving goes through toAddDiary and deleting goes through
 * DiaryUtils, and each then reports "add" or "delete" to the callback and closes the screen.
 */
package com.jp.powersave.perfects.diary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import com.blankj.utilcode.util.ObjectUtils
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.ext.getDiaryId
import com.jp.powersave.perfects.ext.setDiaryId
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.util.SJMmkvUtil
import com.jp.powersave.perfects.util.SJRxUtils
import com.jp.powersave.perfects.util.SJStatusBarUtil
import kotlinx.android.synthetic.main.activity_write_diary.*

class WriteDiaryActivity : XTBaseActivity() {

    // Id written into the entry on save. For a new entry, initData sets it to one above the stored
    // id, and for an existing entry it is the entry's own id.
    private var diaryId = 0

    // Date parts copied from the entry. initData reads entries 1 and 2 of it for the date label,
    // so it must hold at least three values.
    private var time: IntArray? = null

    private var title: String? = ""

    private var content: String? = ""

    // Set true only by the edit dialog's onEdit. From then on, save and back treat an existing
    // entry like a new one: they check the fields and save, or ask before leaving.
    var isEdit : Boolean = false


    override fun initView(savedInstanceState: Bundle?) {

        SJStatusBarUtil.setPaddingSmart(this, rl_write_top)
        SJStatusBarUtil.darkMode(this, true)
        SJMmkvUtil.set("isFirst2", true)
        iv_back.setOnClickListener {
            toDialog()
        }
        SJRxUtils.doubleClick(iv_save, object : SJRxUtils.OnEvent {

            override fun onEventClick() {
                // A new entry, or an existing one unlocked for editing, is saved only when both
                // title and content are non-empty. Otherwise a toast is shown and the save is
                // skipped.
                if (diaryBean?.id == 0 || isEdit){
                    if (ObjectUtils.isEmpty(et_title.text.toString())){
                        Toast.makeText(this@WriteDiaryActivity,"请编辑日记标题",Toast.LENGTH_SHORT).show()
                        return
                    }
                    if (ObjectUtils.isEmpty(et_content.text.toString())){
                        Toast.makeText(this@WriteDiaryActivity,"请编辑日记内容",Toast.LENGTH_SHORT).show()
                        return
                    }
                    toAddDiary()
                }else{
                    // An existing entry that is only being viewed opens the edit/delete dialog
                    // instead of saving.
                    val editDiaryDialog = EditDiaryDialog(this@WriteDiaryActivity)
                    editDiaryDialog.setOnSelectClickListener(object :EditDiaryDialog.OnSelectClickListener{
                        // Switches the save icon and re-enables every input that initData disabled
                        // for viewing.
                        override fun onEdit() {
                            isEdit = true
                            iv_save.setImageResource(R.mipmap.icon_diary_save)
                            et_title.isEnabled = true
                            et_content.isEnabled = true
                            ll_img.isEnabled = true
                            ll_select_weather.isEnabled = true
                            ll_select_feel.isEnabled = true
                        }

                        // The callback and finish run even when diaryBean is null, in which case
                        // nothing is removed from the store.
                        override fun onDelete() {
                            if (diaryBean != null){
                                DiaryUtils.deleteDiaryList(diaryBean!!)
                            }
                            editDiaryInterface?.edit("delete")
                            finish()
                        }

                    })
                    editDiaryDialog.show()
                }
            }
        })
        // Each of the three pickers stores the picked bean and then redraws its row through the
        // matching toSelect method.
        ll_img.setOnClickListener {
            val selectBGDialog = SelectBGDialog(this)
            selectBGDialog.setOnSelectClickListence(object : SelectBGDialog.OnSelectClickListence {
                override fun select(bean: ImageBean) {
                    this@WriteDiaryActivity.mImageBean = bean
                    toSelectBg()
                }
            })
            selectBGDialog.show()
        }
        ll_select_weather.setOnClickListener {
            val addWeatherDialog = AddWeatherDialog(this)
            addWeatherDialog.setOnSelectClickListence(object : AddWeatherDialog.OnSelectClickListence {
                override fun select(bean: WeatherBean) {
                    this@WriteDiaryActivity.mWeatherBean = bean
                    toSelectWeather()
                }
            })
            addWeatherDialog.show()
        }
        ll_select_feel.setOnClickListener {
            val addFeelDialog = AddFeelDialog(this)
            addFeelDialog.setOnSelectClickListence(object : AddFeelDialog.OnSelectClickListence {
                override fun select(bean: FeelBean) {
                    this@WriteDiaryActivity.mFeelBean = bean
                    toSelectFeel()
                }
            })
            addFeelDialog.show()
        }
    }

    internal fun toAddDiary() {
        // Raises the stored id to diaryId (an edit never lowers it) before saving. The shared bean
        // is then filled in place and inserted, so the caller's object changes too.
        setDiaryId(maxOf(diaryId, getDiaryId()))
        diaryBean?.id = diaryId
        diaryBean?.time = time
        diaryBean?.title = et_title.text.toString()
        diaryBean?.content = et_content.text.toString()
        diaryBean?.weatherBean = mWeatherBean
        diaryBean?.feelBean = mFeelBean
        diaryBean?.imageBean = mImageBean
        if (diaryBean != null){
            DiaryUtils.insertDiary(diaryBean!!)
        }

        editDiaryInterface?.edit("add")
        finish()
    }

    var mWeatherBean : WeatherBean? = null

    var mFeelBean : FeelBean? = null

    var mImageBean : ImageBean? = null

    override fun initData() {
        // id 0 is the new-entry case.
        if (diaryBean?.id == 0){
            iv_save.setImageResource(R.mipmap.icon_diary_save)

            // An empty list starts ids at 1. Otherwise the new id is one above the stored id, so a
            // stored id of 5 gives 6.
            if(DiaryUtils.getDiaryList().size == 0) {
                diaryId = 1
            } else {
                diaryId = getDiaryId() + 1
            }
            time = diaryBean?.time
        }else{
            iv_save.setImageResource(R.mipmap.icon_diary_edit)
            diaryId = diaryBean?.id ?: 0
            time = diaryBean?.time
            title = diaryBean?.title
            content = diaryBean?.content
            // An existing entry that lacks weather, feel or background gets a fixed default here.
            // A later save writes these defaults into the entry.
            mWeatherBean = if (diaryBean?.weatherBean != null) diaryBean?.weatherBean else WeatherBean(R.mipmap.icon_weather_1,"晴天")
            mFeelBean = if (diaryBean?.feelBean != null) diaryBean?.feelBean else FeelBean(R.mipmap.icon_feel_4,"幸福")
            mImageBean = if (diaryBean?.imageBean != null) diaryBean?.imageBean else ImageBean(R.mipmap.icon_bg_1)
            et_title.setText(title)
            et_content.setText(content)
            toSelectWeather()
            toSelectFeel()
            toSelectBg()
            // Inputs stay locked while viewing, until onEdit unlocks them.
            et_title.isEnabled = false
            et_content.isEnabled = false
            ll_img.isEnabled = false
            ll_select_weather.isEnabled = false
            ll_select_feel.isEnabled = false
        }
        // A time array whose entries 1 and 2 are 3 and 15 produces the label "3月15日".
        tv_date.text = time!![1].toString() + "月" + time!![2].toString() + "日"

    }

    // Does nothing until a weather is chosen or loaded. After that it swaps the placeholder row
    // for the chosen icon and name in the accent colour.
    internal fun toSelectWeather(){
        if (mWeatherBean == null)
            return
        ll_select_weather.setBackgroundResource(R.drawable.shape_white_15)
        iv_add_weather.setImageResource(mWeatherBean!!.iconId)
        tv_add_weather.text = mWeatherBean!!.name
        tv_add_weather.setTextColor(resources.getColor(R.color.colorAccent))
    }

    // Does the same as toSelectWeather for the chosen feel.
    internal fun toSelectFeel(){
        if (mFeelBean == null)
            return
        ll_select_feel.setBackgroundResource(R.drawable.shape_white_15)
        iv_add_feel.setImageResource(mFeelBean!!.iconId)
        tv_add_feel.text = mFeelBean!!.name
        tv_add_feel.setTextColor(resources.getColor(R.color.colorAccent))
    }

    internal fun toSelectBg(){

        if (mImageBean == null)
            return
        // Clears the row's background and replaces the default placeholder with the chosen image.
        ll_img.setBackgroundResource(0)
        ll_default.visibility = View.GONE
        iv_select.visibility = View.VISIBLE

        iv_select.setImageResource(mImageBean!!.iconId)
    }

    // Returns true for back so the system does not close the screen itself, and toDialog decides
    // instead.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // If title or content is empty, the screen closes at once and nothing is saved. With both
    // filled, a new or edited entry closes only after the confirmation dialog's out(). A viewed
    // entry always closes directly.
    private fun toDialog(){
        if (diaryBean?.id == 0 || isEdit){
            if (ObjectUtils.isEmpty(et_title.text.toString()) || ObjectUtils.isEmpty(et_content.text.toString())){
                finish()
            }else{
                val diaryOutDialog = DiaryOutDialog(this)
                diaryOutDialog.setOnSelectClickListence(object : DiaryOutDialog.OnSelectClickListence{
                    override fun out() {
                        finish()
                    }
                })
                diaryOutDialog.show()
            }
        }else{
            finish()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_write_diary
    }

    override fun onDestroy() {
        super.onDestroy()
        // The caller's callback goes with the closed screen, so the static no longer keeps it.
        if (isFinishing) editDiaryInterface = null
    }

    companion object {

        /**
         * The same object the caller passed in. toAddDiary fills it in place, so the caller sees
         * the saved values.
         */
        internal var diaryBean : WriteRecordBean? = null

        internal var editDiaryInterface : EditDiaryInterface?= null

        /**
         * Both statics are overwritten on each call, so only the most recent entry and callback
         * are kept.
         */
        fun actionStart(activity: Activity, diaryBean: WriteRecordBean, editDiaryInterface: EditDiaryInterface? = null) {
            WriteDiaryActivity.diaryBean = diaryBean
            WriteDiaryActivity.editDiaryInterface = editDiaryInterface
            activity.startActivity(Intent(activity, WriteDiaryActivity::class.java))
        }
    }

}
