package com.zalrino.app.user.main.home.student_quiz

/**
 * Holds one quiz question, its four options, the correct answer and the user's pick; the empty
 * constructor leaves every text field as an empty string.
 */
class Question {

    var que: String? = ""
    var option1: String? = ""
    var option2: String? = ""
    var option3: String? = ""
    var option4: String? = ""
    var answer: String? = ""
    var user_answer: Int = 0

    constructor() {}

    constructor(qUESTION: String, oPTA: String, oPTB: String, oPTC: String, oPTD: String, aNSWER: String, user_aNSWER: Int) {
        this.que = qUESTION
        this.option1 = oPTA
        this.option2 = oPTB
        this.option3 = oPTC
        this.option4 = oPTD
        this.answer = aNSWER
        this.user_answer = user_aNSWER
    }

}
