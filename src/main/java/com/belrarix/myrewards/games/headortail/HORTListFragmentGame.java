/*
 * Runs the head-or-tail game page, where a list header holds the coin, pick and bet controls and
 * the rows below show past rounds. onActivityCreated builds the progress dialog, header bindings
 * and adapter that loadData and bPlayNowClick later use. loadData fetches the first history page
 * once and then installs a scroll listener that requests further pages; loadData(true) empties the
 * list and starts over. A play request spins the coin until onFinish, and a successful reply puts
 * the new round at the top, updates the account and shows the outcome in a bottom message.
 */
package com.belrarix.myrewards.games.headortail;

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
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.belrarix.myrewards.R;
import com.belrarix.myrewards.libs.JSONHandler;
import com.belrarix.myrewards.libs.JSONRequest;
import com.belrarix.myrewards.models.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HORTListFragmentGame extends ListFragment {

	/**
	 * Static, so the message from the last play is shared by every instance and is cancelled
	 * before the next reply shows its own.
	 */
	private static AppMsg appmsg;
    MyHistoriesAdapter adapter;
	private ProgressDialog progress;
	private ListView mListView;
	private View mHeader;
	private LinearLayout layoutHORTCoin;
	private ObjectAnimator animator;
	private ImageView imageHeads;
	private ImageView imageTails;
	private RadioButton radioHeads, radioTails;
	private RadioGroup radioGroupHorT;
	private Spinner spinnerBetPoint;
	private Button bPlayNow;
	/**
	 * Set while the coin spin runs, so onFinish ends the animator only when bPlayNowClick started
	 * it.
	 */
	private boolean isPlay = false;
	/**
	 * Guards loadData; it turns true on any reply that reaches onSuccess, whatever its status.
	 */
	private boolean isLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hort_list_view, null);
		mHeader = inflater.inflate(R.layout.hort_list_view_header, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
        progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading ...");
		progress.setCanceledOnTouchOutside(false);
		
	    mListView = getListView();
	    // Added before setListAdapter, because older ListView versions refuse a header once an
	    // adapter is set.
	    mListView.addHeaderView(mHeader);
	    
	    adapter = new MyHistoriesAdapter(getActivity());
        setListAdapter(adapter);
        
        //binding views on header
		layoutHORTCoin = (LinearLayout) mHeader.findViewById(R.id.layoutHORTCoin);
		// Turns the coin layout two full turns about its vertical axis; duration and repeat are
		// set on each play in bPlayNowClick.
		animator = ObjectAnimator.ofFloat(layoutHORTCoin, "rotationY", 720); 
		imageHeads = (ImageView) mHeader.findViewById(R.id.imageHeads);
		imageTails = (ImageView) mHeader.findViewById(R.id.imageTails);
		radioHeads = (RadioButton) mHeader.findViewById(R.id.radioHeads);
		radioTails = (RadioButton) mHeader.findViewById(R.id.radioTails);
		radioGroupHorT = (RadioGroup) mHeader.findViewById(R.id.radioGroupHorT);
		spinnerBetPoint = (Spinner) mHeader.findViewById(R.id.sniperAmountPoint);
    	bPlayNow = (Button) mHeader.findViewById(R.id.bPlayNow);
        setupListener();
	}

	public void loadData() {
		if (!isLoaded) {
			JSONRequest.call("games", "hort_history", null,
					new JSONHandler(progress) {
				
    				@Override
    				public void onSuccess(JSONObject json) {
    					// Marked before parsing, so even a reply with a failing status or bad JSON
    					// stops later unforced calls from fetching again.
    					isLoaded = true;
    					try {
    						if (json.getInt("status") == 1) {
									JSONArray jA = json.getJSONArray("data");
									for (int i = 0; i < jA.length(); i++) {
										adapter.add(jA.getJSONObject(i));
									}
    				        adapter.notifyDataSetChanged();
    				        // Paging starts only after a first page with status 1; until then
    				        // scrolling fetches nothing more.
    				        setupListViewSrollListener();
								}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					super.onSuccess(json);
    				}
    			});
		}		
	}
	
	public void loadData(boolean force) {
		if (force) {
			isLoaded = false;
			// A new adapter empties the list rather than clearing the old one in place.
			adapter = new MyHistoriesAdapter(getActivity());
	        setListAdapter(adapter);
			loadData();
			// A fresh listener restarts its page counter at 0, so once the first page arrives the
			// next scroll request asks for page 2.
			setupListViewSrollListener();
		}
	}
	
    private void setupListViewSrollListener() {
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
		     private int visibleThreshold = 5;
		    private int currentPage = 0;
		    // Counts here include the header row, so the first reply must bring the item count
		    // above 9 before paging begins; a page of 8 rows makes 9 and leaves loading true.
		    private int previousTotal = 9;
		    private boolean loading = true;

		   @Override
		   @SuppressLint("NewApi")
		   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		                        int totalItemCount) {
		            // While a page is in flight, wait for the item count to grow; a reply with no
		            // new rows leaves loading true, so no further page is requested.
		            if (loading) {
		                if (totalItemCount > previousTotal) {
		                    loading = false;
		                    previousTotal = totalItemCount;
		                    currentPage++;
		                }
		            }
		            // Trace with 11 items, 6 visible and the first at 0: 11 - 6 = 5 is within 0 +
		            // 5, so page currentPage + 1 = 2 is requested.
		            if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
		            	RequestParams rP = new RequestParams();
		            	rP.put("page", (currentPage + 1) + "");
		    			JSONRequest.call("games", "hort_history", rP,
		    					new JSONHandler(progress) {
		    				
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
		            	// Set straight after sending, so later scroll events wait for the list to
		            	// grow instead of sending the same page again.
		            	loading = true;
		            }
		   }

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		});
		
    }
    
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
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
	 * Renders one round per row from its JSON object; the list's header sits outside this adapter,
	 * so position 0 here is the first row below the header.
	 */
	public class MyHistoriesAdapter extends ArrayAdapter<JSONObject>{
        
        public int redColor = Color.parseColor("#be2d16");
        public int greenColor = Color.parseColor("#369831");
        Context context;
        
        public MyHistoriesAdapter(Context context) {
            super(context, 0);
            this.context = context;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
 
            // Reuses a recycled row when the list offers one; the fields below overwrite its old
            // texts and colours.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.hort_row_history, null);
            }
            
            JSONObject data = getItem(position);
            TextView point = (TextView) convertView.findViewById(R.id.tPoint);
            TextView idDate = (TextView) convertView.findViewById(R.id.tIdDate);
            TextView pick = (TextView) convertView.findViewById(R.id.tPick);
            TextView result = (TextView) convertView.findViewById(R.id.tResult);
            TextView status = (TextView) convertView.findViewById(R.id.tStatus);
            TextView username = (TextView) convertView.findViewById(R.id.tUsername);

            try {
            	String plus;
				// is_win 0 is a loss shown in red with a minus sign; any other value is a win in
				// green, so is_win 1 with point 50 shows +50.
				if (data.getInt("is_win") == 0) {
					point.setTextColor(redColor);
	            	status.setTextColor(redColor);
	            	status.setText("LOSE");
	            	plus = "-";
				} else {
					point.setTextColor(greenColor);
	            	status.setTextColor(greenColor);
	            	status.setText("WIN");
	            	plus = "+";
				}
				
				username.setText(data.getString("account_username"));
				point.setText(plus + data.getString("point"));
				((TextView)convertView.findViewById(R.id.tRowID)).setText("ID-"+data.getString("id"));
				idDate.setText(data.getString("create_at"));
		        
				String myPick = "";
				String resultText = "";
				// pick and result use 0 for heads and any other value for tails, matching the 0 or
				// 1 the play request sends.
				if (data.getInt("pick") == 0) {
					myPick = "Chose: Heads";
				} else {
					myPick = "Choise: Tails";
				}
				
				if (data.getInt("result") == 0) {
					resultText = "Result: Heads";
				} else {
					resultText = "Result: Tails";
				}
				
				pick.setText(myPick);
				result.setText(resultText);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            return convertView;
        }
 
    }
	
	protected void bPlayNowClick() {
		// The button stays disabled until onFinish, so a second play cannot be started from it
		// while one is running.
		bPlayNow.setEnabled(false);
		bPlayNow.setText("Playing ...");
		
		animator.setDuration(1000); 
		// Repeats until onFinish stops the spin once the request finishes.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		// REVERSE makes each repeat turn back from 720 to 0, so the coin swings between the two
		// positions.
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.start();
		isPlay  = true;
		
		RequestParams rP = new RequestParams();
		rP.put("point", spinnerBetPoint.getSelectedItem().toString());
		// Any state other than the heads button checked, including no button checked, sends 1 for
		// tails.
		rP.put("pick", radioGroupHorT.getCheckedRadioButtonId() == R.id.radioHeads ? "0":"1");
		JSONRequest.call("games", "hort", rP,
    			new JSONHandler() {
    				@Override
    				public void onSuccess(JSONObject json) {
        			try {
    					if ( HORTListFragmentGame.appmsg != null) { HORTListFragmentGame.appmsg.cancel(); }
        				if (json.getInt("status") == 1) {
        					Account.setData(json.getJSONObject("data").getJSONObject("account"));
							JSONObject result = json.getJSONObject("data").getJSONObject("result");
		    				// Inserted at adapter position 0, which shows just below the header.
		    				adapter.insert(result, 0);
		    				adapter.notifyDataSetChanged();
		    				// A reply that comes after the user left the screen has no screen to
		    				// show on; the account is kept all the same.
		    				if (getActivity() == null) return;
		    				((HeadOrTailActivity) getActivity()).updateBalanceView();
		        			
		    				int resultNumber = result.getInt("result");
		    				String resultText;
		    				if (resultNumber ==0) {
		    					resultText = "Heads";
		    				} else {
		    					resultText = "Tails";
		    				}
		    				
		    				// Integer division happens before the float conversion: a coin 202
		    				// pixels wide gives 50.
		    				final float translationWidth = (layoutHORTCoin.getWidth())/4;

		    				// The winning face slides a quarter of the coin width and back over
		    				// one second while the other face is hidden, then the hidden face
		    				// fades back in after that second.
		    				if (resultNumber == 0) {
		    					ObjectAnimator.ofFloat(imageTails, "alpha", 0).start();
		    					ObjectAnimator.ofFloat(imageHeads, "translationX", 0, translationWidth, 0).setDuration(1000).start();
		    					ObjectAnimator oA = ObjectAnimator.ofFloat(imageTails, "alpha", 1);
		    					oA.setStartDelay(1000);
		    					oA.start();
		    				} else {
		    					ObjectAnimator.ofFloat(imageHeads, "alpha", 0).start();
		    					ObjectAnimator.ofFloat(imageTails, "translationX", 0, -translationWidth, 0).setDuration(1000).start();
		    					ObjectAnimator oA = ObjectAnimator.ofFloat(imageHeads, "alpha", 1);
		    					oA.setStartDelay(1000);
		    					oA.start();
		    				}
		    				
	    					if (result.getInt("is_win") == 1) {
	    						appmsg = AppMsg.makeText(getActivity(), "Congratulation, result is "+resultText+". You WON and receive +"+result.getString("point")+" coins.", AppMsg.STYLE_INFO).setLayoutGravity(Gravity.BOTTOM);
	    					} else {
	    	                    appmsg = AppMsg.makeText(getActivity(), "Sorry, result is "+resultText+". You LOSE and lost -"+result.getString("point")+" coins.", AppMsg.STYLE_ALERT).setLayoutGravity(Gravity.BOTTOM);
	    	                }
	    					
	    					appmsg.setDuration(2000);
        				} else {
        					if (getActivity() == null) return;
        					try {
        						// For a failing status, the server's msg text is shown in the
        						// alert style.
        						appmsg = AppMsg.makeText(getActivity(), json.getString("msg"), AppMsg.STYLE_ALERT);
        						setEnableToast(false);
        					} catch (Exception e) {}
        				}
        				// Both branches reach this call unless the activity is gone or a
        				// JSONException is thrown first.
        				appmsg.show();
        				
        			} catch (JSONException e) {e.printStackTrace();}
					super.onSuccess(json);
    				}
    				
    				@Override
    				public void onFinish() {
    					// Restores the button and stops the spin started in bPlayNowClick.
    					bPlayNow.setEnabled(true);
    					bPlayNow.setText("Let's Win");

    					if (isPlay) {
    						animator.end();
    						// Cleared so a second onFinish does not end the animator again.
    						isPlay = false;
    					}
    					super.onFinish();
    				}
    			});
		
	}

}
