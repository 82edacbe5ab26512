/*
 * Maps allergen tags of the form "en:name" to French display names, returning any other input
 * unchanged so unknown allergens still show as their raw tag.
 */
package com.fenbeto.app.utils;

/**
 * The Translator class is responsible for retrieving String translations for the application
 */
public class Translator {
    /**
     * French labels returned for each recognised allergen tag.
     */
    final static private String kEggs = "Œufs";
    final static private String kFish = "Poisson";
    final static private String kPeanuts = "Arachides";
    final static private String kSoybeans = "Soja";
    final static private String kMilk = "Lait";
    final static private String kNuts = "Fruits à coque";
    final static private String kCelery = "Céleri";
    final static private String kMustard = "Moutarde";
    final static private String kGluten = "Gluten";
    final static private String kSesameSeeds = "Graines de sésame";
    final static private String kSulphurDioxideAndSulphites = "Anhydride sulfureux et sulfites";
    final static private String kLupin = "Lupin";
    final static private String kMolluscs = "Mollusques";
    final static private String kCrustaceans = "Crustacés";

    /**
     * Translates an input allergen
     *
     * @param allergen The allergen to be translated
     * @return Translated allergen, otherwise the input allergen value
     */
    public static String translateAllergen(String allergen) {
        // A String switch compares with equals, so matching is exact and case-sensitive: "en:milk"
        // gives "Lait", while "en:Milk" or "fr:lait" fall to the default and come back as is. A
        // null allergen throws NullPointerException here.
        switch (allergen) {
            case "en:eggs":
                return kEggs;
            case "en:fish":
                return kFish;
            case "en:peanuts":
                return kPeanuts;
            case "en:soybeans":
                return kSoybeans;
            case "en:milk":
                return kMilk;
            case "en:nuts":
                return kNuts;
            case "en:celery":
                return kCelery;
            case "en:mustard":
                return kMustard;
            case "en:gluten":
                return kGluten;
            case "en:sesame-seeds":
                return kSesameSeeds;
            case "en:sulphur-dioxide-and-sulphites":
                return kSulphurDioxideAndSulphites;
            case "en:lupin":
                return kLupin;
            case "en:molluscs":
                return kMolluscs;
            case "en:crustaceans":
                return kCrustaceans;
            default:
                // Unrecognised tags are passed through so callers can still display something.
                return allergen;
        }
    }
}
