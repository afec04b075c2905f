/*
 * Holds one facility's display name and icon path for the facilities list.
 */
package com.zalrino.app.user.main.facilities

class Facilities(facilityName: String, facilityIcon: String) {
    var facilityName = ""
    var facilityIcon = ""

    init {
        this.facilityName = facilityName
        this.facilityIcon = facilityIcon
    }
}
