/*
 * Keeps one app-wide history list and its loading state, and tells a single observer each time
 * that state changes. instantiateHistory creates an empty HISTORY list and resets the state to
 * IDLE. loadHistoryProducts then moves to LOADING and fetches through WebService; on a network
 * answer it adds the products and moves to LOADED, and on failure it moves to ERROR.
 * instantiateHistory must run first, because the fetch callback writes into historyList.
 */
package com.fenbeto.app.activities;

import android.content.Context;

import com.parse.ParseException;
import com.fenbeto.app.R;
import com.fenbeto.app.interfaces.FetchProductHistoryCallback;
import com.fenbeto.app.interfaces.HistoryManagerObserver;
import com.fenbeto.app.models.ProductListModel;
import com.fenbeto.app.models.ProductModel;
import com.fenbeto.app.services.WebService;

import java.util.List;

public class HistoryManager {
    /*
     *  Loading state of the history list
     */
    public enum State {
        // Starting state, ready to perform operation
        IDLE,

        // the list is loading
        LOADING,

        // the list fails to load
        ERROR,

        // the list is loaded
        LOADED
    }

    public State state = State.IDLE;

    /**
     * Holder-class idiom: the JVM creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class HistoryManagerHolder {
        private static final HistoryManager instance = new HistoryManager();
    }


    public ProductListModel  historyList;
    /**
     * Only one observer is kept; each loadHistoryProducts call replaces it.
     */
    HistoryManagerObserver observer;

    private HistoryManager() {

    }


    private void setState(State state)
    {
        this.state = state;
        if (this.observer != null)
        {
            this.observer.historyManagerStateDidChange(this, this.state);
        }
    }

    public void loadHistoryProducts(HistoryManagerObserver observer)
    {
        this.observer = observer;
        this.setState(State.LOADING);

        WebService.getProductsFromHistory(new FetchProductHistoryCallback() {
            @Override
            public void onProductFetched(boolean fromCache, List<ProductModel> productModels, ParseException error) {
                if (error == null) {
                    // A cached answer is not added and keeps the state at LOADING, so only a
                    // network result fills the list and reaches LOADED.
                    if (!fromCache) {
                        getInstance().historyList.addProductsInHistory(productModels);
                        setState(State.LOADED);
                    }
                    else {
                        setState(State.LOADING);
                    }

                }
                else {
                    setState(State.ERROR);
                }
            }
        });
    }


    public void instantiateHistory(Context context) {
        this.historyList =  new ProductListModel(
                context.getString(R.string.history_list_name), ProductListModel.Type.HISTORY);

        this.setState(State.IDLE);
    }


    public static HistoryManager getInstance()
    {
        return HistoryManagerHolder.instance;
    }
}
