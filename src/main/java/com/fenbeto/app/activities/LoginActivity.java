/*
 * Offers the ways into the app: email sign-up, email login, Facebook login, a demo scanner and a
 * terms page. A web intent carried by the launching intent is read in onCreate, may trigger an
 * explanatory dialog, and is forwarded to whichever screen comes next. Facebook login goes through
 * ParseFacebookUtils, then a Graph "me" request fetches the email, which saveUser writes as both
 * email and username on the Parse user. If the email is missing or already taken, the user is
 * asked to type one and the save is retried. A successful save opens the lists screen in a fresh
 * task, and onActivityResult must forward results to ParseFacebookUtils so the login callback can
 * fire.
 */
package com.fenbeto.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.facebook.ParseFacebookUtils;
import com.fenbeto.app.Constants;
import com.fenbeto.app.R;
import com.fenbeto.app.fragments.ListsFragment;
import com.fenbeto.app.interfaces.OnEmailEnteredCallback;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.WebIntent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private static final String TAG = "LoginActivity";
	/**
	 * Filled by displayWebIntentMessageIfNeeded during onCreate; null means there is no web
	 * intent, and then nothing is forwarded.
	 */
	private WebIntent webIntent;
	private Button signUpWithEmailBtn;
	private Button loginInsteadBtn;
	private Button demoBtn;
	private TextView cguBtn;
	private LinearLayout facebookLoginBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		facebookLoginBtn = (LinearLayout) findViewById(R.id.facebookLoginBtn);
		signUpWithEmailBtn = (Button) findViewById(R.id.signUpWithEmailBtn);
		loginInsteadBtn = (Button) findViewById(R.id.loginInsteadBtn);
		demoBtn = (Button) findViewById(R.id.demoBtn);
		cguBtn = (TextView) findViewById(R.id.cguBtn);

		// Reads webIntent before the listeners are attached, so the sign-up and login click
		// handlers can forward it.
		displayWebIntentMessageIfNeeded();
		setListeners();
	}

	private void setListeners() {
		signUpWithEmailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
				if (webIntent!=null){
					intent.putExtra(WebIntent.WebTriggerIntentKey, webIntent);
				}
				startActivity(intent);
			}
		});
		
		loginInsteadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, LoginWithEmailActivity.class);
				if (webIntent!=null){
					intent.putExtra(WebIntent.WebTriggerIntentKey, webIntent);
				}
				startActivity(intent);
			}
		});

		// Kept because inside the anonymous listeners "this" is the listener, not the activity.
		final Activity activity = this;
		facebookLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown for the whole Facebook round trip; the login callback dismisses it before
				// looking at the result, so it closes on success, cancel or error alike.
				final KProgressHUD hud = KProgressHUD.create(LoginActivity.this)
						.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
						.setLabel(getString(R.string.login_please_wait))
						.setDetailsLabel(getString(R.string.login_signing_in))
						.setAnimationSpeed(2)
						.setDimAmount(0.5f)
						.show();

				// We need to specify what information the app needs from Facebook.
				final ArrayList<String> permissions = new ArrayList<String>() {{
					add("public_profile");
					add("email");
				}};

				// The result reaches this callback only after onActivityResult hands it to
				// ParseFacebookUtils. A null user is treated as a cancel and only logged. A new
				// user gets a default list before the Facebook email is fetched.
				ParseFacebookUtils.logInWithReadPermissionsInBackground(activity, permissions, new LogInCallback() {
					@Override
					public void done(final ParseUser user, ParseException err) {
						hud.dismiss();
						if (user == null) {
							Log.d(TAG, "Uh oh. The user cancelled the Facebook login.");
						} else if (user.isNew()) {
							Log.d("MyApp", "User signed up and logged in through Facebook!");
							// Runs only for first-time Facebook users; the isNew flag later tells
							// the lists screen that this default list was just created.
							ListsFragment.createDefaultList(getApplicationContext());
							updateFacebookInfosOfUser(user);
						} else {
							Log.d("MyApp", "User logged in through Facebook!");
							updateFacebookInfosOfUser(user);
						}
					}
				});
			}
		});

		cguBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://legal.example/CGU"));
				startActivity(browserIntent);
			}
		});
		
		demoBtn .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ProductScannerActivity.class);
				intent.putExtra(Constants.kSCAN_TYPE, ProductScannerActivity.viewType.demo);
				startActivity(intent);
			}
		});
	}

	/**
	 * Reads the web intent again from the launching intent rather than the field, and the flags
	 * clear the back stack so pressing back cannot return to the login screens.
	 */
	private void userDidLogin(boolean isNew) {
		Intent currentIntent = new Intent(LoginActivity.this, ListsToRecipesFragmentsManager.class);
		currentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		WebIntent webIntent = getIntent().getParcelableExtra(WebIntent.WebTriggerIntentKey);
		if (webIntent != null){
			currentIntent.putExtra(WebIntent.WebTriggerIntentKey, webIntent);
		}
		if (isNew){
			// Set only when isNew is true, which marks a first-time Facebook sign-up.
			currentIntent.putExtra(ProductListModel.kNEW_DEFAULT_LIST_INTENT_KEY, true);
		}
		startActivity(currentIntent);
	}

	private void updateFacebookInfosOfUser(final ParseUser user){
		// Captured once and passed through every saveUser retry, so each retry keeps the
		// first-time flag it started with.
		final boolean isNewUser = user.isNew();
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object,GraphResponse response) {
						Log.v("LoginActivity Response ", response.toString());
						try {
							// getString throws JSONException when the response has no "email" key;
							// the catch then asks the user to type an address and saves that one
							// instead.
							String email = object.getString("email");
							saveUser(user, email, isNewUser);
						} catch (JSONException e) {
							e.printStackTrace();
							promptUserEmailAddress(new OnEmailEnteredCallback() {
								public void onEmailEntered(String email) {
									saveUser(user, email, isNewUser);
								}
							});
						}
					}
				});
		Bundle parameters = new Bundle();
		// Limits the Graph response to the email field, the only one read above.
		parameters.putString("fields", "email");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * The email also becomes the username, so USERNAME_TAKEN means another account already uses
	 * this address. In that case a toast is shown and the user is asked for another address, and
	 * each rejected address leads to another prompt. Other errors are only logged, and the user
	 * stays on this screen.
	 */
	private void saveUser(final ParseUser user, String email, final boolean isNewUser){
		user.setEmail(email);
		user.setUsername(email);
		user.saveEventually(new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if(e == null){
					userDidLogin(isNewUser);
				}else{
					Log.i(TAG, "Error asving associated facebook info " + e);
					if (e.getCode() == ParseException.USERNAME_TAKEN){
						Toast.makeText(getApplicationContext(), R.string.signup_email_already_exists, Toast.LENGTH_LONG).show();
						promptUserEmailAddress(new OnEmailEnteredCallback() {
							public void onEmailEntered(String email) {
								saveUser(user, email, isNewUser);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Shows a dialog with a plain text field. On Validate, an address that passes
	 * SignUpActivity.isValidEmail goes to the callback; any other address reopens the same dialog
	 * with the same callback, so the callback runs only with an address that passes that check.
	 */
	private void promptUserEmailAddress(final OnEmailEnteredCallback callback) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.login_manually_enter_address);
		final EditText input = new EditText(getApplicationContext());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		builder.setView(input);
		builder.setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int id) {
				String email = input.getText().toString();
				if (SignUpActivity.isValidEmail(email)) {
					if(callback!=null){
						callback.onEmailEntered(email);
					}
				} else {
					promptUserEmailAddress(callback);
				}
			}
		});
		builder.show();
	}

	/**
	 * Stores the launching intent's web intent in the field. Only ActionTypeShareList shows a
	 * dialog, which has a single Validate button with no handler; every other action type shows
	 * nothing.
	 */
	private void displayWebIntentMessageIfNeeded(){
		webIntent = getIntent().getParcelableExtra(WebIntent.WebTriggerIntentKey);
		Log.i(TAG, "WebIntent : "+webIntent);
		if(webIntent != null){
			switch (webIntent.getActionType()){
			case ActionTypeShareList:
			{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle(R.string.login_web_intent_share_list_title);
				alertDialogBuilder.setMessage(R.string.login_web_intent_share_list_message);
				alertDialogBuilder.setPositiveButton(R.string.validate, null);
				alertDialogBuilder.show();
			}
			break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the Facebook login flow started above never reaches its
		// LogInCallback.
		ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
	}
}
