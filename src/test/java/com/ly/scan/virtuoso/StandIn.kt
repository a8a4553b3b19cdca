package com.ly.scan.virtuoso

import com.ly.scan.virtuoso.api.API_HOST_PROPERTY
import com.ly.scan.virtuoso.standin.StandInServer
import java.nio.file.Path
import java.nio.file.Paths

/** Starts the stand-in server on a free port and points the app at it with ds.api.host. */
fun startStandIn(settings: Path = Paths.get(StandInServer.DEFAULT_SETTINGS)): StandInServer =
    StandInServer.start(0, settings).also { System.setProperty(API_HOST_PROPERTY, "http://127.0.0.1:${it.port()}/") }

/** Stops it and leaves the app's own hosts set again. */
fun StandInServer.stopStandIn() {
    System.clearProperty(API_HOST_PROPERTY)
    stop()
}
