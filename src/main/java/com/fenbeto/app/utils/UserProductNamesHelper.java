package com.fenbeto.app.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * User provided product name persistance helper
 */
public class UserProductNamesHelper {
    /**
     * Retrieves the name the user provided for a given barcode
     *
     * @param context A context
     * @param barcode The barcode of a product
     * @return The name provided by the user for this product
     */
    public static String productNameForBarcode(Context context, String barcode) {
        // Reads the file on every call. Returns null when the barcode has no stored name.
        Map<String, String> userProductNamesPerBarcode = getUserProductNamesPerBarcode(context);
        return userProductNamesPerBarcode.get(barcode);
    }

    /**
     * Retrieves a Map of barcode with users provided names
     *
     * @param context A context
     * @return The map of user provided product names
     */
    public static Map<String, String> getUserProductNamesPerBarcode(Context context) {
        Object userProductNamesObject = PersistanceHelper.getObjectFromPath(getPersistanceFileName(context));
        Map<String, String> userProductNamesPerBarcode;
        // Anything other than a Map, including null from a missing or unreadable file, starts an
        // empty map. The cast is unchecked, and entries are assumed to be String to String.
        if (userProductNamesObject instanceof Map) {
            userProductNamesPerBarcode = (Map<String, String>) userProductNamesObject;
        } else {
            userProductNamesPerBarcode = new HashMap<>();
        }
        return userProductNamesPerBarcode;
    }

    /**
     * Adds a user provided product name to the map and persist the map
     *
     * @param context A context
     * @param map     A product names map
     * @param barcode The barcode of a product
     * @param name    The name associated with the product
     */
    public static void addUserProductNameForBarcode(Context context, Map<String, String> map,
                                                    String barcode, String name) {
        // Replaces any earlier name for this barcode, then rewrites the whole map. Pass the map
        // from getUserProductNamesPerBarcode so other names are kept. If the write fails, only the
        // in-memory map changes.
        map.put(barcode, name);
        PersistanceHelper.persistObjectToPath(map, getPersistanceFileName(context));
    }

    /**
     * @param context A context
     * @return The persistance path of the product names map
     */
    private static String getPersistanceFileName(Context context) {
        // Fixed name in the app's private files directory. Changing it leaves names already saved
        // unread.
        return context.getFilesDir().getPath() + "/user_manually_named_products";
    }
}
