/* Stand-in for the Umeng social SDK (not served by any registry), written for this project: carries nothing. */
package com.umeng.socialize.bean;

public class MultiStatus {
}
