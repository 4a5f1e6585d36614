// Stand-in for Baidu Frontia's FrontiaUserQuery (sign-in service SDK, not served): a user look-up by name.
package com.baidu.frontia;

public class FrontiaUserQuery {

	private String name;

	public FrontiaUserQuery nameEqual(String name) {
		this.name = name;
		return this;
	}

	boolean matches(FrontiaUser.FrontiaUserDetail user) {
		return name != null && name.equals(user.getName());
	}
}
