/*
 * Shows the current user's invited (referred) accounts as a list that loads more rows as the user
 * scrolls. onCreate builds the adapter and fetches the first "user"/"refers" page with no
 * parameters. The scroll listener then asks for later pages with a "page" parameter whenever the
 * visible rows come near the end. Every response with status 1 has each object in its "data" array
 * appended to the shared adapter, and MyInvitesAdapter draws each JSON object as one row.
 */
package com.belrarix.myrewards.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.widget.ProfilePictureView;
import com.loopj.android.http.RequestParams;
import com.belrarix.myrewards.R;
import com.belrarix.myrewards.libs.JSONHandler;
import com.belrarix.myrewards.libs.JSONRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInvitesActivity extends SherlockListActivity {
	/**
	 * The one dialog is handed to the handler of the first request and of every paged request.
	 */
	private ProgressDialog progress;
	private MyInvitesAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		getSupportActionBar().setIcon(R.drawable.social_group_dark);

		progress = new ProgressDialog(this);
		progress.setMessage("Loading ...");
		progress.setCanceledOnTouchOutside(false);
		
		adapter = new MyInvitesAdapter( this );
		setListAdapter(adapter);
		
		JSONRequest.call("user", "refers", null, new JSONHandler(progress){
			@Override
			public void onSuccess(JSONObject json) {
				try {
					// Only status 1 appends rows. Any other status, or a JSONException (which is
					// logged), leaves the list as it was, and super.onSuccess runs in every case.
					if(json.getInt("status") == 1){
						JSONArray jA = json.getJSONArray("data");
						for (int i = 0; i < jA.length(); i++) {
							MyInvitesActivity.this.adapter.add( jA.getJSONObject(i) );
						}
						// Called once after the loop, so the list redraws once per page rather
						// than once per row.
						MyInvitesActivity.this.adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(json);
			}
		});
		
		// Endless scrolling: request the next page when nearing the end of the list
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			// How many rows from the end of the list the user may get before the next page is
			// requested.
			private int visibleThreshold = 5;
		    // Counts the pages that have arrived. The request sends currentPage+1.
		    private int currentPage = 0;
		    // Item count seen when the last page arrived. Starting at 9 means the first load
		    // counts as done only once the list holds more than 9 rows.
		    private int previousTotal = 9;
		    // True while a page is awaited, which blocks further requests until totalItemCount
		    // grows past previousTotal.
		    private boolean loading = true;

		    public void onScrollStateChanged(AbsListView view, int scrollState) {}

		    public void onScroll(final AbsListView view,  final int firstVisibleItem, final int visibleItemCount,
		                         final int totalItemCount) {
		        // Example: the total grows from 9 to 19, so loading becomes false, previousTotal
		        // becomes 19 and currentPage becomes 1.
		        if (loading && (totalItemCount > previousTotal)) {
		            loading = false;
		            previousTotal = totalItemCount;
		            currentPage++;
		        }
		        // Example: total 19, 8 visible, first visible 6. Then 19-8=11 <= 6+5=11, so page 2
		        // is requested.
		        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
		            RequestParams rP = new RequestParams();
		            rP.put("page", currentPage+1+"");
		            JSONRequest.call("user", "refers", rP, new JSONHandler(progress){
						@Override
						public void onSuccess(JSONObject json) {
							try {
								if(json.getInt("status") == 1){
									JSONArray jA = json.getJSONArray("data");
									for (int i = 0; i < jA.length(); i++) {
										MyInvitesActivity.this.adapter.add( jA.getJSONObject(i) );
									}
									MyInvitesActivity.this.adapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							super.onSuccess(json);
						}
					});
		            // Set straight after the request is sent, so that scroll callbacks arriving
		            // before the page lands do not send the same page again.
		            loading = true;
		        }
		    }
		});
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.aClose:
			finish();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.close, menu);
		return super.onCreateOptionsMenu(menu);
	}
	public class MyInvitesAdapter extends ArrayAdapter<JSONObject>{
		Context context = null;
		public MyInvitesAdapter(Context context) {
			// Resource id 0 is enough because getView inflates its own row layout.
			super(context, 0);
			this.context = context;
		}
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and overwritten, so each field must be set again on every
			// call.
			if(convertView == null){
				convertView = LayoutInflater.from(getContext()).inflate( R.layout.row_myinvites, null);
			}
			JSONObject data = getItem(position);
			
			TextView idDate = (TextView)convertView.findViewById(R.id.tIdDate);
			TextView tUsername = (TextView)convertView.findViewById(R.id.tUsername);
			TextView tFullname = (TextView)convertView.findViewById(R.id.tFullname);
			TextView tEmail = (TextView)convertView.findViewById(R.id.tEmail);
			TextView tAccId = (TextView)convertView.findViewById(R.id.tRowID);
			try {
				long fbID = data.optLong( "fb_id" );
				ProfilePictureView pic = (ProfilePictureView) convertView.findViewById(R.id.fbProfilePic);
				// A missing, null, zero or negative fb_id clears the picture, so a recycled row does
				// not keep the previous user's photo.
				if(fbID > 0)pic.setProfileId(fbID+"");
				else pic.setProfileId("");
				
				tAccId.setText(data.getString("id"));
				// Only the text before the first space is shown. A value with no space is shown
				// whole.
				idDate.setText(data.getString("create_at").split(" ")[0]);
				tFullname.setText(data.getString("fullname"));
				tUsername.setText(data.getString("username"));
				tEmail.setText(data.getString("email"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
}
