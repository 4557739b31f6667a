/*
 * Binds a JSON array of app entries to list rows, each showing a name, a package name and an icon,
 * with a button that opens that package's Play Store page. getView reuses rows through a
 * ViewHolder kept in the row view's tag, reads the entry at the row's position into the field c,
 * then fills the views from it. The button reads "Rate Us" when the entry's package equals this
 * app's own package and "Install" otherwise.
 */
package com.CyreVan.pattern;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListAdapterApp extends BaseAdapter {


	JSONArray apps;
	/**
	 * Holds the entry of the row being bound; each getView call overwrites it, so it is only
	 * meaningful during that call.
	 */
	JSONObject c = null;
	Context context;

	ImageLoader imageLoader = ImageLoader.getInstance();
	private LayoutInflater l_Inflater;


	public ListAdapterApp(Context context, JSONArray results) {
		apps = results;
		l_Inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {
		// The row count follows the array's current length, since the adapter keeps the same array
		// reference it was given.
		return apps.length();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no view to recycle; its child views are found
		// once and cached in the tag.
		if (convertView == null) {
			convertView = l_Inflater.inflate(R.layout.list_ad_items, null);
			holder = new ViewHolder();
			holder.txt_Name = (TextView) convertView.findViewById(R.id.txtAdAppTitle);
			holder.txt_pcge = (TextView) convertView.findViewById(R.id.txtAdAppPackage);
			holder.imageV = (ImageView) convertView.findViewById(R.id.imgAdAppLogo);
			holder.btnInstall = (Button) convertView.findViewById(R.id.btnAdAppInstall);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Each field is read in its own try block, so a missing key leaves that view's previous
		// text and the rest of the row is still filled.
		try {
			c = apps.getJSONObject(position);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		try {
			holder.txt_Name.setText(c.getString("app_name"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			holder.txt_pcge.setText(c.getString("p_name"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		String image_url = null;
		try {
			image_url = c.getString("icon_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The package is read back from the text view just set, so the button label and its link
		// use the same value the row shows.
		final String pcge = holder.txt_pcge.getText().toString();
		
		if (pcge.equals(context.getPackageName())) {
			holder.btnInstall.setText("Rate Us");
		} else {
			holder.btnInstall.setText("Install");
		}
		
		// A fresh listener is attached on every bind, replacing the one left on a recycled row by
		// its previous position.
		holder.btnInstall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String url = "https://play.google.com/store/apps/details?id=" + pcge;
			    Intent i = new Intent(Intent.ACTION_VIEW);
			    i.setData(Uri.parse(url));
			    context.startActivity(i);
				
			}
		});
		
		// The image loader fetches the icon by URL and places it in this row's image view.
		imageLoader.displayImage(image_url, holder.imageV);
		
		return convertView;
	}

	static class ViewHolder {
		TextView txt_Name;
		TextView txt_pcge;
		ImageView imageV;
		Button btnInstall;
	}

}
