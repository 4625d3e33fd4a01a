package com.velmerix.weatherwidget3;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

/**
 * Started service that downloads a world weather page on a worker thread, parses it into the
 * static lists in WorldData and then tells WorldActivity to redraw.
 */
public class WorldReader extends Service {
	public static final String TAG = "WorldReader";
	/**
	 * Groups every worker thread this service starts so onDestroy can interrupt them all at once.
	 */
	private ThreadGroup myThreads = new ThreadGroup("ServiceWorker");
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "in onCreate()");	
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
	    Log.v(TAG, "in onStartCommand");
	    int counter = 1;

	    // Each start request spawns a fresh worker, so repeated starts can overlap; the
	    // synchronized methods make their fetches run one after another.
	    new Thread(myThreads,
	          new ServiceWorker(counter),
	          TAG).start();

	    // START_STICKY asks the system to recreate the service if it is killed while started.
	    return START_STICKY;
	}

	//i'm an inner class
	class ServiceWorker implements Runnable {
		private int counter = -1;
		public ServiceWorker(int counter) {
			this.counter = counter;
		}

		@Override
		public void run() {
			getPref(); //get language
			getHTML();
			sendRedrawMsg(); //send message back to WorldActivity
		}
	}
    
    /**
     * Not synchronized; it only posts a message. If WorldActivity has no handler yet, the message
     * is dropped and nothing redraws.
     */
    public void sendRedrawMsg() {
    	Message m = new Message();
    	m.what = Global.REC_REDRAW; //redraw
		if (WorldActivity.myHandler!=null) {
			WorldActivity.myHandler.sendMessage(m);
		}
    }

    public synchronized void getHTML() {
		Log.v(TAG, "getHTML start");
		BufferedReader in = null;
		try {
			URL url;
			// Three page variants by language; any value other than ENG or CHN falls to the last
			// one.
			if (Global.language==Global.ENG) url = new URL("http://www.weather.gov.hk/wxinfo/worldwx/majorcities.htm");
			else if (Global.language==Global.CHN) url = new URL("http://www.weather.gov.hk/wxinfo/worldwx/majorcities_c.htm");
			else url = new URL("http://gb.weather.gov.hk/wxinfo/worldwx/majorcities_c.htm?_uc.htm");
			in = new BufferedReader(
					new InputStreamReader(url.openStream()));
			String line, line1, line2, line3, line4;

			// The flag goes false and the lists are emptied before reading, so a failed fetch
			// leaves no old data and bWeatherAvail false; readers should check the flag before
			// using the lists.
			WorldData.bWeatherAvail = false;
			WorldData.vWeatherData0.clear();
			WorldData.vWeatherData1.clear();
			WorldData.vWeatherData2.clear();
			WorldData.vWeatherData3.clear();
			WorldData.vWeatherData4.clear();
			WorldData.vWeatherData5.clear();
			// Skips the page header: nothing is stored until the first heading line is found. If
			// it never appears the stream ends and the later loops read nothing.
			while ((line = in.readLine()) != null) {
				if (line.contains(Util.selLang("Climate","\u6c23 \u5019","\u6c14 \u5019"))) break; //seek Climate
			}
			
			// Each loop collects the rows that come before the next region heading, so a heading
			// closes the previous list; the lists are filled in the order 0, 5, 3, 2, 1, 4, not
			// numerically.
			while ((line = in.readLine()) != null) {
				if (line.contains(Util.selLang("Africa","\u975e \u6d32","\u975e \u6d32"))) break; //Africa
				if (line.contains("<tr ")) {
					// A row is taken to span nine lines: the "<tr " line holds the location, then
					// every second line holds min, max, image and weather. A layout change shifts
					// every field; a null line from end of stream makes decodeData throw.
					in.readLine();
					line1 = in.readLine();
					in.readLine();
					line2 = in.readLine();
					in.readLine();
					line3 = in.readLine();
					in.readLine();
					line4 = in.readLine();
					decodeData(line,line1,line2,line3,line4,WorldData.vWeatherData0);
				}
			}

			while ((line = in.readLine()) != null) {
				if (line.contains(Util.selLang("South Pacific","\u5357 \u592a \u5e73 \u6d0b","\u5357 \u592a \u5e73 \u6d0b"))) break; //South Pacific
				if (line.contains("<tr ")) {
					in.readLine();
					line1 = in.readLine();
					in.readLine();
					line2 = in.readLine();
					in.readLine();
					line3 = in.readLine();
					in.readLine();
					line4 = in.readLine();
					decodeData(line,line1,line2,line3,line4,WorldData.vWeatherData5);
				}
			}

			while ((line = in.readLine()) != null) {
				if (line.contains(Util.selLang("Europe","\u6b50 \u6d32","\u6b27 \u6d32"))) break; //Europe
				if (line.contains("<tr ")) {
					in.readLine();
					line1 = in.readLine();
					in.readLine();
					line2 = in.readLine();
					in.readLine();
					line3 = in.readLine();
					in.readLine();
					line4 = in.readLine();
					decodeData(line,line1,line2,line3,line4,WorldData.vWeatherData3);
				}
			}

			while ((line = in.readLine()) != null) {
				if (line.contains(Util.selLang("Central America","\u4e2d \u7f8e \u6d32","\u4e2d \u7f8e \u6d32"))) break; //Central America
				if (line.contains("<tr ")) {
					in.readLine();
					line1 = in.readLine();
					in.readLine();
					line2 = in.readLine();
					in.readLine();
					line3 = in.readLine();
					in.readLine();
					line4 = in.readLine();
					decodeData(line,line1,line2,line3,line4,WorldData.vWeatherData2);
				}
			}

			while ((line = in.readLine()) != null) {
				if (line.contains(Util.selLang("South America","\u5357 \u7f8e \u6d32","\u5357 \u7f8e \u6d32"))) break; //South America
				if (line.contains("<tr ")) {
					in.readLine();
					line1 = in.readLine();
					in.readLine();
					line2 = in.readLine();
					in.readLine();
					line3 = in.readLine();
					in.readLine();
					line4 = in.readLine();
					decodeData(line,line1,line2,line3,line4,WorldData.vWeatherData1);
				}
			}

			while ((line = in.readLine()) != null) {
				// The last list runs to the end of the table instead of to a heading.
				if (line.contains("</table>")) break; //end
				if (line.contains("<tr ")) {
					in.readLine();
					line1 = in.readLine();
					in.readLine();
					line2 = in.readLine();
					in.readLine();
					line3 = in.readLine();
					in.readLine();
					line4 = in.readLine();
					decodeData(line,line1,line2,line3,line4,WorldData.vWeatherData4);
				}
			}
			
			// Reached only when every loop finished without an exception.
			WorldData.bWeatherAvail = true;
			in.close();
			Log.v(TAG, "getHTML end");
		}
		catch(Exception e) { e.printStackTrace(); }
		finally {
			try { if (in != null) in.close(); } catch (Exception e) {}
		}
	}    
    
    /**
     * Pulls one row's fields out of the raw HTML lines by string positions. A missing marker makes
     * indexOf return -1 and substring throw; getHTML's catch then ends the parse, keeping the
     * items already added.
     */
    public synchronized void decodeData(String line, String line1, String line2, String line3, String line4, Vector<WorldEventItem> vWeatherData) {
		WorldEventItem item = new WorldEventItem();
		int j=line.indexOf("<span");
		int k=line.indexOf("</span>");
		// Example: "<td><span class=a>Tokyo</span>" gives s = "<span class=a>Tokyo", and the text
		// after the first ">" is "Tokyo".
		String s=line.substring(j,k);
		item.eventLocation=s.substring(s.indexOf(">")+1);
		if (Global.language!=Global.ENG) item.eventLocation = item.eventLocation.replaceAll(" ", ""); //remove spaces from Chinese

		// Cutting past the first "<span" makes the next search find the second span, so the value
		// comes from the inner span, e.g. "<span a><span b>12</span>" yields "12".
		line1=line1.substring(line1.indexOf("<span")+1);
		j=line1.indexOf("<span");
		k=line1.indexOf("</span>");
		s=line1.substring(j,k);
		String min = s.substring(s.indexOf(">")+1);
		line2=line2.substring(line2.indexOf("<span")+1);
		j=line2.indexOf("<span");
		k=line2.indexOf("</span>");
		s=line2.substring(j,k);
		String max = s.substring(s.indexOf(">")+1);
		// E.g. min "12" and max "20" give "12 - 20" followed by Global.DEGREE.
		item.eventTemp = min + " - " + max + Global.DEGREE;

		j=line3.indexOf("/img/");
		k=line3.indexOf(".gif");
		// Adds 5 to skip "/img/", so ".../img/pic50.gif" gives "pic50".
		item.eventImage = line3.substring(j+5,k);
		
		line4=line4.substring(line4.indexOf("<span")+1);
		j=line4.indexOf("<span");
		k=line4.indexOf("</span>");
		s=line4.substring(j,k);
		item.eventWeather = s.substring(s.indexOf(">")+1);
		vWeatherData.add(item);
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "in onDestroy()");
		// Sets the interrupt flag on every thread in the group; the worker's run never checks it
		// itself.
		myThreads.interrupt();
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "in onBind()");
		// Returning null means clients cannot bind; the service only runs through start requests.
		return null; //we don't provide binding
	}	

	/**
	 * Called by each worker before getHTML.
	 */
	public synchronized void getPref() {
		SharedPreferences mySettings = getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		// Read on every run so a language change applies to the next fetch. Defaults to 1 when
		// unset. Synchronized like getHTML, so it waits for a running fetch to end.
		Global.language = mySettings.getInt("language", 1);
	}
}
