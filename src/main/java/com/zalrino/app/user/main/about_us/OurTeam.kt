/*
 * Holds a team member's name, designation and profile image location.
 */
package com.zalrino.app.user.main.about_us

class OurTeam(var memberName:String,
              var memberDesig:String,
              var memberProfileImage:String)
