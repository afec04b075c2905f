/*
 * Holds one home-feed entry, a Question or News item, with every text field defaulting to the
 * empty string. Two constructors fill different subsets. The five-argument one sets title,
 * description, upload time and image link. The seven-argument one sets uploader, title, likes,
 * dislikes, comments and upload time. Fields a constructor skips stay empty.
 */
package com.zalrino.app.user.util.model

class HomeListOptions {

    /**
     * Both constructors overwrite this -1 default with whatever type value the caller passes.
     */
    internal var mType = -1

    internal var mUploadedBy = ""
    internal var mQueTitle = ""
    internal var mDesc = ""
    /**
     * Counts are kept as text, and likes, dislikes and comments have getters but no setters.
     */
    internal var mLikes = ""
    internal var mDisLikes = ""
    internal var mComments = ""
    internal var mUploadTime = ""
    internal var mImageLink = ""


    fun getmUploadedBy(): String? {
        return mUploadedBy
    }

    /**
     * The name says UploadedTime, but it reads mUploadTime.
     */
    fun getmUploadedTime(): String? {
        return mUploadTime
    }

    fun setmUploadedBy(mUploadedBy: String) {
        this.mUploadedBy = mUploadedBy
    }

    fun getmQueTitle(): String? {
        return mQueTitle
    }

    fun setmQueTitle(mQueTitle: String) {
        this.mQueTitle = mQueTitle
    }

    fun getmDesc(): String? {
        return mDesc
    }

    fun setmDesc(mDesc: String) {
        this.mDesc = mDesc
    }

    fun getmLikes(): String? {
        return mLikes
    }


    fun getmDisLikes(): String? {
        return mDisLikes
    }


    fun getmComments(): String? {
        return mComments
    }


    fun getmType(): Int {
        return mType
    }

    fun setmType(mType: Int) {
        this.mType = mType
    }

    fun getmImageLink(): String? {
        return mImageLink
    }

    fun setmImageLink(mImageLink: String) {
        this.mImageLink = mImageLink
    }

    constructor(mType: Int, mQueTitle: String, mDesc: String, mUploadTime: String, mImageLink: String) {
        this.mType = mType
        this.mQueTitle = mQueTitle
        this.mDesc = mDesc
        this.mUploadTime = mUploadTime
        this.mImageLink = mImageLink
    }

    constructor(mType: Int, mUploadedBy: String, mQueTitle: String, mLikes: String, mDisLikes: String, mComments: String, mUploadTime: String) {
        this.mType = mType
        this.mUploadedBy = mUploadedBy
        this.mQueTitle = mQueTitle
        this.mLikes = mLikes
        this.mDisLikes = mDisLikes
        this.mComments = mComments
        this.mUploadTime = mUploadTime
    }

    /**
     * Type codes for mType; neither constructor checks the passed value against them.
     */
    companion object {
        val Question = 0
        val News = 1
    }
}
