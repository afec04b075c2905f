package com.zalrino.app.user.main.home.student_quiz.quiz_results

/**
 * Plain holder of a quiz number and name, both set once from the constructor.
 */
class QuizResult(quizNo: String, quizName: String) {
    var quizNo: String = ""
    var quizName: String = ""

    init {
        this.quizNo=quizNo
        this.quizName=quizName
    }
}
