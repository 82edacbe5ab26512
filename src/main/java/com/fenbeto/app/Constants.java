/*
 * Gathers the app's shared keys and two URL builders: barcode and Open Food Facts category
 * lookups, Parse class names, intent extras passed between screens, local datastore pin labels,
 * recipe JSON keys and notification names. Everything is static, so callers read values without an
 * instance.
 */
package com.fenbeto.app;

public class Constants {

    // Scanned Barcodes
    public static final String kBARCODE_DB_URL(String barcode) {
        // Appends the barcode unchanged to the lookup base, with no encoding, so callers must pass
        // a plain barcode.
        return String.format("%s%s", "https://app.example/barcode/", barcode);
    }

    // Open Food Facts products of a category with a given nutrition grade
    public static final String kOFF_CATEGORY_URL(String category, String nutriscore) {
        // Tags containing "en:" go to the worldwide site with English path words, and substring(3)
        // drops the first three characters, so "en:yogurts" with grade "b" ends in
        // category/yogurts/nutrition-grade/b.json; other tags keep their full text on the French
        // site with French path words.
        if(category.contains("en:")) {
            return "https://world.openfoodfacts.org/category/" + category.substring(3) +"/nutrition-grade/"+ nutriscore +".json";
        } else {
            return "https://fr.openfoodfacts.org/categorie/" + category +"/note-nutritionnelle/"+ nutriscore +".json";
        }
    }

    // Keys
    public static final String kPRODUCT_CLASSNAME = "ProductModel";
    public static final String kPRODUCTLIST_CLASSNAME = "ProductListModel";
    public static final String kPRODUCTCATEGORY_CLASSNAME = "ProductCategoryModel";
    /**
     * Key of the JSON array read from Open Food Facts category responses in
     * AlternativeProductsActivity.
     */
    public static final String kPRODUCTS = "products";
    public static final String kPRODUCTLIST_UUID = "ListUUID";
    /**
     * The three kPRODUCT_TO_REPLACE keys name the intent extras AlternativeProductsActivity reads
     * for the product being replaced.
     */
    public static final String kPRODUCT_TO_REPLACE_CATEGORY = "productCategory";
    public static final String kPRODUCT_TO_REPLACE_NUTRISCORE = "productNutriscore";
    public static final String kPRODUCT_TO_REPLACE_EAN13 = "productEan13";
    public static final String kRECAP_TYPE = "recapType";
    public static final String kLIST_RECAP = "listRecap";
    public static final String kGENERAL_RECAP = "generalRecap";
    public static final String kSCAN_TYPE = "scanType";
    public static final String kPRODUCT_CELL_VIEW = "ProductCellViewHolder";
    public static final String kHISTORY_PRODUCT_CELL_VIEW = "HistoryProductCellViewHolder";
    /**
     * Ends with the q= query parameter, so a value is appended directly to form a share link.
     */
    public static final String kSHARE_LIST_URL = "http://share.example/sharing/shareList.html?q=";

    // Pinning
    public static final String kPIN_CURRENT_LIST_ID = "kPIN_CURRENT_LIST_ID";
    public static final String kPIN_PRODUCT_LIST = "kPIN_PRODUCT_LIST";
    public static final String kPIN_PRODUCT = "kPIN_PRODUCT";
    /**
     * Pin label under which AlternativeProductsActivity stores the chosen replacement for its
     * caller to read.
     */
    public static final String kPIN_REPLACING_PRODUCT = "kPIN_REPLACING_PRODUCT";

    // Recipes
    public static final String kRECIPE_NAME = "name";
    public static final String kRECIPE_THUMB = "image";
    public static final String kRECIPE_DURATION = "time";
    public static final String kRECIPE_YIELD = "yield";
    public static final String kRECIPE_INTRODUCTION = "introduction";
    public static final String kRECIPE_INGREDIENTS = "ingredients";
    /**
     * Shares the text "name" with kRECIPE_NAME; the two apply at different levels, recipe and
     * ingredient.
     */
    public static final String kRECIPE_INGREDIENTS_NAME = "name";
    public static final String kRECIPE_INGREDIENTS_QUANTITY = "quantity";
    public static final String kRECIPE_INSTRUCTIONS = "instructions";
    public static final String kRECIPE_INSTRUCTIONS_DESCRIPTION = "description";
    public static final String kRECIPE_INSTRUCTIONS_PREPARATION_TIME = "preparationTime";
    public static final String kRECIPE_INSTRUCTIONS_COOKING_TIME = "cookingTime";

    // Notifications
    public static final String kNOTIF_PRODUCT_EAN13 = "com.fenbeto.app.kNOTIF_PRODUCT_EAN13";
    public static final String kNOTIF_PRODUCT_NAME = "com.fenbeto.app.kNOTIF_PRODUCT_NAME";
    public static final String kNOTIF_PRODUCT_STATUS = "com.fenbeto.app.kNOTIF_PRODUCT_STATUS";
    public static final String kNOTIF_PRODUCT_FETCH = "com.fenbeto.app.kNOTIF_PRODUCT_FETCH";
    public static final String kNOTIF_PRODUCT_ERROR = "com.fenbeto.app.kNOTIF_PRODUCT_ERROR";
    public static final String kNOTIF_UPDATE_PRODUCT_LIST = "com.fenbeto.app.kNOTIF_UPDATE_PRODUCT_LIST";
    public static final int kNOTIF_PUSH_TYPE_UPDATED_LIST = 1;
    public static final String kNOTIF_PUSH_UPDATED_LIST = "com.fenbeto.app.kNOTIF_PUSH_UPDATED_LIST";
    public static final String kNOTIF_PUSH_UPDATED_WV = "com.fenbeto.app.kNOTIF_PUSH_UPDATED_WV";
}
