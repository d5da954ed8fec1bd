/*
 * Supplies four pages of manager fragments to a ViewPager. The fragments are created once in the
 * constructor and held in a public array indexed by page.
 */
package com.velvato.usr.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velvato.usr.activity.ManagerBaseFragment;
import com.velvato.usr.activity.ManagerBidsFragment;
import com.velvato.usr.activity.ManagerCompileFragment;
import com.velvato.usr.activity.ManagerInvitedFragment;
import com.velvato.usr.activity.ManagerInvitingFragment;

public class ManagerFragmentAdapter extends FragmentPagerAdapter {

	
	public ManagerBaseFragment[] fragments = null;
	
	public ManagerFragmentAdapter(FragmentManager fm) {
		
		super(fm);
		
		fragments = new  ManagerBaseFragment[4];

		fragments[0] = new ManagerCompileFragment();
		fragments[1] = new ManagerInvitingFragment();
		fragments[2] = new ManagerInvitedFragment();
		fragments[3] = new ManagerBidsFragment();
	}
	
	@Override
	public int getCount() {
		// This fixed count must match the array length filled in the constructor, because getItem
		// indexes the array without a range check.
		return 4;
	}

	@Override
	public Fragment getItem(int i) {
		return  fragments[i];
	}
}
