/*
 * Passes the port and the root directory, as a File, to the NanoHTTPD constructor.
 */
package com.garnoRel.boluotv.Dependencies.webserver;

import java.io.File;
import java.io.IOException;

public class WebServer extends NanoHTTPD {

	public WebServer(int port, String strRootDir) throws IOException {
		super(port, new File(strRootDir));
	}
}
