/*
 * Shows one news item whose title, image location and description arrive as the launching Intent's
 * "title", "image" and "desc" extras. onCreate stores the extras, then initToolbar sets up the
 * toolbar and calls initViews, which binds the views and copies the stored values into them, so
 * the extras must be read before that chain starts. The options menu adds a notification icon
 * whose badge shows a saved count and whose tap opens NotificationActivity.
 */
package com.zalrino.app.user.main.home.view_news

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalrino.app.user.R
import com.zalrino.app.user.main.NotificationActivity
import com.zalrino.app.user.util.utils.SaveSharedPreference
import com.squareup.picasso.Picasso

class ViewNewsActivity : AppCompatActivity() {
    lateinit var newsTitle: String
    lateinit var newsImage: String
    lateinit var newsDescription: String
    lateinit var mImageNewsHead: ImageView
    lateinit var mTextViewNewsDescription: TextView
    lateinit var mTextNewsTitle: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppThemePurple)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_news)
        newsTitle = intent.getStringExtra("title")
        newsImage = intent.getStringExtra("image")
        newsDescription = intent.getStringExtra("desc")
        initToolbar()
    }

    private fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Blank title so the toolbar shows no text; the news title is shown in its own TextView
        // instead.
        toolbar.title = ""
        toolbar.setNavigationOnClickListener { onBackPressed() }

        initViews()
    }

    private fun initViews() {
        mTextNewsTitle = findViewById(R.id.textViewNewsTitle)
        mImageNewsHead = findViewById(R.id.imageNews)
        mTextViewNewsDescription = findViewById(R.id.textViewNewsDescription)

        mTextNewsTitle.text = newsTitle
        mTextViewNewsDescription.text = newsDescription
        // Picasso loads the image from the "image" string asynchronously and sets it into the
        // header view once it arrives.
        Picasso.with(this).load(newsImage).into(mImageNewsHead)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)

        val item = menu.findItem(R.id.action_notification)
        // The custom action view's root is cast to RelativeLayout just below, so layout_noti_white
        // must keep that root type.
        MenuItemCompat.setActionView(item, R.layout.layout_noti_white)
        val notificationIconLayout =
            MenuItemCompat.getActionView(item) as RelativeLayout
        val mBadgeTextView =
            notificationIconLayout.findViewById<TextView>(R.id.badge_notification)
        val btn_menu_noti =
            notificationIconLayout.findViewById<ImageView>(R.id.btn_menu_noti)
        // The listener sits on the inner ImageView because taps on a custom action view do not
        // reach onOptionsItemSelected.
        btn_menu_noti.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    NotificationActivity::class.java
                )
            )
        }

        val notificationCount = SaveSharedPreference.getNotificationCount(this)
        // A count of 3 shows "3" on the badge; 0 hides it with GONE so it takes no room in the
        // icon layout.
        if (notificationCount != 0) {
            mBadgeTextView.visibility = View.VISIBLE
            mBadgeTextView.text = notificationCount.toString()
        } else {
            mBadgeTextView.visibility = View.GONE
        }
        return true
    }

}
