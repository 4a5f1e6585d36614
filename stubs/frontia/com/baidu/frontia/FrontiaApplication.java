// Stand-in for Baidu Frontia's FrontiaApplication (sign-in service SDK, not served): the app's
// Application base, a plain android.app.Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
