/*
 * Shows the sign grid, fetches the day's predictions in the background behind a splash dialog,
 * then sends the user either to sign selection or straight to the saved sign's prediction. When
 * online, onCreate shows the splash, starts GetList and loads a stats page. GetList fills
 * Config.predictions off the UI thread, and its onPostExecute rebinds the grid, hides the splash
 * and calls checkFlow. Grid clicks go through an interstitial ad when one is ready, and closing
 * the ad opens the prediction. Back presses ask for a rating until the user agrees, tracked in the
 * default preferences.
 */
package com.ixnorex.lovehoroscope;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityMain extends Activity {
		
	GridView list;
    LazyAdapter adapter;
    /**
     * The twelve sign maps; initSigns appends to this list, so it must run only once per instance.
     */
    final ArrayList<HashMap<String, String>> signs = new ArrayList<HashMap<String, String>>();
    /**
     * Sign that showPrediction opens: set by a grid click or, in checkFlow, from the saved
     * userSign.
     */
    private String clickedSign;
    private WebView statsWebView;
    private Dialog mSplashScreenDialog;
    /**
     * Raw response text written by GetList on its background thread; stays null if the request
     * throws before the body is read.
     */
    String xml = null;
    /**
     * Assigned in onCreate after the grid's click handler is installed; clicks arrive on the UI
     * thread only after onCreate returns, so the handler never sees it null.
     */
    private InterstitialAd interstitialAd;

    
    
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.main); 
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    
	    // The banner ad is requested whether or not a network is available.
	    AdView adView = this.findViewById(R.id.adView);    
	    adView.loadAd(new AdRequest.Builder().build());	        
        
		Boolean isInternetPresent = isNetworkAvailable();
		
    	initSigns();
    	
		// Online, the splash covers the grid until GetList finishes. Offline, no fetch is made,
		// the dialog's only button closes the activity, and checkFlow never runs.
		if(isInternetPresent){
			//Connected to Internet, show splash screen as loading picture. Hide it in onPostExecute after loading predictions    	    
	    	showSplashScreen();
	    	
    		new GetList().execute();	        	
    		statsWebView = findViewById(R.id.webViewStats);
    		// The default WebViewClient keeps link navigation inside this view instead of handing
    		// it to a browser.
    		statsWebView.setWebViewClient(new WebViewClient());    
    		statsWebView.getSettings().setJavaScriptEnabled(true);    
    		statsWebView.loadUrl(Config.SERVER_URL + "stats.html");	
	        
		} else {    
        	//No internet connection, show dialog    
    	    showNoConnectionDialog();		    		
		}			            
                         
	    // The interstitial is set up on both paths, after connectivity has been handled.
	    interstitialAd = new InterstitialAd(this);
	    interstitialAd.setAdUnitId(this.getString(R.string.interstitial_ad_unit_id));
	        
	    loadAd();
        
    }
    
    /**
     * Hands the interstitial to Ads.loadInterstitialAd and sets a new listener on it. onAdClosed
     * calls this again, so each closed ad leads to a fresh load before the prediction opens.
     */
    private void loadAd(){
    	Ads.loadInterstitialAd(interstitialAd);
    
    	interstitialAd.setAdListener(new AdListener() {
	         @Override  
	         public void onAdLoaded() {      
	        	
	         }
	         
	         @Override
	         public void onAdFailedToLoad(int errorCode){
	        	
	         }
	         
	         
	         @Override  
	         public void onAdClosed() { 
	        	 System.out.println("DEBUG: onAdClose");
	        	 loadAd();
	        	 // Opening the prediction here, not in the click handler, makes it appear only
	        	 // after the ad is gone.
	        	 showPrediction(false);
	         }  
	    });  
    }
    
    @SuppressLint("NewApi")
	@Override  
    public void onDestroy(){
    	super.onDestroy();
    	System.out.println("DEBUG DESTROYING");

    	// Config.userSignShown is static and outlives this instance; resetting it lets the next
    	// ActivityMain open the saved sign's prediction again from checkFlow.
    	Config.userSignShown = false;
    
    }
    
    /**
     * Fills signs from Aries to Pisces with SIGN (the stored identifier), NAME (the localized
     * label) and THUMB (a lowercase key for LazyAdapter), then binds the grid. Grid position 0 is
     * Aries and 11 is Pisces.
     */
    public void initSigns() {  
        final HashMap<String, String> sign1 = new HashMap<String, String>();
        sign1.put("SIGN", "Aries");
        sign1.put("NAME", getString(R.string.aries));
        sign1.put("THUMB", "aries");        
        signs.add(sign1);
                                  
        final HashMap<String, String> sign2 = new HashMap<String, String>();
        sign2.put("SIGN", "Taurus");
        sign2.put("NAME", getString(R.string.taurus));
        sign2.put("THUMB", "taurus");        
	    signs.add(sign2);
	      
        final HashMap<String, String> sign3 = new HashMap<String, String>();        
        sign3.put("SIGN", "Gemini");
        sign3.put("NAME", getString(R.string.gemini));
        sign3.put("THUMB", "gemini");        
        signs.add(sign3);
         
        final HashMap<String, String> sign4 = new HashMap<String, String>();        
        sign4.put("SIGN", "Cancer");
        sign4.put("NAME", getString(R.string.cancer));
        sign4.put("THUMB", "cancer");        
        signs.add(sign4);        
                        
        final HashMap<String, String> sign5 = new HashMap<String, String>();        
        sign5.put("SIGN", "Leo");
        sign5.put("NAME", getString(R.string.leo));
        sign5.put("THUMB", "leo");        
        signs.add(sign5);   
 
        
        final HashMap<String, String> sign6 = new HashMap<String, String>();        
        sign6.put("SIGN", "Virgo");
        sign6.put("NAME", getString(R.string.virgo));
        sign6.put("THUMB", "virgo");        
        signs.add(sign6);
        
        final HashMap<String, String> sign7 = new HashMap<String, String>();        
        sign7.put("SIGN", "Libra");
        sign7.put("NAME", getString(R.string.libra));
        sign7.put("THUMB", "libra");        
        signs.add(sign7);   
 
        final HashMap<String, String> sign8 = new HashMap<String, String>();        
        sign8.put("SIGN", "Scorpio");
        sign8.put("NAME", getString(R.string.scorpio));
        sign8.put("THUMB", "scorpio");        
        signs.add(sign8);      
 
        final HashMap<String, String> sign9 = new HashMap<String, String>();        
        sign9.put("SIGN", "Sagittarius");
        sign9.put("NAME", getString(R.string.sagittarius));
        sign9.put("THUMB", "sagittarius");        
        signs.add(sign9);   
        
        
        final HashMap<String, String> sign10 = new HashMap<String, String>();        
        sign10.put("SIGN", "Capricorn");
        sign10.put("NAME", getString(R.string.capricorn));
        sign10.put("THUMB", "capricorn");        
        signs.add(sign10);  
        
        final HashMap<String, String> sign11 = new HashMap<String, String>();        
        sign11.put("SIGN", "Aquarius");
        sign11.put("NAME", getString(R.string.aquarius));
        sign11.put("THUMB", "aquarius");        
        signs.add(sign11);  
         
        final HashMap<String, String> sign12 = new HashMap<String, String>();        
        sign12.put("SIGN", "Pisces");
        sign12.put("NAME", getString(R.string.pisces));
        sign12.put("THUMB", "pisces");        
        signs.add(sign12);  
      
        setListAdapter();
    }

    
    /**
     * Called from initSigns and again from onPostExecute, so the grid gets a fresh adapter after
     * the fetch has filled Config.predictions.
     */
    public void setListAdapter() { 
		list=findViewById(R.id.list);
        adapter=new LazyAdapter(this, signs);       
        list.setAdapter(adapter);
 
        // Click event for single list row
        list.setOnItemClickListener(new OnItemClickListener() {
 
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	HashMap<String, String> sign_item = signs.get(position);
            	
            	clickedSign = sign_item.get("SIGN");
            	System.out.println("DEBUG CLICK ON: " + clickedSign);
            	  // A loaded interstitial is shown and the prediction waits for onAdClosed;
            	  // otherwise, including after a failed load, the prediction opens at once. Either
            	  // way isFirstTime is false because the user chose the sign.
            	  if (interstitialAd.isLoaded()) {
            		    interstitialAd.show();
            		  } else {
            		    showPrediction(false);
            		  }
            	
            	 
            }
        });
    }
    
    /**
     * Opens sign selection, both on first run and from the menu.
     */
    private void showChooseSign(){
    	Intent i = new Intent(getBaseContext(), ActivityChooseSign.class);
    	startActivity(i);
    }
    
    /**
     * isFirstTime is true only for checkFlow's automatic opening of the saved sign, and false for
     * grid clicks and closed ads.
     */
    private void showPrediction(boolean isFirstTime) {
    	Intent i = new Intent(getBaseContext(), ActivityPrediction.class);
  	    i.putExtra("sign", clickedSign);
  	    i.putExtra("isFirstTime", isFirstTime);
    	startActivity(i);
    }
       
    
    @Override  
    public boolean onCreateOptionsMenu(Menu menu) {  
        // Inflate the menu; this adds items to the action bar if it is present.  
        getMenuInflater().inflate(R.menu.main, menu);  
        return super.onCreateOptionsMenu(menu);  
    }
    
    private void showSplashScreen() {
        // Shown before GetList starts. Dismissing it through hideSplashScreen is not a cancel, so
        // only a user cancel such as back reaches the listener and finishes the activity.
        mSplashScreenDialog = new Dialog(ActivityMain.this, R.style.SplashScreenStyle);
    	mSplashScreenDialog.setContentView(R.layout.splash_screen);
        mSplashScreenDialog.show();   
               
        //If splash dialog is cancel without dismissing it, close the activity    
        mSplashScreenDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        }); 
    }
    
    //Dismiss splash screen
    public void hideSplashScreen(){       
    	// The null check and reset make a second call do nothing.
    	if (mSplashScreenDialog != null) {
            mSplashScreenDialog.dismiss();
           	mSplashScreenDialog = null;
        }
    }
    
    public void showExitDialog(){
    	// Yes finishes the activity; no only closes the dialog.
    	new AlertDialog.Builder(this)
    	    .setIcon(android.R.drawable.ic_dialog_alert)
    	    .setTitle(R.string.exit_dialog_title)
    	    .setMessage(R.string.exit_dialog_question)
    	    .setPositiveButton(R.string.exit_dialog_yes, new DialogInterface.OnClickListener() {
    	        @Override
    	        public void onClick(DialogInterface dialog, int which) {
    	        	finish();
    	        	
    	        }

    	    })
    	    .setNegativeButton(R.string.exit_dialog_no, null)
    	    .show();
    }
    
    public void showNoConnectionDialog(){
    	new AlertDialog.Builder(this)
    	    .setIcon(android.R.drawable.ic_dialog_info)
    	    .setTitle(R.string.no_internet_dialog_title)
    	    .setMessage(R.string.no_internet_dialog_question)
    	    .setPositiveButton(R.string.no_internet_dialog_yes, new DialogInterface.OnClickListener() {
    	        @Override
    	        public void onClick(DialogInterface dialog, int which) {
    	        	finish();    	
    	        }
    	    })    
    	    .show();
    }
    
    /**
     * Shown by onBackPressed while reviewed is unset. Yes records reviewed before leaving for the
     * store, so later back presses finish at once; no finishes without recording it, so the
     * question comes back next time.
     */
    public void rateDialog(){
    	new AlertDialog.Builder(this)
    	    .setIcon(android.R.drawable.ic_dialog_alert)
    	    .setTitle(R.string.rate_dialog_title)
    	    .setMessage(R.string.rate_dialog_message)
    	    .setPositiveButton(R.string.exit_dialog_yes, new DialogInterface.OnClickListener() {
    	        @Override
    	        public void onClick(DialogInterface dialog, int which) {
    	        	// This is the default preferences file, separate from the localPreferences
    	        	// file that holds userSign and isFirstRun.
    	        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityMain.this);
    	    		SharedPreferences.Editor editor = prefs.edit();
    	    	    editor.putBoolean("reviewed", true);
    	    	    editor.commit(); 
    	    	    
    	    	    Intent intent = new Intent(Intent.ACTION_VIEW);
    	    		intent.setData(Uri.parse("market://details?id=com.ixnorex.lovehoroscope"));
    	    		if(!MyStartActivity(intent)){
    	    			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixnorex.lovehoroscope"));
    	    			MyStartActivity(intent);
    	    		}
    	        	
    	        }

    	    })
    	    .setNegativeButton(R.string.exit_dialog_no, new DialogInterface.OnClickListener() {
    	        @Override
    	        public void onClick(DialogInterface dialog, int which) {
    	        	finish();
    	        }
    	    })
    	    .show();
    }
    
	
	/**
	 * Returns false instead of throwing when no activity handles the intent, letting the rate
	 * dialog fall back to the web page.
	 */
	private boolean MyStartActivity(Intent aIntent) {
	    try
	    {
	        startActivity(aIntent);
	        return true;
	    }
	    catch (ActivityNotFoundException e)
	    {
	        return false;
	    }
	}
	
	  

	@Override
	public void onBackPressed()
	{
		// Back never takes the default path: with reviewed unset it shows the rate dialog and the
		// activity stays; with reviewed set it finishes.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    
	    Boolean reviewed = prefs.getBoolean("reviewed", false);
	    if(!reviewed){
	    	rateDialog();
	    	return;
	    } else {
	    	finish();
	    }
    	return;
	}
	
	/**
	 * Returns false both when there is no active network and when the active one is not yet
	 * connected.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Every id, known or not, is reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    Intent intent = null;
	    Resources res = getResources();
	    int id = item.getItemId();
	    switch(id){
	    case R.id.menu_item_preferences:
	    	intent = new Intent(this, AppPreferences.class);
	    	startActivity(intent);
	    	return true;
	    case R.id.action_config_sign:
	    	showChooseSign();
	        return true;
	    case R.id.action_share:
	        	intent = new Intent(Intent.ACTION_SEND);
	    		intent.setType("text/plain");
	    		intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.ixnorex.lovehoroscope");
	    		startActivity(Intent.createChooser(intent, res.getString(R.string.menu_item_share)));

	            return true;
	       
	    default:
	        return true;
	    }
	}
	
    
    
    /** Async task to get predictions **/    
    public class GetList extends AsyncTask<String, Void, String> {
            
        /**
         * Picks a language, builds the request for today's predictions, downloads and parses the
         * XML and stores each sign's text in Config.predictions. Any exception is printed and
         * swallowed, and "1" is returned either way, so onPostExecute runs whether or not the
         * fetch worked.
         */
        @Override
        protected String doInBackground(String... sUrl) {
        	//Get language
        	String lang = Locale.getDefault().getLanguage();
    		// Only es, en, pt, fr and it are requested; any other device language, such as de,
    		// falls back to en.
    		if(!lang.equals("es") && !lang.equals("en") && !lang.equals("pt") && !lang.equals("fr") && !lang.equals("it")){
    			lang = "en";
    		} 
    		
    		//Get date
    		Date date = new Date();
        	// Locale.US keeps the yyyy-MM-dd date in ASCII digits whatever the device locale.
        	String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);	
            
            try {
	        	DefaultHttpClient client = new DefaultHttpClient();
	        	
	        	// l carries the language, d the date and t the access token.
	        	String url= Config.SERVER_URL + "predictions.php?l="+lang+"&d="+currentDate+"&t=YOUR_API_TOKEN";
	        	HttpGet get = new HttpGet(url);
	        	//Log the request without its access token
	        	System.out.println(url.substring(0, url.indexOf("&t=")));
	        	HttpResponse responseGet = client.execute(get);	
	        	System.out.println("DEBUG RESPONSE "+responseGet);
	        	HttpEntity resEntityGet = responseGet.getEntity();	  	        	
	        	// The body is decoded as ISO-8859-1 before it is parsed.
	        	xml = EntityUtils.toString(resEntityGet, "iso-8859-1");   
	        	
	        	if (xml != null) {	        
	        		/** Processes data to arrays **/
	        		XMLParser parser = new XMLParser();
	        		org.w3c.dom.Document doc = parser.getDomElement(xml); // getting DOM element

	        		// Each prediction element should hold sign and text children; if none are
	        		// found, Config.predictions is left as it was.
	        		NodeList nl = doc.getElementsByTagName("prediction");
	        
	        		/** Loops through all entities (predictions) to pass data to Config.predictions **/
	        		for (int i = 0; i < nl.getLength(); i++) {
	        		
	        			Element e = (Element) nl.item(i);
	        			// Keyed by the sign child's text; entries from earlier fetches are not
	        			// cleared here.
	        			Config.predictions.put(parser.getValue(e, "sign"), parser.getValue(e, "text"));	        			
	        		}
	        	} 
        	} catch (Exception e){
	        	System.out.println("DEBUG EXCEPTION ");
	        	e.printStackTrace();
	        
        	}
            
            return "1";
        }
    
        /**
         * Runs on the UI thread after the fetch, successful or not. Unless the activity is
         * finishing, it swaps in a fresh adapter over the same list, removes the splash, then routes.
         */
        @Override
        protected void onPostExecute(String result) {           	
    		// A cancelled splash has already called finish, so the grid rebuild and flow decision
    		// are skipped.
    		if (isFinishing()) return;
    		//Add data to listview     		
    		setListAdapter();
    		
    		//Hide splash screen dialog
        	hideSplashScreen();
        	
        	
        	//Flow control
        	checkFlow();
        }
    
    }
     
    //Check if first time running, show list of signs or prediction 
    public void checkFlow(){    	
    	// Reads the file ActivityChooseSign writes. isFirstRun defaults to true, so until a sign
    	// is chosen every completed fetch sends the user to sign selection and schedules the alarm
    	// again.
    	SharedPreferences preferences = getSharedPreferences("localPreferences", MODE_PRIVATE);
    	System.out.println("DEBUG USER SIGN SHOWN: " + Config.userSignShown);
        if (preferences.getBoolean("isFirstRun", true)) {
    		System.out.println("DEBUG IS FIRST RUN");
    		showChooseSign();		
    		
    		//Set alarm
    		setAlarm();		
    	} else if(!Config.userSignShown){
    		// The saved sign opens automatically only while the static flag is unset, falling back
    		// to Aries if no sign was stored; once the flag is set, later passes leave the user on
    		// the grid.
    		clickedSign = preferences.getString("userSign", "Aries");
    		System.out.println("DEBUG DEFAULT SIGN: " + clickedSign);
    		// Set before the prediction starts, so a later checkFlow pass in this process does not
    		// open it a second time.
    		Config.userSignShown = true;    		
    		showPrediction(true);    		
    	}
    }
    
    //Set alarm for sending notifications
    public void setAlarm(){    	
    	// Today's date at ALARM_HOUR:ALARM_MIN, with seconds and milliseconds kept from the
    	// current time; if that moment has already passed, AlarmManager delivers the first
    	// broadcast right away.
    	Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Config.ALARM_HOUR);
        calendar.set(Calendar.MINUTE, Config.ALARM_MIN);
    	
    	Intent receiverIntent = new Intent(this, MyReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, so
        // calling setAlarm again replaces the existing alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
	  
	    // RTC_WAKEUP wakes the device for the broadcast to MyReceiver, and inexact repeating lets
	    // the system shift each daily delivery.
	    manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
	    		AlarmManager.INTERVAL_DAY, pendingIntent);
	    
	    System.out.println("DEBUG ALARM SET");
    }

}
