/*
 * Names the app source and channel, and the config key being asked for.
 */
package com.ly.scan.virtuoso.bean

class DSSupUpdateRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
