/*
 * Registers a new account from the entered email and password. The sign-up button first runs
 * validateData; only if it passes does it show a progress spinner and start an asynchronous
 * sign-up that uses the email both as username and as email. On success a default list is created
 * and the app restarts on ListsToRecipesFragmentsManager in a fresh task, forwarding any WebIntent
 * that launched this screen; on failure a toast tells a taken email apart from other errors.
 */
package com.fenbeto.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.fenbeto.app.R;
import com.fenbeto.app.fragments.ListsFragment;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.WebIntent;

public class SignUpActivity extends Activity {

	public static final String TAG = "SignUpActivity";

	private EditText email;
	private EditText password;
	private EditText repeatPassword;
	private CheckBox checkBoxRGPD;
	private WebIntent webIntent;
	private Button signUpBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		repeatPassword = (EditText) findViewById(R.id.repeatPassword);
		checkBoxRGPD = (CheckBox) findViewById(R.id.checkBoxRGPD);
		signUpBtn = (Button) findViewById(R.id.signUpBtn);
		// Null when the launching intent carries no such extra; it is forwarded only when present.
		webIntent = getIntent().getParcelableExtra(WebIntent.WebTriggerIntentKey);

		setListeners();

	}

	private void setListeners() {
		signUpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(validateData()) {

					// Progress spinner
					final KProgressHUD hud = KProgressHUD.create(SignUpActivity.this)
							.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
							.setLabel(getString(R.string.signup_please_wait))
							.setDetailsLabel(getString(R.string.signup_signing_in))
							.setAnimationSpeed(2)
							.setDimAmount(0.5f)
							.show();

					// Username and email get the same value, so an email already registered fails
					// with the username-taken code handled below.
					ParseUser user = new ParseUser();
					user.setUsername(email.getText().toString());
					user.setEmail(email.getText().toString());
					user.setPassword(password.getText().toString());

					user.signUpInBackground(new SignUpCallback() {
						public void done(ParseException e) {
							// Dismissed before branching so the spinner closes on success and on
							// failure alike.
							hud.dismiss();
							if (e == null) {
								ListsFragment.createDefaultList(getApplicationContext());
								Intent intent = new Intent(SignUpActivity.this, ListsToRecipesFragmentsManager.class);
								intent.putExtra(ProductListModel.kNEW_DEFAULT_LIST_INTENT_KEY, true);
								// CLEAR_TASK with NEW_TASK drops the existing task, so going back
								// does not return to the sign-up screen.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
								if (webIntent != null) {
									intent.putExtra(WebIntent.WebTriggerIntentKey, webIntent);
								}
								startActivity(intent);
							} else {
								Log.i(TAG, "An error occured signing up " + e);
								if (e.getCode() == ParseException.USERNAME_TAKEN) { // Erreur "already_exist"
									Toast.makeText(getApplicationContext(), getString(R.string.signup_email_already_exists), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error_occured), Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}
			}
		});
	}

	// Validation des données entrées
	private boolean validateData() {
		// Checks run in this order and stop at the first failure with its own toast; the password
		// needs at least 8 characters, so a 7-character one is rejected.
		if (!checkBoxRGPD.isChecked()){
			Toast.makeText(this,"Vous devez accepter les conditions d'utilisation pour vous connecter", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!isValidEmail(email.getText().toString())) {
			Toast.makeText(this, getString(R.string.signup_wrong_email_format), Toast.LENGTH_SHORT).show();
			return false;
		} else if (password.getText().length() <= 7) {
			Toast.makeText(this, getString(R.string.signup_password_too_short), Toast.LENGTH_SHORT).show();
			return false;
		} else if (!password.getText().toString().equals(repeatPassword.getText().toString())) {
			Toast.makeText(this, getString(R.string.signup_password_doesnt_match), Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	// Validation de l'email
	public static boolean isValidEmail(String target) {
		// isEmpty is true for null as well as empty text, so those return false before the pattern
		// is applied.
		return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}



}
