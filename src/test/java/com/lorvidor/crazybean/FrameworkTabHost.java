package com.lorvidor.crazybean;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's legacy ShadowTabHost keeps tabs in a list of its own and stacks their indicators on the
 * host instead of the tab bar: these empty shadows let the framework's own TabHost and TabSpec run, as
 * on a phone (robolectric.properties names them).
 */
@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

	/**
	 * TabSpec needs its own empty shadow as well, so tab specs also run the framework's code.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
