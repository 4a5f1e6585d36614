/*
 * Application-level fragment base whose back navigation pops the top back-stack entry, then keeps
 * unwinding entries named "_IGNORE_" (any case), so the user lands on the first entry that is not
 * so named.
 */
package com.lorvidor.crazybean.frame.base;

import android.support.v4.app.FragmentManager;

/**
 * 
 * Application 级别的 Fragment
 * 该类 对 BaseFragment 进行更高级别的封装
 * 里面更多的是跟整个应用本身的一些功能挂钩的属性和方法
 *
 */
public abstract class ApplicationFragment extends BaseFragment implements ApplicationUiInterface
{

	@Override
	public void popFragmentBackStack()
	{
		// Uses baseFragmentActivity, which onCreateView sets, so this only works after the view
		// exists.
		getSupportFragmentManager().popBackStackImmediate();
		int i = getSupportFragmentManager().getBackStackEntryCount() - 1;
		// keep popping entries marked "_IGNORE_" so they are skipped on back navigation
		while (i >= 0)
		{
			FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(i);
			if (entry.getName() == null)
			{
				// A nameless top entry is popped only when the entry below it, at index 1 or
				// higher, is named "_IGNORE_"; e.g. [A, _IGNORE_, null] loses null, then _IGNORE_,
				// leaving A.
				if ((i - 1 > 0)
						&& ("_IGNORE_".equalsIgnoreCase(getSupportFragmentManager().getBackStackEntryAt(i - 1).getName())))
				{
					getSupportFragmentManager().popBackStackImmediate();
					i = getSupportFragmentManager().getBackStackEntryCount() - 1;
					if (i >= 0) continue;
				}
			}
			else
			{
				if ("_IGNORE_".equalsIgnoreCase(entry.getName()))
				{
					getSupportFragmentManager().popBackStackImmediate();
					i = getSupportFragmentManager().getBackStackEntryCount() - 1;
					if (i >= 0) continue;
				}
			}
			// Reached when the top entry is not skippable or a pop emptied the stack.
			break;
		}
	}

}
