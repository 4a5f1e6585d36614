// Stand-in for the Tencent QQ SDK's QQAuth, which no registry serves: LoginHomeFragment only
// declares a field of it.
package com.tencent.connect.auth;

public class QQAuth {
}
