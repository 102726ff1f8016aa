/*
 * Shows the game page: a header where the player picks 0 or 1 with two radio buttons or their
 * images, chooses a bet from a spinner and creates a boom, above a list of history rows from
 * "games"/"boomer_history". The first page loads once, until the view is destroyed or a reload is
 * forced, and scrolling near the end fetches later pages and appends them. Creating a boom puts
 * the server's result at the top, and cancelling a waiting boom swaps its row in place. Both
 * actions store the returned account and redraw the balance in the host BoomerActivity. Every
 * request reply writes into the static adapter field, which is replaced on each view creation and
 * reload.
 */
package com.belrarix.myrewards.games.boomer;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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

public class BoomerListFragmentGame extends ListFragment {

	private ImageView imageHeads;
	private ImageView imageTails;
	private RadioButton radioHeads;
	private RadioButton radioTails;
	private RadioGroup radioGroupHorT;
	private Spinner spinnerBetPoint;
	private Button bPlayNow;
	
	private boolean isLoaded = false;
	
	private View mHeader;
	private ListView mListView;
	/**
	 * Static, so one adapter is shared by every instance of this fragment. Reply callbacks add to
	 * whichever adapter it holds when they run.
	 */
	private static MyHistoriesAdapter adapter;

	private ProgressDialog progress;
	private AppMsg appmsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.boomer_list_view, null);
		// The header is only inflated here. onViewCreated adds it to the list before setting the
		// adapter, because older Android versions throw if a header is added after the adapter.
		mHeader = inflater.inflate(R.layout.boomer_list_view_header, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// One dialog is created per view and passed to the JSONHandler of every request below.
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading ...");
		progress.setCanceledOnTouchOutside(false);

		mListView = getListView();
		mListView.addHeaderView(mHeader);

		adapter = new MyHistoriesAdapter(getActivity());
		setListAdapter(adapter);

		// The listener keeps its own paging counters, so installing a new one restarts paging.
		setupListViewSrollListener(); 

		imageHeads = (ImageView)mHeader.findViewById(R.id.imageHeads);
		imageTails = (ImageView)mHeader.findViewById(R.id.imageTails);

		radioHeads = (RadioButton)mHeader.findViewById(R.id.radioHeads);
		radioTails = (RadioButton)mHeader.findViewById(R.id.radioTails);
		radioGroupHorT = (RadioGroup)mHeader.findViewById(R.id.radioGroupHorT);

		spinnerBetPoint = (Spinner)mHeader.findViewById(R.id.sniperAmountPoint);
		bPlayNow = (Button)mHeader.findViewById(R.id.bPlayNow);

		setupListener();
	}

	@Override
	public void onDestroyView() {
		setListAdapter(null);
		// Clearing isLoaded lets the next loadData fetch again into the new adapter that the
		// rebuilt view creates.
		isLoaded = false;
		super.onDestroyView();
	}

	public void loadData() {
		// isLoaded is set when any reply arrives, whatever its status. Later calls send nothing
		// until onDestroyView or loadData(true) clears it.
		if(!isLoaded) {
			JSONRequest.call("games", "boomer_history", null, new JSONHandler(progress) {
				@Override
				public void onSuccess(JSONObject json) {
					isLoaded = true;
					try {
						if (json.getInt("status") == 1) {
							// Each object in "data" becomes one row, appended after the existing
							// rows. A status other than 1 adds nothing.
							JSONArray jA = json.getJSONArray("data");
							for (int i = 0; i < jA.length(); i++) {
								adapter.add(jA.getJSONObject(i));
							}
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(json);
				}
			});
		}
	}
	
	/**
	 * False does nothing. With true, a new empty adapter replaces the old one, the first page is
	 * requested again, and a new scroll listener resets its counter so scrolling asks for page 2
	 * next.
	 */
	public void loadData(boolean reload) {
		if(reload) {
			isLoaded = false;
			adapter = new MyHistoriesAdapter(getActivity());
			setListAdapter(adapter);
			loadData();
			setupListViewSrollListener(); 
		}
	}

	private void setupListViewSrollListener() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Sets the amount of visible items prior to the end of the view as
			// when the contents of the list should be loaded.
			// Eg, if visibleThreshold = 5 and the user has scrolled within 5
			// items of the end of the current items, more items
			// will be loaded.
			private int visibleThreshold = 5;
			// Sets the current offset for items to be loaded from
			private int currentPage = 0;
			// Sets the total item count, so we can detect when the data set
			// backing the ListView has changed
			private int previousTotal = 9;
			// Determines whether the list is currently waiting for items to be
			// loaded
			private boolean loading = true;

			@SuppressLint("NewApi")
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				// Detects when a pending load has added items so that more
				// items can be requested
				if (loading && (totalItemCount > previousTotal)) {
					// For example, with previousTotal 9 and a reply that raises the count, header
					// included, to 21: loading clears, previousTotal becomes 21 and currentPage
					// becomes 1.
					loading = false;
					previousTotal = totalItemCount;
					currentPage++;
				}
				// if it isn't currently loading, we check to see if we have
				// breached the visibleThreshold
				// and need to request the next page.
				if (!loading && ((totalItemCount-visibleItemCount) <= (visibleThreshold+firstVisibleItem))) { 
					// Example: with 21 items, 8 visible and item 8 first, 21-8=13 is not above
					// 5+8=13, so page currentPage+1 is requested.
					RequestParams rP = new RequestParams();
					rP.put("page", (currentPage + 1) + "");
					JSONRequest.call("games", "boomer_history", rP, new JSONHandler(progress) {
						@Override
						public void onSuccess(JSONObject json) {
							try {
								if (json.getInt("status") == 1) {
									JSONArray jA = json.getJSONArray("data");
									for (int i = 0; i < jA.length(); i++) {
										adapter.add(jA.getJSONObject(i));
									}
									adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							super.onSuccess(json);
						}
					});
					// Set straight after posting rather than in the callback, so scroll events
					// during the request do not post again. Only a larger totalItemCount clears
					// it.
					loading = true;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
		});
	}
	
	/**
	 * An inner class, because buttonCancelClick uses the fragment's progress dialog, appmsg and
	 * adapter field.
	 */
	public class MyHistoriesAdapter extends ArrayAdapter<JSONObject> {

		Context context;
		public int redColor = Color.parseColor("#be2d16");
		public int greenColor = Color.parseColor("#369831");

		public MyHistoriesAdapter(Context context) {
			// Resource id 0 is passed because getView inflates its own row layouts and never uses
			// the superclass's.
			super(context, 0);
			this.context = context;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// No convertView is reused. Each call inflates the layout that matches whether the row
			// is opened.
			JSONObject data = getItem(position);

			boolean isOpened = false;

			try {
				// A row counts as opened unless "open_account_id" reads as the text "null", which
				// getString returns for a JSON null. If the key is missing, the exception is
				// logged and the row stays unopened.
				if(data.getString("open_account_id").equals("null")) {
					isOpened = false;
				} else {
					isOpened = true;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			View view;

			if(isOpened) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.boomer_row_history_opened, null);
			} else {
				view = LayoutInflater.from(getContext()).inflate(R.layout.boomer_row_history, null);
			}
			TextView point = (TextView) view.findViewById(R.id.tBetCoins);
			TextView idDate = (TextView) view.findViewById(R.id.tIdDate);
			TextView pick = (TextView) view.findViewById(R.id.tPick);
			TextView username = (TextView) view.findViewById(R.id.tUsername);
			TextView status = (TextView) view.findViewById(R.id.tStatus);
			ImageView imageBoom = (ImageView) view.findViewById(R.id.imageBoomChoise);

			try {
				String myPick;
				point.setText("Bet: "+data.getString("point"));
				idDate.setText("ID-"+data.getString("id")+" / "+data.getString("create_at"));
				// Pick 0 is labelled and drawn red and any other value blue, here and in the
				// images below.
				if(data.getInt("creater_pick") == 0) { myPick =  "Chose: Red"; } else { myPick =  "Choise: Blue"; }
				pick.setText(myPick);
				username.setText(data.getString("create_username"));

				// if has been opened
				if(isOpened) {

					TextView pointOpen = (TextView) view.findViewById(R.id.tBetCoinsOpen);
					TextView pickOpen = (TextView) view.findViewById(R.id.tPickOpen);
					TextView usernameOpen = (TextView) view.findViewById(R.id.tUsernameOpen);
					TextView statusOpen = (TextView) view.findViewById(R.id.tStatusOpen);
					ImageView imageBoomOpen = (ImageView) view.findViewById(R.id.imageBoomChoiseOpen);

					if(data.getInt("creater_pick") == 0) {
						imageBoom.setImageResource(R.drawable.game_boomer_red);
					} else {
						imageBoom.setImageResource(R.drawable.game_boomer_blue);
					}

					if(data.getInt("opener_pick") == 0) {
						imageBoomOpen.setImageResource(R.drawable.game_boomer_red);
					} else {
						imageBoomOpen.setImageResource(R.drawable.game_boomer_blue);
					}

					String myPickOpen;
					if(data.getInt("opener_pick") == 0) { myPickOpen = "Chose: Red"; } else { myPickOpen = "Choise: Blue"; }
					pickOpen.setText(myPickOpen);
					usernameOpen.setText(data.getString("open_username"));
					pointOpen.setText("Bet: "+data.getString("point"));

					// The creator wins exactly when the two picks differ. Creator 0 against opener
					// 1 shows WIN for the creator and LOSE for the opener, while equal picks
					// reverse the two labels.
					boolean isWin = false;
					if(data.getInt("creater_pick") != data.getInt("opener_pick")) isWin = true;

					if(isWin) {
						status.setBackgroundColor(greenColor);
						status.setText("WIN");
						statusOpen.setBackgroundColor(redColor);
						statusOpen.setText("LOSE");
					} else {
						status.setBackgroundColor(redColor);
						status.setText("LOSE");
						statusOpen.setBackgroundColor(greenColor);
						statusOpen.setText("WIN");
					}

				} else {

					if(data.getInt("creater_pick") == 0) {
						imageBoom.setImageResource(R.drawable.game_boomer_red);
					} else {
						imageBoom.setImageResource(R.drawable.game_boomer_blue);
					}

					Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
					// Status 0 is shown as WAIT and keeps a cancel button bound to this row's
					// position. Any other status is shown as CANCEL with the button hidden.
					if(data.getInt("status") == 0) {
						status.setText("WAIT");
						buttonCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								buttonCancelClick(position);
							}
						});
					} else {
						status.setBackgroundColor(redColor);
						buttonCancel.setVisibility(LinearLayout.GONE);
						status.setText("CANCEL");
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}
		
		/**
		 * Sends "games"/"boomer_cancel" with the row's id. On status 1 it stores the returned
		 * account, replaces the row with the returned result, and shows the credited points. On
		 * any other status it shows the server's "msg" as an alert. Any message still on screen is
		 * cancelled first, so one shows at a time.
		 */
		protected void buttonCancelClick(final int position) {
			
			// Captured before the request so the reply removes this exact object. JSONObject has
			// no equals override, so removal matches by identity.
			final JSONObject data = adapter.getItem(position);

			RequestParams rP = new RequestParams();
			try {
				rP.put("id", data.getString("id"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			JSONRequest.call("games", "boomer_cancel", rP, new JSONHandler(progress) {
				@Override
				public void onSuccess(JSONObject json) {
					try {
						if(appmsg != null) { appmsg.cancel(); }
						if(json.getInt("status") == 1) {
							Account.setData(json.getJSONObject("data").getJSONObject("account"));
							JSONObject result = json.getJSONObject("data").getJSONObject("result");
							adapter.remove(data);
							// The returned result goes back at the same position, so the row
							// redraws there with its new status.
							adapter.insert(result, position);
							adapter.notifyDataSetChanged();
							// A reply that comes after the user left the screen has no screen to
							// show on; the account is kept all the same.
							if(getActivity() == null) return;
							((BoomerActivity)getActivity()).updateBalanceView();
							appmsg = AppMsg.makeText(getActivity(),
									"Done, your boom has been canceled. You balance has been credit +"+result.getString("point")+" coins.",
									AppMsg.STYLE_INFO).setLayoutGravity(Gravity.BOTTOM);
						} else {
							if(getActivity() == null) return;
							appmsg = AppMsg.makeText(getActivity(),
									json.getString("msg"),
									AppMsg.STYLE_ALERT);
							setEnableToast(false);
						}
						appmsg.show();
					} catch(JSONException e) {
						e.printStackTrace();
					}
					super.onSuccess(json);
				}
				@Override
				public void onFinish() {
					super.onFinish();
				}
			});

		}

	}

	/**
	 * Tapping either image checks its radio button, and the radio group keeps only one button
	 * checked.
	 */
	private void setupListener() {
		imageHeads.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioHeads.setChecked(true);
			}
		});
		imageTails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioTails.setChecked(true);
			}
		});
		bPlayNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bPlayNowClick();
			}
		});
	}

	/**
	 * The bet is the spinner's selected item as text, and the pick is 0 when the heads radio is
	 * checked, otherwise 1. On status 1 the returned boom is added, the returned account stored,
	 * and an info message shows the debited points. Any other status changes nothing on screen.
	 */
	protected void bPlayNowClick() {
		RequestParams rP = new RequestParams();
		rP.put("point",  spinnerBetPoint.getSelectedItem().toString());
		rP.put("pick", radioGroupHorT.getCheckedRadioButtonId() == R.id.radioHeads ? "0" : "1");

		JSONRequest.call("games", "boomer_create", rP, new JSONHandler(progress) {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					if(json.getInt("status") == 1) {
						Account.setData(json.getJSONObject("data").getJSONObject("account"));
						JSONObject result = json.getJSONObject("data").getJSONObject("result");
						// Index 0 puts the new boom first among the rows, just under the header.
						adapter.insert(result, 0);
						adapter.notifyDataSetChanged();
						// A reply that comes after the user left the screen has no screen to show
						// on; the account is kept all the same.
						if(getActivity() == null) return;
						((BoomerActivity)getActivity()).updateBalanceView();
						if(appmsg != null) { appmsg.cancel(); }
						appmsg = AppMsg.makeText(getActivity(),
								"Done, your boom has been created. You balance has been debit -"+result.getString("point")+" coins.",
								AppMsg.STYLE_INFO).setLayoutGravity(Gravity.BOTTOM);
						appmsg.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(json);
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

}
