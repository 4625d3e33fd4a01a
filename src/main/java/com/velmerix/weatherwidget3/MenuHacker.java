/*
 * Forces white backgrounds and black text on the platform's icon-menu item views.
 * addOptionsMenuHackerInflaterFactory installs a LayoutInflater factory on the activity that
 * intercepts only the internal IconMenuItemView class. The factory creates that view by reflection
 * through its (Context, AttributeSet) constructor and posts the recolouring to run after inflation
 * returns. Each recoloured item is kept in vTv so setMenuTextColor can reapply black text later.
 * The class, constructor and list are static and are reset on each install.
 */
package com.velmerix.weatherwidget3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

public class MenuHacker {
	private static final String TAG = "MenuHacker";

	static Activity activity;
	static Class IconMenuItemView_class = null;
	static Constructor IconMenuItemView_constructor = null;
	static Vector<TextView> vTv= new Vector<TextView>();

	protected static void addOptionsMenuHackerInflaterFactory(Activity act) 
	{
		IconMenuItemView_class = null;
		IconMenuItemView_constructor = null;
		// The item views of an earlier menu or screen are let go.
		vTv.clear();

		activity = act;
		LayoutInflater infl = activity.getLayoutInflater();

		
		// An inflater accepts only one factory, so installing twice on the same activity's
		// inflater throws IllegalStateException.
		infl.setFactory(new LayoutInflater.Factory() {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				if (!name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					// Returning null makes the inflater build the view in its usual way; every
					// failure below falls back the same way.
					return null;
				} else {
					// The class and constructor are looked up once per install and cached for
					// later items.
					if (IconMenuItemView_class == null) {
						try {
							IconMenuItemView_class =  activity.getClassLoader().loadClass(name);
						} 
						catch (ClassNotFoundException e) {
							return null;
						}
					}
					if (IconMenuItemView_class == null) {
						return null;
					}
					if (IconMenuItemView_constructor == null) {
						try {
							IconMenuItemView_constructor = IconMenuItemView_class.getConstructor (standard_inflater_constructor_signature);
						}
						catch (SecurityException e) {
						} catch (NoSuchMethodException e) {
							return null;
						}
					}
					// A SecurityException leaves the constructor null and ends in the same
					// fallback here.
					if (IconMenuItemView_constructor == null) {
						return null;
					}
					View v = null;
					try {
						Object[] args = { context, attrs } ;
						v = (View) IconMenuItemView_constructor.newInstance(args);
						if (v == null) {
							return null;
						}
					}
					catch (IllegalArgumentException e) {
						return null;
					} catch (InstantiationException e) {
						return null;
					} catch (IllegalAccessException e) {
						return null;
					} catch (InvocationTargetException e) {
						return null;
					}

					final View v1 = v;
					// new Handler() binds to the inflating thread's looper, so the runnable runs
					// there after the current inflation pass.
					Handler h = new Handler();
					h.post (new Runnable () { public void run () 
					{ 
						v1.setBackgroundColor (Color.WHITE); 
						try {
							// If the item is not a TextView, the cast fails and only the
							// background changes.
							TextView tvOption = (TextView) v1;
							tvOption.setTextColor(Color.BLACK);
							vTv.add(tvOption);

						} catch (ClassCastException e) {
							e.printStackTrace();
						}
					} } );
					return v;
				}
			}
		});
	}



	public static void setMenuTextColor () {
		// Must be called on a thread with a Looper, since new Handler() needs one.
		Handler h = new Handler();
		h.post (new Runnable () { public void run () 
		{ 
			for (int i = 0; i < vTv.size(); ++i) {
				try {
					vTv.get(i).setTextColor(Color.BLACK);
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
		} } );
	}




	/**
	 * Constructor signature the layout inflater uses for views created from XML.
	 */
	static final Class[] standard_inflater_constructor_signature = { Context.class, AttributeSet.class };
}
