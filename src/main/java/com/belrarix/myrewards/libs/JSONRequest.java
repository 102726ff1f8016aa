/*
 * Sends every API request through one static AsyncHttpClient with a cookie store on the
 * application context, so cookies persist across calls. The first call overload always posts, and
 * the second takes a method flag. getJSONFromUrl applies the shared cookie and timeout settings
 * before sending.
 */
package com.belrarix.myrewards.libs;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.belrarix.myrewards.MyApplication;

/**
 * Builds API URLs as base + controller + "/" + action and sends them through one shared client.
 * The base is the system property "myrewards.api" when set, else the production server.
 */
public class JSONRequest {
	private static AsyncHttpClient client = new AsyncHttpClient();
	public static final int POST = 0;
	public static final int GET = 1;
	/**
	 * Shared empty params used whenever a caller passes null; every such request gets this same
	 * instance.
	 */
	public static final RequestParams DEFAULT_RP = new RequestParams();
	
	public static void call(String controller, String action, RequestParams rp, JSONHandler jsonHandler){
		if( rp == null ){
			rp = DEFAULT_RP;
		}
		
		String url = System.getProperty("myrewards.api", "https://rewards.example/api/")+controller+"/"+action;

		getJSONFromUrl(url, rp, POST, jsonHandler);
	}
	
	public static void call(String controller, String action, RequestParams rp, int method, JSONHandler jsonHandler){
		if( rp == null )
			rp = DEFAULT_RP;
		
		String url = System.getProperty("myrewards.api", "https://rewards.example/api/")+controller+"/"+action;
		
		getJSONFromUrl(url, rp, method, jsonHandler);
	}
	
	public static void getJSONFromUrl(String url, RequestParams rp, JSONHandler jsonHandler){
		
		PersistentCookieStore myCookieStore = new PersistentCookieStore( MyApplication.getMyContext() );
		client.setCookieStore(  myCookieStore );
		// 120000 ms gives each request up to two minutes.
		client.setTimeout(120000);
		client.post( MyApplication.getMyContext(), url, rp, jsonHandler);
	}
	
	public static void getJSONFromUrl(String url, RequestParams rp, int method, JSONHandler jsonHandler){
		// Only POST (0) posts; any other value, such as GET (1) or 7, sends a GET.
		if( method == POST ){
			getJSONFromUrl(url, rp, jsonHandler);
		}else{
			PersistentCookieStore myCookieStore = new PersistentCookieStore( MyApplication.getMyContext() );
			client.setCookieStore( myCookieStore );
			client.setTimeout( 120000 );
			client.get( MyApplication.getMyContext(), url, rp, jsonHandler);
		}
	}
}
