/*
 * Splash screen that loads an interstitial ad and shows it 4 seconds after creation. It opens
 * MainActivity either when the ad is closed or 4 seconds after the show call, whichever comes
 * first. isFinished makes goToMainActivity act only once, and onDestroy removes every pending
 * timer from the shared handler.
 */
package com.zalrobex.verif;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class WelcomePage extends Activity {
	// Create the interstitial.
	
	public InterstitialAd interstitial;
	private boolean isFinished = false;
	/** Runs both timers, so leaving the screen removes them at once. */
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome_page);
		startTheAdAfter4Sec();

	}

	public void startTheAdAfter4Sec() {
		interstitial = new InterstitialAd(getApplicationContext());
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {

				goToMainActivity();

				super.onAdClosed();
			}

		});
		handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				interstitial.show();
				// Second timer: it moves on even if the ad is never closed.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						
						goToMainActivity();
					}
				}, 4000);
				
			}
		}, 4000);
		

	}
	

	public void goToMainActivity() {
		// Both the ad-close callback and the timer call this; the flag lets only the first start
		// MainActivity.
		if(!isFinished){
			
			Intent i = new Intent(WelcomePage.this, MainActivity.class);

			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
			
			isFinished = true;
		}
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every callback and message on this handler, so neither timer fires
		// after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
