package com.lorvidor.crazybean.frame.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.androidquery.util.AQUtility;
import com.lorvidor.crazybean.frame.util.DhcQuery;

/**
 * Host activity: swaps fragments into a container with named back stack entries and remembers the
 * last attached BaseFragment.
 */
public class BaseFragmentActivity extends ActionBarActivity
{
	private DhcQuery dhcQuery = null;

	// 用于 存储 当前的 基础fragment
	protected BaseFragment currentFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		dhcQuery = new DhcQuery(this);
	}

	public void popFragmentBackStack()
	{
		getSupportFragmentManager().popBackStackImmediate();
	}

	/**
	 * This is where the trick happens!!!
	 * 
	 * @param parentFragmentId
	 *            this is the id of the parentFragment.
	 * @param fragment
	 * @param bundle
	 */
	public void switchFragment(int parentFragmentId, Fragment fragment, Bundle bundle,
			String... fragmentName)
	{
		// Fragments that are already added are ignored.
		if (!fragment.isAdded())
		{
			fragment.setArguments(bundle);
			String back_name = null;
			// Always true here, so the default name is the fragment's getFragmentName(); this
			// requires the fragment to be a BaseFragment, or the cast throws.
			if (back_name == null || "".equals(back_name))
			{
				BaseFragment baseFragment = (BaseFragment) fragment;
				back_name = baseFragment.getFragmentName();
			}
			// An explicit name, such as "_IGNORE_", overrides the default name.
			if (fragmentName.length > 0)
			{
				back_name = fragmentName[0];
			}
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// Only the enter animation is set; exit and pop transitions have none.
			ft.setCustomAnimations(android.R.anim.slide_in_left, 0, 0, 0);
			ft.replace(parentFragmentId, fragment);
			ft.addToBackStack(back_name);
			// Allowing state loss lets the switch run after onSaveInstanceState, but it may be
			// lost if the activity is restored.
			ft.commitAllowingStateLoss();
		}
	}
	@Override
	public void onAttachFragment(Fragment fragment)
	{
		super.onAttachFragment(fragment);
		if (fragment != null && fragment instanceof BaseFragment)
		{
			// Tracks the most recently attached BaseFragment, not the one currently shown.
			currentFragment = (BaseFragment) fragment;
		}
	}

	/**
	 * Called as part of the activity lifecycle when an activity is going into
	 * the background, but has not (yet) been killed. The counterpart to onResume
	 * ().
	 * 
	 * When activity B is launched in front of activity A, this callback will be
	 * invoked on A. B will not be created until A's onPause() returns, so be
	 * sure to not do anything lengthy here.
	 * 
	 * This callback is mostly used for saving any persistent state the activity
	 * is editing, to present a "edit in place" model to the user and making sure
	 * nothing is lost if there are not enough resources to start the new
	 * activity without first killing this one. This is also a good place to do
	 * things like stop animations and other things that consume a noticeable
	 * amount of CPU in order to make the switch to the next activity as fast as
	 * possible, or to close resources that are exclusive access such as the
	 * camera.
	 * 
	 * In situations where the system needs more memory it may kill paused
	 * processes to reclaim resources. Because of this, you should be sure that
	 * all of your state is saved by the time you return from this function. In
	 * general onSaveInstanceState(Bundle) is used to save per-instance state in
	 * the activity and this method is used to store global persistent data (in
	 * content providers, files, etc.)
	 * 
	 * After receiving this call you will usually receive a following call to
	 * onStop() (after the next activity has been resumed and displayed), however
	 * in some cases there will be a direct call back to onResume() without going
	 * through the stopped state. An activity can also rest in the paused state
	 * for some time when there is nothing for it to do.
	 */

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Called just before the activity's UI is retrieved with onResume(). The
	 * Activity class's implementation of this callback looks into the intent
	 * received in onCreate(Bundle) for activity restarts. If it finds a running
	 * conversation point, it calls onRestoreInstanceState(Bundle).
	 * 
	 * Subclasses of Activity generally do not need to implement this method, as
	 * onResume() onStart() and onRestoreInstanceState(Bundle) provide the same
	 * capabilities. One case where it may still be useful is to perform "first
	 * time" initialization before onResume() initialization gets done.
	 */

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
	}

	/**
	 * Called after onRestoreInstanceState(Bundle), onRestart(), or onPause(),
	 * for your activity to start interacting with the user. This is a good place
	 * to begin animations, open exclusive-access devices (such as the camera),
	 * etc.
	 * 
	 * Keep in mind that onResume is not the best indicator that your activity is
	 * visible to the user; a system window such as the keyguard may be in front.
	 * Use onWindowFocusChanged to know for certain that your activity is visible
	 * to the user (for example, to resume a game).
	 * 
	 * Derived classes must call through to the super class's implementation of
	 * this method. If they do not, an exception will be thrown.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

	}

	/**
	 * Called after onStop() when the current activity is being re-displayed to
	 * the user (the user has navigated back to it). It will be followed by
	 * onStart() and then onResume().
	 * 
	 * For activities that are using raw Cursor objects (instead of creating
	 * them through Activity.managedQuery(Uri, String[], String, String[],
	 * String)), this is usually the place where the cursor should be requeried
	 * (because you had deactivated it in onStop()).
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * Called when you are no longer visible to the user. You will next receive
	 * either onStart(), onDestroy(), or nothing, depending on later user
	 * activity.
	 * 
	 * Note that this method may never be called, in low memory situations where
	 * the system does not have enough memory to keep your activity's process
	 * running after its onPause() method is called.
	 */

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * 当FragmentActivity finish时，fragment可以被销毁了，这时，fragment的生命周期可以到终点，不可能回到onResume的状态
	 */

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Runs after super.onDestroy.
		dhcQuery.dismiss();
	}

	public Fragment getFragment(int id)
	{
		return getSupportFragmentManager().findFragmentById(id);
	}

	public void showToast(String str)
	{
		if (str == null || str.length() == 0)
		{
			return;
		}
		try
		{
			Toast tst = Toast.makeText(this, str, Toast.LENGTH_SHORT);
			tst.setGravity(Gravity.CENTER, 0, 0);
			tst.show();
		}
		catch (Exception e)
		{
			AQUtility.report(e);
		}
	}

	public void debug(String info)
	{
		String className = this.getClass().getName();
		Log.d(className, info);
	}
	public void info(String info)
	{
		String className = this.getClass().getName();
		Log.i(className, info);
	}
	public void error(String info)
	{
		String className = this.getClass().getName();
		Log.e(className, info);
	}
}
