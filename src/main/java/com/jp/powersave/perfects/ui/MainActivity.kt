/*
 * Runs the main screen's five-tab bottom bar. initView registers with EventBus, wires the settings
 * icon, shows home through setDefaultFragment and installs one listener per tab. Every tab click
 * follows one fixed order: updateDefault clears all highlights, hideFragment queues hides for
 * every created fragment, then the chosen fragment is added or shown, its tab highlighted, and the
 * transaction committed. The isSelected flags on ll_one to ll_five are the shared record of the
 * active tab. onActivityResult reads that record, and the back key must be pressed twice to leave.
 */
package com.jp.powersave.perfects.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.gyf.immersionbar.ImmersionBar
import com.talrevo.base.ywall.ybean.YWallMsg
import com.jp.powersave.perfects.R
import com.jp.powersave.perfects.diary.DiaryFragment
import com.jp.powersave.perfects.ui.base.XTBaseActivity
import com.jp.powersave.perfects.ui.home.SafeSpeedFreagment
import com.jp.powersave.perfects.ui.home.XTHomeFragment
import com.jp.powersave.perfects.ui.start.ConstellationFragmentHLWC
import com.jp.powersave.perfects.ui.mine.XTMeActivity
import com.jp.powersave.perfects.ui.ring.XTRingFragment
import com.jp.powersave.perfects.ext.loadGGIn
import com.jp.powersave.perfects.util.SJRxUtils
import com.jp.powersave.perfects.util.SJStatusBarUtil

import kotlinx.android.synthetic.main.zh_activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivityForResult

/**
 * Hosts five tabs whose fragments share fl_container. Each fragment is created on first visit and
 * then hidden or shown, not replaced, so it keeps its state between switches.
 */
class MainActivity : XTBaseActivity() {

    /**
     * Assigned in initView before setDefaultFragment runs, whose homeFragment!! depends on it
     * being non-null.
     */
    private var homeFragment: XTHomeFragment? = null
    private var lastPosition: Int = 0

    var lodTime: Long = 0
    /**
     * This and the fragment fields below stay null until their tab is first tapped; hideFragment
     * skips them while null.
     */
    private var diaryFragment: DiaryFragment? = null
    private var constellationFragment: ConstellationFragmentHLWC? = null

    private var safeFragment: SafeSpeedFreagment? = null
    private var ringFragment: XTRingFragment? = null

    val handler: Handler = Handler()

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_main
    }

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarDarkFont(false).navigationBarColor(R.color.color000000)
            .init()
        SJStatusBarUtil.setPaddingSmart(this, rl_top)
        // Registration needs the @Subscribe method onEvent to exist in this class, and is undone
        // in onDestroy.
        EventBus.getDefault().register(this)
        lodTime = System.currentTimeMillis()
        SJRxUtils.doubleClick(
            iv_setting,
            object : SJRxUtils.OnEvent {
                override fun onEventClick() {
                    // The settings screen is launched with request code 888 only from inside this
                    // callback; onActivityResult matches on that code.
                    loadGGIn {
                        startActivityForResult<XTMeActivity>(888)
                    }
                }
            })
        // A new activity instance always has a null field here, so this always creates the
        // fragment.
        if (homeFragment == null) {
            homeFragment =
                XTHomeFragment()
        }
        setDefaultFragment()
        ll_one.setOnClickListener {
            // Tapping the tab that is already active does nothing, so no redundant transaction or
            // status bar reset runs.
            if (ll_one.isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            // Clearing every highlight must come before the new tab is marked; reversed, the new
            // highlight would be wiped.
            updateDefault()
            // The target fragment is hidden too if it exists; the later show in the same
            // transaction runs after the hide, so it ends up visible.
            hideFragment(transaction)
            ImmersionBar.with(this).statusBarDarkFont(false).init()
            // homeFragment was set in initView, so in practice this tab takes the show branch.
            if (null == homeFragment) {
                homeFragment =
                    XTHomeFragment()
                transaction.add(R.id.fl_container, homeFragment!!)
            } else {
                transaction.show(homeFragment!!)
            }
            ll_one.isSelected = true
            iv_one.setImageResource(R.mipmap.tab_home_select)
            tv_one.setTextColor(resources.getColor(R.color.colorAccent))
            transaction.commit()
        }

        ll_two.setOnClickListener {
            if (ll_two.isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            updateDefault()
            hideFragment(transaction)
            ImmersionBar.with(this).statusBarDarkFont(false).init()
            // The first visit creates and adds the fragment; afterwards it stays in the container,
            // hidden while other tabs are active, and keeps its state.
            if (null == diaryFragment) {
                diaryFragment =
                    DiaryFragment()
                transaction.add(R.id.fl_container, diaryFragment!!)
            } else {
                transaction.show(diaryFragment!!)
            }
            ll_two.isSelected = true
            iv_two.setImageResource(R.mipmap.tab_diary_select)
            tv_two.setTextColor(resources.getColor(R.color.colorAccent))

            transaction.commit()
        }
        ll_three.setOnClickListener {
            if (ll_three.isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            updateDefault()
            hideFragment(transaction)
            ImmersionBar.with(this).statusBarDarkFont(false).init()
            // Same lazy add-then-show pattern as the other tabs, keyed on constellationFragment.
            if (null == constellationFragment) {
                constellationFragment =
                    ConstellationFragmentHLWC()
                transaction.add(R.id.fl_container, constellationFragment!!)
            } else {
                transaction.show(constellationFragment!!)
            }
            ll_three.isSelected = true
            iv_three.setImageResource(R.mipmap.tab_start_select)
            tv_three.setTextColor(resources.getColor(R.color.colorAccent))
            transaction.commit()
        }

        ll_four.setOnClickListener {
            if (ll_four.isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            updateDefault()
            hideFragment(transaction)
            ImmersionBar.with(this).statusBarDarkFont(false).init()
            // Same pattern for the fourth tab, keyed on safeFragment.
            if (null == safeFragment) {
                safeFragment = SafeSpeedFreagment()
                transaction.add(R.id.fl_container, safeFragment!!)
            } else {
                transaction.show(safeFragment!!)
            }
            ll_four.isSelected = true
            iv_four.setImageResource(R.mipmap.tab_secure_select)
            tv_four.setTextColor(resources.getColor(R.color.colorAccent))
            transaction.commit()
        }

        ll_five.setOnClickListener {
            if (ll_five.isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            updateDefault()
            hideFragment(transaction)
            ImmersionBar.with(this).statusBarDarkFont(false).init()
            // Same pattern for the fifth tab, keyed on ringFragment.
            if (null == ringFragment) {
                ringFragment = XTRingFragment()
                transaction.add(R.id.fl_container, ringFragment!!)
            } else {
                transaction.show(ringFragment!!)
            }
            ll_five.isSelected = true
            iv_five.setImageResource(R.mipmap.tab_ring_select)
            tv_five.setTextColor(resources.getColor(R.color.colorAccent))
            transaction.commit()
        }
    }

    private fun showDeveiceManager(isShow: Boolean = false) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only reacts to the result of the request started from the settings icon, and only while
        // the home tab is selected.
        if (requestCode == 888) {
            if (ll_one.isSelected) {
                homeFragment?.let { it.loadGGN() }
            }
        }
    }


    override fun initData() {
    }


    /**
     * Resets all five tabs to the unselected icon and colour. Callers then highlight exactly one.
     */
    private fun updateDefault() {

        ll_one.isSelected = false
        ll_two.isSelected = false
        ll_three.isSelected = false
        ll_four.isSelected = false
        ll_five.isSelected = false
        tv_one.setTextColor(resources.getColor(R.color.color_cccccc))
        tv_two.setTextColor(resources.getColor(R.color.color_cccccc))
        tv_three.setTextColor(resources.getColor(R.color.color_cccccc))
        tv_four.setTextColor(resources.getColor(R.color.color_cccccc))
        tv_five.setTextColor(resources.getColor(R.color.color_cccccc))
        iv_one.setImageResource(R.mipmap.tab_home_unselect)
        iv_two.setImageResource(R.mipmap.tab_diary_unselect)
        iv_three.setImageResource(R.mipmap.tab_start_unselect)
        iv_four.setImageResource(R.mipmap.tab_secure_unselect)
        iv_five.setImageResource(R.mipmap.tab_ring_unselect)
    }

    /**
     * 隐藏fragment
     */
    private fun hideFragment(transaction: FragmentTransaction) {
        // Hides every fragment created so far; the caller then shows exactly one in the same
        // transaction.
        homeFragment?.let {
            transaction.hide(it)
        }
        diaryFragment?.let {
            transaction.hide(it)
        }
        constellationFragment?.let {
            transaction.hide(it)
        }
        safeFragment?.let {
            transaction.hide(it)
        }
        ringFragment?.let {
            transaction.hide(it)
        }
    }


    /**
     * 默认设置选中Home页
     */
    private fun setDefaultFragment() {
        // Relies on initView having set homeFragment. Tab fragments that the system restored after
        // a recreate are removed, so only the new home fragment is in the container and no hide is
        // needed.
        ImmersionBar.with(this).statusBarDarkFont(false).init()
        val transaction = supportFragmentManager.beginTransaction()
        // Matching on the container id catches fragments the system re-added after a recreate,
        // which the new fields no longer reference.
        supportFragmentManager.fragments.filter { it.id == R.id.fl_container }.forEach { transaction.remove(it) }
        transaction.add(R.id.fl_container, homeFragment!!).commit()
        ll_one.isSelected = true
        iv_one.setImageResource(R.mipmap.tab_home_select)
        tv_one.setTextColor(resources.getColor(R.color.colorAccent))
    }

    private var isClose: Boolean = true
    /**
     * Starts at 0, so the first back press always exceeds the two-second window and only shows the
     * toast.
     */
    private var firstTime: Long = 0
    override fun onBackPressed() {
        var currentTime = System.currentTimeMillis()
        // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms gives
        // 1500, which is not above 2000, so the activity finishes. A press at 12500 ms instead
        // gives 2500, so the toast shows again and the window restarts; a gap of exactly 2000 also
        // finishes.
        if (currentTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = currentTime
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in initView, so the bus keeps no reference to the destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }

    // threadMode = ThreadMode.MAIN：在主线程（UI线程）接收处理，可进行UI操作
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(wallMsg: YWallMsg) {
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }
}
