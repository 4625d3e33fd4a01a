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

/*
 * AirPollutionReader Service: Reads the data from Air Quality Health Index Website
 * 
 * 
 */
public class AirPollutionReader  extends Service {
	
    public static final String TAG = "AirPollutionReader";
    
    /**
     * Every worker joins this group so onDestroy can interrupt them all at once.
     */
    private ThreadGroup myThreads = new ThreadGroup("ServiceWorker");
    
    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "in onCreate()");
    }

    /*
     * onStartCommand: Service cycle control
     * 
     * (non-Javadoc)
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);        
        int counter = 1;        
        Log.v(TAG, "in onStartCommand");
        // Each start spawns a new thread, since network reads cannot run on the main thread.
        new Thread(myThreads, new ServiceWorker(counter), TAG).start();
        
        // Stays started until AirPollutionActivity calls stopService after the redraw message.
        return START_STICKY;
    }

    /**********************************************************************************************************
     * ServiceWorker: Loads the data once on its own thread and then notifies the activity 
     *        
     */
    class ServiceWorker implements Runnable {
        private int counter = -1;
        public ServiceWorker(int counter) { this.counter = counter;}
        @Override
        public void run() {
        	// Prefs must load before getHTML, because decodeGeneralRoadside picks location and
        	// risk tables by Global.language. The message is sent only after the data is filled.
        	getPref();
        	getHTML();     
            sendRedrawMsg();
        }
    } // ServiceWorker    
        
	/*
	 * SendRedrawMsg: Use Message Handler to communicate result to activity and then to redraw
	 * 
	 */
   public void sendRedrawMsg() {      
       // REC_REDRAW is the code MyHandler handles. If no live activity holds the handler, the
       // result is dropped.
       Message m = new Message();
       m.what = Global.REC_REDRAW;
       if (AirPollutionActivity.myHandler != null) {       	
    	      AirPollutionActivity.myHandler.sendMessage(m);
       }
   }	
   	
	/*
	 * getHTML method reads Air Pollution details from the website and breaks it down into usable String pieces
	 */
	public synchronized void getHTML() {
			
	  // Reset so a read that never reaches the table leaves NA, not a stale YES.
	  AirPollutionData.Aqhi_State = AirPollutionData.AQHI_NA;
	  BufferedReader in = null;
	  try {
    	URL aqhiWebSite = new URL("http://www.aqhi.gov.hk/gt.html");
    	  
    	in = new BufferedReader(new InputStreamReader(aqhiWebSite.openStream()));

        String inputLine;
          
        // Cleared before parsing. If an error occurs, the vectors stay empty or hold only the rows
        // decoded so far.
        AirPollutionData.vGeneralData.clear(); 
        AirPollutionData.vRoadsideData.clear(); 
        
        // Skips past the first "General Stations" line. The table is taken from the second
        // occurrence below.
        while ((inputLine = in.readLine()) != null) {
       		if (inputLine != null && inputLine.contains("General Stations")) {
       			break;
       		}
	     }
	     while ((inputLine = in.readLine()) != null) {
	     	  if (inputLine != null && inputLine.contains("General Stations")) {
	     			AirPollutionData.Aqhi_State = AirPollutionData.AQHI_YES;
	          // Each station row spans six lines, with the value on the second. Twelve rows must
	          // match the length of aLocation.
	          for (int i=0; i<12; i++) {
	        	   inputLine = in.readLine();
	        	   inputLine = in.readLine();
	               decodeGeneralRoadside(i, inputLine, true);                  // Decode and save General monitoring station
	               inputLine = in.readLine();
	               inputLine = in.readLine();
	               inputLine = in.readLine();
	               inputLine = in.readLine();
	          }
	          // One line separates the general and roadside tables.
	          inputLine = in.readLine();		
	          // Three roadside rows in the same six-line layout, matching aLocationRoadside.
	          for (int i=0; i<3; i++) {
	        	   inputLine = in.readLine();
	        	   inputLine = in.readLine();
	        	   decodeGeneralRoadside(i, inputLine, false);      // Decode and save Roadside monitoring station
	               inputLine = in.readLine();
	               inputLine = in.readLine();
	               inputLine = in.readLine();
	               inputLine = in.readLine();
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
    
  /*
   * decodeGeneralRoadside: Decode the HTML String into fields
   * 
   * @param idx - Row index
   * @param htmlLine - HTML string to parse
   * @param bGeneral - General or Roadside data
   * 
   */
  private void decodeGeneralRoadside(int idx, String htmlLine, boolean bGeneral) {
	  EventItem ev = new EventItem();
	  // The value is the text between the first '>' and the first "<a". For example, "<td>7<a"
	  // gives '>' at 3 and "<a" at 5, so substring(4, 5) is "7". A row without "<a", such as a
	  // station with no reading, ends at the next tag.
	  int start = htmlLine.indexOf(">");
	  int end = htmlLine.indexOf("<a");
	  if (end < 0) end = htmlLine.indexOf("<", start + 1);
	  
	  ev.eventIndex = htmlLine.substring(start + 1, end);
	  if (bGeneral) {
		  // General
		  if (Global.language == Global.ENG) {
			  ev.eventLocation = AirPollutionData.aLocation[idx];
		  }
		  else if (Global.language == Global.CHN) {
			  ev.eventLocation = AirPollutionData.aLocation_chn[idx];
		  }
		  else {
			  ev.eventLocation = AirPollutionData.aLocation_sch[idx];
		  }
	  }
	  else {
		  // Roadside
		  if (Global.language == Global.ENG) {
			  ev.eventLocation = AirPollutionData.aLocationRoadside[idx];
		  }
		  else if (Global.language == Global.CHN) {
			  ev.eventLocation = AirPollutionData.aLocationRoadside_chn[idx];
		  }
		  else {
			  ev.eventLocation = AirPollutionData.aLocationRoadside_sch[idx];
		  }	  
	  }
  
	  // Any text other than "1" to "10" or "10+" keeps 0 and shows "-".
	  int iRisk = 0;
	  if (ev.eventIndex.equals("1")) {
		  iRisk = 1;
	  }
	  else if (ev.eventIndex.equals("2")) {
		  iRisk = 2;
	  }
	  else if (ev.eventIndex.equals("3")) {
		  iRisk = 3;
	  }
	  else if (ev.eventIndex.equals("4")) {
		  iRisk = 4;
	  }
	  else if (ev.eventIndex.equals("5")) {
		  iRisk = 5;
	  }
	  else if (ev.eventIndex.equals("6")) {
		  iRisk = 6;
	  }
	  else if (ev.eventIndex.equals("7")) {
		  iRisk = 7;
	  }
	  else if (ev.eventIndex.equals("8")) {
		  iRisk = 8;
	  }
	  else if (ev.eventIndex.equals("9")) {
		  iRisk = 9;
	  }
	  else if (ev.eventIndex.equals("10")) {
		  iRisk = 10;
	  }
	  else if (ev.eventIndex.equals("10+")) {
		  iRisk = 11;
	  }	  
	  if (Global.language == Global.ENG) {
		  ev.eventScale = AirPollutionData.aRisk[iRisk];
	  }
	  else if (Global.language == Global.CHN) {
		  ev.eventScale = AirPollutionData.aRisk_chn[iRisk];
	  }
	  else {
		  ev.eventScale = AirPollutionData.aRisk_sch[iRisk];
	  }

	  // Appended in read order. idx chooses the location name, not the position in the list.
	  if (bGeneral) {
		  AirPollutionData.vGeneralData.add(ev);
	  }
	  else {
		  AirPollutionData.vRoadsideData.add(ev);
	  }
  }		
  

    @Override
    public void onDestroy() {
        Log.v(TAG, "in onDestroy()");     
        // This only sets the interrupt flag. A thread blocked in a stream read is not stopped by
        // it.
        myThreads.interrupt();
        super.onDestroy();
    }    

    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "in onBind()");
        // Started only; binding is not supported.
        return null;
    }   
    
	/**********************************************************************************************************
	 * Retrieve saved application information
	 * 
	 */
	public void getPref() {
		SharedPreferences applicationPrefs = getSharedPreferences("myPrefs", MODE_PRIVATE);
		Global.language = applicationPrefs.getInt("language", 1);			
	}    
    
}
