package com.fenvarix.salonlaurie.constants;

/**
 * A title with a value, e.g. a state and its zone id or a shipping method and its cost.
 */
public class SocialModel {
	String title, url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
