/*
 * Builds an AlertDialog on the given context with the title, the message and an OK button, and
 * shows it at once without keeping it.
 */
package com.velmerix.weatherwidget3;

import android.app.AlertDialog;
import android.content.Context;

/**
 * One-button notice dialog; the button only closes it.
 */
public class Alerts {
	public static void showAlert(String title, String message, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new EmptyOnClickListener());
		builder.show();
	}
}
