// Stand-in for Baidu Frontia's FrontiaAccount (sign-in service SDK, not served): a signed-in account.
package com.baidu.frontia;

public class FrontiaAccount {

	private final String id;
	private final String name;

	FrontiaAccount(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
