/*
 * Personal tab: shows the courier's name and phone number as AppInfo stored them at login, and
 * opens PwdChangeActivity from its button.
 */
package com.example.washbus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.washbus.R;
import com.example.washbus.activity.PwdChangeActivity;
import com.example.washbus.util.AppInfo;

/**
 * 个人
 */
public class Fragment4 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_tab4, container, false);
		((TextView) view.findViewById(R.id.tab4_tv_name)).setText(AppInfo.getUserName(getActivity()));
		((TextView) view.findViewById(R.id.tab4_tv_phone)).setText(AppInfo.getPhoneNumber(getActivity()));
		view.findViewById(R.id.tab4_btn_pwdchange).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PwdChangeActivity.class));
			}
		});
		return view;
	}
}
