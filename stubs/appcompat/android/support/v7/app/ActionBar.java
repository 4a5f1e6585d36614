// Stand-in for appcompat v7's ActionBar, which no registry serves: the members the app calls,
// passed on to the platform action bar.
package android.support.v7.app;

import android.view.View;

public class ActionBar {

	public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

	private final android.app.ActionBar actionBar;

	ActionBar(android.app.ActionBar actionBar) {
		this.actionBar = actionBar;
	}

	public void setDisplayOptions(int options) {
		actionBar.setDisplayOptions(options);
	}

	public void setDisplayShowCustomEnabled(boolean showCustom) {
		actionBar.setDisplayShowCustomEnabled(showCustom);
	}

	public void setCustomView(View view, LayoutParams layoutParams) {
		actionBar.setCustomView(view, layoutParams);
	}

	public View getCustomView() {
		return actionBar.getCustomView();
	}

	public void hide() {
		actionBar.hide();
	}

	public void show() {
		actionBar.show();
	}

	public static class LayoutParams extends android.app.ActionBar.LayoutParams {

		public LayoutParams(int width, int height, int gravity) {
			super(width, height, gravity);
		}
	}
}
