/*
 * A login form backed by the CCLoginProvider singleton. Tapping login checks that both fields have
 * text, shows a progress dialog, copies the fields into the provider and calls requestLogin. The
 * outcome comes back later through onPostCCLoginChanged, which dismisses the dialog, reports
 * success or the provider's error, and refreshes the form. _updateUI shows either the login button
 * or the logout button according to the provider's logged-in state, and it refills both fields
 * from the provider.
 */
package com.syvito.clients;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.provider.AbstractProviderActivity;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class
ActivityCCLogin
    extends AbstractProviderActivity {

    /**
     * Looked up in onCreate, which only checks that it is present; nothing else in this class
     * reads it.
     */
    AbstractTab    tab;

    public View              uiView;
    public View              uiNavView;
    public TextView          uiNavTitle;
    public ImageButton       uiOpenCloseButton;
    public EditText          uiUserIDEditText;
    public EditText          uiPasswordEditText;
    public Button            uiLoginButton;
    public Button            uiLogoutButton;

	@Override public void
	onCreate(Bundle state) {
        DAB.createIfNeeded(this);
        DABLL.createIfNeeded(this);
        super.onCreate(state);
        AbstractTab.commonActivityIntentSetup(this, getIntent());
        try {
            this.tab = AbstractTab.getCurrentTab();
            // A null tab ends onCreate before setContentView, so the layout is never set and no
            // views are bound.
            if (this.tab == null) {
                LogHelper.error(true, 
                                this, "onCreate",
                                "this should never happen - almost certainly a programming error",
                                "tab=", this.tab);
                return ;
            }
        }
        catch (ClassCastException anyE) {
            LogHelper.error(true, 
                            this, "onCreate",
                            "this should never happen - almost certainly a programming error",
                            anyE);
        }
        this.setContentView(R.layout.cc_activity_login);
        UIHelper.bindViews(this);
        UIHelper.hookupButtons(this);
        UIHelper.hookupImageButtons(this);
        UIHelper.hookupListViews(this);
        this._configureData();
        this._configureUI();
        // The form is filled from the provider before restoreActivityStateFromBundle runs, so
        // anything that call restores is applied on top of the provider values.
        this._updateUI();
        UIBundleHelper.restoreActivityStateFromBundle(this, state);
        PostHelper.onCreate(this);
    }

	@Override protected void
    onPause() {
        LogHelper.debug(true, this, "onPause", "called");
        super.onPause();
    }

	@Override protected void
    onResume() {
        LogHelper.debug(true, this, "onResume", "called");
        super.onResume();
    }

	@Override protected void
	onDestroy() {
        LogHelper.debug(true, this, "onDestroy", "called");
        // Dismisses a progress dialog left open by a login request that has not reported back yet.
        if (this.loginProgressDialog != null) {
            this.loginProgressDialog.dismiss();
            this.loginProgressDialog = null;
        }
        System.gc();
        super.onDestroy();
        PostHelper.onDestroy(this);
    }

    @Override protected void 
    onSaveInstanceState(Bundle outState) {
		UIBundleHelper.saveActivityStateToBundle(this, outState);
    }

	protected void
	_configureData() {
	}

	protected void
	_configureUI() {
        App.instanceApp.setupBackgroundView(this.uiView);
        if (this.uiNavTitle != null) {
            this.uiNavTitle.setText("Login");
        }
    }

    protected void
    _updateUI() {
        CCLoginProvider provider = CCLoginProvider.instance();
        // Both text fields are needed. If either is missing, the buttons and fields are left
        // unchanged.
        if (this.uiUserIDEditText == null) {
            LogHelper.error(true, this, "this.uiUserIDEditText == null");
            return ;
        }
        if (this.uiPasswordEditText == null) {
            LogHelper.error(true, this, "this.uiPasswordEditText == null");
            return ;
        }
        // Exactly one of the two buttons is shown at a time, following the provider's logged-in
        // state.
        if (provider.isLoggedIn() == true) {
            UIHelper.makeVisible(this.uiLoginButton, false);
            UIHelper.makeVisible(this.uiLogoutButton, true);
        }
        else {
            UIHelper.makeVisible(this.uiLoginButton, true);
            UIHelper.makeVisible(this.uiLogoutButton, false);
        }
        // The fields are overwritten from the provider on every call, including after each login
        // result.
        this.uiUserIDEditText.setText(provider.getUserID());
        this.uiPasswordEditText.setText(provider.getPassword());
    }

    /**
     * Holds the dialog while a login request is pending; null means no dialog is on screen.
     */
    private ProgressDialog    loginProgressDialog;

	public void
	uiLoginButton_onClick(Button view) {
        LogHelper.debug(true, this, "uiLoginButton_onClick");
        if (this.uiUserIDEditText == null) {
            LogHelper.error(true, this, "this.uiUserIDEditText == null");
            return ;
        }
        if (this.uiPasswordEditText == null) {
            LogHelper.error(true, this, "this.uiPasswordEditText == null");
            return ;
        }
        // An empty field is reported in a dialog, and no request is made.
        if (this.uiUserIDEditText.length() == 0) {
            this._showMessage("Error", "User ID required");
            return ;
        }
        if (this.uiPasswordEditText.length() == 0) {
            this._showMessage("Error", "Password required");
            return ;
        }
        // The arguments make the dialog indeterminate and not cancelable. It stays until
        // onPostCCLoginChanged or onDestroy dismisses it.
        this.loginProgressDialog = ProgressDialog.show(this, "Logging In...", "Please wait a few seconds", true, false);
        CCLoginProvider provider = CCLoginProvider.instance();
        // Concatenating with the empty string turns the Editable into a String holding the current
        // text.
        provider.setUserID("" + this.uiUserIDEditText.getText());
        provider.setPassword("" + this.uiPasswordEditText.getText());
        // Returns with the dialog still showing; onPostCCLoginChanged is where it is dismissed and
        // the outcome shown.
        provider.requestLogin();
	}

	public void
	uiLogoutButton_onClick(Button view) {
        LogHelper.debug(true, this, "uiLogoutButton_onClick");
        CCLoginProvider provider = CCLoginProvider.instance();
        // Calls logout only. The buttons change when _updateUI next runs, for example from
        // onPostCCLoginChanged.
        provider.logout();
	}

    private void
    _showMessage(String title, String message) {
        // A one-button dialog whose OK button only closes it.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, 
                              "OK", 
                              new DialogInterface.OnClickListener() {
                                  public void 
                                  onClick(DialogInterface dialog, int which) {
                                      return ;
                                  }
                              });
        alertDialog.show();
    }

    public void 
    onPostCCLoginChanged(Intent intent) {
        // The null check lets a login change that arrives with no pending request still update the
        // form.
        if (this.loginProgressDialog != null) {
            this.loginProgressDialog.dismiss();
            this.loginProgressDialog = null;
        }
        CCLoginProvider provider = CCLoginProvider.instance();
        if (provider.isLoggedIn() == true) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Success");
            alertDialog.setMessage("Logged In");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, 
                                  "OK", 
                                  new DialogInterface.OnClickListener() {
                                      public void 
                                      onClick(DialogInterface dialog, int which) {
                                          // Only the success dialog closes this screen, and only
                                          // when its OK button is tapped.
                                          finish();
                                      }
                                  });
            alertDialog.show();
        }
        else {
            String    error = provider.getError();
            // In the logged-out state with no error text, no dialog appears and only the form is
            // refreshed.
            if (StringHelper.isNotEmpty(error)) {
                this._showMessage("Error", error);
            }
        }
        this._updateUI();
    }

    public void 
    onPostCCBreakingUpdated(Intent intentPostBreakingUpdated) {
        CCBreakingProvider.instance().showBreakingNews(this);
    }
}
