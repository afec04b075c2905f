/*
 * Holds one task's title, description, link, date, time, publish date and publish time as mutable
 * strings.
 */
package com.zalrino.app.user.main.student_info_center.task

class Task
  (var taskTitle: String, var taskDescription: String, var taskURL: String
   , var taskDate: String, var taskTime: String, var taskPublishDate: String, var taskPublishTime: String) {

    // Declared String? although taskTitle itself can never be null.
    fun gettaskTitle(): String? {
        return taskTitle
    }

    fun gettaskDescription(): String? {
        return taskDescription
    }

    fun gettaskURL(): String? {
        return taskURL
    }
}
