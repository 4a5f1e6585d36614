// Stand-in for appcompat v7's ActionBarActivity, which no registry serves: support-v4's
// FragmentActivity with the platform action bar of a Holo theme behind getSupportActionBar().
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	private ActionBar supportActionBar;

	public ActionBar getSupportActionBar() {
		if (supportActionBar == null && getActionBar() != null) {
			supportActionBar = new ActionBar(getActionBar());
		}
		return supportActionBar;
	}
}
