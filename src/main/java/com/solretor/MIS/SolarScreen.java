/*
 * Turns ambient light readings into a solar charging display: each reading becomes a level from 0
 * to 9, a bar meter animates toward that level, and a battery icon cycles its bars once the level
 * reaches a start threshold. onResume measures the screen, registers the light listener, draws the
 * three images scaled to a 480-pixel-wide layout, builds the scroll timer and starts the charger
 * loop; onPause stops the listener and the loop. onSensorChanged writes the level fields that the
 * scroll timer and the charger Runnable then read. The activity also counts app starts, loads an
 * interstitial ad, and sends the back key either to an exit activity or to an exit dialog.
 */
package com.solretor.MIS;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class SolarScreen extends Activity implements SensorEventListener,
AdListener {
	/**
	 * Runs chargerTimer on the thread that created the activity; onPause removes its pending
	 * callbacks.
	 */
	private Handler chargerHandler = new Handler();
	/**
	 * Earliest time in milliseconds at which onSensorChanged will handle the next reading.
	 */
	private Long chargerScrollerTimerNext = 0L;
	/**
	 * Posts itself again every 100 ms, but only advances the battery animation once
	 * chargerTimerNext has passed, so the icon changes about every 600 ms while the loop ticks ten
	 * times as often.
	 */
	public Runnable chargerTimer = new Runnable() {
		@Override
		public void run() {
			chargerHandler.postDelayed(this, 100);
			if (System.currentTimeMillis() >= chargerTimerNext) {

				if (ivSolarCharging != null) {
					chargerTimerNext = 600 + System.currentTimeMillis();
					if (chargerTimerBlink){
						// The position cycles from 0 up to settingsGeneralChargingStart and then
						// wraps to 0. With the default 4 it runs 1, 2, 3, 4, 0, so one full pass
						// lights one to four bars and then none.
						if (chargerTimerBlinkPos != settingsGeneralChargingStart){
							chargerTimerBlinkPos++;
						} else {
							chargerTimerBlinkPos = 0;
						}
						ivSolarCharging.setImageBitmap(drawSolarCharging(chargerTimerBlinkPos));
						}
					}
				}
			}

	};
	/**
	 * Set by onSensorChanged when the level reaches settingsGeneralChargingStart; while false, the
	 * loop keeps ticking but leaves the icon unchanged.
	 */
	private Boolean chargerTimerBlink = false;
	private int chargerTimerBlinkPos = 0;
	private Long chargerTimerNext = 0L;
	public static final String MoreApps_URL = "https://play.google.com/store/apps/developer?id=Example+Developer";
	private CountDownTimer countdownHelligkeitScroller = null;
	private SensorManager sensorManagerLight;
	/**
	 * Bucketed light level from 0 to 9 that the scroller shows and the charger compares against
	 * its start level.
	 */
	private int sensorHelligkeit = 0;
	/**
	 * Last raw reading cast to int; a new bucket is computed only when this value changes.
	 */
	private int sensorHelligkeitCur = 0;
	private int sensorHelligkeitMax = 0;
	/**
	 * Level shown before the latest change, where the scroll animation starts.
	 */
	private int sensorHelligkeitOld = 0;
	private int settingsGeneralChargingStart = 4; //0-4 (0 = Charger always on)
	private boolean settingsGeneralVibrate = true;
	private DisplayMetrics getDisplay = new DisplayMetrics();
	private int getDisplayWidth;
	private int getDisplayHeight;
	private float getDisplayScale;
	private ImageView ivSolarCharging = null;
	private ImageView ivSolarPanel = null;
	private ImageView ivSolarScroller = null;
	private Vibrator vib = null;
	
	private static final String APP_TAG = "demo _tag";
    SharedPreferences sp;
	InterstitialAd interstitial;
	private void loadInterstitialad(){
		interstitial = new InterstitialAd(this,"YOUR_AD_UNIT_ID");
		 AdRequest adRequest = new AdRequest();
	        interstitial.setAdListener(this);
	        adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
	        interstitial.loadAd(adRequest);
	}
	
	/**
	 * Draws the battery icon as a terminal cap, an outline and four stacked cells. Cell i is lit
	 * at full alpha when i is below the given position and dimmed to 90 otherwise. Because its top
	 * edge is offset by (3 - i) * 9 units, cell 0 is the lowest, so the bars fill from the bottom
	 * up. All sizes are units multiplied by getDisplayScale.
	 */
	public Bitmap drawSolarCharging(int chargerTimerBlinkPos) {
		Bitmap imTimeline = Bitmap.createBitmap((int)(2+450*getDisplayScale),
				(int)(46*getDisplayScale), Bitmap.Config.ARGB_8888);
		Canvas canTimeline = new Canvas(imTimeline);
		Paint gPaint = new Paint();
		gPaint.setStrokeWidth(0);
		gPaint.setStyle(Paint.Style.FILL);
		gPaint.setColor(Color.parseColor("#C1C1C1"));
		gPaint.setAlpha(255);
		canTimeline.drawRect(new Rect(
				(int)(imTimeline.getWidth() - 18 * getDisplayScale),
				(int)(1 * getDisplayScale),
				(int)(imTimeline.getWidth() - 9 * getDisplayScale),
				(int)(1 * getDisplayScale + 4 * getDisplayScale)), gPaint);
		gPaint.setStyle(Paint.Style.STROKE);
		gPaint.setStrokeWidth(2);
		canTimeline.drawRect(new Rect(
				(int)(imTimeline.getWidth() - 25 * getDisplayScale),
				(int)(1 * getDisplayScale + 6 * getDisplayScale),
				(int)(imTimeline.getWidth() - 2 * getDisplayScale),
				(int)(45 * getDisplayScale)), gPaint);
		gPaint.setColor(Color.parseColor("#C1C1C1"));
		for (int i = 0; i <= 3; i++) {
			if (i >= chargerTimerBlinkPos) {
				gPaint.setAlpha(90);
			} else {
				gPaint.setAlpha(255);
			}
			gPaint.setStyle(Paint.Style.FILL);
			canTimeline
					.drawRect(new Rect(
							(int)(imTimeline.getWidth() - 23 * getDisplayScale),
							(int)(1 * getDisplayScale
									+ 8 
									* getDisplayScale + (3 - i) * 9
									* getDisplayScale),
							(int)(imTimeline.getWidth() - 4 * getDisplayScale),
							(int)(1
									* getDisplayScale + 8 * getDisplayScale + (3 - i)
									* 9 * getDisplayScale + 7 * getDisplayScale)),
							gPaint);
		}
		return imTimeline;
	}

	/**
	 * Draws a square grid of 2 + 450 * scale pixels. Ten strong lines run each way, 50 units
	 * apart, with four faint lines (alpha 100) every 10 units between them. Each crossing of
	 * strong lines gets a diamond. For example, at scale 1.5 the bitmap is 677 pixels square and
	 * strong lines fall at 1, 76, 151 and so on.
	 */
	public Bitmap drawSolarPanel() {
		Bitmap imTimeline = Bitmap.createBitmap((int)(2+450*getDisplayScale),
				(int)(2+450*getDisplayScale), Bitmap.Config.ARGB_8888);
		Canvas canTimeline = new Canvas(imTimeline);
		Paint gPaint = new Paint();
		gPaint.setColor(Color.parseColor("#C1C1C1"));
		gPaint.setAlpha(100);
		gPaint.setStrokeWidth(1);
		for (int x = 0; x <= 9; x++) {
			for (int i = 1; i <= 4; i++) {
				canTimeline.drawLine(0, (int)(1 
										+ (x * 50 * getDisplayScale)
										+ (i * ((50 * getDisplayScale) / 5))), imTimeline
						.getWidth(), (int)(1
						+ (x * 50 * getDisplayScale) + (i * ((50 * getDisplayScale) / 5))), gPaint);
				canTimeline.drawLine((int)(1
						+ (x * 50 * getDisplayScale) + (i * ((50 * getDisplayScale) / 5))), 0,
						(int)(1 + 
								(x * 50 * getDisplayScale) + (i * ((50 * getDisplayScale) / 5))), imTimeline
								.getHeight(), gPaint);
			}
		}
		gPaint.setColor(Color.parseColor("#C1C1C1"));
		gPaint.setAlpha(255);
		for (int y = 0; y <= 9; y++) {
			gPaint.setStrokeWidth(2);
			canTimeline.drawLine(0, (int)(1
					+ (y * 50 * getDisplayScale)), imTimeline.getWidth(), (int)(1
					+ (y * 50 * getDisplayScale)), gPaint);
			canTimeline.drawLine((int)(1
					+ (y * 50 * getDisplayScale)), 0, (int)(1 + 
							(y * 50 * getDisplayScale)), imTimeline.getHeight(),
					gPaint);
			
			// small diamond marker at every grid crossing
			for (int x = 0; x <= 9; x++) {
				// The diamond arms are a fixed 6 pixels and are not multiplied by getDisplayScale,
				// so the marker keeps the same pixel size on every screen.
				gPaint.setStrokeWidth(4);
				canTimeline.drawLine(
						(int)(1
								+ (x
								* 50 * getDisplayScale)), (int)(1 + (y * 50
								* getDisplayScale)) - 6, (int)(1
								+ (x * 50 * getDisplayScale)) + 6, (int)(1
								+ (y * 50 * getDisplayScale)), gPaint);
				canTimeline.drawLine(
						(int)(1
								+ (x
										* 50 * getDisplayScale)) + 6, (int)(1
								+ (y * 50 * getDisplayScale)), (int)(1
								+ (x * 50 * getDisplayScale)), (int)(1
								+ (y * 50 * getDisplayScale)) + 6, gPaint);
				canTimeline.drawLine(
						(int)(1
								+ (x
										* 50 * getDisplayScale)), (int)(1
								+ (y * 50 * getDisplayScale)) + 6, (int)(1
								+ (x * 50 * getDisplayScale)) - 6, (int)(1
								+ (y * 50 * getDisplayScale)), gPaint);
				canTimeline.drawLine(
						(int)(1
								+ (x
										* 50 * getDisplayScale)) - 6, (int)(1
								+ (y * 50 * getDisplayScale)), (int)(1
								+ (x * 50 * getDisplayScale)), (int)(1
								+ (y * 50 * getDisplayScale)) - 6, gPaint);
			}
		}
		return imTimeline;
	}

	/**
	 * Draws ten cells 23 units wide at a 27-unit pitch inside an outline widened by twice the
	 * stroke. Cells with an index above the level are drawn at alpha 40, and the rest are drawn
	 * solid. The label at x = 411 units shows 0.4 times the level followed by " V"; level 5 gives
	 * "2.0 V".
	 */
	public Bitmap drawSolarScroller(int helligkeit) {
		Bitmap imTimeline = Bitmap.createBitmap((int)(2+450*getDisplayScale),
				(int)(46*getDisplayScale), Bitmap.Config.ARGB_8888);
		Canvas canTimeline = new Canvas(imTimeline);
		Paint gPaint = new Paint();
		gPaint.setColor(Color.parseColor("#C1C1C1"));
		gPaint.setStrokeWidth((int)(3*getDisplayScale));
		gPaint.setStyle(Paint.Style.STROKE);
		canTimeline.drawRect(new Rect(
				(int)(7 * getDisplayScale - (int)(3*getDisplayScale) * 2),
				(int)(7 * getDisplayScale) - (int)(3*getDisplayScale) * 2,
				(int)(30 * getDisplayScale + (9 * 27 * getDisplayScale) + (int)(3*getDisplayScale) * 2),
				(int)(40 * getDisplayScale) + (int)(3*getDisplayScale) * 2), gPaint);
		gPaint.setStyle(Paint.Style.FILL);
		for (int xpos = 0; xpos <= 9; xpos++) {
			if (xpos > helligkeit) {
				gPaint.setAlpha(40);
			} else {
				gPaint.setTextAlign(Paint.Align.RIGHT);
				gPaint.setAlpha(255);
			}
			canTimeline.drawRect(new Rect((int)(7 * getDisplayScale + (xpos * 27 * getDisplayScale)),
					(int)(7 * getDisplayScale),
					(int)(30 * getDisplayScale + (xpos * 27 * getDisplayScale)),
					(int)(40 * getDisplayScale)), gPaint);
			gPaint.setAlpha(255);
			gPaint.setColor(Color.parseColor("#C1C1C1"));
			gPaint.setTextSize(24*getDisplayScale);
			
			canTimeline.drawText((Float.toString((float) (0.4*helligkeit))+" V"),(int)(411*getDisplayScale), (int)(34*getDisplayScale), gPaint);
		}
		return imTimeline;
	}

	/**
	 * Reset to 0 in onResume; onSensorChanged replaces any maximum under 100 with 0x2800 before
	 * bucketing.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// is set to max of the Sensor - this is the internal max value. In lux
		// a lot is possible.
		sensorHelligkeitMax = (int) sensor.getMaximumRange();
	}

	public void onCreate(Bundle savedInstanceState) {
		 Log.i("com.solretor.MIS", "onStart SolarScreen");
		// Window features have to be requested before setContentView, or the platform throws, so
		// both calls come before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solarscreen);
		loadInterstitialad();
	    sp=PreferenceManager.getDefaultSharedPreferences(this);
	    	// Raises the launch counter on every creation. The first-launch time, in epoch
	    	// seconds, is written only while the stored value is 0 or missing, so later launches
	    	// keep the original.
	    	SharedPreferences settings = getSharedPreferences("app_prefs", MODE_PRIVATE);
	    	int startCounter = settings.getInt("appStartCounter", 0);
	    	int startFirst = settings.getInt("appStartFirst", 0);
	        startCounter ++;
	        SharedPreferences.Editor editor = settings.edit();

	        editor.putInt("appStartCounter", startCounter);
	    	if (startFirst <= 0){
	    		editor.putInt("appStartFirst", (int) (System.currentTimeMillis() / 1000));
	    	}
	        editor.commit();
	}
	public void onDestroy() {
        super.onDestroy();
        // Stops a pending ad load so that it cannot complete and show after the activity is gone.
        interstitial.stopLoading();
        Log.i("com.solretor.MIS", "onDestroy SolarScreen");
    }
	public void onPause() {
		super.onPause();
		// onResume registers the listener and starts the charger loop again.
		sensorManagerLight.unregisterListener(this);
		chargerHandler.removeCallbacks(chargerTimer);
	}
	public void onError(Exception arg0) {
	}

	public void onIllegalHttpStatusCode(int status, String error) {
	}


	public void onResume() {
		super.onResume();
		 Log.i("com.solretor.MIS", "onResume SolarScreen");
		getWindowManager().getDefaultDisplay().getMetrics(getDisplay);
		getDisplayWidth = getDisplay.widthPixels;
		getDisplayHeight = getDisplay.heightPixels;
		// Every drawing size is given in units of a 480-pixel-wide screen; a 720-pixel-wide
		// display gives a scale of 1.5.
		getDisplayScale = getDisplayWidth / (float) 480;
		settingsGeneralVibrate = PreferenceManager.getDefaultSharedPreferences(
				getBaseContext()).getBoolean("settings_general_vibrate",
				true);
		// Clears the levels so that the first reading after a resume animates up from 0 and the
		// sensor maximum is read again.
		sensorHelligkeit = 0;
		sensorHelligkeitCur = 0;
		sensorHelligkeitOld = 0;
		sensorHelligkeitMax = 0;
		sensorManagerLight = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Devices without a light sensor register nothing, so the meter and the charger stay at
		// level 0.
		if (sensorManagerLight.getDefaultSensor(Sensor.TYPE_LIGHT) != null) {
			sensorManagerLight.registerListener(this, sensorManagerLight
					.getDefaultSensor(Sensor.TYPE_LIGHT),
					SensorManager.SENSOR_DELAY_FASTEST);
		}
		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		ivSolarScroller = findViewById(R.id.ivSolarScroller);
		ivSolarScroller.setImageBitmap(drawSolarScroller(0));
		ivSolarCharging = findViewById(R.id.ivSolarCharging);
		ivSolarCharging.setImageBitmap(drawSolarCharging(0));
		ivSolarPanel = findViewById(R.id.ivSolarPanel);
		ivSolarPanel.setImageBitmap(drawSolarPanel());
		// countdown to scroll the values up to date for every sensorHelligkeit change by one - not jumping to the correct position, 
		// but incrementing has more efect for the app
		countdownHelligkeitScroller = new CountDownTimer(500, 50) {
			public void onFinish() {
				if (ivSolarScroller != null) {
				ivSolarScroller
						.setImageBitmap(drawSolarScroller(sensorHelligkeit));
				}
			}

			public void onTick(long millisUntilFinished) {
				if (sensorHelligkeit > sensorHelligkeitOld) {
					// Counting up adds one step per 50 ms that has passed. For example, old 2 and
					// new 5 draws 2, 3, 4 and 5, and the next value, 6, cancels the timer.
					// Cancelling skips onFinish, but by then the target has already been drawn.
					int posi = (int) (500 - millisUntilFinished) / 50
							+ sensorHelligkeitOld;
					if (posi <= sensorHelligkeit && ivSolarScroller != null) {
						ivSolarScroller.setImageBitmap(drawSolarScroller(posi));
					} else {
						this.cancel();
					}
				} else if (sensorHelligkeit < sensorHelligkeitOld) {
					// Counting down starts from the old level, also when the first tick comes with
					// the full 500 ms left. For example, old 7 and new 3 draws 7, 6, 5, 4 and 3
					// before the value drops below the target and cancels.
					int posi = sensorHelligkeitOld
							- (int) (500 - millisUntilFinished) / 50;
					if (posi >= sensorHelligkeit && ivSolarScroller != null) {
						ivSolarScroller.setImageBitmap(drawSolarScroller(posi));
					} else {
						this.cancel();
					}
				}

			}
		};
		// Calling run once draws nothing new until the blink timer is due; its real job is to post
		// the first delayed callback that keeps the loop going.
		chargerTimer.run();
	}

	public void onSensorChanged(SensorEvent event) {
		if (event != null) {
 			// Readings are throttled to one every 100 ms. The next slot is set only when a
 			// reading is taken, so readings dropped in between do not push it back.
 			if (System.currentTimeMillis() >= chargerScrollerTimerNext) {
				chargerScrollerTimerNext = 100 + System.currentTimeMillis();
				if (ivSolarCharging != null) {
					int sensorHelligkeitBefore = sensorHelligkeit;

					// Identical integer readings skip bucketing and the animation restart, but the
					// charger check below still runs for them.
					if (sensorHelligkeitCur != (int) event.values[0]) {
						sensorHelligkeitOld = sensorHelligkeit;
						sensorHelligkeitCur = (int) event.values[0];
						// The running animation is cancelled before restarting so that a new one
						// starts from the level that was current before this change.
						countdownHelligkeitScroller.cancel();
						// fall back to a fixed range when the sensor reports a small maximum
						if (sensorHelligkeitMax < 100){
							sensorHelligkeitMax = 0x2800;
						} 
						// Each threshold is a constant scaled by max / 0x2800 with integer
						// division. With the fallback maximum 0x2800 the thresholds are the
						// constants themselves: 40, 90, 160, 225, 320, 640, 1280, 2600 and 10240.
						// A reading of 700 passes 640 but not 1280, so it gives level 6. A reading
						// under 40 gives level 0.
						if (sensorHelligkeitCur >= 0x28 * sensorHelligkeitMax / 0x2800) {
							if (sensorHelligkeitCur >= 0x5A * sensorHelligkeitMax / 0x2800) {
								if (sensorHelligkeitCur >= 0xA0 * sensorHelligkeitMax / 0x2800) {
									if (sensorHelligkeitCur >= 0xE1 * sensorHelligkeitMax / 0x2800) {
										if (sensorHelligkeitCur >= 0x140 * sensorHelligkeitMax / 0x2800) {
											if (sensorHelligkeitCur >= 0x280 * sensorHelligkeitMax / 0x2800) {
												if (sensorHelligkeitCur >= 0x500 * sensorHelligkeitMax / 0x2800) {
													if (sensorHelligkeitCur >= 0xA28 * sensorHelligkeitMax / 0x2800) {
														if (sensorHelligkeitCur >= 0x2800 * sensorHelligkeitMax / 0x2800) {
															sensorHelligkeit = 9;
														} else {
															sensorHelligkeit = 8;
														}
													} else {
														sensorHelligkeit = 7;
													}
												} else {
													sensorHelligkeit = 6;
												}
											} else {
												sensorHelligkeit = 5;
											}
										} else {
											sensorHelligkeit = 4;
										}
									} else {
										sensorHelligkeit = 3;
									}
								} else {
									sensorHelligkeit = 2;
								}
							} else {
								sensorHelligkeit = 1;
							}

						} else {
							sensorHelligkeit = 0;
						}
						countdownHelligkeitScroller.start();
					//end scroller
					}
					
					// Below the start level the charger stops blinking and shows no lit bars. At
					// or above it, blinking resumes, and the phone vibrates only when this reading
					// raised the level.
					if (sensorHelligkeit < settingsGeneralChargingStart){
						chargerTimerBlink = false;
						chargerTimerBlinkPos = 0;
						ivSolarCharging.setImageBitmap(drawSolarCharging(chargerTimerBlinkPos));
					} else {
						chargerTimerBlink = true;
						if (sensorHelligkeit > sensorHelligkeitBefore){
							if (settingsGeneralVibrate){
							vib.vibrate(500);
							}
						}
					}
				}
			}
		}
	}
	
	public void onBackPressed() {
  // Until either rating preference is set, back opens ExitActivity and finishes this screen; once
  // one is set, it shows an exit dialog instead.
  if (!sp.getBoolean("Rate Now", false)&&
	          !sp.getBoolean("Never Rate", false)) {

	Intent intent = new Intent(this,ExitActivity.class);
	startActivity(intent);
	finish();
	
  }
  else {
  AlertDialog.Builder builder = new AlertDialog.Builder(SolarScreen.this);

  builder.setTitle("Do you want to exit?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Ends the whole process at once instead of finishing this activity.
		System.exit(0);
	} 
 }).setNegativeButton("No", new DialogInterface.OnClickListener() {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}).setNeutralButton("More Apps!", new DialogInterface.OnClickListener() {
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		moreApps(MoreApps_URL);
	}
});

AlertDialog alert = builder.create();

alert.show();
  }
}
/**
 * Opens the given address with an ACTION_VIEW intent, so any app that handles the URI can take it.
 */
public void moreApps(String URL){
	Uri uri = Uri.parse(URL);
	Intent intent = new Intent(Intent.ACTION_VIEW,uri);
	startActivity(intent);
}



@Override
public void onDismissScreen(Ad loadad) {
}
@Override
public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
}
@Override
public void onLeaveApplication(Ad arg0) {
}
@Override
public void onPresentScreen(Ad arg0) {
}
@Override
public void onReceiveAd(Ad ad) {
	Log.d("ads--", "onreceivead");
	// Only the interstitial created in loadInterstitialad is shown, right when it finishes
	// loading; any other ad passed to this listener is ignored.
	if (ad == interstitial) {
		Log.d("ads--", "oshow");
		interstitial.show();
	}
}
}
