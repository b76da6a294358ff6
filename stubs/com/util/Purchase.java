// Stand-in written for this project: replaces the in-app billing sample's com.util.Purchase;
// the app only receives it as a parameter, so it holds a sku and a token.
package com.util;

public class Purchase {

	private final String sku;
	private final String token;

	public Purchase(String sku, String token) {
		this.sku = sku;
		this.token = token;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}
}
