package com.zalrino.app.user.main.home.student_quiz.quiz_results

/**
 * Plain holder of a quiz name and its winner's name, both set once from the constructor.
 */
class QuizResult(quizName: String, winnerName: String) {
    var quizName: String = ""
    var winnerName: String = ""

    init {
        this.quizName=quizName
        this.winnerName=winnerName
    }
}
