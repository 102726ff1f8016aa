/*
 * Shows the user's reward payout history as a scrolling list, filled from the "user"/"rhistory"
 * JSON call. onActivityCreated builds the progress dialog and a fresh adapter. loadData then
 * fetches the first batch, and the scroll listener set in onViewCreated asks for further pages as
 * the user nears the bottom. Both paths append each object of the reply's "data" array to the
 * shared adapter. The adapter's getView turns the payment_id and status codes into labels and
 * colors.
 */
package com.belrarix.myrewards.fragments;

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

public class HistoryListFragmentReward extends ListFragment {
	/**
	 * Handed to every JSONHandler in this class; it exists only after onActivityCreated, so
	 * loadData and the scroll listener rely on that having run first.
	 */
	ProgressDialog progress;
	/**
	 * Set only when a first-page reply arrives, so until then each loadData call sends the request
	 * again.
	 */
	private boolean isLoaded = false;
	/**
	 * Static, so every instance of this fragment shares one adapter; onActivityCreated replaces
	 * it, and each reply adds to whichever adapter was set last.
	 */
	static HistoryRewardAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate( R.layout.list_view , null);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading ...");
		progress.setCanceledOnTouchOutside(false);
		// A new adapter starts empty, so isLoaded is reset and the next loadData fills it.
		adapter = new HistoryRewardAdapter(getActivity());
		isLoaded = false;
		setListAdapter(adapter);
	}
	
	public void loadData(){
		if(!isLoaded){
			// First batch: no params are passed, so no page number goes with this request.
			JSONRequest.call("user", "rhistory", null , new JSONHandler(progress){
				@Override
				public void onSuccess(JSONObject json) {
					isLoaded = true;
					
					try {
						int status = json.getInt("status");
						// Only status 1 adds rows; any other status leaves the list unchanged. A
						// JSONException stops adding at the failing element.
						if(status == 1){
							JSONArray jA = json.getJSONArray("data");
							for(int i=0;i<jA.length();i++){
								adapter.add(jA.getJSONObject(i));
							}
							adapter.notifyDataSetChanged();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Passes the reply on to JSONHandler's own onSuccess after the rows are in
					// place.
					super.onSuccess(json);
				}
			});
		}
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		  // Requests the next page once the list scrolls close to its end
		  getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
		        private int visibleThreshold = 5;
		        private int currentPage = 0;
		        // With loading true and previousTotal at 9, nothing is requested until the list
		        // holds more than 9 rows; that first growth clears loading and moves currentPage
		        // to 1.
		        private int previousTotal = 9;
		        private boolean loading = true;

		        @Override
		        public void onScrollStateChanged(AbsListView view, int scrollState) {

		        }

		        @Override
		        public void onScroll(AbsListView view, int firstVisibleItem,
		                int visibleItemCount, int totalItemCount) {
		            if (loading) {
		                // A rise in totalItemCount means the last requested page has arrived,
		                // which re-arms the trigger below and advances the page counter.
		                if (totalItemCount > previousTotal) {
		                    loading = false;
		                    previousTotal = totalItemCount;
		                    currentPage++;
		                }
		            }
		            // Fires when fewer than visibleThreshold rows lie below the visible window,
		            // e.g. 20 rows, 8 visible, first visible 7: 20-8=12 <= 7+5=12, so page 2 is
		            // requested.
		            if (!loading && (totalItemCount - visibleItemCount) 
		                    <= (firstVisibleItem + visibleThreshold)) {
		                RequestParams rP = new RequestParams();
						rP.put("page", ""+(currentPage + 1));
		                JSONRequest.call("user", "rhistory", rP , new JSONHandler(progress){
		    				@Override
		    				public void onSuccess(JSONObject json) {
		    					try {
		    						int status = json.getInt("status");
		    						if(status == 1){
		    							JSONArray jA = json.getJSONArray("data");
		    							for(int i=0;i<jA.length();i++){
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
		     
		                // Set as soon as the request is sent, not on reply, so further scrolling
		                // sends nothing until totalItemCount grows past previousTotal again.
		                loading = true;
		            }
		        }
		    });
		super.onViewCreated(view, savedInstanceState);
	}
	/**
	 * Items are the raw JSONObjects from the replies; super(context, 0) gives no layout id because
	 * getView inflates its own row.
	 */
	public class HistoryRewardAdapter extends ArrayAdapter<JSONObject>{
		Context context;
		public int redColor = Color.parseColor("#be2d16");
		public int greenColor = Color.parseColor("#369831");
		public int normalColor = Color.parseColor("#222222");
		
		public HistoryRewardAdapter(Context context){
			super(context, 0);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given and inflates row_history_reward only
			// otherwise.
			if(convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_history_reward, null);
			
			JSONObject o = getItem(position);
			
			TextView point = (TextView) convertView.findViewById(R.id.tPoint);
			TextView idDate = (TextView) convertView.findViewById(R.id.tIdDate);
			TextView payment = (TextView) convertView.findViewById(R.id.tPayment);
			TextView account = (TextView) convertView.findViewById(R.id.tAccount);
			TextView status = (TextView) convertView.findViewById(R.id.tStatus);
			TextView proof = (TextView) convertView.findViewById(R.id.tProof);
			try {
				// payment_id values 1 to 4 pick a payment label; any other value leaves that
				// view's text as it was.
				switch(o.getInt("payment_id")){
				case 1:
					payment.setText("LIBERTYRESERVE.COM");
					break;
				case 2:
					payment.setText("PAYPAL.COM");
					break;
				case 3:
					payment.setText("AMAZON.COM GIFT");
					break;
				case 4:
					payment.setText("PERFECTMONEY.COM");
					break;
				}
				
				// Status codes drive both the text and the color of the point and status views: 0
				// is WAIT in the normal color, 1 is DONE in green, 2 is REFUND in red.
				switch(o.getInt("status")){
				case 0:
					point.setTextColor(normalColor);
					status.setTextColor(normalColor);
					status.setText("WAIT");
					break;
				case 1:
					point.setTextColor(greenColor);
					status.setTextColor(greenColor);
					status.setText("DONE");
					break;
				case 2:
					point.setTextColor(redColor);
					status.setTextColor(redColor);
					status.setText("REFUND");
					break;
				}
				
				((TextView) convertView.findViewById(R.id.tRowID)).setText("ID-"+o.getString("id"));
				
				// getString returns the text "null" for a JSON null, which is blanked here, so the
				// row shows just "PROOF: ".
				String sProof = o.getString("payment_proof");
				proof.setText(("PROOF: ")+("null".equals(sProof) ? "":sProof));
				
				// For example, a point_to_currency of "12.5" shows as "$12.5".
				point.setText("$"+o.getString("point_to_currency"));
				idDate.setText(o.getString("create_at"));
				account.setText(o.getString("payment_account"));
				
			} catch (JSONException e) {
				// A missing key ends the block early, so the views set after it keep whatever text
				// they had.
				e.printStackTrace();
			}
			
			return convertView;
		}
	}
}
