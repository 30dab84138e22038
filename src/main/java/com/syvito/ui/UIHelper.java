/*
 * Static helpers for Android screens: null-tolerant toasts, visibility and enabled-state toggles,
 * soft-keyboard and title helpers, and a reflection-based wiring layer driven by field names. Each
 * wiring method walks the activity's class chain from its runtime class up to, but not including,
 * Activity, and acts on declared fields of one widget type. bindViews fills View fields from the
 * R.id entry of the same name. The hookup methods then read those fields and attach listeners, or
 * a UIWebViewClient, that call public activity methods named after the field plus a suffix. So the
 * fields must be filled before any hookup call, and a field that is still null is skipped.
 */
package com.syvito.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.syvito.android.R;
import com.syvito.common.AbstractItem;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UIHelper {
	
	/**
	 * Shows a short toast, and a null context is silently ignored; the three toast methods behave
	 * identically and differ only in name.
	 */
	public static void showInternalIssueToast(Context context, String mesg) {
		if (context==null) {
			return;
		}
		
		Toast toast = Toast.makeText(context, mesg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showMinorIssueToast(Context context, String mesg) {
		if (context==null) {
			return;
		}
		
		Toast toast = Toast.makeText(context, mesg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	public static void showMessageToast(Context context, String mesg) {
		if (context==null) {
			return;
		}
		
		Toast toast = Toast.makeText(context, mesg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Hides the window title. Android only accepts this before the content view is set, and a late
	 * call throws; every exception here is swallowed, so a wrong order fails silently and the
	 * title stays.
	 */
	public static void activityRequestFeatureNoWindow(Activity activity) {
		try {
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		catch (Exception e) {
			// Oh well
		}
	}
	
	/**
	 * GONE, unlike INVISIBLE, also frees the view's space in the layout, so an empty label
	 * collapses; later text changes are not tracked, so call this again after setText.
	 */
	public static void makeGoneIfEmpty(TextView tv) {
		if (tv==null) {
			return;
		}
		
		if (StringHelper.isEmpty(tv.getText().toString()) ){
			tv.setVisibility(View.GONE);
		}
		else {
			tv.setVisibility(View.VISIBLE);
		}
	}
	
	public static void makeGoneIfEmpty(ImageView iv) {
		if (iv==null) {
			return;
		}
		
		// Visibility follows whether a drawable is set, so this also works before the view has
		// been laid out.
		if (iv.getDrawable()==null) {
			iv.setVisibility(View.GONE);
		}
		else {
			iv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only a null fragment is skipped; the fragment must already have its view, since getView() is
	 * dereferenced without a check.
	 */
	public static void makeVisible(Fragment fragment, boolean visible) {
		if (fragment==null) {
			return;
		}
		
		if (visible) {
			fragment.getView().setVisibility(View.VISIBLE);
		}
		else {
			fragment.getView().setVisibility(View.GONE);
		}
	}

	public static void makeVisible(View view, boolean visible) {
		if (view==null) {
			return;
		}
		
		if (visible) {
			view.setVisibility(View.VISIBLE);
		}
		else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Greys the button by alpha as well as disabling it: on the 0 to 255 scale, 255 is fully
	 * opaque and 128 is about half transparent.
	 */
	public static void makeEnabled(ImageButton imageButton, boolean enabled) {
		if (imageButton==null) {
			return;
		}
		
		if (enabled) {
			imageButton.setEnabled(true);
			imageButton.setAlpha(255);
		}
		else {
			imageButton.setEnabled(false);
			imageButton.setAlpha(128);
		}
	
	}

	/**
	 * Must run after the layout is set, since findViewById only sees inflated views. Each declared
	 * View-typed field name is looked up as a static field of R.id, and the view with that id is
	 * written into the field; e.g. a Button field btnSave is filled from
	 * findViewById(R.id.btnSave). Subclass fields are visited first, then each superclass.
	 */
	public static void bindViews(final Activity activity) {
		Class<?> clazz = activity.getClass();
		
		// Stops at Activity itself, so framework fields are never touched; an activity whose class
		// is exactly Activity visits nothing.
		while (clazz!=Activity.class) {

			Field[] mFields = clazz.getDeclaredFields();
			for (final Field field : mFields) {
				// Accepts any View subclass, so Button, ListView and WebView fields are all filled
				// by this one pass.
				if (!View.class.isAssignableFrom(field.getType())) {
					continue;
				}
	
				LogHelper.debug(false, activity, "field="+field.getName());

				try {
					// getField finds only public fields, which R.id entries are; getInt ignores
					// its argument for a static field.
					int resId = R.id.class.getField(field.getName()).getInt(R.id.class);
					View view = activity.findViewById(resId);
					// A null result, when the id is not in the current layout, leaves the field's
					// previous value in place.
					if (view!=null) {
						field.set(activity, view);
					}
				}
				catch (NoSuchFieldException e) {
					// No id for that field. Somebody defined a View that didn't have an R.id.* attribute. Could be a custom one.
				}
				catch (IllegalAccessException e) {
					// Can't set
					LogHelper.debug(true, activity, "Can't set R.id", "name=", field.getName(), e);
				}
				catch (Exception e) {
					// Catch-all, so one failing field never stops the binding of the rest.
					LogHelper.debug(true, activity, "Generic Exception", "name=", field.getName(), e);
				}
			}
			
			// Go up
			clazz = clazz.getSuperclass();
		}
	}
	
	/**
	 * Reads each ImageButton field's current value, so the fields must already be filled. A field
	 * named btnBack gets a click listener that calls a public method btnBack_onClick(ImageButton)
	 * on the activity. ImageButton is not a Button subclass, so hookupButtons never reaches these
	 * fields.
	 */
	public static void hookupImageButtons(final Activity activity) {

		Class<?> clazz = activity.getClass();
		
		while (clazz!=Activity.class) {

			// Loop through the fields
		    Field[] mFields = clazz.getDeclaredFields();
		    for (final Field field : mFields) {
		    	
		    	if (!ImageButton.class.isAssignableFrom(field.getType())) {
		    		continue;
		    	}
		    	
				LogHelper.debug(true, activity, "field="+field.getName());
	
				 try {
					// field.get throws IllegalAccessException when the field cannot be read from
					// this class; the outer handler logs it and moves to the next field.
					final ImageButton imageButton = (ImageButton) field.get(activity);
					if (imageButton==null) {
						LogHelper.debug(true, activity, "Button is stil NULL", "field="+field.getName());
						continue;
					}
					
					// Look for a method of the same name, but ending with "_onClick"
					final String callbackName = field.getName() + "_onClick";
					
					try {
						// getMethod only finds public methods, inherited ones included, and the
						// parameter must be declared exactly ImageButton; a method taking View is
						// not found.
						final Method callback_onClick = activity.getClass().getMethod(callbackName, android.widget.ImageButton.class);

						imageButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LogHelper.debug(false, activity, "clicked", "field="+field.getName());

								try {
									// Passes the captured button, not the listener's View
									// argument. An exception thrown inside the callback arrives
									// wrapped in InvocationTargetException and is logged, not
									// rethrown.
									callback_onClick.invoke(activity, imageButton);
								} catch (IllegalAccessException e) {
									LogHelper.debug(true, activity, "Couldn't invoke callback", "callback=", callback_onClick, e);
								} catch (InvocationTargetException e) {
									LogHelper.debug(true, activity, "Couldn't invoke callback", "callback=", callback_onClick, e);
								}
								
							}
						});

					} catch (NoSuchMethodException e) {
						// Just ignore.  They might have just not made a callback
						LogHelper.debug(true, activity, "no callback", "method=", callbackName);
					}

				} catch (IllegalAccessException e) {
					// Can't set
					LogHelper.debug(true, activity, "Can't set R.id", "name=", field.getName(), e);
				}
		    }
		    
			// Go up
			clazz = clazz.getSuperclass();
		}
	}

	
	/**
	 * Same scheme as hookupImageButtons for Button fields, looking for name_onClick(Button).
	 * ToggleButton is a Button subclass, so ToggleButton fields also pass this type check and can
	 * get a click callback alongside the checked-change one from hookupToggleButtons.
	 */
	public static void hookupButtons(final Activity activity) {

		LogHelper.debug(false, activity, "hookupButtons");
		Class<?> clazz = activity.getClass();
		
		while (clazz!=Activity.class) {

			// Loop through the fields
		    Field[] mFields = clazz.getDeclaredFields();
		    for (final Field field : mFields) {
		    	
		    	if (!Button.class.isAssignableFrom(field.getType())) {
		    		continue;
		    	}
		    	
				LogHelper.debug(true, activity, "field="+field.getName());
	
				 try {
					final Button button = (Button) field.get(activity);
					if (button==null) {
						LogHelper.debug(true, activity, "Button is stil NULL", "field="+field.getName());
						continue;
					}
					
					// Look for a method of the same name, but ending with "_onClick"
					final String callbackName = field.getName() + "_onClick";
					
					try {
						// The parameter must be declared exactly Button, even when the field's
						// type is a Button subclass.
						final Method callback_onClick = activity.getClass().getMethod(callbackName, android.widget.Button.class);

						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LogHelper.debug(true, activity, "clicked", "field="+field.getName());

								try {
									callback_onClick.invoke(activity, button);
								} catch (IllegalAccessException e) {
									LogHelper.debug(true, activity, "Couldn't invoke callback", "callback=", callback_onClick, e);
								} catch (InvocationTargetException e) {
									LogHelper.debug(true, activity, "Couldn't invoke callback", "callback=", callback_onClick, e);
								}
								
							}
						});

					} catch (NoSuchMethodException e) {
						// Just ignore.  They might have just not made a callback
						LogHelper.debug(true, activity, "no callback", "method=", callbackName);
					}
					
				} catch (IllegalAccessException e) {
					// Can't set
					LogHelper.debug(true, activity, "Can't set R.id", "name=", field.getName(), e);
				}
		    }
		    
			// Go up
			clazz = clazz.getSuperclass();
		}
	}

	
	/**
	 * Wires each ToggleButton field to a public name_onCheckedChanged(ToggleButton) method. The
	 * new checked state is not passed, so the callback reads it from the button.
	 */
	public static void hookupToggleButtons(final Activity activity) {

		Class<?> clazz = activity.getClass();
		
		while (clazz!=Activity.class) {

			// Loop through the fields
		    Field[] mFields = clazz.getDeclaredFields();
		    for (final Field field : mFields) {
		    	
		    	if (!ToggleButton.class.isAssignableFrom(field.getType())) {
		    		continue;
		    	}
		    	
				LogHelper.debug(true, activity, "field="+field.getName());
	
				 try {
					final ToggleButton toggleButton = (ToggleButton) field.get(activity);
					if (toggleButton==null) {
						LogHelper.debug(true, activity, "ToggleButton is stil NULL", "field="+field.getName());
						continue;
					}
					
					// Look for a method of the same name, but ending with "_onCheckedChanged"
					final String callbackName = field.getName() + "_onCheckedChanged";
					try {
						final Method callback_onCheckedChanged = activity.getClass().getMethod(callbackName, android.widget.ToggleButton.class);

						// Fires on every state change, including one made by setChecked in code,
						// not only on taps.
						toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								LogHelper.debug(false, activity, "clicked", "field="+field.getName());

								try {
									callback_onCheckedChanged.invoke(activity, toggleButton);
								} catch (IllegalAccessException e) {
									LogHelper.debug(true, activity, "Couldn't invoke callback", "callback=", callback_onCheckedChanged, e);
								} catch (InvocationTargetException e) {
									LogHelper.debug(true, activity, "Couldn't invoke callback", "callback=", callback_onCheckedChanged, e);
								}
								
							}
						});

					} catch (NoSuchMethodException e) {
						// Just ignore.  They might have just not made a callback
						LogHelper.debug(true, activity, "no callback", "method=", callbackName);
					}
					
				} catch (IllegalAccessException e) {
					// Can't set
					LogHelper.debug(true, activity, "Can't set R.id", "name=", field.getName(), e);
				}
		    }
		    
			// Go up
			clazz = clazz.getSuperclass();
		}
	}

	/**
	 * Wires each ListView field to a public name_onItemClick(ListView, Object) method, which
	 * receives the adapter item at the clicked position rather than the position or id.
	 */
	public static void hookupListViews(final Activity activity) {

		// Loop through
		Class<?> clazz = activity.getClass();

		while (clazz!=Activity.class) {
				
			// Loop through the fields
		    Field[] mFields = clazz.getDeclaredFields();
		    for (final Field field : mFields) {
		    	
		    	if (!ListView.class.isAssignableFrom(field.getType())) {
		    		continue;
		    	}
		    	
				LogHelper.debug(true, activity, "field="+field.getName());
	
				 try {
					final ListView listView = (ListView) field.get(activity);
					if (listView==null) {
						LogHelper.debug(true, activity, "ListView is still NULL", "field=", field.getName());
						continue;
					}
	
					// Look for a method of the same name, but ending with "_onItemClick"
					final String callbackName = field.getName() + "_onItemClick";
					
					try {
						
						// Both parameter types must match exactly, so the second must be declared
						// Object even when the items have a known type.
						final Method callback_onItemClick = activity.getClass().getMethod(callbackName, android.widget.ListView.class, java.lang.Object.class);

						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
								Object item;
								
								try {
									// A position the adapter cannot resolve throws here and is
									// treated as no item, so the callback is not called at all.
									item = listView.getItemAtPosition(position);
								}
								catch (IndexOutOfBoundsException e) {
									// Position may not match the adapter, e.g. when the list is empty
									LogHelper.debug(true, activity, "clicked", "IndexError - this OK, probably no items");
									return;
								}
								
								LogHelper.debug(true, activity, "clicked", "field=", field.getName(), "item=", item);
	
								try {
									callback_onItemClick.invoke(activity, listView, item);
								} catch (IllegalAccessException e) {
									LogHelper.debug(true, activity, "Couldn't invoke callback", "callback=", callback_onItemClick, e);
								} catch (InvocationTargetException e) {
									LogHelper.debug(true, activity, "Couldn't invoke callback", "callback=", callback_onItemClick, e);
								}
								
		
							}
						});
	
					} catch (NoSuchMethodException e) {
						// Just ignore.  They might have just not made a callback
						LogHelper.debug(true, activity, "no callback", "method=", callbackName);
					}
					
				} catch (IllegalAccessException e) {
					// Can't set
					LogHelper.debug(true, activity, "Can't set R.id", "name=", field.getName(), e);
				}
		    }
		    
			// Go up
			clazz = clazz.getSuperclass();
		}
	}

	/**
	 * Gives each non-null WebView field a UIWebViewClient keyed by the field's name, which
	 * forwards page events to methods such as name_onPageFinished; this replaces any client
	 * already set on that view.
	 */
	public static void hookupWebView(Activity activity) {
		Class<?> clazz = activity.getClass();

		while (clazz!=Activity.class) {
				
			// Loop through the fields
		    Field[] mFields = clazz.getDeclaredFields();
		    for (final Field field : mFields) {
		    	
		    	if (!WebView.class.isAssignableFrom(field.getType())) {
		    		continue;
		    	}
		    	
				LogHelper.debug(true, activity, "field="+field.getName());
	
				 try {
					final WebView webView = (WebView) field.get(activity);
					if (webView==null) {
						LogHelper.debug(true, activity, "WebView is still NULL", "field="+field.getName());
						continue;
					}
	
					webView.setWebViewClient(new UIWebViewClient(activity, field.getName()));
					
				} catch (IllegalAccessException e) {
					// Can't set
					LogHelper.debug(true, activity, "Can't set R.id", "name=", field.getName(), e);
				}
		    }
		    
			// Go up
			clazz = clazz.getSuperclass();
		}
	}



	/**
	 * Relaunches the activity with the intent that started it. NO_ANIMATION and the zero
	 * transitions set around finish() suppress the close and open animations, so the restart looks
	 * like an in-place reload.
	 */
	public static void restartActivity(Activity activity) {
		Intent mIntent = activity.getIntent();
		activity.overridePendingTransition(0,0);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.finish();
		activity.overridePendingTransition(0,0);
		activity.startActivity(mIntent);
	}

	/**
	 * Hides the soft keyboard for the window that holds view; either argument being null makes
	 * this a no-op.
	 */
	public static void keyboardHide(Activity activity, View view){
		if (activity==null) {
			return;
		}
		
		if (view==null) {
			return;
		}
		
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),0);
	}
	
	/**
	 * Asks the input method to show the keyboard for view; null arguments are skipped.
	 */
	public static void keyboardShow(Activity activity, View view){
		if (activity==null) {
			return;
		}
		
		if (view==null) {
			return;
		}
		
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	/**
	 * A null title view or null item leaves the current text unchanged.
	 */
	public static void setNavTitle(Activity activity, TextView tvTitle, AbstractItem abstractItem) {
		if (tvTitle==null) {
			return;
		}
		
		if (abstractItem==null) {
			return;
		}
		
		tvTitle.setText(abstractItem.getTitle());
	}
	
	/**
	 * Unlike the item overload, a null navTitle does not skip the update; it is passed through
	 * StringHelper.unnulled first.
	 */
	public static void setNavTitle(Activity activity, TextView tvTitle, String navTitle) {
		if (tvTitle==null) {
			return;
		}
		
		tvTitle.setText(StringHelper.unnulled(navTitle));
	}
	

}
