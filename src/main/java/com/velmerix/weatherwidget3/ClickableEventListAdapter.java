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

/********************************************************************
 * ClickableEventListAdapter
 ********************************************************************/
public class ClickableEventListAdapter extends SimpleAdapter
{
	/**
	 * Works like ChinaEventListAdapter but for EventItem rows. The data list sets the count, and
	 * vEvents supplies the content by position.
	 */
	private static final String TAG = "ClickableEventListAdapter";

	// Provide new members to maintain active events
	private Vector<EventItem> vEvents;

	// Maintain a pointer to the context (the application)
	private Context mContext;

	// The following are used by the new view routine to reduce the number of findViewById calls
    private LayoutInflater mInflater;
    /**
     * Looks up index, scale and location once per inflated row and reuses them when the row is
     * recycled.
     */
    private class ViewHolder
    {
		private TextView index = null;
		private TextView scale = null;
    	private TextView location = null;
    	private View mRow;

    	public ViewHolder(View row) 
    	{
    		mRow = row;
    	}
    	public TextView getIndex()
    	{
    		if (index == null) index = (TextView)mRow.findViewById(R.id.index);
    		return index;
    	}
    	public TextView getScale()
    	{
    		if (scale == null) scale = (TextView)mRow.findViewById(R.id.scale);
    		return scale;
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
    public ClickableEventListAdapter(Context context,List<? extends Map<String, ?>> data,
    					int resource, String[] from, int[] to, Vector<EventItem> vEvents)
    {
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
			// Inflating with a null parent ignores the root layout parameters of list_item.
			row = mInflater.inflate(R.layout.list_item, null);  
			holder = new ViewHolder(row);
			row.setTag(holder);
		} else {
			holder = (ViewHolder)row.getTag();
		}

		// Set up widgets based on values in vEvents

    	// Retrieve the item to display from vEvents
    	EventItem eListItem = vEvents.get(position);

    	// Index
		TextView index = holder.getIndex();
		index.setText(eListItem.eventIndex);
		// Tag it (store position)
		index.setTag(new Integer(position));
		
        // Scale
		TextView scale = holder.getScale();
		scale.setText(eListItem.eventScale);
		// Tag it (store position)
		scale.setTag(new Integer(position));
		
        // Location
		TextView location = holder.getLocation();
		String sLoc=eListItem.eventLocation;
		location.setText(sLoc);
		// Tag it (store position)
		location.setTag(new Integer(position));

    	return(row);
    }


	//======================================================================
	// showToastMsg
	//======================================================================
	public void showToastMsg(String strEng, String strChn,String strSch)
	{
		String toastMsg;
		
		// Shows the message in the language chosen through Util.selLang.
		toastMsg = Util.selLang(strEng, strChn, strSch);
        Toast toast = Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT);
        toast.show();
	}

}
