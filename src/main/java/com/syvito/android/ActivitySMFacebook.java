/*
 * Shows the Facebook login state and a single button that switches between logging in and logging
 * out. onCreate asks FacebookHelper whether a session is valid to pick the button mode and the
 * starting identity text. Login hands off to the helper's authorize flow, whose result comes back
 * through onActivityResult into authorizeCallback and then into the DialogListener callbacks
 * below. When no name is known, onComplete fetches it through ListenerMe, and updateIdentity
 * repaints the text and re-picks the button mode. The userName field doubles as state: the literal
 * "Not logged in" means no name is known.
 */
package com.syvito.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvito.android.helper.FacebookHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONException;
import org.json.JSONObject;

// Facebook tab (sub-tab of settings)
public class ActivitySMFacebook extends AbstractProviderActivity implements Facebook.DialogListener
{
	// helper for facebook
    private FacebookHelper facebookHelper;

    // name of user
    public String userName = "Not logged in";

    // identity
	public TextView identity;

	// login or out button
	public Button loginout;

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        DAB.createIfNeeded(this);

        DABLL.createIfNeeded(this);

		// call our parent
		super.onCreate(savedInstanceState);

		// layout
		setContentView(R.layout.sm_facebook);

		// handle home page specially...
		AbstractTab.commonActivityIntentSetup(this, null);

		// background
        App.instanceApp.setupBackgroundView(findViewById(R.id.page));
        // Kept in a field so updateIdentity can change the text later and onDestroy can release
        // it.
        identity = (TextView)findViewById(R.id.identity);
        identity.setTextColor(App.instanceApp.getTitleColor());
        ((TextView)findViewById(R.id.title)).setTextColor(App.instanceApp.getTitleColor());

        // initialize the facebook access object
        facebookHelper = new FacebookHelper();

        // button
        loginout = (Button) findViewById(R.id.loginout);

        // initial setup
        if (facebookHelper.isSessionValid())
        {
        	// A valid saved session starts in logout mode and takes the name cached by the helper.
        	setLogout();

        	// save user name...
        	userName = facebookHelper.getUserName();
        }
        else
        {
        	setLogin();
        }

        // name of user for display
        identity.setText(getUserName());
    }

    // set buttons
    protected void setLogout()
	{
		LogHelper.debug(true, this, "setLogout");
    	// Each call replaces the click listener, so the button's action always matches its label.
    	loginout.setText("Logout from Facebook");
    	loginout.setOnClickListener(
    			new View.OnClickListener()
    			{
    				public void onClick(View view)
    				{
    					logout();
    				}
    			});
    }

    protected void setLogin()
	{
		LogHelper.debug(true, this, "setLogin");
    	loginout.setText("Login to Facebook");
    	loginout.setOnClickListener(
    			new View.OnClickListener()
    			{
    				public void onClick(View view)
    				{
    					login();
    				}
    			});
    }

    // calculate display value for identity
    public String getUserName()
    {
    	// Example: a userName of "abc" gives "Logged in as abc", while the "Not logged in" default
    	// is returned unchanged.
    	String userName_value = "Not logged in";
    	if (!StringHelper.isSame(userName, "Not logged in"))
    	{
    		userName_value = "Logged in as " + userName;
    	}
    	return userName_value;
    }

    // display the current state
    public void updateIdentity(final String value)
    {
    	LogHelper.debug(true, this, "updateIdentity");
        // Posted with runOnUiThread so callers on any thread, such as request listener callbacks,
        // can use it; the button mode is read from the live session, not from the text passed in.
        runOnUiThread(new Runnable()
        {
        	public void run()
        	{
	        	identity.setText(value);
	        	if (facebookHelper.isSessionValid())
	        	{
	        		setLogout();
	        	}
	        	else
	        	{
	        		setLogin();
	        	}
        	}
        });
    }

    // logout and clear session
    public void logout()
    {
    	LogHelper.debug(true, this, "logout");
    	// Resetting userName to the default below makes getUserName report the logged-out text.
    	facebookHelper.logout(this);
    	// user name unknown
    	userName = "Not logged in";

    	// set wrt view; the button turns back into login
    	updateIdentity(getUserName());
    }

    // login and establish session (calls authorizeCallback() - see below)
    public void login()
    {
    	LogHelper.debug(true, this, "login");
    	facebookHelper.authorize(this, this);
    }

    // callback
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Checked because onDestroy sets the helper to null.
    	if (facebookHelper != null)
    	{
    		facebookHelper.authorizeCallback(requestCode, resultCode, data);
    	}
    }

	@Override
	public void onComplete(Bundle values)
	{
		LogHelper.debug(true, this, "onComplete");
		facebookHelper.doLogin();

		// query for name...
		if (StringHelper.isEmpty(userName) || StringHelper.isSame(userName, "Not logged in"))
		{
			facebookHelper.getMe(new ListenerMe());
		}

		// user name for display
    	updateIdentity(getUserName());

    	// visibility
    	int visibility = facebookHelper.isSessionValid() ? View.VISIBLE : View.INVISIBLE;
    	loginout.setVisibility(visibility);
	}

	@Override
	public void onFacebookError(FacebookError e)
	{
		LogHelper.debug(true, this, "onFacebookError", "called", "message=", e.getMessage());
		// The error text replaces the identity line, and updateIdentity still re-picks the button
		// mode from the session.
		updateIdentity("Error: "+e.getMessage());
	}

	@Override
	public void onError(DialogError e)
	{
		LogHelper.debug(true, this, "onError", "called", "message=", e.getMessage());
		updateIdentity("Error: "+e.getMessage());
	}

	@Override
	public void onCancel()
	{
		LogHelper.debug(true, this, "onCancel", "called");
		// Only the session is cleared here; the identity text and button are left as they were.
		facebookHelper.clearSession();
	}

	public class ListenerMe extends FacebookRequestListenerBase
	{
		@Override
		public void onComplete(String response)
		{
			LogHelper.debug(true, this, "ListenerMe.onComplete");
			try
			{
				LogHelper.debug(true, this, "response=", response);

				// Parse the JSON response
				JSONObject jsonObject =  Util.parseJson(response);
				
				// pick up the user name
				if (jsonObject.has("name"))
				{
					userName = jsonObject.getString("name");
					userName = StringHelper.unnulled(userName);
					// The name is also stored in the helper, so a later onCreate with a valid
					// session can show it without a new request.
					facebookHelper.setUserName(userName);
					updateIdentity(getUserName());
				}
			}
			catch (JSONException x)
			{
				LogHelper.error(true, this, "x=", x);
			}
			catch (FacebookError x)
			{
				LogHelper.error(true, this, "x=", x);
			}
			catch (Exception x)
			{
				LogHelper.error(true, this, "x=", x);
			}
		}

	}


	// we are shutting down; free up memory...
	@Override
	protected void onDestroy()
	{
        LogHelper.debug(true, this, "onDestroy", "called");

        // clear memory
        facebookHelper = null;
        // Views are dropped so the callbacks above must not run after this point.
        identity = null;
        loginout = null;

        System.gc();

		// call parent
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		LogHelper.debug(true, this, "onResume", "called");

		super.onResume();

        // A pending navigate-to-tab request closes this screen on return, so the navigation can
        // continue below it.
        if (AbstractTab.hasNavigateToTab())
        {
            finish();
        }
	}
}
