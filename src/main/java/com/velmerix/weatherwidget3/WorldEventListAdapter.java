/*
 * Renders the rows of the world weather list. SimpleAdapter supplies the row count from its map
 * list, while getView inflates world_list_item itself. It fills temperature, weather, location and
 * icon from the WorldEventItem at the same position in vEvents. The icon is found by name through
 * reflection on the generated drawable class. A ViewHolder kept as the row's tag caches the child
 * views, so recycled rows skip repeated lookups.
 */
package com.velmerix.weatherwidget3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class WorldEventListAdapter extends SimpleAdapter{
	
	private static final String TAG = "WorldEventListAdapter";
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Must be index-aligned with the data list passed to super, since the row count comes from
	 * that list but each row's content comes from here.
	 */
	private Vector<WorldEventItem> vEvents;

	public WorldEventListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, Vector<WorldEventItem> vEvents) {
		super(context, data, resource, from, to);
		mContext = context; 
		mInflater = (LayoutInflater)context.getSystemService
			(Context.LAYOUT_INFLATER_SERVICE);
		this.vEvents = vEvents;
	}
	
	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null) {
			// Inflating with a null parent drops the root layout params from the row layout.
			convertView = mInflater.inflate(R.layout.world_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		
		// Read again after the null branch, so fresh and recycled rows take the same path.
		holder = (ViewHolder)convertView.getTag();
		WorldEventItem item = vEvents.get(position);
		
		TextView temp = holder.getTemp();
		temp.setText(item.eventTemp);
		// Each child is tagged with its row position, which is overwritten when the row is
		// recycled.
		temp.setTag(new Integer(position));
		
		TextView weather = holder.getWeather();
		weather.setText(item.eventWeather);
		weather.setTag(new Integer(position));
		
		TextView location = holder.getLocation();
		String sLoc = item.eventLocation;
		location.setText(sLoc);
		location.setTag(new Integer(position));
		
		ImageView img = (ImageView)holder.getImage();
		img.setImageResource(getWorldImageDrawableID(item.eventImage));
		img.setTag(new Integer(position));
		
		return convertView;
	}


	/**
	 * Shows a short toast with the string that Util.selLang returns for the three given variants.
	 */
	public void showToastMsg(String strEng, String strChn, String strSch) {
		String toastMsg = Util.selLang(strEng, strChn, strSch);
		Toast toast = Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Looks up a drawable field named "world_" plus the image name; for example, "rain" reads
	 * world_rain. When the field does not exist, the exception is printed and 0 is returned.
	 */
	public int getWorldImageDrawableID(String imageName) {
		int drawableID = 0;
		String id = "world_"+imageName;
		try {
			Class<?>  res = Class.forName("com.velmerix.weatherwidget3.R$drawable");
			Field field = res.getField(id);
			// The object argument is ignored for a static field, so passing field itself does no
			// harm.
			drawableID = field.getInt(field);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return drawableID;
	}
	
	/**
	 * Finds each child view the first time it is asked for and keeps it for later binds of the
	 * same row.
	 */
	private class ViewHolder {
		private View mRow;
		private TextView temp = null;
		private TextView weather = null;
		private TextView location = null;
		private ImageView img = null;
		public ViewHolder(View row) {
			mRow = row;
		}
		public TextView getTemp() {
			if (temp==null) temp = (TextView)mRow.findViewById(R.id.temp);
			return temp;
		}
		public TextView getWeather() {
			if (weather==null) weather = (TextView)mRow.findViewById(R.id.weather);
			return weather;
		}
		public ImageView getImage() {
			if (img==null) img = (ImageView)mRow.findViewById(R.id.imgWeather);
			return img;
		}
		public TextView getLocation() {
			if (location==null) location = (TextView)mRow.findViewById(R.id.location);
			return location;
		}
	}
}
