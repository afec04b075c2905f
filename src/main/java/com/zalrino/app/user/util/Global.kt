package com.zalrino.app.user.util

/**
 * App-wide constants: the school id, the server base URL and the advertisement page names.
 */
class Global {
    /**
     * Each Global reads its values when it is constructed, so the school.api.url property must be
     * set before one is made.
     */
    val uuid: String = "5d2f0c3a9b1e4a0017c3e8a1"

    // Must end with "/"; request paths are appended without a leading slash.
    val globalUrl_API: String = System.getProperty("school.api.url", "http://localhost:8080/")

    // Index = screen, sent as "publishOn" with the advertisement request.
    val pageNames: Array<String> = arrayOf("home", "gallery", "timetable", "exam schedule", "attendance",
            "score", "task", "quiz", "notes", "dashboard")
}
