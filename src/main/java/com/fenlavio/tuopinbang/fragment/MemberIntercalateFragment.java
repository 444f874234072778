package com.fenlavio.tuopinbang.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenlavio.tuopinbang.R;
import com.fenlavio.tuopinbang.activity.AboutUsActivity;

/**
 * The settings list that MemberIntercalateActivity puts in its main_framelayout: about us. The
 * log-out button and its row belong to the activity's own layout, which shows them only to a
 * member. Its layout is activity_member_intercalate (the activity uses fragment_member_intercalate).
 */
public class MemberIntercalateFragment extends Fragment implements OnClickListener {
	private View view;
	private LinearLayout our_linearLayout;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_member_intercalate, null);
		our_linearLayout = (LinearLayout) view.findViewById(R.id.our_linearLayout);
		our_linearLayout.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.our_linearLayout:
			Intent intent = new Intent(getActivity(), AboutUsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
