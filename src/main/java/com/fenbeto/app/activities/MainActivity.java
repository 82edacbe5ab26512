/*
 * Launch router. It enables Crashlytics collection and starts OneSignal. It then opens onboarding
 * when no Parse user is cached, or the lists screen otherwise, passing along a web intent decoded
 * from the opening URL. It finishes itself so it does not stay in the back stack.
 */
package com.fenbeto.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;
import com.parse.ParseUser;
import com.fenbeto.app.R;
import com.fenbeto.app.models.WebIntent;
import com.fenbeto.app.utils.Base64Helper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	public static final String TAG = "MainActivity";
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate, so the theme is in place when the activity is set up.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
		
		// CreateOneSignal
		OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).init();
		
		//go to corresponding view
		Class <?> nextView;
		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser == null){
			nextView = OnboardingActivity.class;
		}else{
			nextView = ListsToRecipesFragmentsManager.class;
		}
		Intent currentIntent = new Intent(MainActivity.this, nextView);
		// pass on the web intent from the opening URL, if any
		WebIntent webIntent = requestFromWebIntent();
		if (webIntent!=null){
			currentIntent.putExtra(WebIntent.WebTriggerIntentKey, webIntent);
		}
		
		startActivity(currentIntent);
		// Finishing right after starting means back from the next screen leaves the app instead of
		// coming back here.
		finish();
	}
	
	/**
	 * Uses only the first path segment of the opening URI. It decodes the segment with
	 * Base64Helper, parses it as JSON and builds a WebIntent. It returns null when there is no
	 * URI, when there are no segments, or when JSON parsing fails. Any later segments are ignored.
	 */
	private WebIntent requestFromWebIntent(){
		WebIntent webIntent = null;
		Uri data = getIntent().getData();
		if (data != null){
			String scheme = data.getScheme();
			List<String> params = data.getPathSegments();
			Log.i(TAG, "Intent, scheme:"+scheme+" params: "+params);
			if (params.size()>0){
				String jsonString = params.get(0);
				try {
					JSONObject jsonObjWI =  new JSONObject(Base64Helper.decodeString(jsonString));
					webIntent = new WebIntent(jsonObjWI);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i(TAG, "Unable to parse "+jsonString);
				}
			}
		}
		return webIntent;
	}
}
