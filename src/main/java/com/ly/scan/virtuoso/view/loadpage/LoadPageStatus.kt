/*
 * Enumerates four page-load states: Loading, Fail, Empty and NoNet.
 */
package com.ly.scan.virtuoso.view.loadpage

enum class LoadPageStatus {
    Loading, Fail, Empty, NoNet
}
