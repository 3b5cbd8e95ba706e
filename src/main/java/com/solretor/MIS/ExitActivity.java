/*
 * Shows a rate-this-app screen with three click handlers. One opens the store listing and records
 * a rated flag. One just closes the screen. One records a never-rate flag and closes. Both flags
 * live in the default shared preferences loaded in onCreate.
 */
package com.solretor.MIS;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

public class ExitActivity extends Activity {
	boolean isRated = false;
	boolean never = false;
	public static final String Pref_Rate = "Rate Now";
	public static final String Pref_NeverRate = "Never Rate";
	public static final String  MoreApps_URL = "https://play.google.com/store/apps/details?id=com.solretor.MIS";

	  SharedPreferences sp;
	  
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.exitlayout);  
	    // The click handlers rely on sp being set here.
	    sp =  PreferenceManager.getDefaultSharedPreferences(this); 
	  }
	  
	  public void RateNowClick(View view) {
	        OpenURL();
	        SharedPreferences.Editor edit = sp.edit();
	        edit.putBoolean(Pref_Rate, true);
	        edit.commit();
	      }
	      
	      private void OpenURL()
	      {
	        // This read happens before RateNowClick writes the flag, so the store page opens only
	        // while the flag is still false.
	        isRated = sp.getBoolean(Pref_Rate, false);
	        if (isRated == false)
	        {
	            Uri localUri = Uri.parse(MoreApps_URL);
	            Intent localIntent = new Intent(Intent.ACTION_VIEW, localUri);
	            startActivity(localIntent);
	            finish();
	        }
	      } 
	  /**
	   * Leaves both stored flags unchanged.
	   */
	  public void RemindMeLaterClick(View view) {
	        finish();
	      }
	      
	  public void NeverRateClick(View view) {
	        SharedPreferences.Editor edit = sp.edit();
	        edit.putBoolean(Pref_NeverRate, true);
	        edit.commit();
	        finish();
	      }
	 
}
