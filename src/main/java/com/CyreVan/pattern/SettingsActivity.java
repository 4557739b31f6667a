/*
 * Settings screen that keeps lock-screen options as 0/1 ints in the default shared preferences,
 * wires each toggle row through setCheckRow, and starts or stops MyService when the enable row
 * flips. It also opens the pattern editor and a more-apps link, stores a picked gallery image for
 * the background, and fills the apps list from the bundled apps.json asset.
 */
package com.CyreVan.pattern;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SettingsActivity extends BaseActivity {

	public static InterstitialAd interstitial;

	SharedPreferences sharedPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(AppUtils.INTRESTITIAL_AD_PUB_ID);

		// The loader is initialised only if it is not already, so a later SettingsActivity keeps
		// the existing configuration with memory and disk caching on.
		if (!imageLoader.isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
			imageLoader.init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
		}

		// Defaults: the service switch starts off (0), while date, vibrate and time format start
		// on (1) until first clicked.
		setCheckRow(R.id.relEnable, R.id.imgEnable, "CHK_ENABLE", 0);
		setCheckRow(R.id.relDate, R.id.imgDate, "CHK_ENABLE_DATE", 1);
		setCheckRow(R.id.relVibrate, R.id.imgVibrate, "CHK_VIBRATE", 1);
		setCheckRow(R.id.relFormat, R.id.imgFormat, "SET_TIME_FORMATE", 1);

		findViewById(R.id.relSetPattern).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, PatternActivity.class));
			}
		});

		findViewById(R.id.relBg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 1);
			}
		});

		findViewById(R.id.relMoreApps).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.MORE_APPS_LINK)));
			}
		});

		try {
			InputStream in = getAssets().open("apps.json");
			// available() is taken as the asset's full length, so the JSON is read in one call;
			// any failure only logs and leaves the list without an adapter.
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			in.close();
			JSONArray apps = new JSONArray(new String(buffer, "UTF-8"));
			((ListView) findViewById(R.id.listApps)).setAdapter(new ListAdapterApp(this, apps));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The checkbox shows the stored value, or defValue when the key is unset. Each click stores 1
	 * minus that value, so 1 becomes 0 and 0 becomes 1.
	 */
	private void setCheckRow(int rowId, int imageId, final String key, final int defValue) {
		final ImageView img = (ImageView) findViewById(imageId);
		img.setImageResource(sharedPrefs.getInt(key, defValue) == 1 ? R.drawable.chek : R.drawable.unchek);

		findViewById(rowId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int value = 1 - sharedPrefs.getInt(key, defValue);
				sharedPrefs.edit().putInt(key, value).commit();
				img.setImageResource(value == 1 ? R.drawable.chek : R.drawable.unchek);

				// Only the enable row touches the service: a stored 1 starts MyService and a
				// stored 0 stops it.
				if (key.equals("CHK_ENABLE")) {
					Intent service = new Intent(SettingsActivity.this, MyService.class);
					if (value == 1) {
						startService(service);
					} else {
						stopService(service);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data is ignored, and decode or read failures are only
		// logged.
		if (resultCode == RESULT_OK && data != null) {
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Whatever format was picked, the image is stored as a quality-100 JPEG,
				// Base64-encoded under BIT_BG.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				sharedPrefs.edit().putString("BIT_BG", Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
