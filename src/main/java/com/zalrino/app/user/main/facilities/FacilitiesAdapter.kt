/*
 * Binds a list of Facilities to list rows, showing each facility's name as text and loading its
 * icon path into an image with Picasso. getView reuses recycled rows through a Holder stored as
 * the row's tag, so the view lookups run only when a row is first inflated.
 */
package com.zalrino.app.user.main.facilities

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.zalrino.app.user.R
import com.squareup.picasso.Picasso

public class FacilitiesAdapter(
    val mContext: Context,
    val mListData: ArrayList<Facilities>
) : BaseAdapter() {
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return mListData.size
    }

    override fun getView(pos: Int, child: View?, parent: ViewGroup): View? {
        var child = child
        var mHolder: Holder
        if (child == null) {
            val mInflater =
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            child = mInflater.inflate(R.layout.item_facilities, null)
            mHolder = Holder()
            mHolder.mTextFacilityTitle = child.findViewById(R.id.textFacility) as TextView?
            mHolder.mImageFacilityIcon = child.findViewById(R.id.imageFacility) as ImageView?
            child.setTag(mHolder)
        } else {
            mHolder = child.getTag() as Holder
        }
        // The !! throws if the row layout has no textFacility view.
        mHolder.mTextFacilityTitle!!.text = mListData.get(pos).facilityName
        // A blank icon path is passed as null, because Picasso rejects an empty path string but
        // accepts null and then loads nothing.
        Picasso.with(mContext).load(mListData.get(pos).facilityIcon.ifBlank { null })
            .into(mHolder.mImageFacilityIcon)
        return child
    }



    inner class Holder {
        internal var mTextFacilityTitle: TextView? = null
        internal var mImageFacilityIcon: ImageView? = null
    }
}
