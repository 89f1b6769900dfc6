/*
 * Serves a folder's files over HTTP and starts listening from the constructor. A failed bind
 * therefore surfaces as the constructor's IOException, and no separate start call is needed.
 */
package com.garnoRel.boluotv.Dependencies.webserver;

import java.io.File;
import java.io.IOException;

import fi.iki.elonen.SimpleWebServer;

/**
 * HTTP server for the files under a root folder, on every interface; it starts serving when
 * created.
 */
public class NanoHTTPD extends SimpleWebServer {

	public NanoHTTPD(int port, File wwwroot) throws IOException {
		super(null, port, wwwroot, true);
		start();
	}
}
