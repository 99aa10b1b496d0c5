/*
 * Holds one app-wide signed-in Google account and builds clients for two remote APIs: a ticket
 * exchange API that carries the account's credential once signed in, and a show listing API that
 * never does. Sign-in goes through displayAccountPicker: it either accepts a preferred account at
 * once or starts the system account picker, whose result the host Activity must pass to
 * handleActivityResult. Each public operation starts an AsyncTask that builds a fresh client, runs
 * one remote call off the UI thread and usually hands the outcome to a callback in onPostExecute.
 * Most ticket operations do nothing at all unless userAuthenticated is already true. Inventory
 * results are kept in a field that the background thread writes and the UI reads through
 * getLastInventoryUpdate.
 */
package com.google.android.spotlightstories.spotlightbilling;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.AccountPicker;
import com.google.android.spotlightstories.StoryPlayer;
import com.google.android.spotlightstories.app.service.Story;
import com.google.android.spotlightstories.spotlightbilling.SpotlightShowManager.ISpotlightShowManager;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import test.spotlight.com.spotlightbilling.backend.showListingAPI.ShowListingAPI;
import test.spotlight.com.spotlightbilling.backend.showListingAPI.model.AndroidVersionString;
import test.spotlight.com.spotlightbilling.backend.showListingAPI.model.FullShowListing;
import test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.TicketExchangeAPI;
import test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.CanGiftShowResponse;
import test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.FullInventoryResponse;
import test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.GetPendingGiftsResponse;
import test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.GetUserInfoResponse;
import test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.GiftShowRequestResponse;
import test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.RedeemGiftResponse;
import test.spotlight.com.spotlightbilling.backend.ticketExchangeAPI.model.RedeemManagedTokenResponse;

public class SpotlightBackend {
	public static String TAG = "SpotlightBackend";
	/**
	 * When true, both client builders use the debug root instead of webServerAddress(), and every
	 * request they issue is sent with gzip content disabled.
	 */
	public static boolean LOCAL_DEBUG_ENABLED = false;
	static final String DEBUG_SERVER_ADDRESS = "http://10.0.2.2:8080/_ah/api";
	static final String IPHONE_DEBUG_SERVER_ADDRESS = "http://192.168.1.36:8080/_ah/api";
    static final String WEB_SERVER_ADDRESS = "https://billing-backend.example/_ah/api";
	static final String CURRENT_TARGET_ADDRESS = IPHONE_DEBUG_SERVER_ADDRESS;
	private static final String WEB_CLIENT_ID_SCOPE="server:client_id:YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
	
	private static final String SCOPE="audience:server:client_id:YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
	
	/**
	 * Request code handed to startActivityForResult for the account picker; handleActivityResult
	 * only acts on results carrying this same code.
	 */
	public static final int REQUEST_ACCOUNT_PICKER = 12345;

    /**
     * JSON factory and HTTP transport are created once per process and shared by every client
     * built below.
     */
    public static final JsonFactory  JSON_FACTORY = new AndroidJsonFactory();
    public static final HttpTransport HTTP_TRANSPORT =  AndroidHttp.newCompatibleTransport();
	
	/**
	 * Created once in the constructor with the audience scope; the account name selected on it
	 * decides which user the ticket exchange calls run as.
	 */
	GoogleAccountCredential credential;
	/**
	 * Only the constructor sets this false; it becomes true after an account is chosen. It decides
	 * whether the ticket client gets the credential and whether the guarded operations run at all.
	 */
	boolean userAuthenticated;
	/**
	 * Kept so handleActivityResult, which runs later in a separate Activity callback, can report
	 * the picker outcome to whoever asked for sign-in.
	 */
	public ISpotlightShowManager.IAsynchCompleteCallback accountPickerCallback;	
	Context hostCtx;

	private static SpotlightBackend instance = null;	

	/** The backend root: the replacement server when the "spotlight.server" setting names one. */
	static String webServerAddress() {
		// A system property overrides the root, with the API path appended; for example a property
		// value of X yields X/_ah/api, while no property yields WEB_SERVER_ADDRESS unchanged.
		String server = System.getProperty("spotlight.server");
		return server != null ? server + "/_ah/api" : WEB_SERVER_ADDRESS;
	}

	private SpotlightBackend(Context ctx){
		this.hostCtx = ctx;
    	credential  = 
    			GoogleAccountCredential.usingAudience (hostCtx, WEB_CLIENT_ID_SCOPE);
		userAuthenticated = false;
	}
	
	/**
	 * Lazily creates the single instance without synchronization; the Context passed on the first
	 * call is the one kept, and later Context arguments are ignored.
	 */
	public static SpotlightBackend getInstance(Context ctx){
		if (instance == null)
			instance = new SpotlightBackend(ctx);
		return instance;
	}
	
	public boolean getUserAuthenticated(){
		return userAuthenticated;
	}
	
	/**
	 * Returns null when there is no credential; otherwise returns whatever account name the
	 * credential currently reports.
	 */
	public String getUserAccount(){
		String selected = null;
		if (credential != null)
			selected = credential.getSelectedAccountName();
		return selected;
	}
	
	/**
	 * Written on a background thread by DoUpdateFullInventory on success only; stays null until
	 * the first successful fetch and keeps its previous value when a fetch fails.
	 */
	FullInventoryResponse lastInventoryUpdate = null;

	/**
	 * Builds a new client on every call, so a sign-in that completes between calls takes effect on
	 * the next operation without any rebuilding step.
	 */
	public TicketExchangeAPI getApiServiceHandle() {
	    TicketExchangeAPI.Builder builder = null;
	    // The credential is attached only after sign-in; before that, requests go out without the
	    // account's authorization.
	    if (userAuthenticated){
	    	builder = new TicketExchangeAPI.Builder(
	    	          HTTP_TRANSPORT, JSON_FACTORY, credential);		    	
	    } else {
	    	builder = new TicketExchangeAPI.Builder(
	    	          HTTP_TRANSPORT, JSON_FACTORY, null);		    			    	
	    }

	  
		// Debug branch: points at the debug root and installs an initializer that turns off gzip
		// for each request this client creates.
		if (LOCAL_DEBUG_ENABLED) {
		    builder.setRootUrl(IPHONE_DEBUG_SERVER_ADDRESS);
	        builder.setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
	            @Override
	            public void initialize(AbstractGoogleClientRequest<?> request)
	                throws IOException {
	              request.setDisableGZipContent(true);
	            }
	          });			
		} else {
		    builder.setRootUrl(webServerAddress());
		}
	    // end options for devappserver

	    return builder.build();
	}
	
	/**
	 * The listing client is always built without a credential, so show listings and version checks
	 * work before any account is chosen.
	 */
	public ShowListingAPI getShowListingAPI() {
	    ShowListingAPI.Builder builder = null;
	    	builder = new ShowListingAPI.Builder(
	    	          HTTP_TRANSPORT, JSON_FACTORY, null);		    			    	

	  
		if (LOCAL_DEBUG_ENABLED) {
		    builder.setRootUrl(IPHONE_DEBUG_SERVER_ADDRESS);
	        builder.setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
	            @Override
	            public void initialize(AbstractGoogleClientRequest<?> request)
	                throws IOException {
	              request.setDisableGZipContent(true);
	            }
	          });			
		} else {
		    builder.setRootUrl(webServerAddress());
		}
	    // end options for devappserver

	    return builder.build();
	}	
	
	/**
	 * Flow: store the callback, try the preferred account first, and fall back to the interactive
	 * picker if there is none or setting it fails.
	 */
	public void displayAccountPicker(ISpotlightShowManager.IAsynchCompleteCallback callback, String preferredUser, Activity hostActivity){
		accountPickerCallback = callback;
		// With a preferred account, sign-in completes synchronously and the callback runs on the
		// caller's thread before this method returns; if setting the name throws, the exception is
		// swallowed and the picker is shown instead.
		if (preferredUser != null){
			try {
				credential.setSelectedAccountName(preferredUser);				
				userAuthenticated = true;
				callback.onComplete(true);			
				return;
			} catch (Exception ex){				
			}
		}
		// The picker lists only accounts of type "com.google"; its result comes back through the
		// Activity's onActivityResult, which must forward it to handleActivityResult.
		hostActivity.startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[] {"com.google"},
		          false, null, null, null, null),
		      REQUEST_ACCOUNT_PICKER);
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data){
	    // A cancelled picker or any other request code is ignored, so userAuthenticated stays
	    // unchanged and the stored callback is never invoked.
	    if (requestCode == REQUEST_ACCOUNT_PICKER && resultCode == Activity.RESULT_OK) {
	        String mAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
	        credential.setSelectedAccountName(mAccountName);
	        
	        userAuthenticated = true;
	        if (accountPickerCallback != null)
	        	accountPickerCallback.onComplete(userAuthenticated);
	    }	
	}

	/**
	 * Unlike most operations here, this runs even when no account is signed in; the client then
	 * simply has no credential.
	 */
	public void updateEntireInventory(ISpotlightShowManager.IAsynchCompleteCallback<Boolean> callback){
		new DoUpdateFullInventory(callback).execute();
	}
	
	public FullInventoryResponse getLastInventoryUpdate(){
		return lastInventoryUpdate;		
	}
	
	public class DoUpdateFullInventory extends AsyncTask<Void, Void, Boolean> {
		ISpotlightShowManager.IAsynchCompleteCallback<Boolean> callback; 
		DoUpdateFullInventory(ISpotlightShowManager.IAsynchCompleteCallback<Boolean> callback){
			this.callback = callback;
		}
	    /**
	     * Returns true only when the call completes; any exception is logged and leaves
	     * lastInventoryUpdate untouched.
	     */
	    @Override
	    protected Boolean doInBackground(Void... nothing) {	
	    	try {
		    	TicketExchangeAPI tickEx = getApiServiceHandle();
		    	// The field is assigned before doInBackground returns, so by the time
		    	// onPostExecute runs the callback, getLastInventoryUpdate already returns the new
		    	// inventory.
		    	lastInventoryUpdate = tickEx.getFullInventory().execute();
		    	return true;
	    	} catch (Exception ex){
	    		Log.e(TAG, ex.toString());
	    	}
	    	return false;
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	if (callback != null){
	    		callback.onComplete(result);
	    	}
	    }	    
	}
	
	public class DoRedeemManagedToken extends AsyncTask<Void, Void, Boolean> {
		ISpotlightShowManager.IAsynchCompleteCallback<Boolean> callback; 
		DoRedeemManagedToken(ISpotlightShowManager.IAsynchCompleteCallback<Boolean> callback){
			this.callback = callback;
		}
	    @Override
	    protected Boolean doInBackground(Void... nothing) {	
	    	Boolean success = false;
	    	try {
		    	TicketExchangeAPI tickEx = getApiServiceHandle();
		    	// The outcome is the server's success flag; any exception leaves success at false,
		    	// so the callback cannot tell a refusal from a network error.
		    	RedeemManagedTokenResponse result = tickEx.redeemManagedToken("tokenInfo", 1).execute();
		    	success = result.getSuccess();
	    	} catch (Exception ex){
	    		Log.e(TAG, ex.toString());
	    	}
	    	return success;
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	if (callback != null){
	    		callback.onComplete(result);
	    	}
	    }	    
	}	
	
	public void redeemManagedToken(ISpotlightShowManager.IAsynchCompleteCallback<Boolean> callback){
		if (this.userAuthenticated)
			new DoRedeemManagedToken(callback).execute();
	}
	/**
	 * Not gated on userAuthenticated; the purchase request is sent with or without the account's
	 * credential.
	 */
	public void purchaseShow(String showName, ISpotlightShowManager.IAsynchCompleteCallback<BillingEnums.TicketForShowExchangeRequestResponseCode> callback){
		new DoPurchase(showName, callback).execute();
	}
	
	public class DoPurchase extends AsyncTask<Void, Void, BillingEnums.TicketForShowExchangeRequestResponseCode> {
		private String showName;
		private ISpotlightShowManager.IAsynchCompleteCallback<BillingEnums.TicketForShowExchangeRequestResponseCode> callback;
		DoPurchase(String showName, ISpotlightShowManager.IAsynchCompleteCallback<BillingEnums.TicketForShowExchangeRequestResponseCode> callback){
			this.showName = showName;
			this.callback = callback;
		}
	    @Override
	    protected BillingEnums.TicketForShowExchangeRequestResponseCode doInBackground(Void... nothing) {	
	    	BillingEnums.TicketForShowExchangeRequestResponseCode rc = null;
	    	try {
		    	TicketExchangeAPI tickEx = getApiServiceHandle();
		    	// The server's response code string is mapped by exact name onto the enum; a name
		    	// with no matching constant makes valueOf throw, which is caught, so the callback
		    	// receives null just as it does for a network failure.
		    	String s = tickEx.purchaseShow(showName).execute().getResponseCode();
		    	return BillingEnums.TicketForShowExchangeRequestResponseCode.valueOf(s);
	    	} catch (Exception ex){
	    		Log.e(TAG, ex.toString());
	    	}
	    	return rc;
	    }
	    
	    @Override
	    protected void onPostExecute(BillingEnums.TicketForShowExchangeRequestResponseCode result) {
	    	if (callback != null){
	    		callback.onComplete(result);
	    		// The callback is cleared after delivery, so this task reports at most once.
	    		callback = null;
	    	}
	    }	    
	}	
	
	/**
	 * Fire-and-forget: no callback is taken, and failures are only logged.
	 */
	public void reportShowPurchased(String showName){
		new ReportShowPurchased(showName).execute();
	}
	
	public class ReportShowPurchased extends AsyncTask<Void, Void, Void> {
		private String showName;
		ReportShowPurchased(String showName){
			this.showName = showName;
		}

	    @Override
	    protected Void doInBackground(Void... nothing) {	
	    	try {
		    	TicketExchangeAPI tickEx = getApiServiceHandle();
		    	tickEx.redeemPurchasedShow(showName).execute();
	    	} catch (Exception ex){
	    		Log.e(TAG, ex.toString());
	    	}
	    	return null;
	    }
	}
	

	public void reportShowPurchasedRetroactive(List<Story> retroOwnedShows, ISpotlightShowManager.IAsynchCompleteCallback<Boolean> callback) {
		new ReportShowPurchasedRetroactive(retroOwnedShows, callback).execute();
	}
	
	public class ReportShowPurchasedRetroactive extends AsyncTask<Void, Void, Void> {
		private List<Story> retroOwnedShows;
		private ISpotlightShowManager.IAsynchCompleteCallback<Boolean> callback;
		ReportShowPurchasedRetroactive(List<Story> retroOwnedShows, ISpotlightShowManager.IAsynchCompleteCallback<Boolean> callback){
			this.callback = callback;
			this.retroOwnedShows = retroOwnedShows;
		}

	    @Override
	    protected Void doInBackground(Void... nothing) {	
	    	// Each story is reduced to its packageName, so the server receives a list of package
	    	// names in the same order as the input list.
	    	List<String> retroOwnedShowsAsStrings = new ArrayList<String>();
	    	for (Story story : retroOwnedShows){
	    		retroOwnedShowsAsStrings.add(story.packageName);
	    	}
	    	try {
		    	TicketExchangeAPI tickEx = getApiServiceHandle();
		    	tickEx.redeemPurchasedShowsRetroactive(retroOwnedShowsAsStrings).execute();
		    	// This callback runs on the worker thread, not the UI thread, because there is no
		    	// onPostExecute; it must be non-null on both paths.
		    	callback.onComplete(true);
	    	} catch (Exception ex){
	    		Log.e(TAG, ex.toString());
	    		callback.onComplete(false);
	    	}
	    	return null;
	    }
	}
	
	
	/**
	 * Gated on sign-in; when not signed in, no task starts and the callback is never called.
	 */
	public void  getOwnedShows(ISpotlightShowManager.IAsynchCompleteCallback<Boolean> callback){		
		if (this.userAuthenticated)
			new DoGetOwnedShows(callback).execute();
	}
	
	private class DoGetOwnedShows extends AsyncTask<Void, Void, Boolean> {
		private ISpotlightShowManager.IAsynchCompleteCallback<Boolean> callback;
		DoGetOwnedShows(ISpotlightShowManager.IAsynchCompleteCallback<Boolean> callback){
			this.callback = callback;
		}
		
	    @Override
	    protected Boolean doInBackground(Void... nothing) {	
	    	// The callback receives true whenever getUserInfo completes without an exception and
	    	// false otherwise; the response content does not affect the result.
	    	try {
		    	TicketExchangeAPI tickEx = getApiServiceHandle();
		    	GetUserInfoResponse response = tickEx.getUserInfo().execute();
	    	} catch (Exception ex){
	    		Log.e(TAG, ex.toString());
	    		return false;
	    	}
	    	return true;
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	if (callback != null){
	    		callback.onComplete(result);
	    		callback = null;
	    	}
	    }	    	    
	}
	
	public void getPendingGifts(){		
		if (this.userAuthenticated)
			new DoGetPendingGifts().execute();
	}	

	/**
	 * Raw AsyncTask with no callback; the pending gift names are only written to the log, and only
	 * when StoryPlayer.DEBUG is set.
	 */
	private class DoGetPendingGifts extends AsyncTask {
		DoGetPendingGifts(){
		}
		
	    @Override
	    protected Object doInBackground(Object... nothing) {	
	    	try {
		    	TicketExchangeAPI tickEx = getApiServiceHandle();
		    	GetPendingGiftsResponse result = tickEx.getPendingGifts().execute();
		    	// If the response's list were null, the loop would throw, and the catch below
		    	// would log it like any other failure.
		    	List<String> giftShowNames = result.getGiftShowNameList();
		    	for (String s : giftShowNames){
		    		if (StoryPlayer.DEBUG)
		    			Log.v(TAG, "Pending gift:" + s);
		    	}
	    	} catch (Exception ex){
	    		Log.e(TAG, ex.toString());
	    	}
			return null;		
	    }
	}	
	
		
	public void canGiftShow(String showName, String recipientEmail, ISpotlightShowManager.IAsynchCompleteCallback<Boolean> callback){		
		if (this.userAuthenticated)
			new DoCanGiftShow(showName, recipientEmail, callback).execute();
	}	

	/**
	 * Any exception yields false, so callers see the same value for "cannot gift" and "request
	 * failed".
	 */
	private class DoCanGiftShow extends AsyncTask<Void, Void, Boolean> {
		private ISpotlightShowManager.IAsynchCompleteCallback<Boolean> callback;
		private String showName;
		private String recipientEmail;
		DoCanGiftShow(String showName, String recipientEmail, ISpotlightShowManager.IAsynchCompleteCallback<Boolean> callback){
			this.showName = showName;
			this.recipientEmail = recipientEmail;
			this.callback = callback;
		}
		
	    @Override
	    protected Boolean doInBackground(Void... nothing) {	
	    	try {
		    	TicketExchangeAPI tickEx = getApiServiceHandle();
		    	CanGiftShowResponse result = tickEx.canGiftShow(this.showName, this.recipientEmail).execute();
		    	return result.getCanGiftShow();
	    	} catch (Exception ex){
	    		Log.e(TAG, ex.toString());
	    	}
	    	return false;
	    	
		}
	    
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	if (callback != null){
	    		callback.onComplete(result);
	    	}
	    }
	    
	}
	
	public void giftShow(String showName, String recipientEmail, ISpotlightShowManager.IAsynchCompleteCallback<BillingEnums.GiftShowRequestResponseCode> callback){		
		if (this.userAuthenticated)
			new DoGiftShow(showName, recipientEmail, callback).execute();
	}	
	
	private class DoGiftShow extends AsyncTask<Void, Void, BillingEnums.GiftShowRequestResponseCode> {
		private ISpotlightShowManager.IAsynchCompleteCallback<BillingEnums.GiftShowRequestResponseCode> callback;
		private String showName;
		private String recipientEmail;
		DoGiftShow(String showName, String recipientEmail, ISpotlightShowManager.IAsynchCompleteCallback<BillingEnums.GiftShowRequestResponseCode> callback){
			this.showName = showName;
			this.recipientEmail = recipientEmail;
			this.callback = callback;
		}
		
	    @Override
	    protected BillingEnums.GiftShowRequestResponseCode  doInBackground(Void... nothing) {	
	    	BillingEnums.GiftShowRequestResponseCode rc;
	    	try {
		    	TicketExchangeAPI tickEx = getApiServiceHandle();
		    	GiftShowRequestResponse result = tickEx.giftShow(this.showName, this.recipientEmail).execute();
		    	String responseCode = result.getResponseCode();
		    	// Every failure becomes a concrete code: for example, a response code with no
		    	// matching enum name throws in valueOf and is turned into
		    	// GIFT_SEND_FAILED_UNKONWN_ISSUE, so the callback never receives null.
		    	rc = BillingEnums.GiftShowRequestResponseCode.valueOf(responseCode);
	    	} catch (Exception ex){
	    		Log.e(TAG, ex.toString());
	    		rc = BillingEnums.GiftShowRequestResponseCode.GIFT_SEND_FAILED_UNKONWN_ISSUE;
	    	}
	    	return rc;
	    	
		}
	    
	    @Override
	    protected void onPostExecute(BillingEnums.GiftShowRequestResponseCode result) {
	    	if (callback != null){
	    		callback.onComplete(result);
	    	}
	    }
	    
	}
	
	
	/**
	 * No callback is accepted; the task's Boolean result has no onPostExecute, so success or
	 * failure is visible only in the log.
	 */
	public void redeemGift(String showName){
		if (this.userAuthenticated)
			new DoRedeemGift(showName).execute();
	}	
	
	private class DoRedeemGift extends AsyncTask<Void, Void, Boolean> {
		private String showName;
		DoRedeemGift(String showName){
			this.showName = showName;
		}

	    @Override
	    protected Boolean doInBackground(Void... nothing) {	
	    	try {
		    	TicketExchangeAPI tickEx = getApiServiceHandle();
		    	RedeemGiftResponse result = tickEx.redeemGift(this.showName).execute();
	    	} catch (Exception ex){
	    		Log.e(TAG, ex.toString());
	    		return false;
	    	}
	    	return true;
	    }
	}	
	
	/**
	 * Works without sign-in because it uses the credential-free show listing client.
	 */
	public void getFullShowListing(ISpotlightShowManager.IAsynchCompleteCallback<FullShowListing> callback){
		new DoGetFullShowListing(callback).execute();
	}	

	/**
	 * The callback runs on the UI thread and receives null on any failure.
	 */
	public class DoGetFullShowListing extends AsyncTask<Void, Void, FullShowListing> {
		ISpotlightShowManager.IAsynchCompleteCallback<FullShowListing> callback; 
		DoGetFullShowListing(ISpotlightShowManager.IAsynchCompleteCallback<FullShowListing> callback){
			this.callback = callback;
		}
	    @Override
	    protected FullShowListing doInBackground(Void... nothing) {	
	    	try {
		    	ShowListingAPI showListAPI = getShowListingAPI();
		    	return showListAPI.getFullInventory(1).execute();
	    	} catch (Exception ex){
	    		Log.e(TAG, ex.toString());
	    	}
	    	// Reached only after an exception, so null means the listing fetch failed.
	    	return null;
	    }

	    @Override
	    protected void onPostExecute(FullShowListing result) {
	    	// The callback is invoked without a null check, so callers must always supply one.
	    	callback.onComplete(result);
	    }
	}	
	
	public void getLastKnownAPK(ISpotlightShowManager.IAsynchCompleteCallback<String> callback){
		new DoGetLastKnownAPK(callback).execute();
	}	
	
	/**
	 * Like DoGetFullShowListing, the callback runs on the UI thread and receives null on failure.
	 */
	public class DoGetLastKnownAPK extends AsyncTask<Void, Void, String> {
		ISpotlightShowManager.IAsynchCompleteCallback<String> callback; 
		DoGetLastKnownAPK(ISpotlightShowManager.IAsynchCompleteCallback<String> callback){
			this.callback = callback;
		}
	    @Override
	    protected String doInBackground(Void... nothing) {	
	    	try {
		    	ShowListingAPI showListAPI = getShowListingAPI();
		    	AndroidVersionString result = showListAPI.getAndroidVersion().execute();
		    	// Returns the version string the server reports; any exception is logged and
		    	// turned into a null result.
		    	return result.getVersion();
	    	} catch (Exception ex){
	    		Log.e(TAG, ex.toString());
	    	}
	    	return null;
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	// As with the show listing task, the callback is called unconditionally and must be
	    	// non-null.
	    	callback.onComplete(result);
	    }
	}
}
