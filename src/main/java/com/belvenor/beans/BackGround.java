/*
 * Holds whether a background image is enabled and that image's address.
 */
package com.belvenor.beans;

public class BackGround {
	private boolean enabled;
	private String image_url;

	public boolean isEnabled() {
		return enabled;
	}
	public String getImage_url() {
		return image_url;
	}
}
