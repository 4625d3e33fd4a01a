/*
 * Builds the options menu in the current language and routes its item selections.
 */
package com.velmerix.weatherwidget3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;

public class MenuHandler {

	public static final int MENU_SETTINGS	= 0;

	public static Menu createMenu(Menu menu, Activity activity) {
		MenuInflater menuInflater = 
			activity.getMenuInflater();
		// Languages 0 and 1 have their own menus; any other value gets my_menu_sch.
		if (Global.language == Global.ENG) {
			menuInflater.inflate(R.menu.my_menu_eng, menu);
		} else if (Global.language == Global.CHN) {
			menuInflater.inflate(R.menu.my_menu_chn, menu);
		} else {
			menuInflater.inflate(R.menu.my_menu_sch, menu);
		}

		return menu;
	}

	public static void processXmlMenu(int itemId, Context context) {


		// Only the settings item is handled: it opens SetColor, and other ids do nothing.
		if (itemId == R.id.menu_settings) {	
			Intent settingsIntent = new Intent(context, SetColor.class);
			context.startActivity(settingsIntent);	
		} 

	}
}
