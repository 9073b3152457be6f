package com.fentelor.payment;

import java.net.URL;

/** The address of the business merchant information.
 */
public class BillFrom extends Address {
	/**
	 * Stored as a URL object, so setURL accepts only a URL that is already parsed. getURL returns
	 * its string form, or null.
	 */
	private URL url = null;

	/** Gets the URL of the merchant's web site, or null if none is set. */
	public String getURL() {
		return url == null ? null : url.toString();
	}

	/** Sets the URL of the merchant's web site. */
	public void setURL(URL url) throws IllegalArgumentException {
		this.url = url;
	}
}
