/*
 * Shows the user's product lists in a ListView, followed by a history entry, and lets the user
 * create, delete and open lists. On start it asks HistoryManager to load history. It then fills
 * productLists either from the cached current list or from a cache-then-network fetch, and the
 * history list is appended as the last item in each case. Long-click and item-click handlers rely
 * on history being in that last position. The click listener is only installed once HistoryManager
 * reports a state, and opening a list re-pins it as the current list first. Local broadcasts
 * trigger a refetch when a pushed update arrives, and tell an open list screen when network data
 * has come in.
 */
package com.fenbeto.app.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.fenbeto.app.Constants;
import com.fenbeto.app.R;
import com.fenbeto.app.activities.HistoryActivity;
import com.fenbeto.app.activities.HistoryManager;
import com.fenbeto.app.activities.ProductListActivity;
import com.fenbeto.app.adapters.ProductListsAdapter;
import com.fenbeto.app.interfaces.GetProductListsCallback;
import com.fenbeto.app.interfaces.HistoryManagerObserver;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.services.WebService;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class ListsFragment extends Fragment implements HistoryManagerObserver {

    /**
     * Request code used when starting ProductListActivity; onActivityResult only redraws for
     * results that carry this code.
     */
    public static final int kLIST_REQUEST_EDIT = 101;
    public static final String TAG = "ListsActivity";
    private Button addListBtn;
    private ListView listView;

    /**
     * Shared by every handler below: the fetch callback replaces it wholesale, while the add and
     * delete handlers change it in place. Handlers expect its last element to be the history list.
     */
    public List<ProductListModel> productLists = new ArrayList<>();
    private DateFormat dateFormat;
    /**
     * Set by the first network result and never cleared for this instance, so any cache result
     * that arrives later is ignored.
     */
    private boolean hasFetchedFromNetwork = false;
    // Ensure the toast displaying error to the user is not spammy
    private boolean displayedErrorMessage = false;

    /**
     * The flag picks the loading path in onStart: true shows only the cached current list plus
     * history, false runs the cache-then-network fetch.
     */
    public static ListsFragment newInstance(boolean isNewDefaultList) {
        ListsFragment myFragment = new ListsFragment();

        Bundle args = new Bundle();
        args.putBoolean(ProductListModel.kNEW_DEFAULT_LIST_INTENT_KEY, isNewDefaultList);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lists, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both views must be bound before setListeners, which attaches listeners to them directly.
        addListBtn = view.findViewById(R.id.addListBtn);
        listView = view.findViewById(R.id.listView);

        setListeners();
    }

    @Override
    public void onStart() {
        Log.i(TAG, "Starting list fragment...");
        super.onStart();
        // The history is instantiated before loading. Passing this as observer means each state
        // change reaches historyManagerStateDidChange, which installs the item click listener.
        HistoryManager.getInstance().instantiateHistory(getContext());
        HistoryManager.getInstance().loadHistoryProducts(this);

        // Assigned before any result can arrive, because updateListView passes it to the adapter.
        dateFormat = android.text.format.DateFormat.getDateFormat(getActivity());

        // Arguments are expected from newInstance; when the key is missing, the default false
        // selects the full fetch.
        if (getArguments().getBoolean(ProductListModel.kNEW_DEFAULT_LIST_INTENT_KEY, false)) {
            Log.i(TAG, "Getting list from cache...");
            // When lists are already held, for example on a restart, it refetches instead of
            // adding the cached current list again, which would duplicate entries.
            if (productLists.size() != 0) {
                updateListData();
            } else {
                WebService.getCachedCurrentList(new GetCallback<ProductListModel>() {
                    @Override
                    public void done(ProductListModel currentList, ParseException e) {
                        if (e == null) {
                            // Produces exactly two entries: the current list at index 0 and
                            // history at index 1.
                            productLists.add(currentList);
                            productLists.add(HistoryManager.getInstance().historyList);
                            updateListView();
                        } else {
                            Log.i(TAG, "Error getting cached current list " + e);
                        }
                    }
                });
            }
        } else {
            Log.i(TAG, "Getting list from cache then network...");
            updateListData();
        }

        // Pushed list updates trigger a full refetch. This registration is undone in onDetach, and
        // before it is made again when the fragment starts once more.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pushedListUpdateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pushedListUpdateReceiver,
                new IntentFilter(Constants.kNOTIF_PUSH_UPDATED_LIST));
    }

    /**
     * Public hook for callers that want a fresh cache-then-network fetch.
     */
    public void updateDisplayedFragment() {
        updateListData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onStart, so no refetch is triggered once the fragment has
        // left its activity.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pushedListUpdateReceiver);
    }

    // Creates a default list and stores it locally
    public static void createDefaultList(Context context) {
        // The list is pinned under both the product-list label and the current-list label, so it
        // is stored and selected as current. saveEventually then queues the server save.
        ProductListModel defaultList = new ProductListModel(
                context.getString(R.string.productlist_defaut_name), ProductListModel.Type.NORMAL);
        defaultList.pinInBackground(Constants.kPIN_PRODUCT_LIST);
        // Set this default list as current list
        defaultList.pinInBackground(Constants.kPIN_CURRENT_LIST_ID);
        defaultList.saveEventually();
    }

    /**
     * The callback can fire twice, once with cached data and once with network data. If the cache
     * answers first, it is shown and then replaced by the network result. If the network answers
     * first, the flag is set and the later cache result is skipped.
     */
    public void updateListData() {
        WebService.getProductLists(WebService.FetchType.CacheThenNetworkResult, new GetProductListsCallback() {
            @Override
            public void onProductFetched(boolean fromCache, List<ProductListModel> productLists,
                                         ParseException parseException) {
                if (getActivity() == null) {
                    // detached before the answer came: nothing left to show it
                    return;
                }
                if (parseException == null) {
                    if (fromCache && hasFetchedFromNetwork) {
                        // If the call fromCache was too slow, and the data
                        // has already been fetched from network, avoid overwritting it
                        // with old data
                    } else {
                        // Takes the callback's list object itself and appends history to it, so
                        // that list is changed as well.
                        ListsFragment.this.productLists = productLists;
                        // Add the history at the end of the list
                        ListsFragment.this.productLists.add(HistoryManager.getInstance().historyList);
                        Log.i(TAG, "Fetched " + ListsFragment.this.productLists.size()
                                + " lists fromCache ? " + fromCache);
                        updateListView();
                    }

                    // Only network results set the flag and send the update broadcast; cached data
                    // never does.
                    if (!fromCache) {
                        hasFetchedFromNetwork = true;
                        // Notify current product list activity (if open) that it should update
                        Intent intent = new Intent(Constants.kNOTIF_UPDATE_PRODUCT_LIST);
                        LocalBroadcastManager.getInstance(getActivity())
                                .sendBroadcast(intent);
                    }
                } else {
                    Log.i(TAG, "Unable to get product lists " + parseException);
                    // The toast is shown at most once per fragment instance; later failures are
                    // only logged.
                    if (!displayedErrorMessage) {
                        displayedErrorMessage = true;
                        Toast.makeText(getActivity(), "Toutes les listes ne sont peut-être pas à jour." +
                                        " Vérifiez votre connexion internet",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * A new adapter is built over the current list on every call rather than updating the old one.
     * A null list leaves the view as it is.
     */
    public void updateListView() {
        if (productLists != null) {
            ProductListsAdapter adapter = new ProductListsAdapter(getActivity(),
                    R.layout.product_list_row, productLists, dateFormat);
            listView.setAdapter(adapter);
        }
    }

    private void setListeners() {
        addListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.productlist_new_list_name);

                // A new input field is created each time the dialog opens, so no text carries over
                // between openings.
                final EditText input = new EditText(getActivity());
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                input.setTextColor(getResources().getColor(R.color.black));
                builder.setView(input);

                builder.setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String listName = input.getText().toString();
                        // Only an empty name is rejected; a name made only of spaces still has
                        // length above zero and is accepted.
                        if (listName.length() > 0) {
                            ProductListModel newList = new ProductListModel(listName, ProductListModel.Type.NORMAL);

                            // The server save is queued and failures are only logged. The list is
                            // also pinned locally and shown at once without waiting for the save.
                            newList.saveEventually(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e != null) {
                                        Log.i(TAG, "Error saving list : " + e);
                                    }
                                }
                            });
                            newList.pinInBackground(Constants.kPIN_PRODUCT_LIST);
                            // Inserting at index 0 keeps the history list in the last position.
                            productLists.add(0, newList);

                            updateListView();
                        } else {
                            Toast.makeText(getActivity(),
                                    R.string.productlist_enter_a_name, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.create().show();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The last index is assumed to be history; every other index is a normal list.
                if (position == productLists.size() - 1) {
                    // The last item is the history, which cannot be deleted from here
                    Toast.makeText(getActivity(), R.string.history_delete_list_error,
                            Toast.LENGTH_SHORT).show();
                } else {
                    promptDeleteList(productLists.get(position));
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
    }

    /*
     Present an alert dialog to edit list.
      - Options: Delete
     */
    private void promptDeleteList(final ProductListModel productListModel) {
        // This first dialog only offers Delete or Cancel; choosing Delete leads to a second
        // confirmation in deleteListPressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.productlist_edit_list);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                deleteListPressed(productListModel);
            }
        });

        builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.create().show();
    }

    private void deleteListPressed(final ProductListModel listToDelete) {
        // Refuses when only one list remains. The count includes the history entry.
        if (productLists.size() > 2) {
            // Example: one list plus history gives size 2, so the request is refused; two lists
            // plus history gives 3, so the confirmation is shown.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.lists_delete_list_title);
            builder.setMessage(R.string.lists_delete_list_message);

            builder.setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i(TAG, "Deleting list " + listToDelete.getName());
                    // On the server the list is only flagged as deleted, through a queued save,
                    // while its local copies are unpinned below.
                    listToDelete.put(ProductListModel.kPRODUCTLIST_DELETED, true);
                    listToDelete.saveEventually();

                    // Delete list and products from local datastore
                    uncacheList(listToDelete);
                    // Redraws from the reduced productLists without refetching.
                    updateListView();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } else {
            Toast.makeText(getActivity(), R.string.lists_delete_last_list_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void uncacheList(ProductListModel listToDelete) {
        // Entries are matched by UUID, not by object identity, so a different instance of the same
        // list is also removed.
        for (int i = 0; i<productLists.size(); i++) {
            if (productLists.get(i).getUUID().equals(listToDelete.getUUID())) {
                Log.i(TAG, "Removing list from array");
                productLists.remove(i);
            }
        }

        // The list's products are unpinned under the product label, then the list itself under the
        // product-list label. The current-list pin is left untouched.
        ParseObject.unpinAllInBackground(Constants.kPIN_PRODUCT, listToDelete.getProducts());
        listToDelete.unpinInBackground(Constants.kPIN_PRODUCT_LIST);
    }

    // When returning from list activity in edit mode
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult, requestCode = " + requestCode + ", resultCode =" + resultCode);
        // Only name or product-count changes redraw, and they redraw from the list already held,
        // without a fetch.
        if (requestCode == kLIST_REQUEST_EDIT &&
                (resultCode == ProductListActivity.kPRODUCT_LIST_RESULT_UPDATED_NAME
                        || resultCode == ProductListActivity.kPRODUCT_LIST_RESULT_UPDATED_PRODUCTS_COUNT)) {
            updateListView();
        }
    }

    /**
     * Every state change replaces the click listener with one that captures the new state, so taps
     * act on the latest state. Until the first change arrives, taps on items do nothing.
     */
    @Override
    public void historyManagerStateDidChange(HistoryManager historyManager,
                                             final HistoryManager.State nextState) {
        // Divide onItemClickListener by state
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ProductListModel productListModel = productLists.get(position);

                // History is recognised only when the item is both last and named with the history
                // string resource.
                if (position == productLists.size() - 1
                        && productListModel.getName()
                        .equals(getContext().getString(R.string.history_list_name))) {
                    switch (nextState) {
                        case LOADED:
                            Intent intent = new Intent(getActivity(), HistoryActivity.class);
                            startActivity(intent);
                            break;
                        // While history is still loading, a tap shows the no-network message
                        // rather than opening it.
                        case LOADING:
                            Toast.makeText(getContext(), R.string.history_list_no_network, Toast.LENGTH_SHORT).show();
                            break;
                        case ERROR:
                            Toast.makeText(getContext(), R.string.history_list_error, Toast.LENGTH_SHORT).show();
                            // Give a 2nd chance to load the history
                            HistoryManager.getInstance().loadHistoryProducts(ListsFragment.this);
                            break;
                        default:
                            break;
                    }
                } else {
                    // Unpin the previous currentList, then pin this one, then open it.
                    ParseObject.unpinAllInBackground(Constants.kPIN_CURRENT_LIST_ID, new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            // The exception is only logged; pinning and opening go ahead even if
                            // unpinning failed.
                            Log.i(TAG, "Unpinned previous currentList with exception : " + e);

                            // Pin the current list as current list
                            productListModel.pinInBackground(Constants.kPIN_CURRENT_LIST_ID, new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    Log.i(TAG, "Pinned new currentList: " + productListModel
                                            + " with exception : " + e);

                                    // Start the activity
                                    Intent intent = new Intent(getActivity(), ProductListActivity.class);
                                    // Started for a result so onActivityResult can redraw
                                    // afterwards. The intent has no extras, and it is sent only
                                    // after the new current-list pin has completed.
                                    startActivityForResult(intent, kLIST_REQUEST_EDIT);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Registered in onStart and unregistered in onDetach; each pushed update runs a full
     * cache-then-network fetch.
     */
    private BroadcastReceiver pushedListUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "Received kNOTIF_PUSH_UPDATED_LIST, updating");
            updateListData();
        }
    };
}
