/*
 * Lets the user request a cash-out of coins to either PerfectMoney or Paypal. The account JSON is
 * read once at construction. onCreate fills the point and cash labels, picks the payment method
 * from the account's default, and fills the amount spinner through setSpinnerAdapter; the
 * radio-group listener calls setSpinnerAdapter again on every switch. The request button turns the
 * checked radio and the spinner position into a payment id and a coin amount and posts them
 * through JSONRequest. On a status of 1 it stores the returned account data and opens the reward
 * page of the history screen.
 */
package com.belrarix.myrewards.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.appmsg.AppMsg;
import com.loopj.android.http.RequestParams;
import com.belrarix.myrewards.MyApplication;
import com.belrarix.myrewards.R;
import com.belrarix.myrewards.fragments.HistoryFragmentAdapter;
import com.belrarix.myrewards.libs.JSONHandler;
import com.belrarix.myrewards.libs.JSONRequest;
import com.belrarix.myrewards.models.Account;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOutActivity extends SherlockActivity {
	
	Spinner eAmount;
	TextView myPoint;
	TextView myCash;
	EditText ePaymentAccount;
	RadioGroup pChoise;
	ProgressDialog progress;
	RadioGroup rgPayment;
	
	private ArrayAdapter<String> dataAdapter;
	/**
	 * Backing list of the spinner adapter. setSpinnerAdapter rewrites it in place, so the adapter
	 * keeps the same list instance, and the request button maps the selected label back to its
	 * index here.
	 */
	private ArrayList<String> list;
	
    /**
     * Saved payment accounts from the account JSON; the literal text "null" is treated as no saved
     * account.
     */
    String sPaymentLR = "";
    String sPaymentPP = "";
	protected Activity me = this;
	JSONObject account;

	/**
	 * The account JSON is taken once here, before onCreate, and is the only source of the saved
	 * payment accounts used below.
	 */
	public CashOutActivity() {
		account = Account.getAccount();		
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_out);
		
		progress = new ProgressDialog(this);
        progress.setMessage("Loading ...");
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);		
		ePaymentAccount = (EditText) findViewById(R.id.ePaymentAccount);
		
		eAmount = (Spinner) findViewById(R.id.eAmount);
		myPoint = (TextView) findViewById(R.id.tPoint);
		myCash = (TextView) findViewById(R.id.tCash);
		
		rgPayment = ((RadioGroup)findViewById(R.id.radioPayment));
		
		myPoint.setText(Account.getPointCurrent());
		myCash.setText(Account.getToCash());

		list = new ArrayList<String>();
        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eAmount.setAdapter(dataAdapter);
		
		// A missing key or a non-integer payment_default throws JSONException, which is only
		// logged. The rest of this block is then skipped, so no method is preselected here and the
		// spinner list stays empty.
		try {
			sPaymentLR = account.getString("payment_lr");
			sPaymentPP = account.getString("payment_pp");
			
			// A payment_default of 1 selects PerfectMoney; any other value selects Paypal.
			if (account.getInt("payment_default") == 1)
			{
				((RadioButton)findViewById(R.id.radioLR)).setChecked(true);
				getSupportActionBar().setIcon(R.drawable.icon_perfectmoney);
				ePaymentAccount.setHint("Your PerfectMoney Account");
				if (!sPaymentLR.equals("null"))
				{
					ePaymentAccount.setText(sPaymentLR);
				}
				me.setTitle("PerfectMoney Cash");
				
				//Set Spinner
				setSpinnerAdapter(true);
			}
			else
			{
				((RadioButton)findViewById(R.id.radioPaypal)).setChecked(true);
				getSupportActionBar().setIcon(R.drawable.icon_paypal);
				ePaymentAccount.setHint("Your Paypal Account");
				if (!sPaymentPP.equals("null"))
				{
					ePaymentAccount.setText(sPaymentPP);
				}
				me.setTitle("Paypal Cash");
				
				//Set Spinner
				setSpinnerAdapter(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The listener is registered after the initial setChecked, so it does not fire for the
		// startup choice; that is why the block above repeats the same setup. Unlike that block, a
		// switch clears the account field when the new method has no saved account, so text for
		// one method does not carry over.
		rgPayment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == R.id.radioLR)
				{
						getSupportActionBar().setIcon(R.drawable.icon_perfectmoney);
						ePaymentAccount.setHint("Your PerfectMoney Account");
						if (!sPaymentLR.equals("null"))
						{
							ePaymentAccount.setText(sPaymentLR);
						}
						else
						{
							ePaymentAccount.setText("");
						}
						me.setTitle("PerfectMoney Cash");
						
						//Set Spinner
						setSpinnerAdapter(true);
				}
				else
				{
						getSupportActionBar().setIcon(R.drawable.icon_paypal);
						ePaymentAccount.setHint("Your Paypal Account");
						if (!sPaymentPP.equals("null"))
						{
							ePaymentAccount.setText(sPaymentPP);
						}
						else
						{
							ePaymentAccount.setText("");
						}
						me.setTitle("Paypal Cash");		
						
						//Set Spinner
						setSpinnerAdapter(false);
				}				
			}
			
		});
		
		Button bRequest = (Button) findViewById(R.id.bRequestReward);
		bRequest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				String payment;
				// Any checked id other than radioLR, including none checked, is sent as payment id
				// "2".
				int defaultPaymentId = rgPayment.getCheckedRadioButtonId();
				if (defaultPaymentId == R.id.radioLR)
				{
					payment = "4";
				}
				else
				{
					payment = "2";
				}
				
				String paymentAccount = ePaymentAccount.getText().toString();
				String selectedAmount = eAmount.getSelectedItem().toString();
				// The position is recovered from the label text; labels are unique within each
				// list, so indexOf matches the spinner position.
				int position = list.indexOf(selectedAmount);
				
				String amount;
				if (defaultPaymentId == R.id.radioLR)
				{
					// Each case mirrors the label at the same index in setSpinnerAdapter's
					// PerfectMoney list. For example, position 2, "$1 = 1000 Coins", sends point
					// "1000". A position of -1 falls back to the smallest amount.
					switch (position) 
					{
						case 0:
							amount = "250";
							break;
						case 1:
							amount = "500";
							break;
						case 2:
							amount = "1000";
							break;
						case 3:
							amount = "2000";
							break;
						case 4:
							amount = "5000";
							break;
						case 5:
							amount = "10000";
							break;
						case 6:
							amount = "25000";
							break;
						case 7:
							amount = "50000";
							break;
						default:
							amount = "250";
							break;
					}					
				}
				else
				{
					// The Paypal list has only four entries starting at 5000 coins, so position 0
					// and any unmatched index both send "5000".
					switch (position) 
					{
						case 0:
							amount = "5000";
							break;
						case 1:
							amount = "10000";
							break;
						case 2:
							amount = "25000";
							break;
						case 3:
							amount = "50000";
							break;
						default:
							amount = "5000";
							break;
					}						
				}

				RequestParams params = new RequestParams();
				params.put("payment_id", payment);
				params.put("payment_account", paymentAccount);
				params.put("point", amount);
				// The progress dialog is handed to JSONHandler. super.onSuccess runs after either
				// branch, even when parsing the reply throws.
				JSONRequest.call("user", "reward", params, new JSONHandler(progress) {
					@Override
					public void onSuccess(JSONObject json) {
						try {
							int status = json.getInt("status");
							if(status == 1) {
								// Stored account data is replaced from the reply's data object
								// before the labels are refreshed from it.
								Account.setData(json.getJSONObject("data"));
								
								//Refresh data								
								myPoint.setText(Account.getPointCurrent());
								myCash.setText(Account.getToCash());

								//Navigate to HistoryActivity
								Intent intent = new Intent(MyApplication.getMyContext(), HistoryActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("selectedPage", HistoryFragmentAdapter.PAGE_REWARD);
								startActivity(intent);
							} else {
								// Any status other than 1 shows the server's msg text as an alert
								// and keeps the user on this screen.
								AppMsg appMsg = AppMsg.makeText(me, json.getString("msg"), AppMsg.STYLE_ALERT);
								appMsg.show();
								setEnableToast(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(json);
					}
				});
			}
		});
	}
	
	/**
	 * Rebuilds the shared list for the chosen method, then notifies the adapter. PerfectMoney
	 * offers eight amounts from 250 to 50000 coins with the 1000-coin entry preselected; Paypal
	 * offers four amounts from 5000 to 50000 with the first preselected. The order of entries must
	 * match the amount switches in the request handler.
	 */
	private void setSpinnerAdapter(boolean isLR)
	{
		if (isLR)
		{
			list.clear();
	        list.add("$0.25 = 250 Coins");
	        list.add("$0.5 = 500 Coins");
	        list.add("$1 = 1000 Coins");
	        list.add("$2 = 2000 Coins");
	        list.add("$5 = 5000 Coins");
	        list.add("$10 = 10000 Coins");
	        list.add("$25 = 25000 Coins");
	        list.add("$50 = 50000 Coins");
	        eAmount.setSelection(2);
	        dataAdapter.notifyDataSetChanged();
		}
		else
		{
			list.clear();
	        list.add("$5 = 5000 Coins");
	        list.add("$10 = 10000 Coins");
	        list.add("$25 = 25000 Coins");
	        list.add("$50 = 50000 Coins");
	        eAmount.setSelection(0);
	        dataAdapter.notifyDataSetChanged();
		}		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.aClose:
			finish();
			break;
		// Opens the history screen on its reward page, as after a successful request, but leaves
		// this screen open.
		case R.id.aHistoryReward:
			Intent intent = new Intent(this, HistoryActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("selectedPage", HistoryFragmentAdapter.PAGE_REWARD);
			startActivity(intent);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.rewards, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
