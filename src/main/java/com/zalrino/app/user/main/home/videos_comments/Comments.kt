/*
 * Holds one comment's author, time and text as mutable strings.
 */
package com.zalrino.app.user.main.home.videos_comments

class Comments(var commentByUser: String, var commentTime: String, var comment: String)
