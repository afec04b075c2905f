/*
 * Mutable record for one quiz question: its text, four option strings, the correct answer as a
 * string and the user's answer as an Int that defaults to 0. Either constructor can set these
 * fields.
 */
package com.zalrino.app.user.main.home.student_quiz

class Question {

    var que: String? = ""
    var option1: String? = ""
    var option2: String? = ""
    var option3: String? = ""
    var option4: String? = ""
    var answer: String? = ""
    var user_answer: Int = 0

    constructor() {}

    constructor(que: String, option1: String, option2: String, option3: String, option4: String, answer: String, user_answer: Int) {
        this.que = que
        this.option1 = option1
        this.option2 = option2
        this.option3 = option3
        this.option4 = option4
        this.answer = answer
        this.user_answer = user_answer
    }

}
