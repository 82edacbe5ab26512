/*
 * Email and password login screen. The login button checks the input locally, shows a spinner and
 * calls ParseUser.logInInBackground. On success it opens the lists screen in a fresh task and
 * forwards any web intent. On failure it shows a wrong-credentials toast for OBJECT_NOT_FOUND and
 * a generic toast for any other code. A reset dialog, prefilled with the typed email when it
 * passes the format check, requests a Parse password reset. The sign-up button just finishes this
 * screen.
 */
package com.fenbeto.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.fenbeto.app.R;
import com.fenbeto.app.models.WebIntent;

public class LoginWithEmailActivity extends Activity {

	private EditText email;
	private EditText password;
	Button loginBtn;
	Button resetPasswordBtn;
	Button signUpInstead;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_with_email);

		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		resetPasswordBtn = (Button) findViewById(R.id.recoverPasswordBtn);
		signUpInstead = (Button) findViewById(R.id.signUpInstead);
		
		setListeners();
	}

	public void setListeners(){
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When validateData fails it has already shown a toast, and no request is sent.
				if(validateData()){
					final KProgressHUD hud = KProgressHUD.create(LoginWithEmailActivity.this)
							.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
							.setLabel(getString(R.string.login_please_wait))
							.setDetailsLabel(getString(R.string.login_signing_in))
							.setAnimationSpeed(2)
							.setDimAmount(0.5f)
							.show();
					
					ParseUser.logInInBackground(email.getText().toString(), password.getText().toString(), new LogInCallback() {    
						public void done(ParseUser user, ParseException e) {
							// Dismissed before branching, so the spinner closes on both success
							// and error.
							hud.dismiss();
							if (e == null) {
								Intent currentIntent = new Intent(	LoginWithEmailActivity.this, ListsToRecipesFragmentsManager.class);
								// The flags clear the task, so back from the lists screen does not
								// lead to either login screen.
								currentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								// Read from this activity's launching intent, which LoginActivity
								// fills when it has a web intent.
								WebIntent webIntent = getIntent().getParcelableExtra(WebIntent.WebTriggerIntentKey);
								if (webIntent != null){
									currentIntent.putExtra(WebIntent.WebTriggerIntentKey, webIntent);
								}
								startActivity(currentIntent);
							} else {
								if(e.getCode() == ParseException.OBJECT_NOT_FOUND){
									//bad login
									Toast.makeText(getApplicationContext(), getString(R.string.login_wrong_credentials), Toast.LENGTH_SHORT).show();
								}else{
									// Any code other than OBJECT_NOT_FOUND gets the generic
									// message, and the exception is logged.
									Toast.makeText(getApplicationContext(), getString(R.string.unexpected_error_occured), Toast.LENGTH_SHORT).show();
									Log.i("loginFailed", "" + e);
								}
							}
						}
					});
				}
			}
		});
		
		signUpInstead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the screen below in the back stack instead of starting a new sign-up
				// screen.
				finish();
			}
		});
		
		resetPasswordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promptEmailForPasswordReset();
			}
		});
	}
	
	/**
	 * Builds the reset dialog each time it is opened. Validate sends the reset only for an address
	 * that passes SignUpActivity.isValidEmail; otherwise it shows a format toast, and the dialog
	 * closes without asking again.
	 */
	private void promptEmailForPasswordReset(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.login_button_recover_password);
		builder.setMessage(R.string.login_button_recover_password_message);
		final EditText input = new EditText(getApplicationContext());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		// Text color is set explicitly on a field created with the application context.
		input.setTextColor(getResources().getColor(R.color.black));
		builder.setView(input);
		// Prefills only when the login field already holds a valid address; otherwise the field
		// starts empty.
		if(SignUpActivity.isValidEmail(email.getText().toString())){
			input.setText(email.getText());
		}
		builder.setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String mail = input.getText().toString();
				if (SignUpActivity.isValidEmail(mail)){
					final KProgressHUD hud = KProgressHUD.create(LoginWithEmailActivity.this)
							.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
							.setLabel(getString(R.string.login_please_wait))
							.setDetailsLabel(getString(R.string.login_recovering_in_progress))
							.setAnimationSpeed(2)
							.setDimAmount(0.5f)
							.show();
					ParseUser.requestPasswordResetInBackground(mail, new RequestPasswordResetCallback() {
						@Override
						public void done(ParseException e) {
							// Dismissed before the result is checked, so the spinner closes on
							// both outcomes.
							hud.dismiss();
							if ( e == null ){
								// An email was successfully sent with reset instructions.
								Toast.makeText(getApplicationContext(), R.string.login_button_recover_password_confirmation, Toast.LENGTH_SHORT).show();
							} else {
								// Something went wrong.
								Toast.makeText(getApplicationContext(), R.string.unexpected_error_occured, Toast.LENGTH_LONG).show();
							}
						}
					});
				}else{
					Toast.makeText(getApplicationContext(), R.string.signup_wrong_email_format, Toast.LENGTH_SHORT).show();
				}
			}
		});
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Checks the email first and returns at the first failure, so with both fields bad only the
	 * email toast appears. The only password rule is that it is not empty, so a one-character
	 * password passes.
	 */
	private boolean validateData(){
		if(!SignUpActivity.isValidEmail(email.getText().toString())){
			Toast.makeText(this, getString(R.string.signup_wrong_email_format), Toast.LENGTH_SHORT).show();
			return false;
		}
		if(password.getText().length() == 0){
			Toast.makeText(this, getString(R.string.login_password_empty), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
