/*
 * Lists open boomer games waiting for an opponent and lets the user join one by cutting red or
 * blue. loadData fetches the first page from games/boomer_open_list, and a scroll listener fetches
 * later pages; both append JSON rows to the static adapter. Each row's buttons call cutBoom, which
 * posts the game id and pick to games/boomer_open. On success it stores the returned account,
 * removes the row, refreshes the balance through BoomerActivity and shows a win or loss message.
 * loadData(true) clears the list with a fresh adapter and scroll listener before fetching again.
 */
package com.belrarix.myrewards.games.boomer;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.loopj.android.http.RequestParams;
import com.belrarix.myrewards.R;
import com.belrarix.myrewards.libs.JSONHandler;
import com.belrarix.myrewards.libs.JSONRequest;
import com.belrarix.myrewards.models.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoomerListFragmentNewBooms extends ListFragment
{

	/**
	 * Set only when a first-page reply arrives, and cleared on view destruction or a forced
	 * reload; while it is true, loadData() sends nothing.
	 */
	private boolean isLoaded = false;
	private ProgressDialog progress;
	/**
	 * Static and shared by every instance; list replies and cutBoom both read this field when they
	 * run, so they act on whichever adapter was set last.
	 */
	private static BoomsListAdapter adapter;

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
		// Built here because it needs the activity; the page requests and every cutBoom request
		// get this same dialog.
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading ...");
		progress.setCanceledOnTouchOutside(false);

		adapter = new BoomsListAdapter(getActivity());
		setListAdapter(adapter);
	}

	@Override
	public void onDestroyView()
	{
		// Clearing isLoaded along with the adapter makes the first page load again once the view
		// is rebuilt.
		setListAdapter(null);
		isLoaded = false;
		super.onDestroyView();
	}

	public void loadData()
	{
		if (!isLoaded)
		{

			JSONRequest.call("games", "boomer_open_list", null, new JSONHandler(progress)
			{
				@Override
				public void onSuccess(JSONObject json)
				{
					isLoaded = true;

					try
					{
						// Only status 1 adds rows; a JSONException from a bad entry is only
						// logged, and rows added before it stay.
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
		// true empties the list with a new adapter, fetches page one again and installs a scroll
		// listener whose counters start over; false does nothing.
		if (force)
		{
			isLoaded = false;
			adapter = new BoomsListAdapter(getActivity());
			setListAdapter(adapter);
			loadData();
			setupListViewSrollListener();
		}
	}

	public class BoomsListAdapter extends ArrayAdapter<JSONObject>
	{
		Context context;
		public int redColor = Color.parseColor("#be2d16");
		public int greenColor = Color.parseColor("#369831");
		/**
		 * Holds the last message shown by cutBoom, so the next reply can cancel it before showing
		 * its own.
		 */
		protected AppMsg appmsg;

		public BoomsListAdapter(Context context)
		{
			super(context, 0);
			this.context = context;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final JSONObject data = getItem(position);
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.boomer_row_open_list, null);

			}

			TextView point = (TextView) convertView.findViewById(R.id.tBetCoins);
			TextView idDate = (TextView) convertView.findViewById(R.id.tIdDate);
			TextView username = (TextView) convertView.findViewById(R.id.tUsername);
			TextView status = (TextView) convertView.findViewById(R.id.tStatus);

			Button buttonCutRed = (Button) convertView.findViewById(R.id.buttonCutRed);
			// Listeners are set again on every call, so a recycled row's buttons act on the
			// position the row shows now, not the one it was first built for.
			buttonCutRed.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					buttonCutRedClick(position);
				}
			});

			Button buttonCutBlue = (Button) convertView.findViewById(R.id.buttonCutBlue);
			buttonCutBlue.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					buttonCutBlueClick(position);
				}
			});
			try
			{
				point.setText("Bet: " + data.getString("point"));
				idDate.setText("ID-" + data.getString("id") + " / " + data.getString("create_at"));
				username.setText(data.getString("create_username"));
				// Every game in this list still waits for an opener, so the status text is fixed.
				status.setText("WAIT");

			} catch (JSONException e)
			{

				e.printStackTrace();
			}

			return convertView;
		}

		protected void buttonCutBlueClick(int position)
		{
			// Blue is sent as pick 1 and red as pick 0, the same mapping the history list uses for
			// its images.
			cutBoom(position, 1);
		}

		protected void buttonCutRedClick(int position)
		{
			cutBoom(position, 0);
		}

		protected void cutBoom(int position, int pick)
		{
			// The row is looked up when the click happens and kept in data, so the reply removes
			// this same object even if positions shift meanwhile.
			final JSONObject data = adapter.getItem(position);
			RequestParams rP = new RequestParams();
			try
			{
				rP.put("id", data.getString("id"));
				rP.put("pick", pick + "");
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			JSONRequest.call("games", "boomer_open", rP, new JSONHandler(progress)
			{
				@Override
				public void onSuccess(JSONObject json)
				{
					try
					{
						// A message from an earlier cut is cancelled first, so replies do not
						// stack on screen.
						if (appmsg != null)
						{
							appmsg.cancel();
						}
						if (json.getInt("status") == 1)
						{
							Account.setData(json.getJSONObject("data").getJSONObject("account"));
							JSONObject result = json.getJSONObject("data").getJSONObject("result");
							// The joined game is no longer open, so it leaves this list.
							adapter.remove(data);
							adapter.notifyDataSetChanged();
							// A reply that comes after the user left the screen has no screen to
							// show on; the account is kept all the same.
							if (getActivity() == null)
								return;
							((BoomerActivity) getActivity()).updateBalanceView();
							// The opener wins when both picks match
							if (result.getInt("creater_pick") == result.getInt("opener_pick"))
							{
								// The gain shown is point_win minus the stake. Example: a stake of
								// 50 and a point_win of 95 read as +45 coins.
								appmsg = AppMsg.makeText(getActivity(), "Congratulation, You WON and receive +" + (result.getInt("point_win") - result.getInt("point")) + " coins.", AppMsg.STYLE_INFO);
								appmsg.setLayoutGravity(Gravity.BOTTOM);
							} else
							{
								// On a loss the whole stake, point, is reported as lost.
								appmsg = AppMsg.makeText(getActivity(), "Sorry, You LOSE and lost -" + result.getString("point") + " coins.", AppMsg.STYLE_ALERT);
								appmsg.setLayoutGravity(Gravity.BOTTOM);
							}
						} else
						{
							if (getActivity() == null)
								return;
							// Any status other than 1 shows the server's msg text as an alert.
							appmsg = AppMsg.makeText(getActivity(), json.getString("msg"), AppMsg.STYLE_ALERT);
							setEnableToast(false);
						}
						// Each path that reaches this line has just assigned appmsg, because the
						// paths without an activity return earlier.
						appmsg.show();
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					super.onSuccess(json);
				}

				@Override
				public void onFinish()
				{
					super.onFinish();
				}

			});
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Runs on every view creation, so a rebuilt view gets a listener with fresh paging
		// counters.
		setupListViewSrollListener();
		super.onViewCreated(view, savedInstanceState);
	}

	// Loads the next page when the list is scrolled near its end
	private void setupListViewSrollListener()
	{
		getListView().setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// Paging starts locked: no page is requested until the list holds more than 9 rows,
			// which unlocks page currentPage + 1 = 2.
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
					// Growth past previousTotal means the last page arrived. Example: 10 rows set
					// previousTotal to 10 and currentPage to 1.
					if (totalItemCount > previousTotal)
					{
						loading = false;
						previousTotal = totalItemCount;
						currentPage++;
					}
				}
				// Fires when at most visibleThreshold rows lie below the visible ones; with 20
				// rows, 8 visible and the first visible at 7, 12 <= 12 triggers a request.
				if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))
				{
					RequestParams rP = new RequestParams();
					rP.put("page", (currentPage + 1) + "");
					JSONRequest.call("games", "boomer_open_list", rP, new JSONHandler(progress)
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

					// Locks paging until the row count grows past previousTotal, so one approach
					// to the end sends a single request.
					loading = true;
				}
			}
		});

	}

}
