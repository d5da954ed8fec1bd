/*
 * Feeds a ViewPager four fixed fragments, all built up front and all given the same fee Bundle as
 * arguments. The list order set in initialzeFragments is what updateDate and getItem index into.
 * Positions 0 to 3 must therefore stay consultation, document, agency and private lawyer, in that
 * order.
 */
package com.velvato.usr.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velvato.usr.activity.AgencyFragment;
import com.velvato.usr.activity.ConsultationFragment;
import com.velvato.usr.activity.DocumentFragment;
import com.velvato.usr.activity.PrivateLawyerFragment;
import com.velvato.usr.data.Fee;

import java.util.ArrayList;
import java.util.List;

public class LawyerServiceAdapter extends FragmentPagerAdapter {

	Bundle fee_bundle = new Bundle();
	private List<Fragment> fragmentlist = new ArrayList<Fragment>();

	public LawyerServiceAdapter(FragmentManager fm, Bundle bundle) {
		super(fm);
		// The Bundle passed in replaces the default one, and this same instance is handed to every
		// fragment.
		fee_bundle = bundle;
		initialzeFragments(fee_bundle);
	}

	private void initialzeFragments(Bundle fee_bundle) {

		ConsultationFragment ft1 = new ConsultationFragment();
		ft1.setArguments(fee_bundle);
		fragmentlist.add(ft1);

		DocumentFragment ft2 = new DocumentFragment();
		ft2.setArguments(fee_bundle);
		fragmentlist.add(ft2);

		AgencyFragment ft3 = new AgencyFragment();
		ft3.setArguments(fee_bundle);
		fragmentlist.add(ft3);

		PrivateLawyerFragment ft4 = new PrivateLawyerFragment();
		ft4.setArguments(fee_bundle);
		fragmentlist.add(ft4);
	}

	/**
	 * Pushes the same fee list to all four fragments; each cast relies on the order built in
	 * initialzeFragments.
	 */
	public void updateDate(ArrayList<Fee> feeList) {
		ConsultationFragment ft1 = ((ConsultationFragment) fragmentlist.get(0));
		ft1.UpdateConsultationDate(feeList);

		DocumentFragment ft2 = ((DocumentFragment) fragmentlist.get(1));
		ft2.UpdateConsultationDate(feeList);

		AgencyFragment ft3 = ((AgencyFragment) fragmentlist.get(2));
		ft3.UpdateConsultationDate(feeList);
		
		PrivateLawyerFragment ft4 = ((PrivateLawyerFragment)fragmentlist.get(3));
		ft4.UpdateConsultationDate(feeList);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Positions outside 0 to 3 match no case, and the method returns null for them.
		switch (position) {
		case 0:
			fragment = fragmentlist.get(0);
			break;
		case 1:
			fragment = fragmentlist.get(1);
			break;
		case 2:
			fragment = fragmentlist.get(2);
			break;
		case 3:
			fragment = fragmentlist.get(3);
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return fragmentlist.size();
	}
}
