/*
 * Shows a lock screen with a clock, date and battery level, styled from values in the default
 * shared preferences, and closes itself when the user swipes right with no pattern lock enabled or
 * draws the saved pattern. A background thread calls doWork once a second, which posts the clock
 * update to the UI thread; onDestroy interrupts that thread to end its loop. Fling gestures move a
 * ViewFlipper between pages, and the flags chkL and chkR make swipes alternate so neither
 * direction fires twice in a row. Home and Back key presses are not passed on to the superclass.
 */
package com.CyreVan.pattern;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.takwolf.android.lock9.Lock9View;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

public class MainActivity extends Activity {

	Timer timer;
	Thread myThread;
	TextView txtDate, txtTime, txtTimeAm, txtBattry;
	ImageView imgSlide, imgBattery;
	ViewFlipper page;
	Animation animFlipInForeward;
	Animation animFlipOutForeward;
	Animation animFlipInBackward;
	Animation animFlipOutBackward;
	Typeface timeFont;
	SharedPreferences sharedPrefs;
	Vibrator vibrator;

	private Lock9View lock9View;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.activity_main);

		// A CHK_ENABLE value of 1 starts MyService each time this activity is created.
		if (sharedPrefs.getInt("CHK_ENABLE", 0) == 1) {
			startService(new Intent(this, MyService.class));
		}

		onAttachedToWindow();

		vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

		final RelativeLayout rel = (RelativeLayout) findViewById(R.id.relativeLayout);

		imgSlide = (ImageView) findViewById(R.id.txtScHelp);
		imgSlide.setBackgroundResource(R.drawable.slidetoun);
		// The cast holds only if slidetoun is a frame animation drawable; start() then plays its
		// frames in a loop.
		AnimationDrawable flyAnime = (AnimationDrawable) imgSlide.getBackground();
		flyAnime.start();

		animFlipInForeward = AnimationUtils.loadAnimation(this, R.anim.flipin);
		animFlipOutForeward = AnimationUtils.loadAnimation(this, R.anim.flipout);
		animFlipInBackward = AnimationUtils.loadAnimation(this, R.anim.flipin_reverse);
		animFlipOutBackward = AnimationUtils.loadAnimation(this, R.anim.flipout_reverse);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		txtTime = (TextView) findViewById(R.id.txtScTime);
		txtTimeAm = (TextView) findViewById(R.id.txtScTimeAm);
		txtDate = (TextView) findViewById(R.id.txtScDate);
		txtBattry = (TextView) findViewById(R.id.txtBattry);
		imgBattery = (ImageView) findViewById(R.id.imgBattery);

		page = (ViewFlipper) findViewById(R.id.flipper);
		// Starting on child 1 lets the first accepted swipe, a right swipe, call showPrevious and
		// move to child 0.
		page.setDisplayedChild(1);

		// BIT_BG holds a Base64-encoded image for the background; when absent, the bundled bg_38
		// drawable is used.
		String bgBase64 = sharedPrefs.getString("BIT_BG", null);

		if (bgBase64 != null) {
			Drawable background = new BitmapDrawable(getResources(), decodeBase64(bgBase64));
			rel.setBackground(background);
		} else {
			rel.setBackgroundResource(R.drawable.bg_38);
		}

		// SET_TIME_FONT names a font file in the assets folder, defaulting to LatoThin.ttf; the
		// same typeface is applied to time, marker and date.
		timeFont = Typeface.createFromAsset(getAssets(), sharedPrefs.getString("SET_TIME_FONT", "LatoThin.ttf"));
		txtTime.setTypeface(timeFont);
		txtTimeAm.setTypeface(timeFont);

		if (sharedPrefs.getInt("CHK_ENABLE_DATE", 1) == 1) {
			txtDate.setVisibility(View.VISIBLE);
		} else {
			txtDate.setVisibility(View.GONE);
		}

		txtDate.setTypeface(timeFont);

		// The level is truncated to a whole percent and mapped to one of four icons; e.g. 87 falls
		// in the 75 and above band and shows b_1, while 24 shows b_4.
		int batteryLevel = (int) getBatteryLevel();

		txtBattry.setText(batteryLevel + "%");
		if (batteryLevel < 25) {
			imgBattery.setImageResource(R.drawable.b_4);
		} else if (batteryLevel >= 25 && batteryLevel < 50) {
			imgBattery.setImageResource(R.drawable.b_3);
		} else if (batteryLevel >= 50 && batteryLevel < 75) {
			imgBattery.setImageResource(R.drawable.b_2);
		} else if (batteryLevel >= 75) {
			imgBattery.setImageResource(R.drawable.b_1);
		}

		// Large and extra-large screen classes get bigger clock text.
		if (isTablet(this)) {
			txtTime.setTextSize(120);
			txtTimeAm.setTextSize(35);
		}

		myThread = new Thread(new CountDownRunner());
		myThread.start();

		lock9View = (Lock9View) findViewById(R.id.lock_9_view);

		// A CHK_ENABLE_P of 1 shows the pattern grid; SwipeRight then no longer finishes, so
		// drawing the pattern is what closes the screen.
		if (sharedPrefs.getInt("CHK_ENABLE_P", 0) == 1) {
			lock9View.setVisibility(View.VISIBLE);
		} else {
			lock9View.setVisibility(View.GONE);
		}

		lock9View.setCallBack(new Lock9View.CallBack() {
			@Override
			public void onFinish(String password) {
				
				// A drawn pattern equal to SAVED_PATTERN vibrates for 30 ms and closes the lock
				// screen; any other pattern is ignored.
				if (sharedPrefs.getString("SAVED_PATTERN", null).equals(password)){
					vibrationStart(30);
					finish();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Interrupting ends the clock loop in CountDownRunner, whether it is sleeping or between
		// ticks.
		myThread.interrupt();
		super.onDestroy();
	}

	private void vibrationStart(long length) {
		// CHK_VIBRATE defaults to 1, so vibration is on unless the preference is set otherwise.
		if (sharedPrefs.getInt("CHK_VIBRATE", 1) == 1) {
			vibrator.vibrate(length);
		}
	}

	public static Bitmap decodeBase64(String input) {
		// Turns the stored Base64 text back into bytes; BitmapFactory returns null when those
		// bytes are not a decodable image.
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	private void SwipeRight() {
		page.setInAnimation(animFlipInBackward);
		page.setOutAnimation(animFlipOutBackward);
		page.showPrevious();
		
		// With the pattern lock off, a right swipe alone unlocks: the activity finishes and then
		// vibrates for 30 ms.
		if (sharedPrefs.getInt("CHK_ENABLE_P", 0) == 0) {
			finish();
			vibrationStart(30);
		}

	}

	private void SwipeLeft() {
		
		
		page.setInAnimation(animFlipInForeward);
		page.setOutAnimation(animFlipOutForeward);
		page.showNext();
	}

	int chkLenth = 0;
	/**
	 * chkL starts at 1 and chkR at 0, so the first accepted fling must be rightward; each accepted
	 * swipe then blocks its own direction and frees the other.
	 */
	int chkL = 1;
	int chkR = 0;

	GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// Horizontal travel must exceed 50 pixels; e.g. a fling from x=300 to x=200 gives 100
			// and counts as a left swipe, while one from 300 to 270 is ignored.
			float sensitvity = 50;
			if ((e1.getX() - e2.getX()) > sensitvity) {
				if (chkL == 0) {
					SwipeLeft();
					chkL = 1;
					chkR = 0;
				}
			} else if ((e2.getX() - e1.getX()) > sensitvity) {
				if (chkR == 0) {
					SwipeRight();
					chkL = 0;
					chkR = 1;
				}
			}

			// Returns true even when no swipe fired, so the fling always counts as handled.
			return true;
		}

	};

	GestureDetector gestureDetector = new GestureDetector(simpleOnGestureListener);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch on the activity goes to the detector, whose onFling decides the swipes.
		return gestureDetector.onTouchEvent(event);
	}

	class CountDownRunner implements Runnable {
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				try {
					doWork();
					Thread.sleep(1000); // Pause of 1 Second
				} catch (InterruptedException e) {
					// Sleep clears the interrupt flag when it throws, so it is set again here to
					// make the while check end the loop.
					Thread.currentThread().interrupt();
				} catch (Exception e) {
				}
			}
		}
	}

	public void doWork() {
		// Views may only be changed on the UI thread, so the update is posted there from the clock
		// thread.
		runOnUiThread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			public void run() {
				try {
					Date dt = new Date();
					int hours = dt.getHours();
					int minutes = dt.getMinutes();
					String min_s;
					// Pads to two digits; e.g. 9:05 gives hour_s "09" and min_s "05".
					if (minutes < 10) {
						min_s = "0" + minutes;
					} else {
						min_s = "" + minutes;
					}

					String hour_s;
					if (hours < 10) {
						hour_s = "0" + hours;
					} else {
						hour_s = "" + hours;
					}

					int seconds = dt.getSeconds();

					// SET_TIME_FORMATE 0 gives 12-hour hh:mm with the AM/PM marker beside it; the
					// default 1 gives 24-hour time with the seconds there, e.g. 14:07:33 shows
					// "14:07" and " 33".
					if (sharedPrefs.getInt("SET_TIME_FORMATE", 1) == 0) {
						DateFormat df = new SimpleDateFormat("hh:mm");
						String time = df.format(Calendar.getInstance().getTime());
						DateFormat df2 = new SimpleDateFormat("a");
						String time2 = df2.format(Calendar.getInstance().getTime());
						txtTime.setText(time);
						txtTimeAm.setText(" " + time2);
					} else {
						String curTime = hour_s + ":" + min_s;
						txtTime.setText(curTime);
						txtTimeAm.setText(" " + seconds);
					}

					// Formats the full weekday, short month and day, e.g. "Monday, Jan 5", in the
					// device's default locale.
					DateFormat df = new SimpleDateFormat("EEEE, MMM d");
					String date = df.format(Calendar.getInstance().getTime());
					txtDate.setText(date);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Applies the same background resource to each TextView whose id is listed in idd.
	 */
	public void setPassKey(int[] idd, int id) {

		for (int i = 0; i < idd.length; i++) {
			TextView txt = (TextView) findViewById(idd[i]);
			txt.setBackgroundResource(id);
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Home key events stop here and return false; all other keys go through the normal
		// dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home and Back are reported as unhandled without reaching the superclass, so Back does
		// not close the lock screen.
		if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public float getBatteryLevel() {
		// Registering a null receiver for the sticky battery broadcast just returns its last value
		// without listening further.
		Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Missing extras fall back to 50, which shows the b_2 icon; otherwise e.g. level 45 of
		// scale 60 gives 75.0.
		if (level == -1 || scale == -1) {
			return 50.0f;
		}

		return ((float) level / scale) * 100.0f;
	}

	public boolean isTablet(Context context) {
		// Masks screenLayout down to its size class and counts both large and extra-large as
		// tablet.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

}
