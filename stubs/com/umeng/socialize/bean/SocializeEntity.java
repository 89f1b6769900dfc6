/* Stand-in for the Umeng social SDK (not served by any registry), written for this project: the entity a service is keyed by. */
package com.umeng.socialize.bean;

public class SocializeEntity {

	public final String mDescriptor;

	public SocializeEntity(String descriptor) {
		mDescriptor = descriptor;
	}
}
