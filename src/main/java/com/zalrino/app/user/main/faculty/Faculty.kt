/*
 * Holds one faculty member's display fields, built from server JSON.
 */
package com.zalrino.app.user.main.faculty

class Faculty(var facultyName: String, var facultyQualification: String, var facultyExperience: String, var facultyProfileImage: String)
