/*
 * Runs a camera barcode scanner that accepts EAN-13 and EAN-8 codes and acts on each one according
 * to the scan mode given in the launching intent. In list and checker modes, a valid code goes
 * back to the caller as the activity result and the activity finishes. In information and demo
 * modes, the code is looked up through WebService and merged into productToFind.
 * updateScannedProductData then flattens it into display strings and icons, shown in an overlay
 * whose buttons open the detail screen or add the product to a list. Camera start depends on the
 * runtime permission and on the cameraStarted flag, which onPause clears so that onResume starts
 * scanning again.
 */
package com.fenbeto.app.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.ParseException;
import com.scandit.barcodepicker.BarcodePicker;
import com.scandit.barcodepicker.OnScanListener;
import com.scandit.barcodepicker.ScanSession;
import com.scandit.barcodepicker.ScanSettings;
import com.scandit.barcodepicker.ScanditLicense;
import com.scandit.recognition.Barcode;
import com.fenbeto.app.Constants;
import com.fenbeto.app.R;
import com.fenbeto.app.interfaces.FetchProductCallback;
import com.fenbeto.app.interfaces.GetProductListsCallback;
import com.fenbeto.app.interfaces.ProductNameUpdateCallback;
import com.fenbeto.app.models.NutrimentsModel;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;
import com.fenbeto.app.services.WebService;
import com.fenbeto.app.utils.AdditiveFinder;
import com.fenbeto.app.utils.Translator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own scan listener, so every recognised code arrives in didScan and is then routed
 * through onEan13Scanned.
 */
public class ProductScannerActivity extends Activity implements OnScanListener {

	public static final String TAG = "ProductScannerActivity";
	/**
	 * Extra key under which the scanned code is put in the result intent for list and checker
	 * modes.
	 */
	public static final String PRODUCT_SCANNER_RESULT_DATA = "PRODUCT_SCANNER_RESULT_DATA";
	public static final int PRODUCT_SCANNER_RESULT = 1;

	/**
	 * Chosen by the caller; in onEan13Scanned, listScanner and productChecker only return the
	 * code, while informationScanner and demo fetch and display the product, with demo showing a
	 * different button set.
	 */
	public enum viewType {
		listScanner,
		informationScanner,
		productChecker,
		demo
	}

	/**
	 * Read from the intent in onCreate; it must be present, as switching on a null enum in
	 * onEan13Scanned throws a NullPointerException.
	 */
	public viewType scannerType;

	/**
	 * Product currently being looked up or shown; it is replaced on each valid scan, and fetch
	 * callbacks compare its EAN with their own code to drop late answers. The overlay buttons read
	 * it, so they rely on it being set before they become visible.
	 */
	private ProductModel productToFind;
	/**
	 * Placeholder list whose UUID is given to each scanned ProductModel; moveToAnotherList copies
	 * the product and sets the real list UUID on the copy.
	 */
	private ProductListModel tempList;

	/**
	 * These two values are passed to setCameraFacingPreference and stored in preferences; back is
	 * the default when nothing is stored yet.
	 */
	private final int cameraFacingBack = 0;
	private final int cameraFacingFront = 1;

	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	public static final int CAMERA_PERMISSION = 1;
	// Points to the settings after the camera was refused.
	private static final String CAMERA_REFUSED_MESSAGE = "FenbeTo n'a pas reçu l'autorisation d'utiliser votre appareil photo. Allez dans 'Paramètres' > 'Applications' > 'FenbeTo' > 'Autorisations'";

	private BarcodePicker mPicker;
	/**
	 * Keeps startScanning from running twice while the activity stays resumed; onPause sets it
	 * back to false.
	 */
	protected boolean cameraStarted = false;

	private Button addProductBtn;
	private Button showProductInformationBtn;
	private Button showProductInformationDemoBtn;
	private ImageButton closeProductBoxBtn;
	private ImageButton switchCameraBtn;
	private ImageButton cancelBtn;
	private LinearLayout container;
	private ImageView sigaData;
	private ImageView ecoData;
	private ImageView nutriData;
	private ImageView tickIcon;
	private TextView productNameTextView;

	//Product information
	private String productName;
	/**
	 * The fields from here to the end of this group are written by updateScannedProductData and
	 * passed unchanged as extras to ProductInformationActivity.
	 */
	private String productEan;
	private String productBrandName;
	private String productNutritionGrade;
	private String productEcoScore;
	private String productEcoScoreValue;
	/**
	 * HTML built line by line, one nutrient per line with an optional coloured dot, then converted
	 * with Html.fromHtml.
	 */
	private Spanned productNutrientsLevels;
	private String productAllergens;
	private String productIngredients;
	private Spanned productAdditives;
	private String productPrice;
	/**
	 * Starts empty but is set to null by updateScannedProductData when a product has no labels, so
	 * the extra can carry null.
	 */
	private String productLabels = "";
	private String productSigaScoreImageURL;
	private String productSigaMedal;
	private String productZeiScore;
	private String productZeiBrandURL;
	private String productFermeFranceScore;
	private String productFermeFranceURL;
	private boolean fermeFranceScoreIsPresent;
	private String productFermeFranceDetailsURL;

	private FirebaseAnalytics mFirebaseAnalytics;


	/**
	 * Builds the scan settings and picker, inflates the layout, and puts the picker in place of
	 * the placeholder view. It then wires the buttons, asks for camera permission, and starts the
	 * camera only if access is already granted.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Firebase
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		//Scanner part
		ScanditLicense.setAppKey("YOUR_SCANDIT_LICENSE_KEY");
		ScanSettings scanSettings = ScanSettings.create();
		scanSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_EAN13, true);
		scanSettings.setSymbologyEnabled(Barcode.SYMBOLOGY_EAN8, true);
		scanSettings.setCameraFacingPreference(getLastCameraFacingPosition());
		// The same code is not reported again within this window, in milliseconds, so holding the
		// camera on one barcode does not trigger repeated lookups.
		scanSettings.setCodeDuplicateFilter(5000);
		BarcodePicker picker = new BarcodePicker(this, scanSettings);
		picker.getOverlayView().setBeepEnabled(false);
		picker.getOverlayView().setTorchButtonMarginsAndSize(30, 90, 40, 40);
		picker.getOverlayView().setGuiStyle(2);
		// The permission text is left empty because refusal is reported by this activity's own
		// toast.
		picker.getOverlayView().setMissingCameraPermissionInfoText("");

		picker.setOnScanListener(this);
		picker.setAutoFocusOnTapEnabled(true);
		tempList = new ProductListModel("temp", ProductListModel.Type.NORMAL);

		// Cast straight from the extras; the launching intent must carry Constants.kSCAN_TYPE as a
		// viewType.
		scannerType = (viewType) getIntent().getExtras().get(Constants.kSCAN_TYPE);

		//Setting content
		setContentView(R.layout.activity_scanner);

		//Scanner part
		mPicker = picker;

		//Getting UI Views
		addProductBtn = (Button) findViewById(R.id.addProductBtn);
		showProductInformationBtn = (Button) findViewById(R.id.showProductInformationBtn);
		showProductInformationDemoBtn = (Button) findViewById(R.id.showProductInformationDemoBtn);
		tickIcon = (ImageView) findViewById(R.id.tickIcon);
		productNameTextView = (TextView) findViewById(R.id.textViewProductName);
		container = (LinearLayout) findViewById(R.id.productInformationContainer);
		closeProductBoxBtn = (ImageButton)	 findViewById(R.id.closeProductBoxButton);
		switchCameraBtn = (ImageButton)	 findViewById(R.id.switchCamBtn);
		sigaData = (ImageView) findViewById(R.id.sigaData);
		nutriData = (ImageView) findViewById(R.id.nutriData);
		ecoData = (ImageView) findViewById(R.id.ecoData);
		// The overlay starts hidden and only appears after a successful lookup.
		displayInfosFromProduct(View.GONE);

		//Attach Barcode picker.
		View view = findViewById(R.id.scannerContainer);
		// Putting the picker at the placeholder's index in the same parent keeps the layout order,
		// so views declared after it still draw on top of the camera.
		ViewGroup parent = (ViewGroup) view.getParent();
		int index = parent.indexOfChild(view);
		parent.removeView(view);
		parent.addView(mPicker, index);

		//CancelBtn
		cancelBtn = (ImageButton) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		//Switching camera
		switchCameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the two facings by reading the current preference from the same
				// settings object. It stores the new choice for the next launch and then applies
				// the settings to the running picker.
				if( scanSettings.getCameraFacingPreference() == cameraFacingBack) {
					try {
						scanSettings.setCameraFacingPreference(cameraFacingFront);
						setCameraPosition(cameraFacingFront);
					}
					catch (Exception e) {
						Log.i(TAG, "Could not switch Camera");
					}
				}
				else {
					scanSettings.setCameraFacingPreference(cameraFacingBack);
					setCameraPosition(cameraFacingBack);
				}
				// Without this call, the changed preference would not reach the picker that is
				// already scanning.
				picker.applyScanSettings(scanSettings);
			}
		});

		//Adding buttons behaviors
		showProductInformationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Logs the open event, then sends every flattened field to the detail screen with
				// the add button enabled. productToFind is read here, and this button only becomes
				// visible after a fetch has set it.
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productEan);
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productName);
				bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, productBrandName);

				mFirebaseAnalytics.logEvent("openedProduct", bundle);
				Log.i(TAG, "Should show product details");
				Intent intent = new Intent(ProductScannerActivity.this, ProductInformationActivity.class);
				intent.putExtra("productName", productName);
				intent.putExtra("productImageUrl", productToFind.getImageUrl());
				intent.putExtra("brandName", productBrandName);
				intent.putExtra("nutritionGrade", productNutritionGrade);
				intent.putExtra("ecoScoreGrade", productEcoScore);
				intent.putExtra("ecoScoreValue", productEcoScoreValue);
				intent.putExtra("nutriments", productNutrientsLevels);
				intent.putExtra("allergens", productAllergens);
				intent.putExtra("ingredients", productIngredients);
				intent.putExtra("additives", productAdditives);
				intent.putExtra("price", productPrice);
				intent.putExtra("labels", productLabels);
				intent.putExtra("ean", productEan);
				intent.putExtra("sigaScoreImageUrl", productSigaScoreImageURL);
				intent.putExtra("zeiScore", productZeiScore);
				intent.putExtra("zeiBrandURL", productZeiBrandURL);
				intent.putExtra("fermeFranceScore", productFermeFranceScore);
				intent.putExtra("fermeFranceURL", productFermeFranceURL);
				intent.putExtra("fermeFranceDetailsURL", productFermeFranceDetailsURL);
				intent.putExtra("displayAddBtn", true);

				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
			}
		});

		showProductInformationDemoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Same hand-off as the regular button, but logged under a demo event name and with
				// displayAddBtn false, so the detail screen hides its add button.
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productEan);
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productName);
				bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, productBrandName);

				mFirebaseAnalytics.logEvent("openedProductForDemo", bundle);
				Log.i(TAG, "Should show product details");
				Intent intent = new Intent(ProductScannerActivity.this, ProductInformationActivity.class);
				intent.putExtra("productName", productName);
				intent.putExtra("productImageUrl", productToFind.getImageUrl());
				intent.putExtra("brandName", productBrandName);
				intent.putExtra("nutritionGrade", productNutritionGrade);
				intent.putExtra("ecoScoreGrade", productEcoScore);
				intent.putExtra("ecoScoreValue", productEcoScoreValue);
				intent.putExtra("nutriments", productNutrientsLevels);
				intent.putExtra("allergens", productAllergens);
				intent.putExtra("ingredients", productIngredients);
				intent.putExtra("additives", productAdditives);
				intent.putExtra("price", productPrice);
				intent.putExtra("labels", productLabels);
				intent.putExtra("ean", productEan);
				intent.putExtra("sigaScoreImageUrl", productSigaScoreImageURL);
				intent.putExtra("zeiScore", productZeiScore);
				intent.putExtra("zeiBrandURL", productZeiBrandURL);
				intent.putExtra("fermeFranceScore", productFermeFranceScore);
				intent.putExtra("fermeFranceURL", productFermeFranceURL);
				intent.putExtra("fermeFranceDetailsURL", productFermeFranceDetailsURL);
				intent.putExtra("displayAddBtn", false);

				startActivity(intent);
				overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
			}
		});

		//Moving to another list
		addProductBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productName);
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productEan);
				mFirebaseAnalytics.logEvent("addedProduct", bundle);

				// A product with no known name gets its name from the user first; the move then
				// runs from the dialog callback with the new name set.
				if ("".equals(productToFind.getName())) {
					ProductListActivity.displayUpdateProductNameDialog(productToFind, ProductScannerActivity.this, new ProductNameUpdateCallback() {
						@Override
						public void onProductNameEntered(String productName) {
							productToFind.setName(productName);
							moveToAnotherList(productToFind);
						}
					});
				}
				else {
					moveToAnotherList(productToFind);
				}
			}
		});

		//closing Box
		closeProductBoxBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				displayInfosFromProduct(View.GONE);
			}
		});

		// Order matters: the request is made first, and the start call only succeeds if access was
		// already granted. A grant given later starts the camera from onRequestPermissionsResult.
		createPermissionsIfNeeded();
		startCameraIfAccessGranted();

		// Without any camera, the user is offered manual code entry instead.
		if(!isCameraAvailable(this)) {
			productPromptWithTitle(getString(R.string.scanner_camera_unavailable));
		}
	}

	/**
	 * Returns the facing stored by setCameraPosition, or the back camera when nothing has been
	 * stored.
	 */
	private int getLastCameraFacingPosition() {
		SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
		return prefs.getInt("camera_facing_position", cameraFacingBack);
	}

	private void setCameraPosition(int pos) {
		SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("camera_facing_position", pos);
		// commit writes synchronously, so the choice is on disk before the settings are applied.
		editor.commit();
	}

	/**
	 * Shows or hides the whole result overlay for the normal modes; the demo button is hidden in
	 * both cases.
	 */
	public void displayInfosFromProduct(int visibility) {
		showProductInformationDemoBtn.setVisibility(View.GONE);
		showProductInformationBtn.setVisibility(visibility);
		addProductBtn.setVisibility(visibility);
		container.setVisibility(visibility);
		sigaData.setVisibility(visibility);
		nutriData.setVisibility(visibility);
		ecoData.setVisibility(visibility);
		productNameTextView.setVisibility(visibility);
		tickIcon.setVisibility(visibility);
		closeProductBoxBtn.setVisibility(visibility);
	}

	/**
	 * Demo counterpart: the detail and add buttons are always hidden, and only the demo button
	 * follows the requested visibility.
	 */
	public void displayDemoInfosFromProduct(int visibility) {
		showProductInformationDemoBtn.setVisibility(visibility);
		showProductInformationBtn.setVisibility(View.GONE);
		addProductBtn.setVisibility(View.GONE);
		container.setVisibility(visibility);
		sigaData.setVisibility(visibility);
		nutriData.setVisibility(visibility);
		ecoData.setVisibility(visibility);
		productNameTextView.setVisibility(visibility);
		tickIcon.setVisibility(visibility);
		closeProductBoxBtn.setVisibility(visibility);
	}

	public void startCameraIfAccessGranted() {
		Log.i(TAG, "startCameraIfAccessGranted");
		// Before API 23 the permission is granted at install time, so the camera starts without a
		// check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
			if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
				startCameraIfNeeded();
			}
		}
		else {
			startCameraIfNeeded();
		}
	}

	protected void startCameraIfNeeded() {
		if (!cameraStarted) {
			mPicker.startScanning();
			Log.i(TAG, "Camera started");
			cameraStarted = true;
		}
	}

	/**
	 * When Android says no rationale is needed, which includes the very first request, the
	 * permission is asked for. Otherwise a prior refusal is assumed and the user is sent to the
	 * system settings through the toast.
	 */
	public void createPermissionsIfNeeded() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

			if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
					requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
				} else {
					Toast.makeText(getApplicationContext(), CAMERA_REFUSED_MESSAGE, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Manual entry path: any non-empty text goes to onEan13Scanned, which still checks that it is
	 * 8 or 13 characters long.
	 */
	protected void productPromptWithTitle(String title) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);

		final EditText input = new EditText(getApplicationContext());
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setTextColor(getResources().getColor(R.color.black));
		alert.setView(input);

		alert.setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if(input.getText().toString().length() > 0) {
					onEan13Scanned(input.getText().toString());
				}
				else {
					Toast.makeText(getApplicationContext(), R.string.scanner_manual_enter_code_manually, Toast.LENGTH_SHORT).show();
				}
			}
		});

		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.create().show();
	}

	public static boolean isCameraAvailable(Context context)
	{
		final PackageManager packageManager = context.getPackageManager();
		if(packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
		{
			return true;
		}
		return false;
	}

	/**
	 * Starts the camera again after a pause, since onPause stopped the picker and reset the flag.
	 */
	@Override
	protected void onResume() {
		startCameraIfNeeded();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stops the picker and clears the flag so the next onResume calls startScanning again.
		mPicker.stopScanning();
		super.onPause();
		cameraStarted = false;
	}

	// ScanditSDK OnScanListener implementation
	@Override
	public void didScan(ScanSession scanSession) {
		// Keeps only the last of the newly recognised codes. When there are none, the empty string
		// fails the length check and shows the bad-format toast.
		String newBarCode = "";
		for (Barcode code : scanSession.getNewlyRecognizedCodes()) {
			newBarCode = code.getData();
		}
		onEan13Scanned(newBarCode);
	}

	/**
	 * Handles a scanned EAN 13 / EAN 8 code according to the scanner type.
	 *
	 * @param eanScanned EAN code scanned
	 */
	private void onEan13Scanned(final String eanScanned) {

		//Firebase
		Bundle bundle = new Bundle();
		// Every scan is logged, valid or not, before any check on its format.
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, eanScanned);
		mFirebaseAnalytics.logEvent("scannedProduct", bundle);

		switch (scannerType) {
			case informationScanner:
				// Only the length is checked, 13 or 8 characters; for example, a 12-character
				// entry gets the bad-format toast and no lookup.
				if (eanScanned.length() == 13 || eanScanned.length() == 8) {
					// Show product
					productToFind = new ProductModel("", eanScanned, tempList.getUUID());

					WebService.getInfosFromBarCode(eanScanned, new FetchProductCallback() {
						@Override
						public void onProductFetched(boolean productFound, JSONObject json, Exception exception) {
							// The answer to an earlier scan is dropped once another code has been scanned.
							if (!eanScanned.equals(productToFind.getEan13())) {
								return;
							}
							if (exception == null) {
								if(productFound) {
									// Parse data
									try {
										// The overlay is shown before mergeFromJson, so a parse
										// failure hides it again in the catch block.
										displayInfosFromProduct(View.VISIBLE);
										fadeOutAndHideImage(tickIcon);
										productToFind.mergeFromJson(json);
										// Flattens the merged model into the display fields and
										// sets the summary icons.
										updateScannedProductData(productToFind);

									} catch (JSONException e) {
										Log.e(TAG, "Could Not Read Json : " + e);
										displayInfosFromProduct(View.GONE);
									}
								}
								else {
									displayInfosFromProduct(View.GONE);
									Toast.makeText(ProductScannerActivity.this.getApplicationContext(), R.string.scanner_manual_enter_product_name, Toast.LENGTH_SHORT).show();
								}
							}
							else {
								Toast.makeText(ProductScannerActivity.this.getApplicationContext(), "Impossible de scanner un produit, veuillez vérifier votre connexion internet et réessayer", Toast.LENGTH_LONG).show();
								displayInfosFromProduct(View.GONE);
							}
						}
					});
				} else {
					Toast.makeText(this, R.string.scanner_bad_format, Toast.LENGTH_SHORT).show();
				}
				// Scanning resumes right after the request is sent, not when it completes, so
				// another code can be scanned while an answer is still pending.
				mPicker.resumeScanning();
				break;
			case demo:
				if (eanScanned.length() == 13 || eanScanned.length() == 8) {
					// Show product
					productToFind = new ProductModel("", eanScanned, tempList.getUUID());

					WebService.getInfosFromBarCode(eanScanned, new FetchProductCallback() {
						@Override
						public void onProductFetched(boolean productFound, JSONObject json, Exception exception) {
							// The answer to an earlier scan is dropped once another code has been scanned.
							if (!eanScanned.equals(productToFind.getEan13())) {
								return;
							}
							if (exception == null) {
								if(productFound) {
									// Parse data
									try {
										// Same flow as informationScanner, but it uses the demo
										// overlay that has no add button.
										displayDemoInfosFromProduct(View.VISIBLE);
										fadeOutAndHideImage(tickIcon);
										productToFind.mergeFromJson(json);
										updateScannedProductData(productToFind);

									} catch (JSONException e) {
										Log.e(TAG, "Could Not Read Json : " + e);
										displayDemoInfosFromProduct(View.GONE);
									}
								}
								else {
									displayDemoInfosFromProduct(View.GONE);
									Toast.makeText(ProductScannerActivity.this.getApplicationContext(), R.string.scanner_manual_enter_product_name, Toast.LENGTH_SHORT).show();
								}
							}
							else {
								Toast.makeText(ProductScannerActivity.this.getApplicationContext(), "Impossible de scanner un produit, veuillez vérifier votre connexion internet et réessayer", Toast.LENGTH_LONG).show();
								displayDemoInfosFromProduct(View.GONE);
							}
						}
					});
				} else {
					Toast.makeText(this, R.string.scanner_bad_format, Toast.LENGTH_SHORT).show();
				}
				mPicker.resumeScanning();
				break;
			case listScanner:
			case productChecker:
				// No lookup in these modes: a valid code is put in the result intent, and finish
				// returns it to the caller.
				if (eanScanned.length() == 13 || eanScanned.length() == 8) {
					Intent intent = new Intent();
					intent.putExtra(PRODUCT_SCANNER_RESULT_DATA, eanScanned);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(this, R.string.scanner_bad_format, Toast.LENGTH_SHORT).show();
				}
				break;
		}

	}

	/**
	 * Fades the view from full to zero opacity over 2500 ms, speeding up toward the end. It then
	 * sets the view to GONE, because the animation alone would let the view reappear when it ends.
	 */
	private void fadeOutAndHideImage(final ImageView img)
	{
		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setDuration(2500);

		fadeOut.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation animation)
			{
				img.setVisibility(View.GONE);
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});

		img.startAnimation(fadeOut);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case CAMERA_PERMISSION: {
				// Checks every returned permission; a grant starts the camera through the normal
				// path, so the cameraStarted guard still applies.
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					int grantResult = grantResults[i];
					if (permission.equals(Manifest.permission.CAMERA)) {
						if (grantResult == PackageManager.PERMISSION_GRANTED) {
							startCameraIfAccessGranted();
						} else {
							// Asking again would loop, as Android refuses at once a permission refused for
							// good, so the user is pointed to the settings.
							Toast.makeText(getApplicationContext(), CAMERA_REFUSED_MESSAGE, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}


	/**
	 * Maps the three ratings to summary icons; a null image URL or any unmatched grade, such as
	 * the "0" placeholder, gets the not-classified icon.
	 */
	private void setOverviewData(String imageUrl, String nutritionGrade, String ecoScoreGrade) {
		//siga logo
		if(imageUrl != null) {
			// The segment is tested in order: S1 to S4 first, then S5 and S6, then S7. For
			// example, a segment of "S5" selects siga2.
			String sigaData = getSigaData(imageUrl);
			if(sigaData.contains("S1") || sigaData.contains("S2") || sigaData.contains("S3") || sigaData.contains("S4")) {
				this.sigaData.setImageResource(R.drawable.siga1);
			}
			else if (sigaData.contains("S5") || sigaData.contains("S6")) {
				this.sigaData.setImageResource(R.drawable.siga2);
			}
			else if (sigaData.contains("S7")) {
				this.sigaData.setImageResource(R.drawable.siga3);
			}
			else {
				this.sigaData.setImageResource(R.drawable.siga_nc);
			}
		}
		else {
			this.sigaData.setImageResource(R.drawable.siga_nc);
		}

		// Grades come in lowercased, or as "0" when missing, so they are never null here: "a" and
		// "b" give the first icon, "c" the second, and "d" and "e" the third.
		if(nutritionGrade.equals("a") || nutritionGrade.equals("b")) {
			this.nutriData.setImageResource(R.drawable.nutri1);
		}
		else if (nutritionGrade.equals("c")) {
			this.nutriData.setImageResource(R.drawable.nutri2);
		}
		else if (nutritionGrade.equals("d") || nutritionGrade.equals("e")) {
			this.nutriData.setImageResource(R.drawable.nutri3);
		}
		else {
			this.nutriData.setImageResource(R.drawable.nutri_nc);
		}

		if(ecoScoreGrade.equals("a") || ecoScoreGrade.equals("b")) {
			this.ecoData.setImageResource(R.drawable.eco1);
		}
		else if (ecoScoreGrade.equals("c")) {
			this.ecoData.setImageResource(R.drawable.eco2);
		}
		else if (ecoScoreGrade.equals("d") || ecoScoreGrade.equals("e")) {
			this.ecoData.setImageResource(R.drawable.eco3);
		}
		else {
			this.ecoData.setImageResource(R.drawable.eco_nc);
		}
	}
	/**
	 * Turns the merged product into the strings and Spanned values used by the overlay and the
	 * detail extras, filling in French defaults where data is missing. It ends by refreshing the
	 * summary icons from the final values.
	 */
	private void updateScannedProductData(ProductModel product) {
		productEan = product.getEan13();

		if(product.getName() != null)	 {
			productName = product.getName();
			productNameTextView.setText(product.getName());
			productNameTextView.setVisibility(View.VISIBLE);
		}
		else {
			productName = "Nom inconnu";
			productNameTextView.setText("Nom inconnu");
			productNameTextView.setVisibility(View.VISIBLE);
		}

		if(product.getBrandName() != null) {
			productBrandName = product.getBrandName();
		}
		else {
			productBrandName = getString(R.string.product_cell_product_no_brand_info);
		}

		if(product.getNutritionGrade() != null) {
			// Lowercased so that setOverviewData's comparisons with "a" to "e" match grades given
			// in upper case.
			productNutritionGrade = product.getNutritionGrade().toLowerCase();
		}
		else {
			productNutritionGrade = "0";
		}

		if(product.getEcoScoreGrade() != null) {
			productEcoScore = product.getEcoScoreGrade().toLowerCase();
		}
		else {
			productEcoScore = "0";
		}

		if(product.getEcoScoreValue() != null) {
			productEcoScoreValue =  "Score environnemental : " + product.getEcoScoreValue() + "/100";
		}
		else {
			productEcoScoreValue = "Score environnemental inconnu";
		}

		String nutrientsHTML = "";
		if(product.getNutriments() != null) {
			// A value of -1 or below skips the nutrient. A level of 0 gives a line with no dot,
			// for example "3.5g" followed by the fat label and a line break.
			if(product.getNutriments().getFatValue() > -1) {
				if(product.getNutriments().getFatLevel() != 0)
					nutrientsHTML += htmlDotForNutrientLevel(product.getNutriments().getFatLevel());
				nutrientsHTML += product.getNutriments().getFatValue() + product.getNutriments().getFatUnit() + " " + getString(R.string.nutriments_fat) + "<br />";
			}
			if(product.getNutriments().getSaturatedFatValue() > -1) {
				if(product.getNutriments().getSaturatedFatLevel() != 0)
					nutrientsHTML += htmlDotForNutrientLevel(product.getNutriments().getSaturatedFatLevel());
				nutrientsHTML += product.getNutriments().getSaturatedFatValue() + product.getNutriments().getSaturatedFatUnit() + " " + getString(R.string.nutriments_saturated_fat) + "<br />";
			}
			if(product.getNutriments().getSugarsValue() > -1) {
				if(product.getNutriments().getSugarsLevel() != 0)
					nutrientsHTML += htmlDotForNutrientLevel(product.getNutriments().getSugarsLevel());
				nutrientsHTML += product.getNutriments().getSugarsValue() + product.getNutriments().getSugarsUnit() + " " + getString(R.string.nutriments_sugars) + "<br />";
			}
			if(product.getNutriments().getSaltValue() > -1) {
				if(product.getNutriments().getSaltLevel() != 0)
					nutrientsHTML += htmlDotForNutrientLevel(product.getNutriments().getSaltLevel());
				nutrientsHTML += product.getNutriments().getSaltValue() + product.getNutriments().getSaltUnit() + " " + getString(R.string.nutriments_salt) + "<br />";
			}
			productNutrientsLevels = Html.fromHtml(nutrientsHTML);
		}
		else {
			productNutrientsLevels = Html.fromHtml("");
		}

		// Each allergen goes through Translator and the results are joined with ", ", so two
		// entries give one string such as "x, y".
		if(product.getAllergens() != null && product.getAllergens().size() > 0) {
			ArrayList<String> allergensList = new ArrayList<String>();
			for(int i=0;i<product.getAllergens().size();i++) {
				allergensList.add(Translator.translateAllergen(product.getAllergens().get(i)));
			}
			productAllergens = TextUtils.join(", ", allergensList);
		}
		else {
			productAllergens = "Pas d'allergène connu";
		}

		if(product.getIngredients() != null && product.getIngredients().length() > 0) {
			// Underscores are removed from the ingredient text before display.
			productIngredients = product.getIngredients().replace("_","");
		}
		else {
			productIngredients = "Composition inconnue";
		}

		if(product.getPrice() != 0) {
			// Rounds to two decimals; for example 2.345 becomes 234.5, Math.round gives 235, and
			// dividing by 100.0 yields 2.35. A price of exactly 0 is shown as unknown.
			productPrice = ("Prix moyen : " +  (Math.round(product.getPrice()*100.0)/100.0) + " €");
		}
		else {
			productPrice = "Prix moyen : inconnu";
		}

		String additiveListItemHtml = "";
		if(product.getAdditives() != null && product.getAdditives().size() > 0) {
			//getting only higher levels
			for(int i=0;i<product.getAdditives().size();i++) {
				// An additive is skipped when the next entry contains it as a substring. For
				// example, ["E150", "E150a"] keeps only E150a, and the last entry is always kept.
				if(i+1 < product.getAdditives().size() ) {
					if(!product.getAdditives().get(i+1).contains(product.getAdditives().get(i))) {
						additiveListItemHtml += AdditiveFinder.translateAdditive(product.getAdditives().get(i)) + "<br />";
					}
				}
				else {
					additiveListItemHtml += AdditiveFinder.translateAdditive(product.getAdditives().get(i)) + "<br />";
				}

			}
			productAdditives	= Html.fromHtml(additiveListItemHtml + "<br/><i>Evaluation et gestion des risques proposées par <b>siga</b> sur la base des avis EFSA</i>");
		}
		else {
			productAdditives = Html.fromHtml("Pas d'additif connu");
		}

		if(product.getLabels() != null && product.getLabels().size() > 0) {
			// Uses the list's toString form, for example "[x, y]".
			productLabels = product.getLabels().toString();
		}
		else {
			productLabels = null;
		}

		if(product.getSigaImageUrl() != null){
			productSigaScoreImageURL = product.getSigaImageUrl();
		}
		else {
			productSigaScoreImageURL = null;
		}

		if(product.getFermeFranceDetailsURL() != null){
			productFermeFranceDetailsURL = product.getFermeFranceDetailsURL();
		}
		else {
			productFermeFranceDetailsURL = null;
		}

		// These four values are copied as they are, null included.
		productZeiScore = product.getZeiScore();
		productZeiBrandURL = product.getZeiBrandUrl();
		productFermeFranceScore = product.getFermeFranceScore();
		productFermeFranceURL = product.getFermeFranceURL();

		// Must run last, as it reads the normalised grade fields set above.
		setOverviewData(productSigaScoreImageURL,productNutritionGrade,productEcoScore);
	}

	/**
	 * Expects the URL to contain "CAT" followed by a segment that ends at ".PNG" (the dot there
	 * matches any character, as split takes a regex). For example, "…CATxxS3.PNG" gives "xxS3",
	 * and dropping the first two characters returns "S3".
	 */
	private String getSigaData(String imageUrl){
		String[] firstCutString = imageUrl.split("CAT");
		String afterCat = firstCutString[1];
		String[] secondCutString = afterCat.split(".PNG");
		String scoreSegment = secondCutString[0];
		return scoreSegment.substring(2);
	}

	/**
	 * colorForLevel gives hex digits without a leading '#', which is added here so the font tag
	 * gets a valid colour.
	 */
	private String htmlDotForNutrientLevel(int level) {
		String colorHexa = NutrimentsModel.colorForLevel(level);
		return "<font color=\"#" + colorHexa +"\">● </font>";
	}

	/**
	 * Fetches the user's lists through the cache-result fetch type. With no lists it shows a
	 * toast, with one list it adds the product straight away, and with several it lets the user
	 * pick one in a dialog.
	 */
	private void moveToAnotherList(final ProductModel product) {
		WebService.getProductLists(WebService.FetchType.CacheResult, new GetProductListsCallback() {
			@Override
			public void onProductFetched(boolean isFromCache, List<ProductListModel> productLists, ParseException e) {
				if (e == null) {
					Log.i(TAG, "Fetched " + productLists.size() + " lists fromCache ? " + isFromCache);
					if(productLists.size() == 0){
						Toast.makeText(ProductScannerActivity.this,R.string.scanner_no_list_found,Toast.LENGTH_LONG).show();
					}
					else if(productLists.size() == 1){
						// A deep copy is added, so productToFind stays untouched and can be added
						// again; the copy takes the list's UUID and a quantity of 1 and is also
						// recorded in history.
						ProductModel productModel = ProductModel.productByDeepCopyingProduct(product);
						productModel.setListUUID(productLists.get(0).getUUID());
						productModel.setQuantity(1);
						productLists.get(0).addProduct(productModel,true,true);
						ArrayList<ProductModel> listOfProducts = new ArrayList<ProductModel>();
						listOfProducts.add(productModel);
						//Add to history
						HistoryManager.getInstance().historyList.addProductsInHistory(listOfProducts);
						Toast.makeText(ProductScannerActivity.this,R.string.scanner_add_product_in_list,Toast.LENGTH_LONG).show();
					}
					else {
						displayDialogToMoveProduct(productLists, product);
					}
				} else {
					// On failure nothing is shown to the user; the error is only logged.
					Log.i(TAG, "Unable to get product lists " + e);
				}

			}
		});
	}

	/**
	 * Shows the list names in a spinner, in the same order as productLists, so the selected
	 * position indexes straight into productLists. The dialog cannot be dismissed except through
	 * its two buttons.
	 */
	private void displayDialogToMoveProduct(final List<ProductListModel> productLists, final ProductModel product) {
		// custom dialog
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Light));
		dialogBuilder.setTitle("Déplacer vers :");
		List<String> listNames = new ArrayList<>();
		for (ProductListModel list : productLists) {
			listNames.add(list.getName());
		}

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ProductScannerActivity.this,
				android.R.layout.simple_spinner_item, listNames);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner spinner = new Spinner(getApplicationContext());
		spinner.setAdapter(arrayAdapter);

		dialogBuilder.setView(spinner);
		dialogBuilder.setCancelable(false)
				.setPositiveButton("Valider", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Same steps as the single-list case in moveToAnotherList, but for the
						// list selected in the spinner.
						ProductModel productModelCopy = ProductModel.productByDeepCopyingProduct(product);
						productModelCopy.setListUUID(productLists.get(spinner.getSelectedItemPosition()).getUUID());
						productModelCopy.setQuantity(1);
						productLists.get(spinner.getSelectedItemPosition()).addProduct(productModelCopy, true,true);
						ArrayList<ProductModel> listOfProducts = new ArrayList<ProductModel>();
						listOfProducts.add(productModelCopy);
						//Add to history
						HistoryManager.getInstance().historyList.addProductsInHistory(listOfProducts);
						Toast.makeText(ProductScannerActivity.this,R.string.scanner_add_product_in_list,Toast.LENGTH_LONG).show();
						dialog.cancel();
					}
				})
				.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alert = dialogBuilder.create();

		// show it
		alert.show();
	}
}
