/*
 * Shows a nutrition-score summary for product lists. The fetched lists fill a ListView whose row
 * switches report back through changeSwitchStatus, which adds or removes a list from
 * selectedProductLists and redraws. displayRecap totals products per score a–e across the selected
 * lists, sets the count and balance texts, and passes slices with their colors to addData, which
 * feeds the pie chart. After the fetch, a one-time layout listener checks the switch of every list
 * for a general recap, or only that of the list whose UUID came in the intent. The chart and text
 * views must be bound in onCreate before any of this runs.
 */
package com.fenbeto.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.parse.ParseException;
import com.fenbeto.app.Constants;
import com.fenbeto.app.R;
import com.fenbeto.app.adapters.ProductListAdapterInRecapActivity;
import com.fenbeto.app.interfaces.GetProductListsCallback;
import com.fenbeto.app.interfaces.ProductListAdapterInRecapDelegate;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.services.WebService;
import com.fenbeto.app.utils.MyValueFormatter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecapActivity extends Activity implements ProductListAdapterInRecapDelegate {

	public static final String TAG = "RecapActivity";

	// Délégué
	@Override
	public void changeSwitchStatus(ProductListModel productList, SwitchState state) {
		
		// ON appends the list. OFF removes its first equal entry, and once none remain it hides
		// the chart and resets both texts here, since displayRecap leaves the count text untouched
		// when it gets no lists.
		switch (state) {
		case ON:
			selectedProductLists.add(productList);
			recapChart.setVisibility(View.VISIBLE);
			break;
			
		case OFF:
			selectedProductLists.remove(productList);
			if (selectedProductLists.size() == 0) {
				recapChart.setVisibility(View.INVISIBLE);
				nbrProducts.setText(getString(R.string.no_selected_list));
				bilanTextView.setText("");
			}
			break;
		}
		
		// Recomputes from the whole selection each time rather than adjusting earlier totals, then
		// refreshes and re-animates the chart.
		displayRecap(selectedProductLists);
		recapChart.notifyDataSetChanged();
		recapChart.invalidate();
		recapChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
	}
	
	/**
	 * State the adapter passes when a row's switch changes.
	 */
	public enum SwitchState {
		ON, OFF
	}

	/**
	 * Number of lists added by the fetch callback; it bounds the loop that checks switches for a
	 * general recap.
	 */
	private int fetchedListCount;
	/**
	 * Index in allProductLists of the list whose UUID matches the intent extra; stays 0 if none
	 * matches.
	 */
	private int selectedListPosition;

	private Description pieChartDescription = new Description();

	/**
	 * Both lists exist from construction, so the delegate callback and the fetch callback can add
	 * to them at once.
	 */
	public RecapActivity() {
		super();
		allProductLists = new ArrayList<ProductListModel>();
		selectedProductLists = new ArrayList<ProductListModel>();
	}

	/**
	 * allProductLists holds every fetched list in fetch order and backs the adapter;
	 * selectedProductLists holds those whose switch is on.
	 */
	public List<ProductListModel> allProductLists;
	public List<ProductListModel> selectedProductLists;
	private ListView listView;
	private PieChart recapChart;
	private ImageButton backBtn;
	private TextView recapTitle;
	private TextView nbrProducts;
	private TextView bilanTextView;
	private DateFormat dateFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recap);

		dateFormat = android.text.format.DateFormat.getDateFormat(this);

		// Gestion de l'intent
		Intent intent = getIntent();
		final Bundle bundle = intent.getExtras();
		// The extras must be present and hold the recap type, which is compared with the general
		// recap constant once the rows are laid out.
		final String origin = (String) bundle.get(Constants.kRECAP_TYPE);

		recapChart = new PieChart(this);
		listView = (ListView) findViewById(R.id.listView);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		recapChart = (PieChart) findViewById(R.id.nutriPieChart);
		recapTitle = (TextView) findViewById(R.id.recapTitle);
		bilanTextView = (TextView) findViewById(R.id.bilanTextView);
		nbrProducts = (TextView) findViewById(R.id.nbrProducts);
		pieChartDescription.setText("");
		recapTitle.setText(getString(R.string.recap_title));
		recapChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

		// Slice labels show each score's share of the total rather than its raw count.
		recapChart.setUsePercentValues(true);
		recapChart.setDescription(pieChartDescription);
		recapChart.setDrawHoleEnabled(true);
		recapChart.setHoleRadius(45f);
		recapChart.setTransparentCircleRadius(10f);
		recapChart.setRotationAngle(0);
		recapChart.setRotationEnabled(true);
		recapChart.setVisibility(View.VISIBLE);
		
		// Results arrive asynchronously; on error nothing is filled and the list stays empty.
		WebService.getProductLists(WebService.FetchType.NetworkResult, new GetProductListsCallback() {
			@Override
			public void onProductFetched(boolean fromCache, List<ProductListModel> productLists, ParseException e) {
				if (e == null) {

					// Remplis la liste de toutes les listes
					for (ProductListModel productList : productLists) {

						// Si l'ID de la liste correspond à celle qui a été sélectionnée
						if (productList.getUUID().equals(bundle.get(Constants.kPRODUCTLIST_UUID))) {
							// Mémorise la position de la liste sélectionnée
							selectedListPosition = fetchedListCount;
						}

						// The position is recorded before the count is incremented, so it equals
						// the list's index in allProductLists; if the third fetched list matches,
						// it is 2.
						allProductLists.add(productList);
						fetchedListCount++;
					}
					// The adapter is set before the listener is added, so the next layout pass
					// builds the rows whose switches are looked up.
					updateListView();

					// Attend que le layout résult soit affiché
					listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
						@Override
						public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
							// Removed at once so the switches are set only on the first layout,
							// not on later scrolls or resizes.
							listView.removeOnLayoutChangeListener(this);

							if (origin.equals(Constants.kGENERAL_RECAP)) {
								// Si c'est un recap global
								for (int i = 0 ; i < fetchedListCount ; i++) {
									// getViewByPosition returns the on-screen row when it is
									// visible, otherwise a detached row built by the adapter.
									Switch switchToActivate = (Switch) getViewByPosition(i, listView).findViewById(R.id.listSwitch);
									switchToActivate.setChecked(true);
								}
							} else if (fetchedListCount > 0) {
								// Active le switch de la liste dont on veut voir le recap
								// A general recap has checked it above: an off-screen row is a fresh one, whose
								// check would add the list a second time. With no list there is no row.
								Switch switchToActivate = (Switch) getViewByPosition(selectedListPosition, listView).findViewById(R.id.listSwitch);
								switchToActivate.setChecked(true);
							}
						}
					});

					// The selection is still empty here, so this clears the balance text and gives
					// the chart an empty data set until switches are turned on.
					displayRecap(selectedProductLists);

				}
			}

		});

		setListeners();

	}

	/**
	 * Maps an adapter position to a row view: with first visible position 3 and 5 children,
	 * positions 3 to 7 are on screen, so 5 returns child 2, while 9 is built by the adapter with
	 * no view to recycle.
	 */
	public View getViewByPosition(int position, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (position < firstListItemPosition || position > lastListItemPosition) {
			return listView.getAdapter().getView(position, null, listView);
		} else {
			final int childIndex = position - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	private void addData(List<PieEntry> yEntry, ArrayList<Integer> colors) {

		// Colors must be in the same order as the entries, since the data set applies them by
		// index.
		PieDataSet pieDataSet = new PieDataSet(yEntry, getString(R.string.pie_chart_legend));
		pieDataSet.setSliceSpace(3f);
		pieDataSet.setSelectionShift(5f);
		pieDataSet.setValueFormatter(new MyValueFormatter());
		pieDataSet.setColors(colors);

		PieData pieData = new PieData(pieDataSet);
		pieData.setValueTextSize(11f);
		pieData.setValueTextColor(Color.WHITE);

		recapChart.setData(pieData);
		// Clears any slice highlight left from the previous data before redrawing.
		recapChart.highlightValues(null);
		recapChart.invalidate();

	}

	private void setListeners() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Counts products per score across the selected lists, then derives the count text, the
	 * balance message and one pie slice per nonzero score.
	 */
	private void displayRecap(List<ProductListModel> selectedLists) {

		ArrayList<String> allScores = new ArrayList<>();
		allScores.add("a");
		allScores.add("b");
		allScores.add("c");
		allScores.add("d");
		allScores.add("e");
		// Every score starts at 0 so the sums and the a+b checks below always find a value; the
		// lists' score keys are expected to be among these five.
		Map<String, Integer> productsPerScore = new HashMap<String, Integer>();
		productsPerScore.put("a", 0);
		productsPerScore.put("b", 0);
		productsPerScore.put("c", 0);
		productsPerScore.put("d", 0);
		productsPerScore.put("e", 0);
		int totalProducts = 0;

		List<PieEntry> yEntry = new ArrayList<>();
		ArrayList<Integer> colors = new ArrayList<>();

		for (ProductListModel productList : selectedLists) {
			for (String nutriscore : productList.getProductsPerNutriscore().keySet()) {
				totalProducts = totalProducts + productList.getProductsPerNutriscore().get(nutriscore).size();
				productsPerScore.put(nutriscore, productsPerScore.get(nutriscore) + productList.getProductsPerNutriscore().get(nutriscore).size());
			}

			// Runs inside the per-list loop on the running total, so only the text from the last
			// list stays; with no lists the count text is left as it was.
			if (totalProducts == 0) {
				recapChart.setVisibility(View.INVISIBLE);
				nbrProducts.setText(getString(R.string.no_product_in_the_list));
			} else if (totalProducts == 1) {
				recapChart.setVisibility(View.VISIBLE);
				nbrProducts.setText(totalProducts + " " + getString(R.string.productlist_product));
			} else {
				recapChart.setVisibility(View.VISIBLE);
				nbrProducts.setText(totalProducts + " " + getString(R.string.productlist_products));
			}
		}

		// Thresholds are tried from highest down on the a+b share: with 10 products and 8 of them
		// a or b, 8 is not above 9 but is above 7.5, giving the 75 percent message. With no
		// products every test is 0 > 0, so the text is cleared.
		if (productsPerScore.get("a") + productsPerScore.get("b") > (0.9d * totalProducts)) {
			bilanTextView.setText(getString(R.string.ninety_percent_a_b_products));
		} else if (productsPerScore.get("a") + productsPerScore.get("b") > (0.75d * totalProducts)) {
			bilanTextView.setText(getString(R.string.seventy_five_percent_a_b_products));
		} else if (productsPerScore.get("a") + productsPerScore.get("b") > (0.5d * totalProducts)) {
			bilanTextView.setText(getString(R.string.fifty_percent_a_b_products));
		} else if (totalProducts != 0) {
			bilanTextView.setText(getString(R.string.less_than_fifty_percent_a_b_products));
		} else {
			bilanTextView.setText("");
		}

		// Walks the scores in fixed a–e order and skips empty ones, keeping entries and colors
		// paired by index for addData.
		for (String score : allScores) {
			if (productsPerScore.get(score) > 0 && totalProducts != 0) {
				yEntry.add(new PieEntry(productsPerScore.get(score), score.toUpperCase()));

				switch (score) {
				case "a":
					colors.add(getResources().getColor(R.color.bar_a));
					break;
				case "b":
					colors.add(getResources().getColor(R.color.bar_b));
					break;
				case "c":
					colors.add(getResources().getColor(R.color.bar_c));
					break;
				case "d":
					colors.add(getResources().getColor(R.color.bar_d));
					break;
				case "e":
					colors.add(getResources().getColor(R.color.bar_e));
					break;
				}
			}
		}

		addData(yEntry, colors);
	}

	/**
	 * Builds a new adapter over allProductLists with this activity as delegate, replacing any
	 * previous one.
	 */
	public void updateListView(){
		if (allProductLists != null) {
			ProductListAdapterInRecapActivity adapter = new ProductListAdapterInRecapActivity(this, R.layout.product_list_row_in_recap, allProductLists, dateFormat, this);
			listView.setAdapter(adapter);
		}
	}

}
