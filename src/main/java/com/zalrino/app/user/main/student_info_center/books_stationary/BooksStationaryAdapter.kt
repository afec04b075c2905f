/*
 * Binds the activity's list of books to the rows of a RecyclerView. Every position reports view
 * type 0, and both creation branches inflate item_books into a BooksStationaryViewHolder, which
 * caches the title, faculty and image views. onBindViewHolder copies one book's fields into those
 * views and loads its image with Picasso.
 */
package com.zalrino.app.user.main.student_info_center.books_stationary

import android.content.Context
import android.graphics.Point
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.zalrino.app.user.R
import com.squareup.picasso.Picasso

class BooksStationaryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    var mListOptions: ArrayList<BooksStationary>
    internal var context : Context
    constructor(context : Context,mOptions: ArrayList<BooksStationary>) : super() {
        this.context = context
        this.mListOptions = mOptions
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val view: View
        val inflater = LayoutInflater.from(context)
        when (viewType) {
            0 -> {
                view = inflater.inflate(R.layout.item_books, parent, false)
                viewHolder = BooksStationaryViewHolder(view)
            }
            else -> {
                view = inflater.inflate(R.layout.item_books, parent, false)
                viewHolder = BooksStationaryViewHolder(view)
            }
        }
        return viewHolder
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates a BooksStationaryViewHolder. The
     * faculty line gets a prefix, so Smith shows "By Faculty : Smith" and an empty name leaves
     * only the prefix.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bookTitle = mListOptions[position].bookTitle
        val bookByFaculty = mListOptions[position].bookByFaculty
        val img_url = mListOptions[position].bookImage

        val booksHolder: BooksStationaryViewHolder = holder as BooksStationaryViewHolder
        booksHolder.mTextBooksTitle.text = bookTitle
        booksHolder.mTextBookByFaculy.text = "By Faculty : "+bookByFaculty
        // An empty image string from the parser is passed as null, which Picasso shows as no image
        // instead of rejecting the empty path.
        Picasso.with(context).load(img_url.ifBlank { null }).into(booksHolder.mImageBook)
    }

    /**
     * Reads the shared list directly, so the count follows whatever the activity last put in it.
     */
    override fun getItemCount(): Int {
        return mListOptions.size
    }

    /**
     * Returns the width of the default display in pixels, read through WindowManager into a Point.
     */
    fun getScreenWidth(): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size.x
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    /**
     * Looks up the three row views once per inflated row; later binds reuse them.
     */
    class BooksStationaryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var mTextBooksTitle: TextView
        internal var mTextBookByFaculy: TextView
        internal var mImageBook: ImageView

        init {
            this.mTextBooksTitle = itemView.findViewById<View>(R.id.textBookName) as TextView
            this.mTextBookByFaculy = itemView.findViewById<View>(R.id.textBookByFaculy) as TextView
            this.mImageBook = itemView.findViewById<View>(R.id.imageBooks) as ImageView
        }

    }
}
