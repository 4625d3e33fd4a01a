/*
 * Static helpers built on Calendar and Date: the current date and time, conversion between
 * day-of-year and packed yyyymmdd integers, display formatting of dates, 12-hour times and
 * weekdays, a platform version check, and language selection through Global.language. Day-of-year
 * arguments are applied to a Calendar that holds the current year, so they always refer to days of
 * this year. Packed dates are year*10000 + month*100 + day with a 1-based month. Times are packed
 * the same way as hour*100 + minute.
 */
package com.velmerix.weatherwidget3;

import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Util 
{
	public static String getToday()
	{		
		int day = getDayOfYear();
		return convDate(day);
		
	}
	public static int getTodyaYYYYMMDD()
	{
		int day = getDayOfYear();
		return convDayOfYearToYYYYMMDD(day);		
	}
	
	public static int getCurTimeHHMM()
	{
		Calendar ca1 = Calendar.getInstance(); 
		
		int hour = ca1.get(Calendar.HOUR_OF_DAY);
		int minute = ca1.get(Calendar.MINUTE);
		
		// Packs the time as HHMM, e.g. 14:05 gives 1405; formatTime reads this form back.
		return hour * 100 + minute;
	}
	
	public static String getCurTime()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("");
		return sdf.format(new Date());

		
	}
	
	public static int getMonth()
	{
		Calendar ca1 = Calendar.getInstance(); 
		
		// Calendar.MONTH is 0-based, hence the +1.
		int month = ca1.get(Calendar.MONTH) + 1;
		return month;
	}
	
	public static int getYear()
	{
		Calendar ca1 = Calendar.getInstance(); 
		
		int year = ca1.get(Calendar.YEAR);
		return year;		
	}
	
	public static int getHour()
	{
		Calendar ca1 = Calendar.getInstance(); 
		
		int hour = ca1.get(Calendar.HOUR_OF_DAY);
		return hour;		
	}
	
	public static int getDayOfYear()
	{
		Calendar ca1 = Calendar.getInstance(); 
		
		int dayOfYear = ca1.get(Calendar.DAY_OF_YEAR);
		return dayOfYear;
	}
	
	public static int getDayOfMonth()
	{
		Calendar ca1 = Calendar.getInstance(); 
		
		int dayOfMonth = ca1.get(Calendar.DAY_OF_MONTH);
		return dayOfMonth;
	}
	
	public static int convDayOfYearToYYYYMMDD(int dayOfYear)
	{
		Calendar ca1 = Calendar.getInstance(); 
		// Only the day of year changes and the year stays current, so 1 means 1 January of this
		// year; out-of-range values roll into the next or previous year under the default lenient
		// Calendar.
		ca1.set(Calendar.DAY_OF_YEAR, dayOfYear);		
				
		int year = ca1.get(Calendar.YEAR);
		int month = ca1.get(Calendar.MONTH) + 1;	
		int day = ca1.get(Calendar.DAY_OF_MONTH);
		int YYYYMMDD = year * 10000 + month * 100 + day;
		
		return YYYYMMDD;
	}
	
	public static int convYYYYMMDDToDayOfYear(int yyyymmdd)
	{
		int day = yyyymmdd % 100;
		// Month goes back to 0-based for Calendar; e.g. last four digits 0704 give day 4 and month
		// index 6.
		int month = yyyymmdd / 100 % 100 - 1;
		int year = yyyymmdd / 10000;
		
		// getInstance starts from the current date and time, and only the three date fields are
		// replaced.
		Calendar ca1 = Calendar.getInstance(); 
		ca1.set(Calendar.YEAR, year);
		ca1.set(Calendar.MONTH, month);	
		ca1.set(Calendar.DAY_OF_MONTH, day);
		
		int dayOfYear = ca1.get(Calendar.DAY_OF_YEAR);
		return dayOfYear;		
	}
	
	
	public static int convDayOfYear(int day, int month)
	{		
		Calendar ca1 = Calendar.getInstance(); 
		int year = ca1.get(Calendar.YEAR);
		
		// month is taken 1-based and converted; the time of day stays at now.
		ca1.set(year,month - 1,day);
		
		int dayOfYear = ca1.get(Calendar.DAY_OF_YEAR);
		return dayOfYear;
	}
	
	public static String convDate(int dayOfYear)
	{		
		String d = "";
		
		Calendar ca1 = Calendar.getInstance(); 
		ca1.set(Calendar.DAY_OF_YEAR,dayOfYear);
		
		DateFormat dateFormat;
		// The device locale's display language decides the pattern here, not Global.language.
		if(Util.bEng() == true)
		{
			dateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
		}
		else
		{
			dateFormat = new SimpleDateFormat("");
		}
		
		int day = ca1.get(Calendar.DAY_OF_MONTH);
		int month = ca1.get(Calendar.MONTH);
		// The Date(int,int,int) constructor takes the year minus 1900 and a 0-based month, so the
		// Calendar fields are converted to that form.
		int year = ca1.get(Calendar.YEAR) - 1900;
		
		Date date = new Date(year, month, day);
		d =dateFormat.format(date); 
		return d;
	}
	
	/**
	 * Chooses by the app setting Global.language, unlike convDate, which follows the device locale
	 * through bEng.
	 */
	public static String convDayOfYearToDayOfWeek(int dayOfYear)
	{
		if(Global.language == Global.ENG)
		{
			return Util.convDayOfYearToEngDayOfWeek(dayOfYear);
		}
		else
		{
			return Util.convDayOfYearToChnDayOfWeek(dayOfYear);
		}
	}
	
	public static String convDayOfYearToChnDayOfWeek(int dayOfYear)
	{
		String d = "";
		
		Calendar ca1 = Calendar.getInstance(); 
		ca1.set(Calendar.DAY_OF_YEAR,dayOfYear);

		// DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), so valid Calendar output never reaches
		// the default branch.
		int dayOfWeek = ca1.get(Calendar.DAY_OF_WEEK);
		
		switch(dayOfWeek)
		{
		case Calendar.SUNDAY:
			d = "星期日";
			break;
		case Calendar.MONDAY:
			d = "星期一";
			break;
		case Calendar.TUESDAY:
			d = "星期二";
			break;
		case Calendar.WEDNESDAY:
			d = "星期三";
			break;
		case Calendar.THURSDAY:
			d = "星期四";
			break;
		case Calendar.FRIDAY:
			d = "星期五";
			break;
		case Calendar.SATURDAY:
			d = "星期六";
			break;
		default:
			d = "";
			break;
		}		
				
		return d;
	}
	
	public static String convDayOfYearToEngDayOfWeek(int dayOfYear)
	{
		String d = "";
		
		Calendar ca1 = Calendar.getInstance(); 
		ca1.set(Calendar.DAY_OF_YEAR,dayOfYear);

		int dayOfWeek = ca1.get(Calendar.DAY_OF_WEEK);
		
		switch(dayOfWeek)
		{
		case Calendar.SUNDAY:
			d = "Sun";
			break;
		case Calendar.MONDAY:
			d = "Mon";
			break;
		case Calendar.TUESDAY:
			d = "Tue";
			break;
		case Calendar.WEDNESDAY:
			d = "Wed";
			break;
		case Calendar.THURSDAY:
			d = "Thu";
			break;
		case Calendar.FRIDAY:
			d = "Fri";
			break;
		case Calendar.SATURDAY:
			d = "Sat";
			break;
		default:
			d = "";
			break;
		}		
				
		return d;
	}
	
	
	public static String formatDateFromYYYYMMDD(int yyyymmdd)
	{
		String d = "";
		DateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy ");
		
		int day = yyyymmdd % 100;
		int month = yyyymmdd / 100 % 100 - 1;
		// Same split of the packed int as in convYYYYMMDDToDayOfYear, with the year made
		// 1900-based for the Date constructor.
		int year = yyyymmdd / 10000 - 1900;
		
		Date date = new Date(year, month, day);
		
		d = dateFormat.format(date); 
		return d;
	}
	
	public static String convYYYYMMDDtoddMMMyyyy(int yyyymmdd)
	{
		String d = "";
		DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
		
		int day = yyyymmdd % 100;
		int month = yyyymmdd / 100 % 100 - 1;
		int year = yyyymmdd / 10000 - 1900;
		
		Date date = new Date(year, month, day);
		
		d = dateFormat.format(date); 
		return d;
	}
	
	public static String convYYYYMMDDtoddMMM(int yyyymmdd)
	{
		String d = "";
		DateFormat dateFormat = new SimpleDateFormat("d MMM");
		
		int day = yyyymmdd % 100;
		int month = yyyymmdd / 100 % 100 - 1;
		int year = yyyymmdd / 10000 - 1900;
		
		Date date = new Date(year, month, day);
		
		d = dateFormat.format(date); 
		return d;
	}

	
	public static String formatTime(int time)
	{
		// 12-hour conversion: 1405 gives hour 2 pm, 1200 gives 12 pm, and 0005 gives 12 am,
		// because hour 0 becomes 12.
		int hh = time / 100;
		int mm = time % 100;
		String ampm = "am";
		if(hh > 11)
		{
			hh = hh - 12;
			ampm = "pm";
		}
		
		if(hh == 0)
		{
			hh = 12;
		}
		
		// Left-pads to four digits: 205 becomes "0000205" and then "0205", printed as "02:05".
		String sTime = "0000" + String.valueOf(hh * 100 + mm);
		sTime = sTime.substring(sTime.length() - 4);

		return sTime.substring(0,2) + ":" + sTime.substring(2,4) + ampm;
	}
	
	public static Calendar getTomorrow()
	{
		// Adding through Calendar rolls the month and year over; a fresh Calendar is then set to
		// 00:00:20 of that day, with milliseconds zero from clear().
		Calendar calTomorrow = Calendar.getInstance();	
		calTomorrow.add(Calendar.DAY_OF_MONTH, 1);	
		
		int year = calTomorrow.get(Calendar.YEAR);
		int month = calTomorrow.get(Calendar.MONTH);
		int day = calTomorrow.get(Calendar.DAY_OF_MONTH);
		
		Calendar cal = Calendar.getInstance();		
		cal.clear();
		cal.set(year, month, day, 0, 0, 20);
		
		return cal;
	}
	
	public static Calendar getTimeAfterInSecs(int secs)
	{
		Calendar cal = Calendar.getInstance();		
		cal.add(Calendar.SECOND, secs);
		return cal;
	}
	
	
	/**
	 * Parses Build.VERSION.RELEASE: false for major 1 and for 2.0 and 2.1, true for everything
	 * else. E.g. "2.3.3" gives major "2" and minor "3", so true; "2" with no dot gives an empty
	 * minor, also true.
	 */
	public static boolean osAbove21()
	{
		String ver = Build.VERSION.RELEASE;
		
		int dot = ver.indexOf('.');
		String verMajor = dot < 0 ? ver : ver.substring(0,dot);
		// Only the first character after the dot is taken; the length test keeps substring in
		// range when the dot is the last character.
		String verMinor = (dot < 0 || dot + 2 > ver.length()) ? "" : ver.substring(dot + 1,dot + 2);
		
		boolean osAbove21;

		if(verMajor.equals("1"))
		{
			osAbove21 = false;
		}	
		else if(verMajor.equals("2"))
		{	
			if(verMinor.equals("0"))
			{
				osAbove21 = false;
			}
			else if(verMinor.equals("1"))
			{
				osAbove21 = false;
			}
			else
			{
				osAbove21 = true;	
			}			
		}
		else
		{
			osAbove21 = true;
		}
		
		return osAbove21;
	}
	
	public static boolean bEng()
	{
		// The language name is written in the default locale's language, so it contains "english"
		// only when the device language is English.
		String lang = Locale.getDefault().getDisplayLanguage();

		return lang.toLowerCase().contains("english");   
	}
	
	public static String selLang(String sEng, String sChn, String sSch)
	{
		// Any language that is neither ENG nor CHN falls back to sSch.
		if(Global.language != Global.ENG)
		{
			if(Global.language == Global.CHN)
			{
				sEng = sChn;
			}
			else
			{
				sEng = sSch;				
			}			
		}
		
		return sEng;
	}
	
	
	public static void setDefaultLang()
	{
		String country = Locale.getDefault().getCountry();		
		String lang = Locale.getDefault().getDisplayLanguage();		
		
		if(lang.toLowerCase().contains("english"))
		{
			Global.language = Global.ENG;
		}
		else
		{	
			// A non-English locale chooses CHN when it has a country code and SCH when its country
			// is empty.
			if(country.equals(""))
			{					
				Global.language = Global.SCH;
			}
			else
			{
				Global.language = Global.CHN;
			}
		}
		
	}

}
