/*
 * Fields start empty and unchosen, and their non-null types keep them from ever holding null.
 */
package com.ly.scan.virtuoso.bean

/**
 * A picture on the device: its path, file name and format, and whether it is chosen.
 */
class DSPhotoAlbumBean {
    var path: String = ""
    var name: String = ""
    var format: String = ""
    var isChoose: Boolean = false
}
