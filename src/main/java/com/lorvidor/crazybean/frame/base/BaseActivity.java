/*
 * Plain Activity base that gives subclasses a DhcQuery bound to itself.
 */
package com.lorvidor.crazybean.frame.base;

import android.app.Activity;
import android.os.Bundle;

import com.lorvidor.crazybean.frame.util.DhcQuery;

/**
 * 基础 的Activity
 *
 */
public class  BaseActivity extends Activity
{
	protected DhcQuery dhcQuery = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Built after super.onCreate, so dhcQuery is null until then.
		dhcQuery = new DhcQuery(this);
	}


	
}
