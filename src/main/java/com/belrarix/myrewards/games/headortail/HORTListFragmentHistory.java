/*
 * Lists every player's head-or-tail rounds on a page that grows as the user scrolls.
 * onActivityCreated sets up the progress dialog and a new adapter, and onViewCreated attaches the
 * scroll listener that asks for further pages. loadData fetches the first page once per view, and
 * onDestroyView clears the list adapter and the loaded flag so a recreated view fetches again.
 * loadData(true) rebuilds the adapter and listener to start over.
 */
package com.belrarix.myrewards.games.headortail;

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
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.belrarix.myrewards.R;
import com.belrarix.myrewards.libs.JSONHandler;
import com.belrarix.myrewards.libs.JSONRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HORTListFragmentHistory extends ListFragment{

	/**
	 * Static, so every instance of this fragment shares the adapter that was set up last.
	 */
	private static GlobalHistoriesAdapter adapter;
	private ProgressDialog progress;
	private boolean isLoaded = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_view, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
        progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading ...");
		progress.setCanceledOnTouchOutside(false);
		
	    adapter = new GlobalHistoriesAdapter(getActivity());
        setListAdapter(adapter);
        
	}

	@Override
	public void onDestroyView() {
		// Dropping the loaded flag along with the view makes the next loadData call fetch again
		// into the adapter built for the new view.
		setListAdapter(null);
		isLoaded = false;
		super.onDestroyView();
	}

	public void loadData() {
		if (!isLoaded) {
			JSONRequest.call("games", "hort_history_global", null,
					new JSONHandler(progress) {
				
				@Override
				public void onSuccess(JSONObject json) {
					// Set on any reply that reaches onSuccess, so a failing status also stops
					// further unforced loads.
					isLoaded = true;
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
		}		
	}
	
	public void loadData(boolean force) {
		if (force) {
			isLoaded = false;
			// A new adapter empties the list before the first page is fetched again.
			adapter = new GlobalHistoriesAdapter(getActivity());
			setListAdapter(adapter);
			loadData();
			// Replaces the listener from onViewCreated, so the paging counters restart for the new
			// list.
			setupListViewSrollListener();
		}
	}

	private void setupListViewSrollListener() {
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
		     private int visibleThreshold = 5;
		    private int currentPage = 0;
		    // There is no header here, so counts are rows only: a first page of 10 rows passes 9,
		    // setting previousTotal to 10 and currentPage to 1, while 9 rows or fewer leave
		    // loading true.
		    private int previousTotal = 9;
		    private boolean loading = true;

		   @Override
		   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		                        int totalItemCount) {
		            // Another page is allowed only once the row count has grown past the last
		            // total.
		            if (loading) {
		                if (totalItemCount > previousTotal) {
		                    loading = false;
		                    previousTotal = totalItemCount;
		                    currentPage++;
		                }
		            }
		            // Trace with 10 rows, 6 visible and the first at 0: 10 - 6 = 4 is within 0 +
		            // 5, so page 2 is requested.
		            if (!loading && (totalItemCount - visibleItemCount)<=(firstVisibleItem + visibleThreshold)) {
		            	RequestParams rP = new RequestParams();
		            	rP.put("page", (currentPage + 1) + "");
		    			JSONRequest.call("games", "hort_history_global", rP,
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
		            	// Blocks repeat requests until the count grows; a reply with no rows
		            	// leaves it set, which ends paging.
		            	loading = true;
		            }
		   }

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
		});
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Attached as soon as the view exists, before any page is loaded, unlike the game page,
		// which waits for its first reply.
		setupListViewSrollListener();
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Uses the same row layout and field mapping as the game page's adapter: is_win 0 is a red
	 * loss with a minus sign, and pick or result 0 means heads, with any other value meaning
	 * tails.
	 */
	public class GlobalHistoriesAdapter extends ArrayAdapter<JSONObject>{
        
        public int redColor = Color.parseColor("#be2d16");
        public int greenColor = Color.parseColor("#369831");
        Context context;
        
        public GlobalHistoriesAdapter(Context context) {
            super(context, 0);
            this.context = context;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
 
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
				// A win of 30 points shows +30 in green; a loss of 30 shows -30 in red.
				point.setText(plus + data.getString("point"));
				((TextView)convertView.findViewById(R.id.tRowID)).setText("ID-"+data.getString("id"));
				idDate.setText(data.getString("create_at"));
		        
				String myPick = "";
				String resultText = "";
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
	
}
