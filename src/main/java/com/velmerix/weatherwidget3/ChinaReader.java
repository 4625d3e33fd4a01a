package com.velmerix.weatherwidget3;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Downloads the city weather page on a background thread, fills ChinaData.vWeatherData, then posts
 * REC_REDRAW to ChinaActivity.
 */
public class ChinaReader extends Service
{

	public static final String	TAG	= "ChinaReader";	// Tag for Log output

	/**
	 * All workers join this group, so onDestroy can interrupt them together.
	 */
	private ThreadGroup myThreads = new ThreadGroup("ServiceWorker");
			
    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "in onCreate()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        super.onStartCommand(intent, flags, startId);
        int counter = 1;
        
        Log.v(TAG, "in onStartCommand");

        // start a thread here to do heavy lifting
        new Thread(myThreads,
        			new ServiceWorker(counter),
        			TAG).start();


        // return start sticky so if it is killed by android, it will be restarted with a null intent
        return START_STICKY;
    }

    /**
     * Runs on the worker thread. The handler delivers the message on the UI thread.
     */
    public void sendRedrawMsg() {
        // send a message to main activity
    	Message m = new Message();
		m.what = Global.REC_REDRAW;
		 // Check if the main activity handler is initialized first
		 if (ChinaActivity.myHandler != null) {
			 ChinaActivity.myHandler.sendMessage(m);
		 }
    }

	/*******************************
	 * getHTML (read html force synchronization)
	 *******************************/
	public synchronized void getHTML()
	{
		// Global.language 0 selects the English page, 1 the ci_c page, and any other value the gb
		// page. The marker text below must match the chosen page.
		URL url = null;
		BufferedReader in1 = null;

		try {
			// Get html file from url
			String sLine = null;
			String sLocation = null;
			String sMinimumTemp = null;
			String sMaximumTemp = null;
			String sImageIcon = null;
			String sWeatherType = null;

			String sStartLine = null;

			// Get english/chinese web page
			if(Global.language==Global.ENG)
				url = new URL("http://www.weather.gov.hk/wxinfo/worldwx/ci.htm");
			else if(Global.language==Global.CHN)
				url = new URL("http://www.hko.gov.hk/wxinfo/worldwx/ci_c.htm");
			else
				url = new URL("http://gb.weather.gov.hk/wxinfo/worldwx/ci_c.htm?_uc.htm");

			// The old rows are cleared only after the connection opens, so a failed connect keeps
			// the previous list.
			in1 = new BufferedReader(new InputStreamReader(url.openStream()));
			// Clear previous entries in vector
			ChinaData.vWeatherData.clear();
			
			// We need to skip down to the start of the Weather
			sLine = in1.readLine();
			// If the marker never appears, the stream ends here and the loop below returns with an
			// empty list.
			while(sLine != null)
			{
				sStartLine = Util.selLang("Climate","氣 候","气 候");
				if(sLine.contains(sStartLine))
					break;
				sLine = in1.readLine();
			}
			// Each row is a line with "<tr " followed by four pairs of lines: a skipped line, then
			// min temp, max temp, icon and weather. Reading stops at </TABLE> or at the end of the
			// stream.
			while (true) {
				// <tr title="Loc 題目">
				sLine = in1.readLine();
				if(sLine == null || sLine.contains("</TABLE>")) {
					in1.close();
					return;
				}
				if(sLine.contains("<tr ")) {
					// location is on the row line itself
					sLocation = sLine;
					// <td></td>
					in1.readLine();
					sMinimumTemp = in1.readLine();
					// <td></td>
					in1.readLine();
					sMaximumTemp = in1.readLine();
					// <td></td>
					in1.readLine();
					sImageIcon = in1.readLine();
					// <td></td>
					in1.readLine();
					sWeatherType = in1.readLine();
					//=== Decode the fields
					decodeData(sLocation, sMinimumTemp, sMaximumTemp, sImageIcon, sWeatherType);
				}
			}
		} catch (Exception e)	{ e.printStackTrace(); }
		finally {
			try { if (in1 != null) in1.close(); } catch (Exception e) {}
		}

	}
	/*******************************
	 * decodeData
	 *******************************/
	public synchronized void decodeData(String sLocation, String sMinimumTemp,
			 String sMaximumTemp, String sImageIcon, String sWeatherType)
	{
		// Each field is cut from its opening span tag to its closing tag, then from just past the
		// first ">". The tag case differs per field. A missing tag makes substring throw, which
		// ends the whole parse in getHTML and keeps the rows already added.
		int iStart;
		int iFinish;
		ChinaEventItem weather = new ChinaEventItem();

		//<div class="location"><span class="locationName">北京 Beijing</span></div>
		iStart = sLocation.indexOf("<span");
		iFinish = sLocation.indexOf("</span>");
		sLocation = sLocation.substring(iStart,iFinish);
		// get rid up to the greater-than sign
		iFinish = sLocation.indexOf(">")+1;
		sLocation = sLocation.substring(iFinish);
		weather.eventLocation = sLocation;
		
		// Get the minimum temp
		iStart = sMinimumTemp.indexOf("<SPAN");
		iFinish = sMinimumTemp.indexOf("</SPAN>");
		sMinimumTemp = sMinimumTemp.substring(iStart,iFinish);
		iFinish = sMinimumTemp.indexOf(">")+1;
		sMinimumTemp = sMinimumTemp.substring(iFinish);

		// Now get the maximum temp
		iStart = sMaximumTemp.indexOf("<SPAN");
		iFinish = sMaximumTemp.indexOf("</SPAN>");
		sMaximumTemp = sMaximumTemp.substring(iStart,iFinish);
		iFinish = sMaximumTemp.indexOf(">")+1;
		sMaximumTemp = sMaximumTemp.substring(iFinish);

		// E.g. min "12" and max "20" give "12 - 20" followed by Global.DEGREE.
		weather.eventTemp = sMinimumTemp+" - "+sMaximumTemp+Global.DEGREE;
		
		// <img src=http://www.hko.gov.hk/wxinfo/worldwx/img/80.gif>
		iStart = sImageIcon.indexOf("/img/");
		iFinish = sImageIcon.indexOf(".gif");
		// The +5 skips "/img/", so ".../img/80.gif" gives "80".
		sImageIcon = sImageIcon.substring(iStart+5,iFinish);
		weather.eventImage = sImageIcon;
		
		// <SPAN CLASS="wxinfo">
		iStart = sWeatherType.indexOf("<SPAN");
		iFinish = sWeatherType.indexOf("</SPAN>");
		sWeatherType = sWeatherType.substring(iStart,iFinish);
		// get rid up to the greater-than sign
		iFinish = sWeatherType.indexOf(">")+1;
		sWeatherType = sWeatherType.substring(iFinish);
		weather.eventWeather = sWeatherType;

		ChinaData.vWeatherData.add(weather);
	}
    @Override
    public void onDestroy()
    {
        Log.v(TAG, "in onDestroy()");
        // attempt to interrupt the threads
        myThreads.interrupt();
        super.onDestroy();
    }
 
    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "in onBind()");
        // Started only, never bound.
        return null;
    }

    /***************************
	 * getPref (get data from shared preferences class)
	***************************/
	public void getPref() {
		SharedPreferences myPrefs;
		int language;

		// Runs on the worker before getHTML, so the page follows the saved language even when the
		// activity has not set it.
		myPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		language = myPrefs.getInt("language", 1);

		Global.language = language;
	}

    /**
     * Runs getPref, getHTML, sendRedrawMsg in that order. getHTML catches its own errors, so the
     * redraw is still sent after a failed fetch.
     */
    class ServiceWorker  implements Runnable {
        private int counter = -1;
        public ServiceWorker(int counter) {
            this.counter = counter;
        }
        @Override
        public void run() {
            // get the weather
    		getPref();
            
        	getHTML();
            

            // when done, send a message to our main activity
            sendRedrawMsg();
        }
    }

}
