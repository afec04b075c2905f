/*
 * Hosts a full-screen screen with two swipeable attendance pages, by date and by subject, each
 * with a labelled tab. onCreate leads through initToolbar into initViews, which fills the pager's
 * adapter before linking the tab strip, so the tabs take their labels from the adapter's page
 * titles. The inner adapter holds the pages and their titles in two lists kept in step by index.
 */
package com.zalrino.app.user.main.student_info_center.attendance

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.WindowManager

import com.zalrino.app.user.R

import java.util.ArrayList

class AttendanceTabsActivity : AppCompatActivity() {
    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppThemePurple)
        setContentView(R.layout.activity_attendance)
        // Hides the status bar for this window.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_tabs)

        initToolbar()

    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener { onBackPressed() }

        initViews()
    }

    private fun initViews() {
        viewPager = findViewById(R.id.viewpager)
        setupViewPager(viewPager)

        tabLayout = findViewById(R.id.tabs)
        // Comes after setupViewPager so the tab strip builds its tabs from an adapter that is
        // already attached.
        tabLayout.setupWithViewPager(viewPager)
    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        // Insertion order sets page order: "By Date" is page 0 and the first tab, "By Subject" is
        // page 1.
        adapter.addFragment(FragmentAttendanceByDate(), "By Date")
        adapter.addFragment(FragmentAttendanceBySubject(), "By Subject")
        viewPager.adapter = adapter
    }

    inner class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        /**
         * Parallel to mFragmentTitleList: index i in each list describes the same page.
         */
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        /**
         * Appends to both lists together so a page and its title always share one index.
         */
        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        /**
         * Uses the same position as getItem, so position 1 gives "By Subject".
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }
}
