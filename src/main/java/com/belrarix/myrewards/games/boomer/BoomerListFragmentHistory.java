/*
 * Shows a paged list of finished boomer games, where each row sets the creator's red or blue pick
 * against the opener's and shows who won. loadData fetches the first page from
 * games/boomer_history_global, and a scroll listener fetches page 2, 3 and so on as the user nears
 * the bottom. Both append JSON rows to the one static adapter. loadData(true) clears the list with
 * a fresh adapter and scroll listener before fetching again. The ListView must exist before
 * loadData(true) or the listener setup runs, since both use it.
 */
package com.belrarix.myrewards.games.boomer;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belrarix.myrewards.R;
import com.belrarix.myrewards.libs.JSONHandler;
import com.belrarix.myrewards.libs.JSONRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoomerListFragmentHistory extends ListFragment
{

	/**
	 * Set only when a first-page reply arrives, and cleared when the view is destroyed or a forced
	 * reload starts; while it is true, loadData() sends nothing.
	 */
	private boolean isLoaded = false;
	private ProgressDialog progress;
	/**
	 * Static, so every instance of this fragment shares it; the reply handlers read this field
	 * when a reply arrives, so rows go into whichever adapter was set last.
	 */
	private static GlobalHistoriesAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.list_view, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Built here because it needs the activity; every JSONHandler created later gets this
		// dialog, and a request made before this point would pass null.
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading ...");
		progress.setCanceledOnTouchOutside(false);
		adapter = new GlobalHistoriesAdapter(getActivity());
		setListAdapter(adapter);
	}

	@Override
	public void onDestroyView()
	{
		// Detaching the adapter and clearing isLoaded makes the next loadData after the view is
		// rebuilt fetch the first page again.
		setListAdapter(null);
		isLoaded = false;
		super.onDestroyView();
	}

	public void loadData()
	{
		if (!isLoaded)
		{

			JSONRequest.call("games", "boomer_history_global", null, new JSONHandler(progress)
			{
				@Override
				public void onSuccess(JSONObject json)
				{
					isLoaded = true;

					try
					{
						// Only status 1 adds rows; any other status leaves the list as it was. A
						// missing key throws JSONException, which is only logged, so rows added
						// before the bad entry stay.
						if (json.getInt("status") == 1)
						{
							JSONArray jA = json.getJSONArray("data");
							for (int i = 0; i < jA.length(); i++)
							{
								adapter.add(jA.getJSONObject(i));
							}
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e)
					{

						e.printStackTrace();
					}
					super.onSuccess(json);
				}

			});
		}
	}

	public void loadData(boolean force)
	{
		// false does nothing. true swaps in an empty adapter so old rows vanish, fetches page one
		// again and installs a new scroll listener whose counters start over.
		if (force)
		{
			isLoaded = false;
			adapter = new GlobalHistoriesAdapter(getActivity());
			setListAdapter(adapter);
			loadData();
			setupListViewSrollListener();
		}
	}

	public class GlobalHistoriesAdapter extends ArrayAdapter<JSONObject>
	{
		Context context;
		/**
		 * Parsed once per adapter; green marks the winner's status cell and red the loser's.
		 */
		public int redColor = Color.parseColor("#be2d16");
		public int greenColor = Color.parseColor("#369831");

		public GlobalHistoriesAdapter(Context context)
		{
			super(context, 0);
			this.context = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			JSONObject data = getItem(position);
			if (convertView == null)
			{
				// Rows are recycled, so a reused convertView keeps its old content until each
				// field below is set again for the current item.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.boomer_row_history_opened, null);

			}
			TextView point = (TextView) convertView.findViewById(R.id.tBetCoins);
			TextView idDate = (TextView) convertView.findViewById(R.id.tIdDate);
			TextView pick = (TextView) convertView.findViewById(R.id.tPick);
			TextView username = (TextView) convertView.findViewById(R.id.tUsername);
			TextView status = (TextView) convertView.findViewById(R.id.tStatus);
			TextView pointOpen = (TextView) convertView.findViewById(R.id.tBetCoinsOpen);
			TextView pickOpen = (TextView) convertView.findViewById(R.id.tPickOpen);
			TextView usernameOpen = (TextView) convertView.findViewById(R.id.tUsernameOpen);
			TextView statusOpen = (TextView) convertView.findViewById(R.id.tStatusOpen);
			ImageView imageBoom = (ImageView) convertView.findViewById(R.id.imageBoomChoise);
			ImageView imageBoomOpen = (ImageView) convertView.findViewById(R.id.imageBoomChoiseOpen);

			try
			{
				// Pick 0 shows the red image and any other value the blue one; the opener's image
				// and both pick texts use the same mapping.
				if (data.getInt("creater_pick") == 0)
				{
					imageBoom.setImageResource(R.drawable.game_boomer_red);
				} else
				{
					imageBoom.setImageResource(R.drawable.game_boomer_blue);
				}

				if (data.getInt("opener_pick") == 0)
				{
					imageBoomOpen.setImageResource(R.drawable.game_boomer_red);
				} else
				{
					imageBoomOpen.setImageResource(R.drawable.game_boomer_blue);
				}

				point.setText("Bet: " + data.getString("point"));
				idDate.setText("ID-" + data.getString("id") + " / " + data.getString("create_at"));
				String myPick = (data.getInt("creater_pick") == 0) ? "Chose: Red" : "Choise: Blue";
				pick.setText(myPick);
				username.setText(data.getString("create_username"));

				String myPickOpen = (data.getInt("opener_pick") == 0) ? "Chose: Red" : "Choise: Blue";
				pickOpen.setText(myPickOpen);
				usernameOpen.setText(data.getString("open_username"));
				pointOpen.setText("Bet: " + data.getString("point"));

				// The creator wins when the two picks differ, and the opener always gets the
				// opposite status. Example: creater_pick 0 and opener_pick 1 give creator WIN in
				// green and opener LOSE in red; 1 and 1 give creator LOSE and opener WIN.
				boolean isWin = data.getInt("creater_pick") != data.getInt("opener_pick");

				if (isWin)
				{
					status.setBackgroundColor(greenColor);
					status.setText("WIN");
					statusOpen.setBackgroundColor(redColor);
					statusOpen.setText("LOSE");
				} else
				{
					status.setBackgroundColor(redColor);
					status.setText("LOSE");
					statusOpen.setBackgroundColor(greenColor);
					statusOpen.setText("WIN");

				}

			} catch (JSONException e)
			{

				e.printStackTrace();
			}

			return convertView;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Runs each time the view is created, so a rebuilt view gets a listener with fresh
		// counters.
		setupListViewSrollListener();
		super.onViewCreated(view, savedInstanceState);
	}

	// Loads the next page when the list is scrolled near its end
	private void setupListViewSrollListener()
	{
		getListView().setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// Paging state kept per listener: loading starts true and previousTotal starts at 9,
			// so no page is requested until the list holds more than 9 rows.
			private int visibleThreshold = 5;
			private int currentPage = 0;
			private int previousTotal = 9;
			private boolean loading = true;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if (loading)
				{
					// A row count above previousTotal means the last request's rows have arrived.
					// This unlocks the next request and counts the page now shown. Example: a
					// first page of 10 rows sets previousTotal to 10 and currentPage to 1.
					if (totalItemCount > previousTotal)
					{
						loading = false;
						previousTotal = totalItemCount;
						currentPage++;
					}
				}
				// Fires when at most visibleThreshold rows lie below the visible ones. Example:
				// with 20 rows, 8 visible and the first visible at 7, 20 - 8 = 12 and 7 + 5 = 12,
				// so page currentPage + 1 = 2 is requested.
				if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))
				{
					RequestParams rP = new RequestParams();
					rP.put("page", (currentPage + 1) + "");
					JSONRequest.call("games", "boomer_history_global", rP, new JSONHandler(progress)
					{
						@Override
						public void onSuccess(JSONObject json)
						{
							try
							{
								if (json.getInt("status") == 1)
								{
									JSONArray jA = json.getJSONArray("data");
									for (int i = 0; i < jA.length(); i++)
									{
										adapter.add(jA.getJSONObject(i));
									}
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e)
							{

								e.printStackTrace();
							}
							super.onSuccess(json);
						}

					});

					// Set right after sending, so later scroll events send nothing until the row
					// count grows past previousTotal again.
					loading = true;
				}
			}
		});

	}

}
