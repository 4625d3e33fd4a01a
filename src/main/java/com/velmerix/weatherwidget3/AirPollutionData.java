/*
 * Static state shared by AirPollutionReader, which resets Aqhi_State and refills both station
 * lists, and AirPollutionActivity, which reads them on a redraw message; label tables are looked
 * up by row position or risk level.
 */
package com.velmerix.weatherwidget3;

import java.util.Vector;

public class AirPollutionData {

	public static int AQHI_NA = 0;
	public static int AQHI_YES = 1;
	public static int AQHI_NO = 2;
	/**
	 * Reset to AQHI_NA at the start of each read; the reader sets AQHI_YES once the station table
	 * is reached.
	 */
	public static int Aqhi_State = AQHI_NA;
	
	public static Vector<EventItem> vGeneralData = new Vector<EventItem>();
	public static Vector<EventItem> vRoadsideData = new Vector<EventItem>();
	
	/**
	 * Indexed by general row 0 to 11; the three language arrays must keep the same order and
	 * length.
	 */
	public static String aLocation[] = {"Central/Western", "Eastern", "Kwun Tong", "Sham Shui Po", "Kwai Chung", "Tsuen Wan", 
																			 "Yuen Long", "Tuen Mun", "Tung Chung", "Tai Po", "Sha Tin", "Tap Mun"};
	public static String aLocation_chn[] = {"中西區", "東區", "觀塘", "深水埗", "葵涌", "荃灣", 
																				"元朗", "屯門", "東涌", "大埔", "沙田", "塔門"};	
	public static String aLocation_sch[] = {"中西区", "东区", "观塘", "深水埗", "葵涌", "荃湾", 
																				"元朗", "屯门", "东涌", "大埔", "沙田", "塔门"};	

	public static String aLocationRoadside[] = {"Causeway Bay", "Central", "Mong Kok"};		
	public static String aLocationRoadside_chn[] = {"銅鑼灣", "中環", "旺角"};		
	public static String aLocationRoadside_sch[] = {"铜锣湾", "中环", "旺角"};	
	
	/**
	 * Indexed by risk level: "7" maps to 7, High; "10+" maps to 11, Serious; any other text maps
	 * to 0, "-".
	 */
	public static String aRisk[] = {"-", "Low", "Low", "Low", "Moderate", "Moderate", "Moderate", "High", "Very High", "Very High", "Very High", "Serious"};	
	public static String aRisk_chn[] = {"-", "低", "低", "低", "中", "中", "中", "高", "甚高", "甚高", "甚高", "嚴重"};		
	public static String aRisk_sch[] = {"-", "低", "低", "低", "中", "中", "中", "高", "甚高", "甚高", "甚高", "严重"};			
}
