/*
 * Dialog button listener that ignores the click and takes no action of its own.
 */
package com.velmerix.weatherwidget3;

import android.content.DialogInterface;

public class EmptyOnClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//do nothing
	}
}
