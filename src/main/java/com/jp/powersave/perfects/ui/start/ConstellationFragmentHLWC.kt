/*
 * Shows the horoscope for the sign saved under "star_position" and lets the user switch between
 * five period tabs. loadStar turns the saved position into an astroid, fills the sign's icon, name
 * and time, and calls getFortune. getFortune uses a stored appkey, or first gets one through the
 * KeyInfro account callback, and then getJiShu fetches the fortune on the main dispatcher. A
 * successful response is kept in astroFortuneBean and drawn by constellationRadioOne. The
 * RadioGroup listener redraws from that same stored response, so switching tabs makes no new
 * request. The settings button opens the sign selection screen, and its result runs loadStar and
 * the fetch again.
 */
package com.jp.powersave.perfects.ui.start

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.apix.JISU_URL
import com.jp.powersave.perfects.apix.XTRetrofitClient
import com.jp.powersave.perfects.ext.loadGGNative
import com.jp.powersave.perfects.ui.base.XTBaseFragment
import com.jp.powersave.perfects.util.SJMmkvUtil
import com.jp.powersave.perfects.util.SJRxUtils
import com.jp.powersave.perfects.util.SJStatusBarUtil
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

/**
 * Holds one fetched response and redraws the shared views from it for whichever tab is chosen.
 * Each renderer looks every view up again through requireView, so it may only run while the
 * fragment has a view.
 */
class ConstellationFragmentHLWC : XTBaseFragment() {

    /**
     * Underline drawable shared by all five tab buttons. A renderer attaches it as the bottom
     * compound drawable of the checked button only. It stays null until init runs, and a null
     * drawable just shows no underline.
     */
    private var drawable: Drawable? = null

    /**
     * Both initView and onHiddenChanged call init, and this flag makes only the first call do any
     * work for this fragment instance.
     */
    private var isInit = false

    /**
     * Sets up the view once: status-bar padding, the underline drawable, the first sign load, and
     * the click and tab listeners.
     */
    private fun init() {
        // Later calls, such as each time the fragment is shown again, return here, so listeners
        // are never registered twice.
        if (isInit) return
        isInit = true
        //设置状态栏高度
        SJStatusBarUtil.setPaddingSmart(requireActivity(), requireView().findViewById(R.id.rl_constellation_top))
        // Passing a null theme loads the drawable without theme attributes.
        drawable = resources.getDrawable(R.drawable.bg_3f9af4, null)
        // 这一步必须要做,否则不会显示.
        drawable?.let { it.setBounds(0, 0, it.minimumWidth, it.minimumHeight) }

        // Runs before the listeners are wired, so the header and the fortune request start as soon
        // as the view is ready.
        loadStar()

        // The click is routed through SJRxUtils.doubleClick, which calls onEventClick on the given
        // OnEvent object.
        SJRxUtils.doubleClick(requireView().findViewById(R.id.tv_star_setting), object : SJRxUtils.OnEvent {
            override fun onEventClick() {
                // The request code 999 must match the check in onActivityResult, or returning from
                // the selection screen will not reload the sign.
                startActivityForResult(Intent(requireContext(), QHStarSelectActivityHLWC::class.java), 999)
            }
        })

        // Anko's onCheckedChange passes the new checked id. Each known id calls its renderer, and
        // any other id falls through the when and changes nothing.
        requireView().findViewById<RadioGroup>(R.id.constellation_radio_group).onCheckedChange { _, checkedId ->
            when (checkedId) {
                R.id.constellation_radio_one -> {
                    //今日
                    constellationRadioOne()
                }
                R.id.constellation_radio_two -> {
                    //明日
                    constellationRadioTwo()
                }

                R.id.constellation_radio_three -> {
                    //本周
                    constellationRadioThree()

                }
                R.id.constellation_radio_four -> {
                    //本月
                    constellationRadioFour()
                }
                R.id.constellation_radio_five -> {
                    //本年
                   constellationRadioFive()

                }
            }

        }

    }

    /**
     * Renders the first tab. It reads scores, health, lucky star, colour, number and summary from
     * today, and the five text sections from week. getJiShu also calls it after every successful
     * fetch, which is how fresh data always opens on this tab.
     */
    private fun constellationRadioOne(){
        // Checking the button here moves the group back to the first tab after a fetch. A
        // RadioGroup only notifies its listener when the checked id actually changes, so if
        // another tab was checked the listener runs this renderer once more with the same data.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).isChecked = true
        // All five buttons are reset on every call, so the previous tab loses its bold face
        // whichever one it was.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setTypeface(null, Typeface.NORMAL)

        // The underline moves with the same reset pattern: the chosen button gets the drawable and
        // the other four get none.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setCompoundDrawables(null, null, null, null)


        // Any missing link in the chain falls back to 0, so before the first successful fetch
        // every RatingBar shows no stars.
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating = (astroFortuneBean?.result?.today?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating = (astroFortuneBean?.result?.today?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating = (astroFortuneBean?.result?.today?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating = (astroFortuneBean?.result?.today?.career ?: 0).toFloat()
        // The progress bar gets the raw health score, not the percentage shown next to it.
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress = astroFortuneBean?.result?.today?.health ?: 0
        // The label scales a five-point score to percent as a Double. For example, health 3 gives
        // 3.0 / 5 * 100 = 60.0, shown as "60.0%", and a missing score gives "0.0%".
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
                ((((astroFortuneBean?.result?.today?.health ?: 0).toDouble() / 5) * 100).toString() + "%")

        // TextUtils.isEmpty is true for both null and "", so a missing section hides its whole row
        // instead of showing an empty box.
        if(TextUtils.isEmpty(astroFortuneBean?.result?.week?.job)){
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text = astroFortuneBean?.result?.week?.job.toString()
        }
        if(TextUtils.isEmpty(astroFortuneBean?.result?.week?.love)){
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility =View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility =View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text = astroFortuneBean?.result?.week?.love.toString()
        }

        if(TextUtils.isEmpty(astroFortuneBean?.result?.week?.money)){
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text = astroFortuneBean?.result?.week?.money.toString()
        }

        if(TextUtils.isEmpty(astroFortuneBean?.result?.week?.career)){
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text = astroFortuneBean?.result?.week?.career.toString()
        }

        if(TextUtils.isEmpty(astroFortuneBean?.result?.week?.health)){
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =  View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text = astroFortuneBean?.result?.week?.health.toString()
        }

        // The three footer lines are a fixed label, two tab characters, and then the value taken
        // straight from today.
        requireView().findViewById<TextView>(R.id.ll_star_sign_5).text = "贵人星座\t\t" + astroFortuneBean?.result?.today?.star
        requireView().findViewById<TextView>(R.id.ll_star_sign_6).text = "幸运颜色\t\t" + astroFortuneBean?.result?.today?.color
        requireView().findViewById<TextView>(R.id.ll_star_sign_7).text = "幸运数字\t\t" + astroFortuneBean?.result?.today?.number
        // The summary paragraph comes from today's presummary field.
        requireView().findViewById<TextView>(R.id.star_sign_content).text = astroFortuneBean?.result?.today?.presummary.toString()
    }

    /**
     * Renders the second tab. Scores, health, lucky items and summary come from tomorrow, and the
     * five text sections come from week, in the same layout as the first tab.
     */
    private fun constellationRadioTwo(){
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).isChecked = true

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setTypeface(null, Typeface.NORMAL)

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setCompoundDrawables(null, null, null, null)


        // These are the same four RatingBars as on the first tab, now filled from tomorrow with
        // the same fallback to 0.
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating = (astroFortuneBean?.result?.tomorrow?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating = (astroFortuneBean?.result?.tomorrow?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating = (astroFortuneBean?.result?.tomorrow?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating = (astroFortuneBean?.result?.tomorrow?.career ?: 0).toFloat()
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress = astroFortuneBean?.result?.tomorrow?.health ?: 0
        // Same percent formula as the first tab: tomorrow health 4 gives "80.0%".
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
                ((((astroFortuneBean?.result?.tomorrow?.health ?: 0).toDouble() / 5) * 100).toString() + "%")

        // The section rows follow the same hide-when-empty rule, reading week.
        if(TextUtils.isEmpty(astroFortuneBean?.result?.week?.job)){
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text = astroFortuneBean?.result?.week?.job.toString()
        }
        if(TextUtils.isEmpty(astroFortuneBean?.result?.week?.love)){
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility =View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility =View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text = astroFortuneBean?.result?.week?.love.toString()
        }

        if(TextUtils.isEmpty(astroFortuneBean?.result?.week?.money)){
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text = astroFortuneBean?.result?.week?.money.toString()
        }

        if(TextUtils.isEmpty(astroFortuneBean?.result?.week?.career)){
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text = astroFortuneBean?.result?.week?.career.toString()
        }

        if(TextUtils.isEmpty(astroFortuneBean?.result?.week?.health)){
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =  View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text = astroFortuneBean?.result?.week?.health.toString()
        }

        // The footer lines and summary are overwritten with tomorrow's values.
        requireView().findViewById<TextView>(R.id.ll_star_sign_5).text = "贵人星座\t\t" + astroFortuneBean?.result?.tomorrow?.star
        requireView().findViewById<TextView>(R.id.ll_star_sign_6).text = "幸运颜色\t\t" + astroFortuneBean?.result?.tomorrow?.color
        requireView().findViewById<TextView>(R.id.ll_star_sign_7).text = "幸运数字\t\t" + astroFortuneBean?.result?.tomorrow?.number
        requireView().findViewById<TextView>(R.id.star_sign_content).text = astroFortuneBean?.result?.tomorrow?.presummary.toString()

    }
    
    /**
     * Renders the third tab. Scores and health come from today and the five text sections from
     * week. The footer lines and summary are not touched, so they keep whatever the last renderer
     * wrote.
     */
    private fun constellationRadioThree(){
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).isChecked = true

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setTypeface(null, Typeface.NORMAL)

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setCompoundDrawables(null, null, null, null)

        // The score block reads today, the same as the first tab.
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating = (astroFortuneBean?.result?.today?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating = (astroFortuneBean?.result?.today?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating = (astroFortuneBean?.result?.today?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating = (astroFortuneBean?.result?.today?.career ?: 0).toFloat()
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress = astroFortuneBean?.result?.today?.health ?: 0
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
                ((((astroFortuneBean?.result?.today?.health ?: 0).toDouble() / 5) * 100).toString() + "%")

        // Each section row is shown or hidden by whether its week text is present.
        if(TextUtils.isEmpty(astroFortuneBean?.result?.week?.job)){
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text = astroFortuneBean?.result?.week?.job.toString()
        }
        if(TextUtils.isEmpty(astroFortuneBean?.result?.week?.love)){
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility =View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility =View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text = astroFortuneBean?.result?.week?.love.toString()
        }

        if(TextUtils.isEmpty(astroFortuneBean?.result?.week?.money)){
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text = astroFortuneBean?.result?.week?.money.toString()
        }

        if(TextUtils.isEmpty(astroFortuneBean?.result?.week?.career)){
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text = astroFortuneBean?.result?.week?.career.toString()
        }

        if(TextUtils.isEmpty(astroFortuneBean?.result?.week?.health)){
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =  View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text = astroFortuneBean?.result?.week?.health.toString()
        }

    }
    
    /**
     * Renders the fourth tab. Scores and health come from today and the text sections from month.
     * The footer and summary keep their previous content.
     */
    private fun constellationRadioFour(){
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).isChecked = true

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setTypeface(null, Typeface.NORMAL)

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setCompoundDrawables(null, null, null, null)

        // The score block repeats the first tab's today values.
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating = (astroFortuneBean?.result?.today?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating = (astroFortuneBean?.result?.today?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating = (astroFortuneBean?.result?.today?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating = (astroFortuneBean?.result?.today?.career ?: 0).toFloat()
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress = astroFortuneBean?.result?.today?.health ?: 0
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
                ((((astroFortuneBean?.result?.today?.health ?: 0).toDouble() / 5) * 100).toString() + "%")

        // Each section row is shown or hidden by whether its month text is present, with null and
        // "" both hiding it.
        if(TextUtils.isEmpty(astroFortuneBean?.result?.month?.job)){
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text = astroFortuneBean?.result?.month?.job.toString()
        }
        if(TextUtils.isEmpty(astroFortuneBean?.result?.month?.love)){
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility =View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility =View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text = astroFortuneBean?.result?.month?.love.toString()
        }

        if(TextUtils.isEmpty(astroFortuneBean?.result?.month?.money)){
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text = astroFortuneBean?.result?.month?.money.toString()
        }

        if(TextUtils.isEmpty(astroFortuneBean?.result?.month?.career)){
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text = astroFortuneBean?.result?.month?.career.toString()
        }

        if(TextUtils.isEmpty(astroFortuneBean?.result?.month?.health)){
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =  View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text = astroFortuneBean?.result?.month?.health.toString()
        }

    }

    /**
     * Renders the fifth tab. Scores and health come from today and the text sections from year.
     * The footer and summary are left as they were.
     */
    private fun constellationRadioFive(){
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).isSelected = true
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).isChecked = true

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setTypeface(null, Typeface.BOLD)

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setCompoundDrawables(null, null, null, drawable)

        // The score block again reads today.
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating = (astroFortuneBean?.result?.today?.summary ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating = (astroFortuneBean?.result?.today?.love ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating = (astroFortuneBean?.result?.today?.money ?: 0).toFloat()
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating = (astroFortuneBean?.result?.today?.career ?: 0).toFloat()
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress = astroFortuneBean?.result?.today?.health ?: 0
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text =
                ((((astroFortuneBean?.result?.today?.health ?: 0).toDouble() / 5) * 100).toString() + "%")

        // Each section row is shown or hidden by whether its year text is present.
        if(TextUtils.isEmpty(astroFortuneBean?.result?.year?.job)){
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text = astroFortuneBean?.result?.year?.job.toString()
        }
        if(TextUtils.isEmpty(astroFortuneBean?.result?.year?.love)){
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility =View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility =View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text = astroFortuneBean?.result?.year?.love.toString()
        }

        if(TextUtils.isEmpty(astroFortuneBean?.result?.year?.money)){
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text = astroFortuneBean?.result?.year?.money.toString()
        }

        if(TextUtils.isEmpty(astroFortuneBean?.result?.year?.career)){
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text = astroFortuneBean?.result?.year?.career.toString()
        }

        if(TextUtils.isEmpty(astroFortuneBean?.result?.year?.health)){
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility =  View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text = astroFortuneBean?.result?.year?.health.toString()
        }

    }

    /**
     * Only request code 999 is handled. resultCode and data are not checked, so the ad container
     * reloads and loadStar re-reads the saved position even when the selection screen closed
     * without a choice.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 999) {
            // Reloads the native ad into fl_a_container with an empty completion block before the
            // sign is reloaded.
            loadGGNative(requireActivity(), requireView().findViewById(R.id.fl_a_container)) {}
            loadStar()
        }
    }

    /**
     * Sent as "astroid" in the request. It is set only by loadStar, so changing the sign requires
     * loadStar before getFortune.
     */
    private var astroid: Int = 1

    /**
     * Reads the saved sign position, sets astroid, fills the header and then starts the fetch. The
     * whole body is skipped unless StarTools.getList returns exactly 12 entries, and in that case
     * no request is made.
     */
    private fun loadStar() {
        val list = StarTools.getList()
        if (list != null && list.size == 12) {
            // A stored 0 is treated as no saved choice and becomes position 3.
            var index = SJMmkvUtil.getInt("star_position")
            if (index == 0) {
                index = 3
            }
            // 将保存的星座位置转换为接口使用的 astroid
            when (index) {
                // Position n maps to astroid (n + 9) mod 12 + 1. For example 3 gives 1, 5 gives 3,
                // 1 gives 11, and 12 gives 10. A position outside 1 to 12 matches no branch and
                // leaves astroid at its previous value.
                1 -> {
                    astroid = 11
                }
                2 -> {
                    astroid = 12
                }
                3 -> {
                    astroid = 1
                }
                4 -> {
                    astroid = 2
                }
                5 -> {
                    astroid = 3
                }
                6 -> {
                    astroid = 4
                }
                7 -> {
                    astroid = 5
                }
                8 -> {
                    astroid = 6
                }
                9 -> {
                    astroid = 7
                }
                10 -> {
                    astroid = 8
                }
                11 -> {
                    astroid = 9
                }
                12 -> {
                    astroid = 10
                }
            }
            // Logs the resolved position at error level under the tag "loadStar".
            Log.e("loadStar", "$index == ")
            // The list is indexed from zero, so position 3 reads list[2]. A position outside 1 to
            // 12 throws here, and the !! operators throw if an entry has no icon, name or time.
            requireView().findViewById<ImageView>(R.id.star_sign_icon).setImageResource(list[index - 1].getIconId()!!)
            requireView().findViewById<TextView>(R.id.star_sign_name).text = list[index - 1].name!!
            requireView().findViewById<TextView>(R.id.star_sign_time).text = list[index - 1].time!!
            // Runs last, after astroid is set above, so the request carries the newly chosen sign.
            getFortune()
        }

    }

    /**
     * When a show/hide transaction makes the fragment visible, init runs. After the first time,
     * isInit turns that call into a no-op.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            init()
        }
    }

    /**
     * The base fragment inflates this layout. Every id looked up in this class must exist in it.
     */
    override fun setLayoutResId(): Int {
        return R.layout.fragment_constellation
    }

    /**
     * The fortune coroutine is the only work cleaned up here. The listeners and drawable go away
     * with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // A fortune request still running stops with the view, so it updates no destroyed view.
        fortuneJob?.cancel()
    }

    /**
     * The base class hook for view setup simply delegates to the guarded init.
     */
    override fun initView() {
        init()
    }

    /**
     * The data hook only loads the native ad. The fortune data arrives through init, loadStar,
     * getFortune and getJiShu instead.
     */
    override fun initData() {
        loadGGNative(requireActivity(), requireView().findViewById(R.id.fl_a_container)) {}
    }


    /**
     * The request currently in flight, if any. getJiShu replaces it and onDestroyView cancels it.
     */
    private var fortuneJob: Job? = null
    /**
     * Sent as "appkey" in the request. It comes from storage or from the account callback, and it
     * is refreshed from storage on every getFortune.
     */
    private var appkey: String = ""

    /**
     * The last response whose msg was "ok". It stays null until then, and every renderer reads it
     * with safe calls, so nothing crashes before data arrives.
     */
    private var astroFortuneBean: AstroFortuneBean? = null

    /**
     * Picks the route to the request: straight to getJiShu when a key is stored, otherwise through
     * the account lookup first.
     */
    private fun getFortune() {
        // A missing stored value becomes "", which sends control to the account lookup below.
        appkey = SJMmkvUtil.getString("appkey") ?: ""
        if (StringUtils.isEmpty(appkey)) {
            getAccountInfro()
        } else {
            getJiShu()
        }

    }

    /**
     * Asks KeyInfro.getAcccount for a key. The fetch happens only when the jishuInfro callback
     * fires, so if it never fires no request is made.
     */
    private fun getAccountInfro() {
        KeyInfro.getAcccount("YOUR_APP_ID", false,
                "YOUR_SECRET", object : AccountCallBack {
            override fun jishuInfro(adAppKey: String?) {
                // A null key is kept as "" in the field.
                appkey = adAppKey ?: ""
                // The key is persisted under "appkey", so the next getFortune goes straight to
                // getJiShu without the lookup.
                SJMmkvUtil.set("appkey", adAppKey)
                getJiShu()
            }
        })
    }

    private fun getJiShu() {
        // Runs on the main dispatcher, so after the suspending service call the response is stored
        // and the views are updated on the main thread. A request still running for the previous
        // sign is cancelled, so its late answer can't replace this one.
        fortuneJob?.cancel()
        // The previous job is cancelled and replaced, so fortuneJob always refers to the newest
        // request.
        fortuneJob =  CoroutineScope(Dispatchers.Main).launch {
            // Any exception from building the client, the call or rendering is caught by the empty
            // catch below. The coroutine then ends with the stored response and the views
            // unchanged, and cancellation ends up there too.
            try {
                // The request body has two entries, the key and the sign id.
                val params = HashMap<String, Any>()
                params["appkey"] = appkey
                params["astroid"] = astroid
                // A new client is built for JISU_URL on every request, and getAstroFortune
                // suspends until the response arrives.
                val response = XTRetrofitClient(JISU_URL).service.getAstroFortune(params)
                // Any msg other than "ok" is logged and the coroutine returns, so the previous
                // astroFortuneBean and the current views stay as they were.
                if (response.msg != "ok") {
                    LogUtils.e(response.msg)
                    return@launch
                }
                // The response is stored before rendering, because every tab renderer reads
                // astroFortuneBean rather than taking the response as a parameter.
                astroFortuneBean = response
                // Fresh data always opens on the first tab, whichever tab was showing before.
                constellationRadioOne()

            } catch (e: Exception) {
            }

        }

    }

}
