package com.velmerix.weatherwidget3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Row count comes from the data list, while getView reads vEvents at the same position, so vEvents
 * must be at least as long as data.
 */
public class GuangdongEventListAdapter extends SimpleAdapter {
	private static final String TAG = "GuangdongEventListAdapter";

	private Context mContext;
	private LayoutInflater mInflater;

	private Vector<GuangdongEventItem> vEvents;

	public GuangdongEventListAdapter(Context context,
			List<? extends Map<String, ?>> data, 
			int resource,
			String[] from, 
			int[] to,

			Vector<GuangdongEventItem> vEvents) {

		super(context, data, resource, from, to);
		mContext = context;
		mInflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.vEvents = vEvents;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to re-inflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.guangdong_list_item, null);

			// Creates a ViewHolder to store references to the children
			// views
			// we want to bind data to.
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		// Bind the data efficiently with the holder.
		holder = (ViewHolder) convertView.getTag();

		// The position is valid here because GuangdongActivity builds data and vEvents from the
		// same vector.
		GuangdongEventItem thisItem = vEvents.get(position);

		//===================
		// Temp
		//===================
		TextView tv = holder.getTemp();
		tv.setText(thisItem.eventTemp);
		// Each TextView is tagged with its row position and re-tagged on every bind, since row
		// views are recycled.
		tv.setTag(new Integer(position));

		//===================
		// Weather
		//===================
		tv = holder.getWeather();
		tv.setText(thisItem.eventWeather);
		tv.setTag(new Integer(position));

		//===========================
		// location.
		//===========================
		tv = holder.getLocation();
		tv.setText(thisItem.eventLocation);
		tv.setTag(new Integer(position));


		return convertView;
	}

	// Show msg to user
	public void showToastMsg(String msg, String chineseMsg, String schineseMsg) {
		String toastMsg = Util.selLang(msg, chineseMsg, schineseMsg);
		Toast toast = Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Finds each child once per row view and caches it; the cache stays valid because the holder
	 * stays with its row.
	 */
	private class ViewHolder {

		private View mRow;
		private TextView 
		temp = null, 
		weather = null, 
		location = null;

		public ViewHolder(View row) {
			mRow = row;
		}

		public TextView getTemp() {
			if (temp == null) {
				temp = (TextView) mRow.findViewById(R.id.temp);
			}
			return temp;
		}
		public TextView getWeather() {
			if (weather == null) {
				weather = (TextView) mRow.findViewById(R.id.weather);
			}
			return weather;
		}
		public TextView getLocation() {
			if (location == null) {
				location = (TextView) mRow.findViewById(R.id.location);
			}
			return location;
		}

	}
}
