/*
 * A started service that refreshes weather data: each start command launches a worker thread that
 * reads the language preference and scrapes the remote forecast, current temperature and today's
 * report pages line by line. All results go into the static arrays of WeatherData, and the flag
 * bRedraw records whether any weather cartoon number was parsed. When one was, the worker saves
 * the data to SharedPreferences, marks weather as available, posts a redraw message to
 * WeatherView's handler and pushes the values to three widget kinds. Otherwise it marks the data
 * unavailable and sends empty values to the widgets. Every scraper swallows its own exceptions, so
 * a failed page leaves whatever it had already written.
 */
package com.velmerix.weatherwidget3;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WeatherReader extends Service  {
	public static final String TAG = "WeatherReader";
	/**
	 * Every worker thread is created in this group so that onDestroy can interrupt all of them
	 * with one call.
	 */
	private ThreadGroup myThreads = new ThreadGroup("ServiceWorker");
	/**
	 * Set by the scrapers when a cartoon number parses. The worker clears it before each run, and
	 * reads it afterwards to choose between saving and clearing. Workers take a class lock, so
	 * only one of them writes it at a time.
	 */
	boolean bRedraw = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.v(TAG, "in onBind()");
		// Returning null means clients cannot bind. The service only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "in onCreate()");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Log.v(TAG, "in onStartCommand");
		// A fresh worker is started on every start command. Overlapping workers wait on the class
		// lock in run, so refreshes happen one after another.
		new Thread(myThreads, new ServiceWorker(1), TAG).start();
		
		// The system recreates the service after killing it, and a new worker is started on the
		// next onStartCommand.
		return START_STICKY;
	}
	
	/**
	 * The redraw request is dropped silently when WeatherView has no handler, for example when no
	 * view exists yet.
	 */
	public void sendRedrawMsg(){
		// send a message to the handler in the WeatherView class
		// to redraw the image
		Message m = new Message();
		m.what = Global.REC_REDRAW;
		if(WeatherView.myHandler != null){
			WeatherView.myHandler.sendMessage(m);
		}
	}
	
	/**
	 * The English page is always read because it alone supplies warnings, the update time and
	 * today's cartoon. For the Chinese languages, the Chinese text then replaces aContent[0].
	 */
	public void getTodayHTML(){
		// This is the English version
		getTodayHTML_ENG();
		
		// This is chinese version (traditional & simplified)
		if(Global.language != Global.ENG){
			// Any language other than English and the traditional Chinese code falls through to
			// the simplified page.
			if(Global.language == Global.CHN){
				getTodayWeatherContent_CHN();
			}else{
				getTodayWeatherContent_SCH();
			}
		}
	}
	
	/**
	 * Scans the page for the warnings block and then the forecast block, and returns after the
	 * first forecast block. It fills aWarning, the last-update fields, today's cartoon and
	 * aContent[0].
	 */
	public void getTodayHTML_ENG(){
		BufferedReader in = null;
		try {
			URL url = new URL("http://www.hko.gov.hk/contente.htm");
			in = new BufferedReader(new InputStreamReader(url.openStream()));
			String line;
			int idxStart, idxEnd;
			int iWarning;
			
			
			// read line by line
			WeatherData.aWarning[0] = "";
			// All three slots are cleared before scanning, so warnings from an earlier run are not
			// kept when the page now lists fewer.
			WeatherData.aWarning[1] = "";
			WeatherData.aWarning[2] = "";
			while ((line = in.readLine()) != null){
				// Warnings
				if(line.contains("Warnings") && line.contains("Main")){
					// The count restarts for each warnings block, so a second matching header
					// would overwrite from slot 0.
					iWarning = 0;
					// Always consumes the next 30 lines as the warning block. The line checked
					// below is therefore the 30th one read. A stream ending inside this window
					// leaves line null for the rest of it.
					for(int i=0;i<30;i++){
						line = in.readLine();
						if(line != null && line.contains("images_e")){
							idxStart = line.indexOf("images_e");
							idxEnd   = line.indexOf(".gif");
							
							// The offset 9 skips the 8 characters of "images_e" plus one
							// separator, and the end stops before ".gif". For example,
							// "images_e/abc.gif" gives "abc".
							String sWarning = line.substring(idxStart+9,idxEnd);
							// keep at most 3 warnings
							if(iWarning < 3){
								// Warnings beyond the third are read but dropped.
								WeatherData.aWarning[iWarning++] = sWarning;
							}
						}
					}
				}
				// get the today's weather report
				// cartoon image
				if(line.contains("Local Weather Forecast") && line.contains("Main")){
					// now search for the date
					while ((line = in.readLine()) != null){
						// read the date of the weather report
						if(line.contains("Updated at")){
							idxStart = line.indexOf("Updated");
							idxEnd   = line.indexOf("HKT");
							// "Updated at " is 11 characters, and the end index drops the space
							// before "HKT". For example, "Updated at 10:45 HKT" gives "10:45",
							// which becomes "1045" and then 1045 after the colon is removed.
							String sTime = line.substring(idxStart+11,idxEnd-1);
							String s = sTime.replace(":","");
							try{
								WeatherData.lastUpdateTime = Integer.parseInt(s);
								// The report date is derived from the device clock and the update
								// time, so a report published near midnight is given the right
								// day.
								WeatherData.lastUpdateDate = adjustLastUpdateDate(WeatherData.lastUpdateTime);
								WeatherData.dataDate       = Util.getTodyaYYYYMMDD();
								WeatherData.dataTime       = Util.getCurTimeHHMM();
							}catch(Exception e){
								// Any parse failure zeroes all four time fields together, so they
								// never mix old and new values.
								WeatherData.lastUpdateTime = 0000;
								WeatherData.lastUpdateDate = 0000;
								WeatherData.dataDate       = 0000;
								WeatherData.dataTime       = 0000;
							}
						}
						
						// The first line containing "images" ends this search, whether or not the
						// number parses. The "Updated at" line is only seen if it comes before
						// that line.
						if(line.contains("images")){
							int idxPic = line.indexOf("pic");
							int idxPng = line.indexOf("png");
							 
							// The number lies between "pic" and the character before "png". For
							// example, "pic52.png" gives "52".
							String s = line.substring(idxPic + 3, idxPng -1);
							try{
								int iCartoonNum = Integer.parseInt(s);
								WeatherData.setWeatherCartoon(0, iCartoonNum);
								WeatherData.aWeatherType[0] = WeatherData.getWeatherType(iCartoonNum);
 
								// Only a successful parse of today's cartoon sets the flag on this
								// page.
								bRedraw = true;
							}catch(Exception e){
								
							}
							// done
							break;
						}
					}
					// now read the weather report
					String lineWeather = "";
					// Skips lines until the "Weather forecast" heading. The report text starts on
					// the following line.
					while ((line = in.readLine()) != null){
						if(line.startsWith("Weather forecast")){
							break;
						}
					}
					// When the stream ends before the heading, aContent[0] is left unchanged.
					if(line == null){
						in.close();
						return;
					}
					
					while((line = in.readLine()) != null){
						if(line.contains("</div>")){
							break;
						}
						// Report lines up to "</div>" are joined with single spaces, so the tags
						// inside them are removed later in one pass.
						lineWeather = lineWeather + " " + line;
					}
					
					// String decode
					WeatherData.aContent[0] = decodeTodayWeatherContent(lineWeather);
					
					// Returning here means the rest of the page is never read.
					in.close();
					return;
				}
			} // while
			
			// Reached only when no forecast block was found.
			in.close();
		} catch (Exception e) {
			
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) {}
		}
	}
	
	/**
	 * Keeps the text before the first '<', then repeatedly jumps past the next '>' and appends the
	 * text up to the following '<'. The loop ends when no '<' remains. For example, " Fine
	 * <b>sunny</b> day<br>" gives " Fine sunny day".
	 */
	private String decodeTodayWeatherContent(String str){
		int idxStart;
		String outStr = null;
		
		idxStart = str.indexOf("<");
		outStr = str.substring(0,idxStart);
		
		// strip the html tags
		String s = str.substring(idxStart);
		while(idxStart >=0 ){
			idxStart =  s.indexOf(">");
			s = s.substring(idxStart+1);
			
			idxStart = s.indexOf("<");
			// A value of 0 means two tags are adjacent: nothing is appended, and the next pass
			// skips the second tag.
			if(idxStart > 0){
				String ss = s.substring(0,idxStart);
				outStr = outStr + ss;
				
				s = s.substring(idxStart);
			}
		}
		// It seems that the line breaks are not embedded in the html code.
		// so just insert a line break after "Outlook :"
		int idxOutlook = outStr.indexOf("Outlook :");
		// The input must contain "Outlook :". Otherwise substring throws, and the caller's catch
		// leaves aContent[0] as it was.
		outStr = outStr.substring(0,idxOutlook) + "\n\n" + outStr.substring(idxOutlook);
		
		return outStr.trim();
	}
	
	/**
	 * Reads the traditional Chinese text page as Big5 and replaces aContent[0] with the local
	 * forecast found under its heading.
	 */
	public void getTodayWeatherContent_CHN(){
		String line;
		String lineNext;
		String sURL;
		String lineWeather;
		
		sURL = "http://www.hko.gov.hk/textonly/forecast/localc.htm";
		BufferedReader in = null;
		try {
			lineWeather = "";
			URL url = new URL(sURL);
			in = new BufferedReader(new InputStreamReader(url.openStream(), "Big5"));
			
			// read line by line
			
			while ((line = in.readLine()) != null){
				if(line.contains("本 港 地 區") && line.contains("天 氣 預 測")){
					// The line right after the heading is skipped. The lines after it, up to
					// "</pre>", are joined with no separator.
					line = in.readLine();
					// read the weather report
					while((lineNext = in.readLine()) != null){
						if(lineNext.startsWith("</pre>")){
							break;
						}
						lineWeather = lineWeather + lineNext;
					}
					int idxOutlook = lineWeather.indexOf("展 望 ：");
					// A line break is inserted before the outlook label. If the label is missing,
					// indexOf gives -1 and the exception ends the method.
					lineWeather = lineWeather.substring(0,idxOutlook) + "\n" + lineWeather.substring(idxOutlook);
					// The outer loop keeps reading after this block, so a later matching heading
					// would overwrite the value.
					WeatherData.aContent[0] = lineWeather.trim();
				}
			} // while
			
			in.close();
			
		} catch (Exception e) {
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) {}
		}
	}

	/**
	 * Same steps as the traditional Chinese reader, but on the simplified page, decoded as gb2312
	 * and matched against simplified headings.
	 */
	public void getTodayWeatherContent_SCH(){
		String line;
		String lineNext;
		String sURL;
		String lineWeather;
		
		sURL = "http://gb.weather.gov.hk/textonly/forecast/localc.htm";
		BufferedReader in = null;
		try {
			lineWeather = "";
			URL url = new URL(sURL);
			in = new BufferedReader(new InputStreamReader(url.openStream(), "gb2312"));
			
			// read line by line
			
			while ((line = in.readLine()) != null){
				if(line.contains("本 港 地 区") && line.contains("天 气 预 测")){
					line = in.readLine();
					// read the weather report
					while((lineNext = in.readLine()) != null){
						if(lineNext.startsWith("</pre>")){
							break;
						}
						lineWeather = lineWeather + lineNext;
					}
					int idxOutlook = lineWeather.indexOf("展 望 ：");
					lineWeather = lineWeather.substring(0,idxOutlook) + "\n" + lineWeather.substring(idxOutlook);
					WeatherData.aContent[0] = lineWeather.trim();
				}
			} // while
			
			in.close();
			
		} catch (Exception e) {
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) {}
		}
	}
	
	/**
	 * Takes the first "Air Temperature" line and the line right after it, using fixed column
	 * offsets. It writes only index 0 of the temperature and humidity arrays.
	 */
	public void getCurTemp() {
		String line;
		int idxDegree, idxPC;

		BufferedReader in = null;
		try {
			URL url = new URL("http://www.hko.gov.hk/textonly/forecast/englishwx.htm");
			in = new BufferedReader(new InputStreamReader(url.openStream()));
			
			// read line by line
			
			while ((line = in.readLine()) != null){
				
				if(line.contains("Air Temperature")){
					// air temperature
					idxDegree = line.indexOf("degree");
					// The text from column 18 up to the character before "degree" is the current
					// temperature.
					WeatherData.aTempRange[0] = line.substring(18,idxDegree-1).trim();
					
					// relative humidity
					line = in.readLine();
					// If the stream ends here, line is null and the exception is caught, but the
					// temperature already stored is kept.
					idxPC = line.indexOf("per cent");
					WeatherData.aHumidRange[0] = line.substring(20,idxPC-1).trim();
					
					break;
				}
			} // while
			
			in.close();
		} catch (Exception e) {
			
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) {}
		}
	}
	
	/**
	 * Any language value other than the English and traditional Chinese codes selects the
	 * simplified page.
	 */
	public void getForecastHTML(){
		if(Global.language == Global.ENG){
			getForecastHTML_ENG();
		}else if(Global.language == Global.CHN){
			getForecastHTML_CHN();
		}else{
			getForecastHTML_SCH();
		}
	}
	
	/**
	 * Reads the first "Date/Month" block to set the day numbers, then each day's weather,
	 * temperature and humidity into indexes 1 and up. The rest of the page is then scanned for
	 * cartoon lines.
	 */
	public void getForecastHTML_ENG(){
		BufferedReader in = null;
		try {
			String line;
			String lineNext;
			String lineWeather;
			String lineTemp = "";
			String sURL;
			int k;
			int idx;
			String sDate;

			
			sURL = "http://www.hko.gov.hk/textonly/forecast/nday.htm";
			URL url = new URL(sURL);
			in = new BufferedReader(new InputStreamReader(url.openStream()));
			
			// read line by line
			while ((line = in.readLine()) != null){
				// get the date
				if(line.contains("Date/Month")){
					// Dropping the 11-character label leaves a value such as "12/6 ...". The text
					// up to the first space is passed to parseDate.
					line = line.substring(11);
					idx = line.indexOf(" ");
					sDate = line.substring(0,idx);
					parseDate(sDate);
					
					// continue reading
					k=0;
					while ((line = in.readLine()) != null){
						if(line.contains("Weather Cartoons")){
							break;
						}
						// the weather string might be wrapped to 2 lines
						if(line.contains("Weather:")){
							// Column 9 begins the weather text. Continuation lines are appended
							// with spaces until the "Temp Range" line is reached.
							lineWeather = line.substring(9).trim();
							while((lineNext = in.readLine()) != null){
								if(lineNext.startsWith("Temp Range")){
									lineTemp = lineNext;
									break;
								}else{
									lineWeather = lineWeather + " " + lineNext;
								}
							}
							// The pre-increment makes the first forecast day land in index 1.
							// Index 0 belongs to the current conditions.
							WeatherData.aContent[++k]= lineWeather;
							
							// the temperature range string
							lineTemp = lineTemp.substring(12);
							int idxC = lineTemp.indexOf("C");
							// "Temp Range: " is 12 characters, and the end drops the space before
							// "C". For example, "Temp Range: 22 - 27 C" gives "22 - 27".
							WeatherData.aTempRange[k] = lineTemp.substring(0,idxC-1).trim();
							
							// the relative humidity range string
							String lineHum = in.readLine().substring(12);
							int idxPC = lineHum.indexOf("Per Cent");
							WeatherData.aHumidRange[k] = lineHum.substring(0,idxPC-1).trim();
						}
					}
					// Only the first date block is processed. The cartoon loop below then
					// continues on the same stream.
					break;
				}
			} // while
			
			while ((line = in.readLine()) != null){
				if(line.contains("cartoon no")){
					// Each cartoon line names its own day, so the index comes from the line itself
					// and not from a counter.
					getCartoon(line);
					bRedraw = true;
				}
			}
			
			in.close();
		} catch (Exception e) {
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) {}
		}
	}


	/**
	 * Fills days 1 and up in page order, using counter k, because parseDate is not called on this
	 * path. It then gives cartoon lines to days 1, 2, 3 and so on, in the order they appear.
	 */
	public void getForecastHTML_CHN(){
		BufferedReader in = null;
		try {
			String line;
			String lineNext;
			String lineTemp;
			String lineWeather;
			String sURL;
			int k;
			int idx;

			lineTemp = "";
			
			sURL = "http://www.hko.gov.hk/textonly/forecast/ndayc.htm";
			URL url = new URL(sURL);
			in = new BufferedReader(new InputStreamReader(url.openStream(), "Big5"));
			
			// read line by line
			k=1;
			// Index 0 is labelled here, since parseDate, which sets it for English, is not used.
			WeatherData.aDayOfWeek[0] = "現在";
			while ((line = in.readLine()) != null){
				// the cartoon section follows the daily forecasts
				if(line.contains("七 天 天 氣 預 報 插 圖")){
					break;
				}
				// get the date of week
				if(line.contains(" ( 星 期 ")){
					idx = line.indexOf(" ( 星 期 ");
					// The match starts at the space before "(", so idx+3 is the first weekday
					// character. Five characters are taken and the spaces removed: "星 期 X" becomes
					// "星期X".
					WeatherData.aDayOfWeek[k] = line.substring(idx+3, idx+8).replaceAll(" ","");

					// read the weather information
					// the weather string might be wrapped to 2 lines
					in.readLine();
					// One line is skipped, and the weather text starts at column 6 of the next
					// line. Continuation lines are appended until the temperature label.
					lineWeather = in.readLine().substring(6).trim();
					
					while((lineNext = in.readLine()) != null){
						if(lineNext.startsWith("氣 溫 ：")){
							lineTemp = lineNext;
							break;
						}else{
							lineWeather = lineWeather + " " + lineNext;
						}
					}
					WeatherData.aContent[k] = lineWeather;
					
					// the temperature range string
					lineTemp = lineTemp.substring(6);
					int idxC = lineTemp.indexOf("度");
					// After the 6-character label, the range ends one character before "度".
					WeatherData.aTempRange[k] = lineTemp.substring(0,idxC-1).trim();
					
					// the relative humidity range string
					line = in.readLine();
					line = line.substring(16);
					int idxPC = line.indexOf("。");
					// The humidity line is the next one: its value starts at column 16 and ends
					// one character before "。".
					WeatherData.aHumidRange[k] = line.substring(0,idxPC-1).trim();
					// k is advanced only after all three values are stored, so each weekday match
					// fills one index.
					k++;
				}
			} // while
			
			// continue to read the cartoon numbers
			int idxCartoon = 1;
			while ((line = in.readLine()) != null){
				if(line.contains("插 圖 編 號")){
					// Cartoon lines are numbered by their order, starting at day 1, to match the
					// order the days were filled.
					getChineseCartoon(line, idxCartoon++);
					bRedraw = true;
				}
			}

			in.close();
		} catch (Exception e) {
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) {}
		}
	}

	/**
	 * Same parsing as the traditional Chinese forecast, on the simplified page decoded as gb2312,
	 * with simplified markers.
	 */
	public void getForecastHTML_SCH(){
		BufferedReader in = null;
		try {
			String line;
			String lineNext;
			String lineTemp;
			String lineWeather;
			String sURL;
			int k;
			int idx;

			lineTemp = "";
			
			sURL = "http://gb.weather.gov.hk/textonly/forecast/ndayc.htm";
			URL url = new URL(sURL);
			in = new BufferedReader(new InputStreamReader(url.openStream(), "gb2312"));
			
			// read line by line
			k=1;
			// Index 0 is labelled here because parseDate is not called for this page.
			WeatherData.aDayOfWeek[0] = "现在";
			while ((line = in.readLine()) != null){
				// the cartoon section follows the daily forecasts
				if(line.contains("七 天 天 气 预 报 插 图")){
					break;
				}
				// get the date of week
				if(line.contains(" ( 星 期 ")){
					idx = line.indexOf(" ( 星 期 ");
					WeatherData.aDayOfWeek[k] = line.substring(idx+3, idx+8).replaceAll(" ","");
					
					// read the weather information
					// the weather string might be wrapped to 2 lines
					line = in.readLine(); 			// skip a line
					// The skipped line and the fixed offsets match the traditional page layout.
					lineWeather = in.readLine().substring(6).trim();
					
					while((lineNext = in.readLine()) != null){
						if(lineNext.startsWith("气 温 ：")){
							lineTemp = lineNext;
							break;
						}else{
							lineWeather = lineWeather + " " + lineNext;
						}
					}
					WeatherData.aContent[k] = lineWeather;
					
					// the temperature range string
					lineTemp = lineTemp.substring(6);
					int idxC = lineTemp.indexOf("度");
					WeatherData.aTempRange[k] = lineTemp.substring(0,idxC-1).trim();
					
					// the relative humidity range string
					line = in.readLine();
					line = line.substring(16);
					int idxPC = line.indexOf("。");
					WeatherData.aHumidRange[k] = line.substring(0,idxPC-1).trim();
					k++;

				}
			} // while
			
			// continue to read the cartoon numbers
			int idxCartoon = 1;
			// Cartoon numbers are again given to days 1, 2, 3 and so on, in order of appearance.
			while ((line = in.readLine()) != null){
				if(line.contains("插 图 编 号")){
					getChineseCartoon(line, idxCartoon++);
					bRedraw = true;
				}
			}

			in.close();
		} catch (Exception e) {
		} finally {
			try { if (in != null) in.close(); } catch (Exception e) {}
		}
	}

	/**
	 * Expects "day/month", for example "12/6", which gives day 12 and month 6. Index 0 gets
	 * today's day of year, and indexes 1 to 7 get consecutive days from the parsed date.
	 */
	public void parseDate(String str){
		try{
			int slash = str.indexOf("/");
			String sDay = str.substring(0,slash);
			int iDay = Integer.parseInt(sDay);
			
			String sMonth = str.substring(slash+1).trim();
			int iMonth = Integer.parseInt(sMonth);
			
			int dayOfYear = Util.convDayOfYear(iDay,iMonth);
			
			WeatherData.aWeatherDayOfYear[0] = Util.getDayOfYear();
			WeatherData.aWeatherDayOfYear[1] = dayOfYear;
			WeatherData.aWeatherDayOfYear[2] = dayOfYear + 1;
			WeatherData.aWeatherDayOfYear[3] = dayOfYear + 2;
			WeatherData.aWeatherDayOfYear[4] = dayOfYear + 3;
			WeatherData.aWeatherDayOfYear[5] = dayOfYear + 4;
			WeatherData.aWeatherDayOfYear[6] = dayOfYear + 5;
			WeatherData.aWeatherDayOfYear[7] = dayOfYear + 6;
			
			// day of week
			WeatherData.aDayOfWeek[0] = "Now";
			WeatherData.aDayOfWeek[1] = Util.convDayOfYearToDayOfWeek(WeatherData.aWeatherDayOfYear[1]);
			WeatherData.aDayOfWeek[2] = Util.convDayOfYearToDayOfWeek(WeatherData.aWeatherDayOfYear[2]);
			WeatherData.aDayOfWeek[3] = Util.convDayOfYearToDayOfWeek(WeatherData.aWeatherDayOfYear[3]);
			WeatherData.aDayOfWeek[4] = Util.convDayOfYearToDayOfWeek(WeatherData.aWeatherDayOfYear[4]);
			WeatherData.aDayOfWeek[5] = Util.convDayOfYearToDayOfWeek(WeatherData.aWeatherDayOfYear[5]);
			WeatherData.aDayOfWeek[6] = Util.convDayOfYearToDayOfWeek(WeatherData.aWeatherDayOfYear[6]);
			WeatherData.aDayOfWeek[7] = Util.convDayOfYearToDayOfWeek(WeatherData.aWeatherDayOfYear[7]);
		}catch(Exception e){
			
		}
	}
	
	public void getCartoon(String str){
		try{
			// Fixed columns: a single-digit day at column 4, and up to three cartoon digits in
			// columns 18 to 20. For example, '3' and " 62" set cartoon 62 for day 3.
			String day = str.substring(4, 5);
			int iDay = Integer.parseInt(day);
			String cartoonNum = str.substring(18, 21).trim();
			int iCartoonNum = Integer.parseInt(cartoonNum);
			
			WeatherData.setWeatherCartoon(iDay, iCartoonNum);
			// The weather type is derived from the same number, so cartoon and type stay in step
			// for that day.
			WeatherData.aWeatherType[iDay] = WeatherData.getWeatherType(iCartoonNum);
		}catch(Exception e){
			
		}
	}
	
	public void getChineseCartoon(String str, int iDay){
		try{
			// Columns 14 to 16 hold the number, and the caller supplies the day index.
			String cartoonNum = str.substring(14,17).trim();
			int iCartoonNum = Integer.parseInt(cartoonNum);
			
			WeatherData.setWeatherCartoon(iDay, iCartoonNum);
			WeatherData.aWeatherType[iDay] = WeatherData.getWeatherType(iCartoonNum);
		}catch(Exception e){
		}
	}
	
	// get date & time
	public static String getDateTime(){
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
		// current time is formatted in the device's default time zone.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    Date date = new Date();
	    return dateFormat.format(date);
	}
	
	/*-------------------------------------------
	 *   onDestroy
	 */
	@Override
	public void onDestroy(){
		Log.v(TAG, "in onDestroy()");
		// Sets the interrupt status of every live thread in the group before the service is torn
		// down.
		myThreads.interrupt();
		super.onDestroy();
	}

	/*-------------------------------------------
	 *   getPref
	 */
	public void getPref(){
		SharedPreferences myPrefs = this.getSharedPreferences("myPrefs", this.MODE_PRIVATE); 
		// When the key has never been stored, 1 is used.
		Global.language = myPrefs.getInt("language", 1);
	}
	
	/*-------------------------------------------
	 *   storePref
	 */
	public void storePref(){
		SharedPreferences myPrefs = this.getSharedPreferences("myPrefs", this.MODE_PRIVATE);
		SharedPreferences.Editor editor = myPrefs.edit();
		
		// last update date-time : lastUpdateDate;lastUpdateTime;dataDate;dataTime
		// aTemp & aHumid : concate all strings with ";" as the separator
		// aTemp[0];aTemp[1];aTemp[2];...;aTemp[7]
		// aHumid[0];aHumid[1];aHumid[2];...;aHumid[7]
		// aCatoon[0];aCartoon[1];...;aCartoon[7]
		// aDayOfWeek[0];aDayOfWeek[1];...;aDayOfWeek[7]
		// aWarning[0];aWarning[1];aWarning[2]        "999" for an empty warning
		// aContent[0] ... aContent[7] are stored under separate keys since they might be very long
		String storeLastDateTime = WeatherData.lastUpdateDate + ";" + WeatherData.lastUpdateTime + ";" +
				                   WeatherData.dataDate       + ";" + WeatherData.dataTime;
		// Each array is written as eight values joined by ";", indexes 0 to 7 in order.
		String storeTemp = WeatherData.aTempRange[0] + ";" + WeatherData.aTempRange[1] + ";" +
                           WeatherData.aTempRange[2] + ";" + WeatherData.aTempRange[3] + ";" +
                           WeatherData.aTempRange[4] + ";" + WeatherData.aTempRange[5] + ";" +
                           WeatherData.aTempRange[6] + ";" + WeatherData.aTempRange[7];
		
		String storeHumid = WeatherData.aHumidRange[0] + ";" + WeatherData.aHumidRange[1] + ";" +
            			    WeatherData.aHumidRange[2] + ";" + WeatherData.aHumidRange[3] + ";" +
            			    WeatherData.aHumidRange[4] + ";" + WeatherData.aHumidRange[5] + ";" +
            			    WeatherData.aHumidRange[6] + ";" + WeatherData.aHumidRange[7];
		
		String storeCartoon = WeatherData.aCartoon[0] + ";" + WeatherData.aCartoon[1] + ";" +
                              WeatherData.aCartoon[2] + ";" + WeatherData.aCartoon[3] + ";" +
                              WeatherData.aCartoon[4] + ";" + WeatherData.aCartoon[5] + ";" +
                              WeatherData.aCartoon[6] + ";" + WeatherData.aCartoon[7];
		
		String storeDayOfWeek = WeatherData.aDayOfWeek[0] + ";" + WeatherData.aDayOfWeek[1] + ";" +
				                WeatherData.aDayOfWeek[2] + ";" + WeatherData.aDayOfWeek[3] + ";" +
				                WeatherData.aDayOfWeek[4] + ";" + WeatherData.aDayOfWeek[5] + ";" +
				                WeatherData.aDayOfWeek[6] + ";" + WeatherData.aDayOfWeek[7];
		
		// Empty or null warning slots are written as "999", so splitting always yields three
		// fields. For example, ["abc", "", ""] is stored as "abc;999;999".
		String storeWarning = "";
		if(WeatherData.aWarning[0] != null && WeatherData.aWarning[0].length() != 0){
				storeWarning = storeWarning + WeatherData.aWarning[0] + ";";
		}else{
				storeWarning = storeWarning + "999" + ";";
		}

		if(WeatherData.aWarning[1] != null && WeatherData.aWarning[1].length() != 0){
				storeWarning = storeWarning + WeatherData.aWarning[1] + ";";
		}else{
				storeWarning = storeWarning + "999" + ";";
		}
		
		if(WeatherData.aWarning[2] != null && WeatherData.aWarning[2].length() != 0){
				storeWarning = storeWarning + WeatherData.aWarning[2];
		}else{
				storeWarning = storeWarning + "999";
		}
							                
		// store the information into preferences
		editor.putString("lastdatetime",storeLastDateTime);
		editor.putString("temperature",storeTemp);
		editor.putString("humidity",storeHumid);
		editor.putString("cartoon", storeCartoon);
		editor.putString("dayofweek", storeDayOfWeek);
		editor.putString("warning", storeWarning);
		// Each content string has its own key instead of being joined with the other values.
		editor.putString("content0",WeatherData.aContent[0]);
		editor.putString("content1",WeatherData.aContent[1]);
		editor.putString("content2",WeatherData.aContent[2]);
		editor.putString("content3",WeatherData.aContent[3]);
		editor.putString("content4",WeatherData.aContent[4]);
		editor.putString("content5",WeatherData.aContent[5]);
		editor.putString("content6",WeatherData.aContent[6]);
		editor.putString("content7",WeatherData.aContent[7]);
		
		// commit writes synchronously, which is acceptable here because this runs on the worker
		// thread and not on the main thread.
		editor.commit();
	}

	/**
	 * Returns the report date as yyyymmdd. For example, at 00:30 (hhmm 30) an update time of 2345
	 * is above 300, so yesterday is returned.
	 */
	public int adjustLastUpdateDate(int lastUpdateTime){
		//            (1) if the current time <= 0200 
		//                 if lastUpdateTime <= 0300 then yyyymmdd = today
		//                 otherwise yyyymmdd = yesterday
		//            (2) if the current time >= 2300 
		//                 if lastUpdateTime <= 0100 then yyyymmdd = tomorrow
		//                 otherwise yyyymmdd = today

		Calendar cal = Calendar.getInstance();
		int yyyymmdd;
		
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		// The clock is encoded like the update time, so 14:05 becomes 1405 and the two can be
		// compared directly.
		int hhmm = hour * 100 + minute;
		
		// get year, month, day
		int year  = cal.get(Calendar.YEAR);
		// Calendar months start at zero, hence the +1.
		int month = cal.get(Calendar.MONTH) + 1;
		int day   = cal.get(Calendar.DAY_OF_MONTH);
		int today = year * 10000 + month * 100 + day;

		// Calendar.add handles month and year rollover, so the first of a month correctly yields
		// the last day of the previous month.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		year  = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		day   = cal.get(Calendar.DAY_OF_MONTH);
		int yesterday = year * 10000 + month * 100 + day;
		
		// from yesterday to tomorrow
		cal.add(Calendar.DAY_OF_MONTH, 2);
		year  = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		day   = cal.get(Calendar.DAY_OF_MONTH);
		int tomorrow = year * 10000 + month * 100 + day;

		if(hhmm <= 200){
			if(lastUpdateTime <= 300){
				yyyymmdd = today;
			}else{
				yyyymmdd = yesterday;
			}
		}else if(hhmm >= 2300){
			if(lastUpdateTime <= 100){
				yyyymmdd = tomorrow;
			}else{
				yyyymmdd = today;
			}
		}else{
			yyyymmdd  = today;
		}
		
		return yyyymmdd;
	}
	
	class ServiceWorker implements Runnable {
		private int counter = -1;

		public ServiceWorker(int counter) {
			this.counter = counter;
		}

		@Override
		public void run() {
			// One worker at a time fills the shared weather data and the redraw flag.
			synchronized (WeatherReader.class) {
				// The language is loaded first because the dispatchers below branch on it.
				getPref();
				bRedraw = false;
				// Order matters: the forecast fills indexes 1 and up, getCurTemp fills temperature
				// and humidity index 0, and getTodayHTML fills warnings, today's cartoon and
				// aContent[0].
				getForecastHTML();
				getCurTemp();
				getTodayHTML();
			
				// The flag is true if any cartoon number parsed, whether from today's page or from
				// the forecast.
				if(bRedraw){
					storePref();
					WeatherData.bWeatherAvail = true;
					sendRedrawMsg();
			
		            Context context = getApplicationContext();
		    		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		            // The single-day widget gets only index 0. The other two widgets get the full
		            // arrays.
		            ConfigureWidgetActivity.updateAppWidget(context, appWidgetManager, WeatherData.aTempRange[0], WeatherData.aCartoon[0]);
		            ConfigureWidgetActivityThree.updateAppWidget(context, appWidgetManager, WeatherData.aTempRange, WeatherData.aCartoon);
		            ConfigureWidgetActivityFour.updateAppWidget(context, appWidgetManager, WeatherData.aTempRange, WeatherData.aCartoon);
				}else{
					WeatherData.bWeatherAvail = false;
				
		            Context context = getApplicationContext();
		    		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		            // A null temperature and a one-element zero array are what the widgets receive
		            // when no data was parsed.
		            ConfigureWidgetActivity.updateAppWidget(context, appWidgetManager, null, 0);
		            int [] iZero = new int[1];
		            ConfigureWidgetActivityThree.updateAppWidget(context, appWidgetManager, null, iZero);
		            ConfigureWidgetActivityFour.updateAppWidget(context, appWidgetManager, null, iZero);
				
				}
			}
		}
	}
}
