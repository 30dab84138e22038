/*
 * Collects a news tip with the sender's name and e-mail, checks that all three fields are filled
 * and the e-mail is valid, then asks the user to agree to terms before handing the text to
 * CCSubmitProvider. The flow has two halves. uiSubmitButton_onClick validates, and its "I Agree"
 * button leads to _submit, which shows a blocking progress dialog and calls requestSubmit. Later,
 * onPostCCSubmitNotification dismisses that dialog and reports either the provider's error or a
 * thank-you. The submitProgressDialog field is shared by _submit, the notification handler and
 * onDestroy.
 */
package com.syvito.clients;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvito.android.AbstractTab;
import com.syvito.android.App;
import com.syvito.android.DAB;
import com.syvito.android.DABLL;
import com.syvito.android.R;
import com.syvito.common.PostHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;
import com.syvito.ui.UIBundleHelper;
import com.syvito.ui.UIHelper;

public class ActivityCCSubmit extends Activity 
{
  public TextView       uiNavTitle;
  public View           uiNavView;
  public View           uiView;
  public Button         uiSubmitButton;

  public EditText uiNameEditText;
  public EditText uiEmailEditText;
  public EditText uiNewsEditText;

  private ProgressDialog  submitProgressDialog;


  AbstractTab                tab;

  public void onCreate(Bundle savedInstanceState) 
  {
    DAB.createIfNeeded( this );
    DABLL.createIfNeeded( this );
    super.onCreate(savedInstanceState);
    AbstractTab.commonActivityIntentSetup(this,this.getIntent());
    try
    {
      this.tab       = AbstractTab.getCurrentTab();
      // A missing tab returns before setContentView, so the screen is left without its layout and
      // the view fields stay unset. A ClassCastException, by contrast, is only logged and setup
      // carries on.
      if ( this.tab == null ) { LogHelper.error(true, this, "onCreate","this should never happen - almost certainly a programming error", "tab=", tab); return; }
    }
    catch( ClassCastException e )
    {
      LogHelper.error(true, this, "onCreate","this should never happen - almost certainly a programming error", e);
    }

    setContentView(R.layout.cc_activity_submit);

    UIHelper.bindViews(this);
    UIHelper.hookupButtons(this);
    UIHelper.hookupImageButtons(this);
    UIHelper.hookupListViews(this);

    // Both _configureUI and _updateUI rely on the view fields filled by the binding calls just
    // above, so they must run after them.
    _configureData  ();
    _configureUI    ();
    _updateUI       ();

    // Saved state is restored after _updateUI has prefilled name and e-mail, so values saved from
    // a previous instance win over the provider's stored ones.
    UIBundleHelper.restoreActivityStateFromBundle(this, savedInstanceState);
    PostHelper.onCreate(this);

  }

  protected void onPause() 
  {
    LogHelper.debug(true, this, "onPause", "called"); super.onPause();
  }

  protected void onResume() 
  {
    LogHelper.debug(true, this, "onResume", "called"); super.onResume(); 
  }

  protected void onDestroy() 
  {
    LogHelper.debug(true, this, "onDestroy", "called"); System.gc(); super.onDestroy(); 
    PostHelper.onDestroy(this);
    // The dialog is dismissed here so its window does not outlive the activity if it is destroyed
    // while a submit is still pending.
    if ( submitProgressDialog != null ) { submitProgressDialog.dismiss(); submitProgressDialog = null; }
  }

  protected void onSaveInstanceState(Bundle outState) 
  { super.onSaveInstanceState(outState); UIBundleHelper.saveActivityStateToBundle(this, outState); }

  protected void _configureData()
  {
  }

  protected void _configureUI()
  {
    App.instanceApp.setupBackgroundView(uiView);

    if ( uiNavTitle != null ) { uiNavTitle.setText("Submit News Tip"); }
  };

  /**
   * Prefills name and e-mail from the provider, for example from an earlier submission. The news
   * field is checked but never filled, so the tip text the user typed is kept.
   */
  protected void _updateUI()
  {
    CCSubmitProvider provider = CCSubmitProvider.instance();

    if ( uiNameEditText == null ) { LogHelper.error(true, this, "this.uiNameEditText == null" ); return; }
    if ( uiEmailEditText == null ) { LogHelper.error(true, this, "this.uiEmailEditText == null" ); return; }
    if ( uiNewsEditText == null ) { LogHelper.error(true, this, "this.uiNewsEditText == null" ); return; }

    uiNameEditText .setText(provider.getName());
    uiEmailEditText.setText(provider.getEmail());
  }

  public void uiSubmitButton_onClick(Button button) 
  {
    LogHelper.debug(true, this, "uiSubmitButton_onClick");
    if ( uiNameEditText == null ) { LogHelper.error(true, this, "this.uiNameEditText == null" ); return; }
    if ( uiEmailEditText == null ) { LogHelper.error(true, this, "this.uiEmailEditText == null" ); return; }
    if ( uiNewsEditText == null ) { LogHelper.error(true, this, "this.uiNewsEditText == null" ); return; }

    // length() counts characters, so a field holding only spaces passes this check.
    if ( uiNameEditText.length() == 0 ) { this._showMessage("Error", "Your Name required"); return; }
    if ( uiEmailEditText.length() == 0 ) { this._showMessage("Error", "Your E-Mail required"); return; }
    if ( uiNewsEditText.length() == 0 ) { this._showMessage("Error", "News Tip required"); return; }

    // Runs only once all three fields are non-empty, so the user sees the "required" message
    // before any format error.
    if ( ! StringHelper.isValidEmail(uiEmailEditText.getText().toString()) ) { this._showMessage("Error", "Invalid e-mail"); return; }

    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    alertDialog.setTitle("Terms & Conditions");
    alertDialog.setMessage("I agree to the terms & conditions");
    // Only the positive button submits. "Review" opens the terms screen and closes this dialog, so
    // the user must tap Submit again to get back to the agreement.
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "I Agree", new DialogInterface.OnClickListener() 
    { public void onClick(DialogInterface dialog, int which) { _submit(); } });
    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Review", new DialogInterface.OnClickListener() 
    { public void onClick(DialogInterface dialog, int which) { _terms(); } });
    alertDialog.show();

  }

  private void _submit()
  {
    // The progress dialog is indeterminate and cannot be cancelled. It stays up until
    // onPostCCSubmitNotification or onDestroy dismisses it.
    submitProgressDialog = ProgressDialog.show(this, "Submitting News Tip...", "Please wait a few seconds", true, false); 
    // Concatenating with "" turns each Editable into a String snapshot of the text at this moment.
    CCSubmitProvider.instance().requestSubmit ( "" + uiNameEditText.getText(), "" + uiEmailEditText.getText(), "" + uiNewsEditText.getText() );
  }

  private void _terms()
  {
    Intent intent = new Intent();
    intent.setClass(this, ActivityCCTerms.class);
    this.startActivity(intent);
  }

  private void _showMessage( String title, String message )
  {
    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    alertDialog.setTitle(title);
    alertDialog.setMessage(message);
    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() 
    { public void onClick(DialogInterface dialog, int which) { } });
    alertDialog.show();
  }

  /**
   * Reads the outcome from CCSubmitProvider.getError() rather than from the intent. A non-empty
   * error keeps the activity open so the user can retry. Success finishes the activity once OK is
   * tapped.
   */
  public void onPostCCSubmitNotification( Intent intent )
  {
    // The null check makes a repeated notification harmless, because the first call clears the
    // field.
    if ( submitProgressDialog != null ) { submitProgressDialog.dismiss(); submitProgressDialog = null; }

    CCSubmitProvider provider = CCSubmitProvider.instance();
    if ( StringHelper.isNotEmpty(provider.getError()) ) { _showMessage("Error", provider.getError()); }
    else
    {
      AlertDialog alertDialog = new AlertDialog.Builder(this).create();
      alertDialog.setTitle("Thank You");
      alertDialog.setMessage("News tip submitted. Thank you.");
      alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() 
      { public void onClick(DialogInterface dialog, int which) { finish(); } });
      alertDialog.show();
    }

    // Refreshes name and e-mail from the provider after the submit, whichever way it ended.
    _updateUI();
  }
  
  public void onPostCCBreakingUpdated( Intent intent )
  { CCBreakingProvider.instance().showBreakingNews(this); }

}
