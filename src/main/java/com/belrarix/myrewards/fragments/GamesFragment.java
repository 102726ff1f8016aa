/*
 * Inflates the games list and gives both game rows one shared press-feedback listener and one
 * click listener. The click listener picks the game screen by the row's id. loadData reloads the
 * cached account.
 */
package com.belrarix.myrewards.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrarix.myrewards.R;
import com.belrarix.myrewards.games.boomer.BoomerActivity;
import com.belrarix.myrewards.games.headortail.HeadOrTailActivity;
import com.belrarix.myrewards.models.Account;
import com.belrarix.myrewards.util.BaseTouch;

/**
 * Games center: one row per game.
 */
public class GamesFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters on the layout's root are not applied.
		return inflater.inflate(R.layout.fragment_games, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		BaseTouch bT = new BaseTouch();
		BaseClick bC = new BaseClick();

		LinearLayout headOrTail = (LinearLayout) view.findViewById(R.id.rowHeadOrTail);
		// BaseTouch returns false, so the click listener set next still gets the tap.
		headOrTail.setOnTouchListener(bT);
		headOrTail.setOnClickListener(bC);

		LinearLayout boomer = (LinearLayout) view.findViewById(R.id.rowBoomer);
		boomer.setOnTouchListener(bT);
		boomer.setOnClickListener(bC);

		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Refreshes the cached account, so the games open with the current balance.
	 */
	public void loadData() {
		Account.reloadData();
	}

	public class BaseClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Any view other than the Boomer row opens Head or Tail, so a new row given this
			// listener without its own case would open that game.
			Class<?> game = (v.getId() == R.id.rowBoomer) ? BoomerActivity.class : HeadOrTailActivity.class;
			startActivity(new Intent(getActivity(), game));
		}
	}
}
