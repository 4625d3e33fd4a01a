/*
 * Renders each row of the city weather list from a vector of ChinaEventItem objects rather than
 * from the maps handed to SimpleAdapter, which only decide how many rows the list has. getView
 * inflates a row or reuses one, uses a ViewHolder so each row looks up its temperature, weather,
 * location and image views once, then fills them from the item at the same position. Icon names
 * become drawable ids by reflection on the generated R.drawable class, and a toast helper picks
 * its text by the current language.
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

/********************************************************************
 * ChinaEventListAdapter
 ********************************************************************/
public class ChinaEventListAdapter extends SimpleAdapter
{
	private static final String TAG = "ChinaEventListAdapter";

	// Provide new members to maintain active events
	private Vector<ChinaEventItem> vEvents;

	// Maintain a pointer to the context (the application)
	private Context mContext;

	// The following are used by the new view routine to reduce the number of findViewById calls
    private LayoutInflater mInflater;
    /**
     * Caches the child views of one row; each getter calls findViewById only the first time it is
     * asked and returns the stored view after that.
     */
    private class ViewHolder
    {
    	private TextView temp = null;
    	private TextView weather = null;
    	private TextView location = null;
    	private ImageView img = null;
    	private View mRow;

    	public ViewHolder(View row) 
    	{
    		mRow = row;
    	}
    	public TextView getTemp()
    	{
    		if (temp == null) temp = (TextView)mRow.findViewById(R.id.temp);
    		return temp;
    	}
    	public TextView getWeather()
    	{
    		if (weather == null) weather = (TextView)mRow.findViewById(R.id.weather);
    		return weather;
    	}
    	public ImageView getImage()
    	{
    		if (img == null) img = (ImageView)mRow.findViewById(R.id.imgWeather);
    		return img;
    	}
    	public TextView getLocation()
    	{
    		if (location == null) location = (TextView)mRow.findViewById(R.id.location);
    		return location;
    	}
    	
    } 


	//======================================================================
	// Constructor
	//======================================================================
    public ChinaEventListAdapter(
    					Context context,
    					List<? extends Map<String, ?>> data,
    					int resource, 
    					String[] from,
    					int[] to,
    					Vector<ChinaEventItem> vEvents) 
    {
    	// The data list given to SimpleAdapter sets the row count, so vEvents must hold an entry
    	// for every position in it or vEvents.get will throw in getView.
    	super(context, data, resource, from, to);
    	mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	this.vEvents = vEvents;
    }

	//======================================================================
	// getView  (Re-implement the mechanism to render or reuse the screen objects)
	//======================================================================
	@Override
    public View getView (int position, View convertView, ViewGroup parent) 
    {
        View row = convertView;
        ViewHolder holder = null;
        
		if (row == null) {
			// A new row is built only when the list has none to recycle; its holder is stored as
			// the row's tag so a recycled row gets its cached views back in the else branch.
			row = mInflater.inflate(R.layout.china_list_item, null);  
			holder = new ViewHolder(row);
			row.setTag(holder);
		} else {
			holder = (ViewHolder)row.getTag();
		}

		// Set up widgets based on values in vEvents
    	
    	// Retrieve the item to display from vEvents
    	ChinaEventItem eListItem = vEvents.get(position);

    	// Temp
		TextView temp = holder.getTemp();
		temp.setText(eListItem.eventTemp);
		// Tag it (store position)
		temp.setTag(new Integer(position));
		
        // Weather
		TextView weather = holder.getWeather();
		weather.setText(eListItem.eventWeather);
		// Tag it (store position)
		weather.setTag(new Integer(position));
		
        // Location
		TextView location = holder.getLocation();
		location.setText(eListItem.eventLocation);
		// Tag it (store position)
		location.setTag(new Integer(position));

        // Image
		ImageView img = holder.getImage();
		// An icon name with no matching drawable reaches here as id 0, because
		// getWorldImageDrawableID returns 0 on any failure.
		img.setImageResource(getWorldImageDrawableID(eListItem.eventImage));
		// Tag it (store position)
		img.setTag(new Integer(position));
		
    	return(row);
    }

    
	//======================================================================
	// showToastMsg
	//======================================================================
	public void showToastMsg(String strEng, String strChn,String strSch)
	{
		String toastMsg;
		
		toastMsg = Util.selLang(strEng, strChn, strSch);
        Toast toast = Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT);
        toast.show();
	}

    //******************************************************************
    // getWorldImageDrawableID(imageName)
    //******************************************************************
    public int getWorldImageDrawableID(String imageName) {
       // Prefixes the name and reads the static int field of that name from R.drawable, so
       // imageName "12" gives the id of world_12. Any exception, such as there being no field of
       // that name, is caught and printed, and the method returns 0.
       int drawableID=0;
       String id = "world_" + imageName;
       try {
             Class<?> res = Class.forName("com.velmerix.weatherwidget3.R$drawable");
             Field field = res.getField(id);
             // The argument is ignored because the field is static.
             drawableID = field.getInt(field);
       } catch (Exception e) { e.printStackTrace(); }
       
       return drawableID;
     }
}
