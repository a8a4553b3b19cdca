/*
 * Carries one feedback submission; every field is nullable and stays null until set.
 */
package com.ly.scan.virtuoso.bean

class DSSupFeedbackBean {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType: Int? = null
}
