package com.dorvolor.im

import com.dorvolor.server.StandInServer

/** The server stand-in on the port that api.base.url names (pom.xml), started once. */
object TestServer {
    val server: StandInServer by lazy { StandInServer.start(java.net.URI(System.getProperty("api.base.url")).port) }
}
