package com.fenbeto.app.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * LabelsHandler is an helper class to normalize labels from the OpenFoodFacts/OpenProductFacts API
 */
public class LabelsHandler {

    /**
     * Transforms an OpenFoodFacts API formatted String containing the product labels
     * to a list of label String that map to local drawable resources names.
     *
     * @param labelsFromAPI Labels as defined by the OpenFoodFacts/OpenProductFacts API
     * @return A list of label drawable resources string names
     */
    public static List<String> normalizedLabel(String labelsFromAPI) {
        // A null input gives null. An empty string gives an empty list, since its single split
        // item matches no tag.
        if (labelsFromAPI == null) {
            return null;
        }

        List<String> labels = new ArrayList<>();
        // Brackets are stripped so a form like "[en:pgi, fr:aoc]" splits into plain tags. Leading
        // spaces on items do not matter to contains().
        labelsFromAPI = labelsFromAPI.replace("[", "");
        labelsFromAPI = labelsFromAPI.replace("]", "");

        String[] labelsList = labelsFromAPI.split(",");

        for (int i = 0; i < labelsList.length; i++) {
            // Matching is by substring and the first matching branch wins, so each item adds at
            // most one name. Unknown tags add nothing, and repeated tags give repeated names. The
            // added strings must match drawable resource names.
            if (labelsList[i].contains("en:eu-organic") || labelsList[i].contains("fr:label-bio-de-l-union-europeenne")) {
                labels.add("bio_euro");
            } else if (labelsList[i].contains("fr:ab-agriculture-biologique")) {
                labels.add("ab");
            } else if (labelsList[i].contains("fr:viande-francaise")) {
                labels.add("viande_de_france");
            } else if (labelsList[i].contains("en:label-rouge")) {
                labels.add("rouge");
            } else if (labelsList[i].contains("en:sustainable-seafood-msc")) {
                labels.add("msc");
            } else if (labelsList[i].contains("fr:afdiag")) {
                labels.add("afdiag");
            } else if (labelsList[i].contains("fr:aoc")) {
                labels.add("aoc");
            } else if (labelsList[i].contains("en:pdo")) {
                labels.add("aop"); /* pdo is aop */
            } else if (labelsList[i].contains("fr:bleu-blanc-coeur")) {
                labels.add("bbc");
            } else if (labelsList[i].contains("en:fairtrade-international") || labelsList[i].contains("en:max-havelaar")) {
                labels.add("max_havelaar");
            } else if (labelsList[i].contains("en:pgi")) {
                labels.add("igp");
            } else if (labelsList[i].contains("en:traditional-speciality-guaranteed")) {
                labels.add("stg");
            } else if (labelsList[i].contains("fr:demain-la-terre")) {
                labels.add("demain_la_terre");
            }
        }

        return labels;
    }
}
