/*
 * Plain holder for one book's title, faculty name and image string, filled by the activity and
 * read by the adapter.
 */
package com.zalrino.app.user.main.student_info_center.books_stationary

class BooksStationary {
    var bookTitle = ""
    var bookByFaculty = ""
    var bookImage = ""

    constructor(bookTitle: String, bookImage: String, bookByFaculty: String) {
        this.bookTitle = bookTitle
        this.bookImage = bookImage
        this.bookByFaculty = bookByFaculty
    }

}
