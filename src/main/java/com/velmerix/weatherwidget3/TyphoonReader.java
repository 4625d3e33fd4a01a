/*
 * Background service that scrapes three weather pages line by line and stores the results in the
 * static WeatherData fields read by TyphoonMapActivity. Each start command launches a
 * ServiceWorker thread in a shared ThreadGroup. The worker, holding the class lock, runs
 * getSignalHTML, getSpecialWeatherTipsHTML and getTyphoonHTML in that order, then sendRedrawMsg
 * posts REC_REDRAW to the activity's handler. getTyphoonHTML hands the track-map line to
 * parseData, which downloads the image with imageByter and derives the cropped copy with
 * createZoomIn. onDestroy interrupts the thread group.
 */
package com.velmerix.weatherwidget3;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TyphoonReader extends Service  {	
		
	public static final String TAG = "TyphoonReader";	
	/**
	 * Every worker thread joins this group so onDestroy can interrupt them together.
	 */
	private ThreadGroup myThreads = new ThreadGroup("ServiceWorker");
	
	@Override
	public void onCreate() 
	{
		super.onCreate();		
		Log.v(TAG,"in onCreate()");		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		Log.v(TAG,"in onStartCommand");		
			
		int counter = 1;
		// A new thread per start command; workers started close together queue on the class lock
		// in run.
		new Thread(myThreads, new ServiceWorker(counter), "TyphoonReader").start();
			
		// START_STICKY asks the system to recreate the service if its process is killed; the
		// activity ends it with stopService after a redraw.
		return START_STICKY;
	}
	
	public void sendRedrawMsg()
	{				
		// Sent from the worker thread, the message is queued on the handler's main-thread Looper,
		// so the views are touched only on the main thread.
		Message m = new Message();
		m.what = Global.REC_REDRAW;	
		if(TyphoonMapActivity.myHandler != null)
		{
			TyphoonMapActivity.myHandler.sendMessage(m);
		}
	}
	
	class ServiceWorker implements Runnable 
	{
		private int counter = -1;
		public ServiceWorker(int counter) 
		{
			this.counter = counter;
		}
		@Override
		public void run() 
    	{
			// do background processing here...
			// One worker at a time fills the shared weather fields.
			synchronized (TyphoonReader.class)
			{
				// The redraw is sent only after all three pages have been read, so the activity
				// sees a full set of fields; the lock keeps one worker's resets of Signal_State or
				// Tyhoon_State from interleaving with another's parsing.
				getSignalHTML();
				getSpecialWeatherTipsHTML();
				getTyphoonHTML();				
									
				sendRedrawMsg();
			}
		}
	}
		
	public void getSpecialWeatherTipsHTML()	
	{
		BufferedReader in = null;
		try 
		{			
			String sTips = "http://www.hko.gov.hk/";
			String sIdentifier = "";
			
			// The English page is matched on its English heading; any other language reads the
			// Chinese page and matches its Chinese heading.
			if(Global.language == Global.ENG)
			{
				sTips = sTips + "sweather_tips.html";
				sIdentifier = "Special Weather Tips" ;
			}
			else
			{
				sTips = sTips + "sweather_tips_uc.html";
				sIdentifier = "特別天氣提示";
			}
				
        	// sSpecialWeatherTips is not cleared beforehand, so a failed fetch or a page without
        	// the marker leaves the previous tips in place.
        	int iOccur = 0;
        	URL url = new URL(sTips);
        	in = new BufferedReader(new InputStreamReader(url.openStream()));        
        	String line;
        	     	
        	// the tips follow the third occurrence of the identifier
        	while (( line = in.readLine()) != null) 
			{			
        		if(line.contains(sIdentifier))
        		{
        			// iOccur counts earlier matches; on the match where it is 2 the inner loops
        			// run and then the outer loop ends.
        			if(iOccur == 2)
        			{
        				while (( line = in.readLine()) != null)
        				{
        					// The first line opening the tips div is stored; the next loop appends
        					// the following lines up to and including the first one containing
        					// "</div>", so the fragment ends at the first closing div.
        					if(line.contains("<div class=\"tips\">"))
        					{
        						WeatherData.sSpecialWeatherTips = line;    
        						break;        				
        					}
        				}
        				
        				while (( line = in.readLine()) != null)        					
        				{
        					WeatherData.sSpecialWeatherTips += line;   
        					if(line.contains("</div>"))
        					{        											
        						break;        				
        					}
        				}
        				break;
        			}
        			iOccur++;
        		}
        	}  
 			
        	Log.v(TAG,"weather tips " + WeatherData.sSpecialWeatherTips);
			
			in.close();
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) {}
		}
		
	}
	
	public void getSignalHTML()	
	{
		// Both fields are reset before fetching, so a failed fetch or a page with no icons shows
		// no signal.
		WeatherData.Signal_State = WeatherData.SIGNAL_NA;
		WeatherData.Rain_State = WeatherData.SIGNAL_RAIN_NO;
		BufferedReader in = null;
		try 
		{			
        	String sCommand = "http://www.hko.gov.hk/contente.htm";
			
        	URL url = new URL(sCommand);
        	
        	in = new BufferedReader(new InputStreamReader(url.openStream()));
        
        	String line;
        	
        	
        	while (( line = in.readLine()) != null) 
			{
        		// After the first line containing "Warnings", up to 30 more lines are scanned for
        		// icon names, and the loop then ends whether or not any matched; a null from the
        		// end of the stream is skipped.
        		if(line.contains("Warnings"))
        		{
        			for(int i = 0 ; i < 30; i++)
        			{
        				line = in.readLine();
        				if(line != null && line.contains("images_e") && line.contains(".gif"))
        				{
        					// The name runs from one character past "images_e" to ".gif"; e.g.
        					// "images_e/tc8ne.gif" gives "tc8ne". Only the first occurrence on a
        					// line is used.
        					int iImg = line.indexOf("images_e");
        					int iGif = line.indexOf(".gif");
        					String sWarning = line.substring(iImg + 9, iGif);	        					
        					// Each matched icon updates the state, so when several icons of one
        					// group appear, the last one read wins.
        					typhoonIssued(sWarning);
        				}
        			}
        			break;
        		}
        	}  
 			
			in.close();
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) {}
		}
		
	}
	
	/**
	 * The signal chain and the rain chain are independent, so one name can set at most one of
	 * them; an unknown name leaves both fields unchanged.
	 */
	public void typhoonIssued(String sWarning)
	{
		if(sWarning.equals("tc1"))
		{
			WeatherData.Signal_State = WeatherData.SIGNAL_1;			
		}
		else if(sWarning.equals("tc3"))
		{
			WeatherData.Signal_State = WeatherData.SIGNAL_3;			
		}
		else if(sWarning.equals("tc8ne"))
		{
			WeatherData.Signal_State = WeatherData.SIGNAL_8NE;			
		}
		else if(sWarning.equals("tc8nw"))
		{
			WeatherData.Signal_State = WeatherData.SIGNAL_8NW;			
		}
		else if(sWarning.equals("tc8se"))
		{
			WeatherData.Signal_State = WeatherData.SIGNAL_8SE;			
		}
		else if(sWarning.equals("tc8sw"))
		{
			WeatherData.Signal_State = WeatherData.SIGNAL_8SW;			
		}
		else if(sWarning.equals("tc9"))
		{
			WeatherData.Signal_State = WeatherData.SIGNAL_9;			
		}
		else if(sWarning.equals("tc10"))
		{
			WeatherData.Signal_State = WeatherData.SIGNAL_10;			
		}
		
		if(sWarning.equals("raina"))
		{
			WeatherData.Rain_State = WeatherData.SIGNAL_RAINA;			
		}
		else if(sWarning.equals("rainr"))
		{
			WeatherData.Rain_State = WeatherData.SIGNAL_RAINR;			
		}
		else if(sWarning.equals("rainb"))
		{
			WeatherData.Rain_State = WeatherData.SIGNAL_RAINB;			
		}
		
	}
	
	public void getTyphoonHTML()	
	{
					
		WeatherData.Tyhoon_State = WeatherData.TYPHOON_NA;
		BufferedReader in = null;
		try 
		{
			URL url = new URL("http://www.hko.gov.hk/wxinfo/currwx/tc_track.htm");
        	in = new BufferedReader(new InputStreamReader(url.openStream()));
        
        	String line;
        	
        	// The page has opened; the state stays TYPHOON_NO unless the line after the trackmap
        	// marker holds an image tag.
        	WeatherData.Tyhoon_State = WeatherData.TYPHOON_NO;
        	
        	while (( line = in.readLine()) != null) 
			{	
        		
        		if(line.contains("id=\"trackmap\""))
        		{
        			// Only the single line right after the marker is checked for the image tag.
        			line = in.readLine();
        			if(line.contains("img src="))	
        			{
        				WeatherData.Tyhoon_State = WeatherData.TYPHOON_YES;
        				parseData(line); 
        			}
        					
        			break;
        		}        		
        	}  
          		    	
			
			in.close();
		
		} catch (Exception e) {
			// A page that failed to load or parse tells nothing of a typhoon.
			WeatherData.Tyhoon_State = WeatherData.TYPHOON_NA;
			e.printStackTrace();
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) {}
		}
	}
	
    private void parseData(String line)
    {    		
    	// The file name sits between `img src="` and the quote before ` alt=`: i1+9 skips the
    	// eight characters of "img src=" plus the opening quote, and i2-1 drops the closing quote.
    	// The relative name is appended to the track page's directory.
    	int i1 = line.indexOf("img src=");
    	int i2 = line.indexOf(" alt=");
    	String imgName = line.substring(i1+9,i2-1);
		
		String imgUrl = "http://www.hko.gov.hk/wxinfo/currwx/" + imgName;
		
		byte[] bytes ;	
		bytes = imageByter(this,imgUrl);
		if(bytes != null)
		{
			Log.v(TAG,"image size " + bytes.length);
			// decodeByteArray gives null for bytes it cannot decode, and createZoomIn passes a
			// null bitmap through as null.
			WeatherData.bmTyphoon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);			
			WeatherData.bmTyphoonZoomIn = createZoomIn(WeatherData.bmTyphoon);
			
			WeatherData.Tyhoon_State = WeatherData.TYPHOON_YES;
		}
		else
		{
			WeatherData.Tyhoon_State = WeatherData.TYPHOON_NA;
		}
		 
		 
    }
    	
	 
	 /**
	  * Formats the current local time as yyyy/MM/dd HH:mm:ss.
	  */
	 public static String getDateTime() {
		    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		    Date date = new Date();
		    return dateFormat.format(date);
		}

		@Override	
		public void onDestroy() { 
			Log.v(TAG,"in onDestroy()");		 
			
			myThreads.interrupt();
			super.onDestroy();
		}

		@Override
		public IBinder onBind(Intent intent) {
			Log.v(TAG,"in onBind()");	
			return null;
		}
 
		
		/**
		 * Reads the whole response into memory in 8 KB chunks and returns null on any exception;
		 * the stream is closed in finally either way.
		 */
		public byte[] imageByter(Context ctx, String strurl)
		{
		ByteArrayOutputStream output;
		InputStream is = null;
		try {
			URL url = new URL(strurl);
			is =  (InputStream) url.getContent();
			byte[] buffer = new byte[8192];
			output = new ByteArrayOutputStream();

			int bytesRead;
			while (true) {
			bytesRead = is.read(buffer);
			if (bytesRead == -1) {
			break; // reached EOF
			}
			output.write(buffer, 0, bytesRead);
			}
			return output.toByteArray();
		} catch(Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} finally {
			try { if (is != null) is.close(); } catch (Exception e) {}
		}
		 
		return null;
		}

		public Bitmap createZoomIn(Bitmap bm)
		{
			Bitmap bmNew = null;
			if(bm != null)
			{
				int bmH = bm.getHeight();
				int bmW = bm.getWidth();
						
				Log.v(TAG,"createZoomIn " + bmW + "," + bmH);
				
				// Crops a half-width, half-height window starting a tenth in from the left and a
				// fifth down; e.g. a 685x749 map gives x=68, y=149, size 342x374. Since 1/10+1/2
				// and 1/5+1/2 are below 1, the window stays inside the source.
				bmNew = Bitmap.createBitmap(bm, bmW/10 , bmH/5, bmW/2, bmH/2);
			}
			
			return bmNew;
		}
}
