/* Stand-in for the Umeng social SDK (not served by any registry), written for this project. */
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
