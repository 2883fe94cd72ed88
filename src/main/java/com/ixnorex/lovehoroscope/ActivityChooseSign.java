/*
 * Lets the user pick a zodiac sign from a twelve-cell grid, saves it and opens that sign's
 * prediction. onCreate checks connectivity, then initSigns fills the signs list and setListAdapter
 * binds it to the grid and installs the click handler. A click stores the sign's SIGN value as
 * userSign and clears isFirstRun in the localPreferences file, which ActivityMain.checkFlow reads.
 * It then starts ActivityPrediction with the sign as an extra. The options menu shares a store
 * link or opens the store page, falling back to the web page when no app handles the market: URI.
 */
package com.ixnorex.lovehoroscope;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityChooseSign extends Activity {
		
	GridView list;
    LazyAdapter adapter;
    /**
     * One map per sign with keys SIGN, NAME and THUMB; the field is final but initSigns appends to
     * it, so that method must run only once per instance or the grid would show each sign twice.
     */
    final ArrayList<HashMap<String, String>> signs = new ArrayList<HashMap<String, String>>();
    /**
     * Last clicked SIGN value, set by the click handler just before showPrediction reads it.
     */
    private String clickedSign;

    
    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.choose_sign); 
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
		// True only when an active network exists and reports itself connected.
		Boolean isInternetPresent = isNetworkAvailable();
		
    	initSigns();
    	
    	// The grid is built either way; being offline only adds the dialog on top of it.
    	if(!isInternetPresent){
        	//No internet connection, show dialog    
    	    showNoConnectionDialog();		    		
    	}		
    }
    
    
    
    /**
     * Builds the twelve entries in order from Aries to Pisces, then binds them. SIGN is the
     * English identifier that is stored and passed on, NAME the localized label from string
     * resources, and THUMB a lowercase key handed to LazyAdapter with the rest of the map.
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
      
        // Binding waits until all twelve entries exist, so the adapter sees the full list.
        setListAdapter();
    }
    
    /**
     * Each call creates a fresh LazyAdapter over signs and replaces the grid's adapter and click
     * listener.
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
            	// The clicked position indexes straight into signs, so position 4 yields the Leo
            	// map and clickedSign becomes Leo.
            	HashMap<String, String> sign_item = signs.get(position);
            	
            	clickedSign = sign_item.get("SIGN");
            	System.out.println("DEBUG CHOSEN SIGN: " + clickedSign);
            	
            	//Write clicked sign to app preference
            	SharedPreferences preferences = getSharedPreferences("localPreferences", MODE_PRIVATE);
            	// Both edits are committed synchronously, so they are stored before the prediction
            	// screen starts; isFirstRun false keeps ActivityMain.checkFlow from sending the
            	// user here again.
            	preferences.edit().putString("userSign", clickedSign).commit();   

                preferences.edit().putBoolean("isFirstRun", false).commit();
            	 
            	// This activity is not finished, so backing out of the prediction returns to the
            	// grid.
            	showPrediction();
            }
        });
    }
    
    /**
     * Passes only the sign extra; ActivityMain's version also sends an isFirstTime flag.
     */
    private void showPrediction() {
    	Intent i = new Intent(getBaseContext(), ActivityPrediction.class);
  	    i.putExtra("sign", clickedSign);
    	startActivity(i);
    }  
    
    @Override  
    public boolean onCreateOptionsMenu(Menu menu) {  
        // Inflate the menu; this adds items to the action bar if it is present.  
        getMenuInflater().inflate(R.menu.main, menu);  
        return super.onCreateOptionsMenu(menu);  
    }
    
    /**
     * The single button finishes the activity; dismissing the dialog some other way, such as with
     * back, leaves the grid usable.
     */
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
	 * Reports whether some activity accepted the intent, returning false instead of throwing when
	 * none can handle it, so the rate action can try its fallback.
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
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    Intent intent = null;
	    Resources res = getResources();
	    switch (item.getItemId()) {            
	        case R.id.action_share:
	        	// Sends the store link as plain text through a chooser, so the user picks the app
	        	// that shares it.
	        	intent = new Intent(Intent.ACTION_SEND);
	    		intent.setType("text/plain");
	    		intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.ixnorex.lovehoroscope");
	    		startActivity(Intent.createChooser(intent, res.getString(R.string.menu_item_share)));

	            return true;
	        case R.id.action_rate:
	        	// Tries the market: URI first; if nothing handles it, the same intent is retried
	        	// with the https page so a browser can open it, and a failure there is ignored.
	        	intent = new Intent(Intent.ACTION_VIEW);
	    		intent.setData(Uri.parse("market://details?id=com.ixnorex.lovehoroscope"));
	    		if(!MyStartActivity(intent)){
	    			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixnorex.lovehoroscope"));
	    			MyStartActivity(intent);
	    		}
	    		return true;
	        default:
	            return true;
	    }
	}

}
