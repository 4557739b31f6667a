/*
 * Lets the user record an unlock pattern and switch the pattern lock on or off, storing both in
 * the default shared preferences under SAVED_PATTERN and CHK_ENABLE_P, which MainActivity reads.
 * Recording takes two draws: the first, at least four characters long, is kept in srtFirst with
 * chk set to 1, and a matching second draw saves it, enables the lock and closes the activity. The
 * retry button returns to the first step. A banner ad and the interstitial held by
 * SettingsActivity are loaded on creation.
 */
package com.CyreVan.pattern;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.takwolf.android.lock9.Lock9View;

public class PatternActivity extends Activity {

	private Lock9View lock9View;
	TextView txtPatternTitle;
	Button btnRetry;
	ImageView imgEnabled;

	RelativeLayout relEnabled;

	/**
	 * srtFirst holds the first draw and chk tells the step: 0 waits for the first draw, 1 waits
	 * for the confirmation.
	 */
	String srtFirst = null;
	int chk = 0;

	SharedPreferences sharedPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pattern);

		// Any exception during ad setup is swallowed so the pattern screen still opens.
		try {
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(AppUtils.BANNER_AD_PUB_ID);
			
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.adView);
			
			// Without a network the ad container is hidden, yet the banner is still added and
			// requested.
			if (!isNetworkAvailable()) {
				layout.setVisibility(View.GONE);
			}
			
			layout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			SettingsActivity.interstitial.loadAd(adRequest);
			// The interstitial is shown as soon as it finishes loading; load failures are ignored.
			SettingsActivity.interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					if (SettingsActivity.interstitial.isLoaded()) {
						SettingsActivity.interstitial.show();
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
				}
			});
		} catch (Exception e) {
		}

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		relEnabled = (RelativeLayout) findViewById(R.id.relPEnabled);
		imgEnabled = (ImageView) findViewById(R.id.btnPEnaOnOff);

		if (sharedPrefs.getInt("CHK_ENABLE_P", 0) == 1) {
			imgEnabled.setImageResource(R.drawable.chek);
			relEnabled.setVisibility(View.VISIBLE);
		} else {
			imgEnabled.setImageResource(R.drawable.unchek);
			relEnabled.setVisibility(View.INVISIBLE);
		}

		relEnabled.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Toggling needs a saved pattern; a missing or empty SAVED_PATTERN only shows a
				// hint.
				if (sharedPrefs.getString("SAVED_PATTERN", "").equals("")) {
					Toast.makeText(PatternActivity.this, "Set Pattern to Active!", Toast.LENGTH_SHORT).show();
				} else {
					SharedPreferences.Editor editor = sharedPrefs.edit();
					if (sharedPrefs.getInt("CHK_ENABLE_P", 0) == 1) {
						editor.putInt("CHK_ENABLE_P", 0);
						imgEnabled.setImageResource(R.drawable.unchek);
						// Turning the lock off hides the row as well; saving a new pattern makes
						// it visible again.
						relEnabled.setVisibility(View.INVISIBLE);
					} else {
						editor.putInt("CHK_ENABLE_P", 1);
						imgEnabled.setImageResource(R.drawable.chek);
					}
					editor.commit();
				}

			}
		});

		txtPatternTitle = (TextView) findViewById(R.id.txtPatternTitle);
		btnRetry = (Button) findViewById(R.id.btnRetry);

		lock9View = (Lock9View) findViewById(R.id.lock_9_view);
		lock9View.setCallBack(new Lock9View.CallBack() {
			@Override
			public void onFinish(String password) {

				// A first draw shorter than four characters is rejected and the step stays at 0.
				if (chk == 0) {
					if (password.length() < 4) {
						Toast.makeText(PatternActivity.this, "Not valid. Try again..", Toast.LENGTH_SHORT).show();
					} else {
						srtFirst = password;
						txtPatternTitle.setText("Draw pattern again to confirm");
						btnRetry.setVisibility(View.VISIBLE);
						chk = 1;
					}
				} else if (srtFirst.equals(password)) {

					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("SAVED_PATTERN", password);
					editor.putInt("CHK_ENABLE_P", 1);
					editor.commit();

					imgEnabled.setImageResource(R.drawable.chek);
					relEnabled.setVisibility(View.VISIBLE);

					Toast.makeText(PatternActivity.this, "Pattern Set Successfully", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(PatternActivity.this, "Pattern not matched. Try again.", Toast.LENGTH_SHORT).show();
				}

			}
		});

		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clearing both fields sends the next draw back to the first step.
				srtFirst = null;
				chk = 0;
				txtPatternTitle.setText("Draw an unlock pattern");
				btnRetry.setVisibility(View.GONE);

			}
		});

	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // A null active network counts as offline, as does one that is not connected.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
