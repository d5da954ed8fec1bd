/*
 * Declares only the callback through which a host activity receives this fragment's action
 * strings.
 */
package com.velvato.usr.activity;

import android.support.v4.app.Fragment;

/**
 * 删除确认：宿主Activity通过OnFragmentInteractionListener接收操作
 */
public class RemoveFragment extends Fragment {

	/**
	 * 宿主实现，which为"remove"时删除
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(String which);
	}
}
