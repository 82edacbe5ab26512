/*
 * Lets the user choose a delivery address and prices the shopping list from the launch intent at
 * the store that delivers there. An address, either the one saved on the ParseUser or one picked
 * from Places API suggestions, starts a chain of callbacks: getStoreId, then getStoreCategoriesId,
 * then one product request per category in checkIfProductsAreAvailable. Those answers fill
 * productIdsAndQuantity and cartPrice until computeCart shows the total. Every callback compares
 * its captured number with the lookup field and drops answers for an older address. The
 * franprixOrderComputing and franprixAvailable flags decide what the store button does, and
 * ordering posts the cart and opens a link built from the returned order id.
 */
package com.fenbeto.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseUser;
import com.fenbeto.app.R;
import com.fenbeto.app.interfaces.FetchProductCallback;
import com.fenbeto.app.services.WebService;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own item-click listener for the address suggestion dropdown.
 */
public class StoreSelectorActivity extends Activity implements AdapterView.OnItemClickListener {

	private AutoCompleteTextView autoCompView;
	/**
	 * Each entry is read as "ean-quantity" and split on '-', so every entry must contain one; for
	 * example "3017620422003-2" gives EAN 3017620422003 and quantity 2.
	 */
	private ArrayList<String> arrayOfProd;
	/**
	 * Entries have the form "storeProductId_quantity". addToStandByCart fills it, getStoreId
	 * clears it for each lookup, and orderProductsFromFranprix turns it into the order body.
	 */
	private ArrayList<String> productIdsAndQuantity;
	private static final String GEOCODE_API_BASE = "https://maps.googleapis.com/maps/api/geocode";
	private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
	private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
	private static final String OUT_JSON = "/json";
	// Google Places API key
	private static final String API_KEY = "YOUR_GOOGLE_API_KEY";
	public static final String TAG = "StoreSelectorActivity";
	/**
	 * Picked or saved address with spaces replaced by %20. It is sent to the store lookup and also
	 * appended to the deep link after an order.
	 */
	private String address;
	/**
	 * Set from the store lookup answer and read later by the category requests and the order body.
	 */
	private String storeId;
	/**
	 * Number of entries in the incoming list; computeCart compares the matched count with it.
	 */
	private int totalCount;
	/**
	 * Makes the first tap on the address field clear its text once.
	 */
	private boolean firstCall = true;

	private TextView productAvailability;
	private ImageButton backBtn;
	private ImageButton buyFromClac;
	private ImageButton buyFromFranprix;
	private ImageButton buyFromCarrefour;

	/**
	 * Text sent as the SMS body by sendListToNumber.
	 */
	private String message;
	/**
	 * Sum of quantity × price over the matched products, reset to 0 at each lookup.
	 */
	private double cartPrice;
	/**
	 * Together with franprixOrderComputing it gives three states: cart ready, still computing, or
	 * delivery unavailable.
	 */
	private boolean franprixAvailable = false;
	private boolean franprixOrderComputing = false;
	// Counts the store lookups: answers to an earlier one are dropped, so they cannot reach the
	// cart of the address picked since.
	private int lookup = 0;
	// Category requests of the current lookup still waiting for their answer.
	private int pendingCategories = 0;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_store);

		backBtn = (ImageButton) findViewById(R.id.cancelBtn);
		buyFromClac = (ImageButton) findViewById(R.id.clac_des_doigts);
		buyFromFranprix = (ImageButton) findViewById(R.id.franprix);
		buyFromCarrefour = (ImageButton) findViewById(R.id.carrefour);

		productAvailability = (TextView) findViewById(R.id.productAvailabilityTextView);

		// get reference to the autocomplete address textview
		autoCompView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
		autoCompView
				.setAdapter(new GooglePlacesAutocompleteAdapter(this,
						R.layout.list_item));
		autoCompView.setOnItemClickListener(this);
		autoCompView.setCursorVisible(false);

		Bundle extras = getIntent().getExtras();
		// Requires the launching intent to carry the "message" and "ArrayListOfProduct" extras,
		// because extras is dereferenced directly.
		message = (String) extras.get("message");
		arrayOfProd = (ArrayList<String>) extras.get("ArrayListOfProduct");
		totalCount = arrayOfProd.size();
		productAvailability.setText("Connexion au service en cours...");
		cartPrice = 0.0;
		productIdsAndQuantity = new ArrayList<String>();
		franprixAvailable = false;

		setListeners();

		//Set Address if we have it in the User object
		String userAddress = getUserAddressIfExists();
		if(userAddress != null && !userAddress.equals("")){
			// Running the click listener first lets firstCall clear the field before the saved
			// address is written into it.
			autoCompView.callOnClick();
			autoCompView.setCursorVisible(false);
			autoCompView.setText(userAddress);
			// Closes any suggestion list opened by the text change, since the address is already
			// chosen.
			autoCompView.dismissDropDown();
			// Only spaces are encoded, so "12 rue X" becomes "12%20rue%20X".
			address = autoCompView.getText().toString().replace(" ", "%20");
			getStoreId(address);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// The item is a String because the adapter's getItem returns the description text.
		String addressSelected = (String) adapterView.getItemAtPosition(position); //user clicked this address to validate shipping it
		address = addressSelected.replace(" ", "%20");

		// The unencoded text is stored, so getUserAddressIfExists later puts readable text back
		// into the field.
		saveUserAddress(addressSelected);

		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(autoCompView.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);

		productAvailability.setText("Connexion au service en cours...");
		getStoreId(address);

		autoCompView.setCursorVisible(false);
	}
	
	//Update User with address
	private void saveUserAddress(String address){
		ParseUser currentUser= ParseUser.getCurrentUser();
		// saveEventually queues the save and does not wait for the network.
		currentUser.put("address", address);
        currentUser.saveEventually();
	}

	//Get user's address from User object if exists
	private String getUserAddressIfExists(){
		ParseUser currentUser = ParseUser.getCurrentUser();
		String userAddress;
		// Returns null both for a missing field and for an empty one, so onCreate handles the two
		// cases the same way.
		if(currentUser.get("address") != null){
			userAddress = currentUser.get("address").toString();
		}else{
			return null;
		}
		
		if(userAddress != null && !userAddress.equals("")){
			return userAddress;
		} else {
			return null;
		}
	}

	private void getStoreId(String address) {

		// Incrementing before the request means any callback still pending from an earlier address
		// holds a smaller number and returns without touching the reset cart.
		final int thisLookup = ++lookup;
		// While the request runs, the store button shows the "please wait" toast instead of
		// ordering.
		franprixOrderComputing = true;
		franprixAvailable = false;
		cartPrice = 0.0;
		productIdsAndQuantity.clear();
		productAvailability.setText("Recherche du magasin...");

		WebService.getStoreIdFromFranprixApi(address, new FetchProductCallback() {
			@Override
			public void onProductFetched(boolean success, JSONObject response, java.lang.Exception exception) {
				if (thisLookup != lookup) {
					return;
				}
				if (response != null && exception == null) {
					try {
						// The id is read from response.delivery.id; a missing key throws
						// JSONException and shows delivery as unavailable.
						storeId = response.getJSONObject("delivery").get("id").toString();
						if (response.getJSONObject("delivery").get("id").toString().equals("") || response.getJSONObject("delivery").get("id").toString() == null) {
							showDeliveryUnavailable();
							storeId = "";
						} else {
							getStoreCategoriesId(storeId);
						}
					} catch (JSONException e) {
						Log.e(TAG, "Erreur" + e);
						showDeliveryUnavailable();
					}
				} else {
					showDeliveryUnavailable();
				}
			}
		});
	}

	private void getStoreCategoriesId(String storeId) {

		// Reuses the number from the getStoreId call that led here without incrementing it, so the
		// whole chain counts as one lookup.
		final int thisLookup = lookup;
		productAvailability.setText("Calcul du panier...");

		WebService.getStoreCategoriesIdFromFranprixApi(storeId, new FetchProductCallback() {
			@Override
			public void onProductFetched(boolean success, JSONObject response, java.lang.Exception exception) {
				if (thisLookup != lookup) {
					return;
				}
				if (response != null && exception == null) {
					try {
						// The array's string form is stripped of brackets and quotes and split on
						// commas: ["12","34"] gives {"12","34"}, while an empty array gives one
						// empty id.
						String franprixStoreIds = response.get("franprixStoreIds").toString();
						String[] franprixStoreIdsArray = franprixStoreIds
								.replace("[", "")
								.replace("]", "")
								.replace("\"", "")
								.split(",");
						checkIfProductsAreAvailable(franprixStoreIdsArray);
					} catch (JSONException e) {
						Log.e(TAG, "Erreur" + e);
						showDeliveryUnavailable();
					}
				} else {
					showDeliveryUnavailable();
				}
			}
		});
	}

	private void checkIfProductsAreAvailable(String[] franprixStoreIdsArray) {
		final int thisLookup = lookup;
		ArrayList<String> franprixStoreIdsArrayList = new ArrayList<>(Arrays.asList(franprixStoreIdsArray));
		// The requests answer in any order, so computeCart runs once every one has answered; this
		// appended id's usually brings no product or an error. A failure for any other id marks
		// delivery as unavailable instead.
		franprixStoreIdsArrayList.add("0000000000"); //fourre-tout
		// The counter is set before any request goes out, and it includes the appended id, so it
		// reaches 0 only after every request has answered.
		pendingCategories = franprixStoreIdsArrayList.size();

		for (final String categoryId : franprixStoreIdsArrayList) {
			WebService.getProductsFromCategoriesIdFromFranprixApi(categoryId, storeId, new FetchProductCallback() {
				@Override
				public void onProductFetched(boolean success, JSONObject response, java.lang.Exception exception) {
					if (thisLookup != lookup) {
						return;
					}
					// Decremented before the response is checked, so failed requests also count
					// toward completion.
					pendingCategories--;
					if (response != null && exception == null) {
						try {
							JSONObject products = (JSONObject) response.get("products");
							JSONArray list = (JSONArray) products.get("list");

							for (int j = 0; j < list.length(); j++) {
								JSONObject franprixArticle = list.getJSONObject(j);
								String id = franprixArticle.getString("id");
								String ean = franprixArticle.getString("ean");
								double price = franprixArticle.getDouble("price");

								//Only EANs 8 or 13 characters long are matched
								if (ean.length() == 8 || ean.length() == 13) {
									for (String fenbetoArticle : arrayOfProd) {
										String[] parts = fenbetoArticle.split("-");
										String fenbetoEan = parts[0];
										String quantity = parts[1];

										// contains, not equals, so a store EAN that is a substring
										// of the list EAN also matches; break keeps only the first
										// matching list entry per article.
										if (fenbetoEan.contains(ean)) {
											addToStandByCart(id, quantity, price);
											break;
										}
									}
								}
							}
						} catch (JSONException e) {
							Log.e(TAG, "Erreur" + e);
						}
					} else {

						// Failure here clears franprixOrderComputing, so computeCart is skipped
						// when the last request answers and the unavailable text stays.
						if (!categoryId.equals("0000000000")) {
							showDeliveryUnavailable();
						}

					}
					//We checked all productlist
					if (pendingCategories == 0 && franprixOrderComputing) {
						// Requires both conditions: every request has answered, and no failure
						// reset the computing flag during this lookup.
						computeCart();
					}
				}
			});
		}
	}

	// No store delivers the address, or its catalogue could not be read.
	private void showDeliveryUnavailable() {
		// With both flags false, the store button shows the cannot-deliver toast.
		franprixAvailable = false;
		franprixOrderComputing = false;
		productAvailability.setText("livraison indisponible");
	}

	private void addToStandByCart(String id, String quantity, double price) {
		//Each product id and quantity pair is added only once
		if (id != null && id.length() > 0 && !productIdsAndQuantity.contains(id+"_"+quantity)) {
			productIdsAndQuantity.add(id + "_" + quantity);
			// quantity must be an integer string, or parseInt throws NumberFormatException.
			cartPrice = cartPrice + (Integer.parseInt(quantity) * price);
		}
	}


	private void computeCart() {

		franprixOrderComputing = false;
		franprixAvailable = true;
		int absentCount = 0;
		// Each list entry can add at most one cart entry through the break in the matching loop,
		// so this count is the number of unmatched products.
		absentCount = totalCount - productIdsAndQuantity.size();
		int presentCount = productIdsAndQuantity.size();

		// Rounds to cents: 12.345 becomes Math.round(1234.5) = 1235, then 12.35. A value like 12.5
		// prints as "12.5", not "12.50".
		double cartPriceRounded = Math.round(cartPrice * 100);
		cartPriceRounded = cartPriceRounded / 100;
		// Three outcomes: every product found, none found, or a partial count with its total.
		if (absentCount == 0) {
			productAvailability.setText("Total du panier : " + cartPriceRounded + "€");
		} else if (productIdsAndQuantity.size() == 0) {
			productAvailability.setText("Oups, aucun produit disponible chez franprix");
		} else {
			productAvailability.setText(presentCount + " produit(s) disponible(s) chez franprix\nTotal : " + cartPriceRounded + "€");
		}
		productAvailability.invalidate();
	}

	private void setListeners() {

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		buyFromClac.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayOrderProductsFromClacDialog();
			}
		});

		buyFromFranprix.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An order is only posted after computeCart has set franprixAvailable for the
				// current address.
				if (franprixAvailable) {
					Toast.makeText(getApplicationContext(), "Chargement...", Toast.LENGTH_LONG).show();
					orderProductsFromFranprix();
				} else if (franprixOrderComputing) {
					Toast.makeText(getApplicationContext(), "Initialisation en cours, veuillez patienter", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "Vous ne pouvez malheureusement pas vous faire livrer par Franprix à cette adresse", Toast.LENGTH_LONG).show();
				}
			}
		});

		buyFromCarrefour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "Bientôt disponible", Toast.LENGTH_SHORT).show();
			}
		});

		autoCompView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				autoCompView.setCursorVisible(true);
				// Only the first tap clears the field; later taps keep the text.
				if (firstCall) {
					autoCompView.setText("");
					firstCall = false;
				}
			}
		});
	}

	/** Order from Franprix **/

	private void orderProductsFromFranprix() {

		// The JSON is built by string concatenation. The ids are quoted, but parts[1] is inserted
		// unquoted, so "q" is a JSON number.
		String requestUri = "{\"origin\":\"application/fenbeto\",\"store_id\": \"" + storeId + "\",\"cart\": [";
		for (String value : productIdsAndQuantity) {
			String[] parts = value.split("_");
			requestUri += "{\"type\": \"product\",\"product\":{\"id\": \"" + parts[0] + "\"},\"q\": " + parts[1] + "}";
		}
		// Items are appended with no separator, so every "}{" is turned into "},{". Two items give
		// [{...},{...}], and an empty cart gives [].
		requestUri = requestUri.replace("}{", "},{") + "]}";

		WebService.postOrderFromFranprixApi(requestUri, new FetchProductCallback() {
			@Override
			public void onProductFetched(boolean success, JSONObject response, java.lang.Exception exception) {
				// This callback does not check lookup, so it acts on whatever answer arrives.
				if (response != null && exception == null) {
					try {
						String franprixOrderId = response.get("id").toString();
						// The order id from the response and the already %20-encoded address are
						// appended as query parameters.
						String deepLinkingUrl = "https://franprix.app.link/partner?origin=application/fenbeto&orderId="+ franprixOrderId+ "&address="+ address;
						Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(deepLinkingUrl));
						startActivity(deepLinkIntent);

					} catch (JSONException e) {
						Log.e(TAG, "Erreur" + e);
					}
				}else{
					Toast.makeText(getApplicationContext(), "Une erreur est survenue - veuillez réessayer dans quelques instants", Toast.LENGTH_LONG).show();
					Log.i(TAG, "error : " + exception);
				}

			}
		});
	}

	/**
	 * Confirming sends the message by SMS to the number held in the string resources; cancelling
	 * only closes the dialog.
	 */
	private void displayOrderProductsFromClacDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.productlist_order_title);
		builder.setMessage(R.string.productlist_order_message);
		builder.setPositiveButton(R.string.validate,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						String shippingProviderNumber = getString(R.string.shipping_provider_sms_number);
						sendListToNumber(shippingProviderNumber);

					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog ad = builder.create();
		ad.show();
	}

	private void sendListToNumber(String phoneNumber) {
		// The sms: URI opens an SMS app addressed to the number, and the sms_body extra prefills
		// the message text.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phoneNumber));
		sendIntent.putExtra("sms_body", message);
		startActivity(sendIntent);
	}

	/**
	 * The suggestion list is replaced by each filtering pass that finds Places API results. It is
	 * empty until the first pass completes.
	 */
	class GooglePlacesAutocompleteAdapter extends ArrayAdapter implements
			Filterable {
		/**
		 * Holds the description strings from the latest non-empty filtering pass.
		 */
		private ArrayList resultList;

		public GooglePlacesAutocompleteAdapter(Context context,
				int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getCount() {
			// Size of the most recently published suggestion list.
			return resultList.size();
		}

		@Override
		public String getItem(int index) {
			return resultList.get(index).toString();
		}

		@Override
		public Filter getFilter() {
			// A new Filter is built on each call. performFiltering runs on a background thread,
			// where the blocking network call in autocomplete is made.
			Filter filter = new Filter() {
				@Override
				protected FilterResults performFiltering(
						CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					if (constraint != null) {
						// Retrieve the autocomplete results, none when the request fails. The list the
						// UI thread reads is replaced in publishResults, not on this thread.
						ArrayList results = autocomplete(constraint.toString());
						if (results == null) {
							results = new ArrayList();
						}

						// Assign the data to the FilterResults
						filterResults.values = results;
						filterResults.count = results.size();
					}
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// The list is replaced here, on the UI thread that reads it.
					if (results != null && results.count > 0) {
						resultList = (ArrayList) results.values;
						notifyDataSetChanged();
					} else {
						// When a pass finds nothing, the previous list is kept and the view is
						// only told that its data is invalid.
						notifyDataSetInvalidated();
					}
				}
			};
			return filter;
		}
	}

	/**
	 * Blocking HTTP call that returns the Places API prediction descriptions for the text typed.
	 * It returns null on a URL or connection error and null when the "predictions" array is
	 * missing; if a later item fails to parse, it returns the descriptions read up to that point.
	 */
	public static ArrayList autocomplete(String input) {
		ArrayList resultList = null;

		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			// The input is URL-encoded as UTF-8. components=country:fr limits results to France,
			// and types=geocode asks for address-type predictions.
			String placesInput = "&input=" + URLEncoder.encode(input, "utf8");
			String requestUrl = PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON
					+ "?key=" + API_KEY + "&components=country:fr"
					+ "&types=geocode" + placesInput;
			URL url = new URL(requestUrl);
			conn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			char[] buff = new char[1024];
			// Reads the body in 1024-char chunks until read returns -1 at end of stream.
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}
		} catch (MalformedURLException e) {
			Log.e(TAG, "Error processing Places API URL", e);
			return resultList;
		} catch (IOException e) {
			Log.e(TAG, "Error connecting to Places API", e);
			return resultList;
		} finally {
			// Runs on success and on every caught error, so the connection is released before
			// parsing or returning.
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			JSONObject jsonObj = new JSONObject(jsonResults.toString());
			JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

			// Extract the Place descriptions from the results
			resultList = new ArrayList(predsJsonArray.length());
			for (int i = 0; i < predsJsonArray.length(); i++) {
				resultList.add(predsJsonArray.getJSONObject(i).getString(
						"description"));
			}
		} catch (JSONException e) {
			Log.e(TAG, "Cannot process JSON results", e);
		}

		return resultList;
	}
}
