/*
 * Turns additive tags of the form "en:e" plus a code, such as "en:e330", into short HTML
 * fragments: a colored marker followed by the E-code and a French name. Any tag the table does not
 * know is passed back unchanged. translateAdditive does the lookup with one String switch. Each
 * matching branch picks one of the three int level constants and passes it to colorForLevel, which
 * returns six hex digits. The branch then builds bold and font tags around the marker character
 * with that color. Apart from the constants there are no fields, so the methods need no call order
 * and each result depends only on its argument.
 */
package com.fenbeto.app.utils;

/**
 * All behaviour lives in static methods, so callers write AdditiveFinder.translateAdditive(tag)
 * without creating an object. Adding a fourth level takes three edits: a new constant here, a
 * matching case in colorForLevel, and the key branches that should use it. If the colorForLevel
 * case is left out, that level falls to the default there and its markers get the fallback color
 * with no error.
 */
public class AdditiveFinder {
    /**
     * Level codes are plain ints rather than an enum, so colorForLevel accepts any int and needs
     * its default branch for values outside the three. Each constant is static final with a
     * literal initializer, which makes it a compile-time constant. That is what lets colorForLevel
     * use them as case labels; giving one a computed initializer would stop that switch from
     * compiling.
     */
    public static final int AdditiveIsSafe = 1;
    public static final int AdditiveIsRisky = 2;
    /**
     * The three values must stay distinct. If two were equal, colorForLevel would have two
     * identical case labels and would not compile. Nothing in this class compares or orders the
     * numbers, so the ordering 1 < 2 < 3 is not relied on; the values serve only as keys for
     * colorForLevel.
     */
    public static final int AdditiveIsBanned = 3;

    /**
     * Nothing is set up here because there are no instance fields. Every instance behaves the
     * same, and the static methods work identically whether or not one has been created.
     */
    public AdditiveFinder(){

    }

    /**
     * Returns the color as six hex digits with no leading '#', which is why translateAdditive
     * writes the '#' itself inside the attribute; any other caller needing a full color value must
     * add it the same way. Example: colorForLevel(AdditiveIsRisky) is colorForLevel(2), matches
     * the second case and returns "fec42a". Every result is a string literal, so repeated calls
     * for one level return the same interned object.
     */
    public static String colorForLevel(int level) {
        // Cases name the constants rather than repeating 1, 2 and 3, so renumbering a constant
        // keeps this mapping intact. Each case ends in return, so there is no fall-through; a new
        // case added here must also return, or control would run on into the next label's return.
        switch (level) {
            case AdditiveIsSafe:
                return "85bb2f"; // Vert
            case AdditiveIsRisky:
                return "fec42a"; // Jaune
            // Nothing checks that the colors of different levels differ. If two literals were made
            // equal, those levels would look alike in every marker, and nothing would report it.
            case AdditiveIsBanned:
                return "ea0918"; // Rouge
            // Reached for any int other than the three level values, for example 0, -1 or 4. The
            // method never throws, so a bad level quietly yields the fallback color.
            // translateAdditive never takes this branch, because each of its calls passes one of
            // the three constants; only other callers can reach it.
            default:
                return "000000"; // Noir par défaut
        }
    }

    /**
     * Precondition: additive must not be null, because a switch on a null String throws
     * NullPointerException before any case is tried. For a known tag the result joins four pieces
     * in order: the fixed opening "<b><font color=\"#", the hex digits from colorForLevel, the
     * fixed text closing the attribute, holding the marker and closing both tags plus one space,
     * and finally a label such as "E330 - Acide citrique". The color shows only where the result
     * is rendered as HTML; shown as plain text, the tags appear literally.
     */
    public static String translateAdditive(String additive) {
        {
            // Matching works like String.equals on the whole argument: exact, case-sensitive and
            // with no trimming. "en:e330" matches, while "en:E330", "e330", "en:e330 " and
            // "fr:e330" all reach the default and come back unchanged. Callers holding such
            // variants must convert them to the lower-case, "en:"-prefixed form first. Every
            // branch returns, so the order of branches never changes which one runs, and a new
            // case can go anywhere. Two identical case labels, however, will not compile.
            switch (additive) {
                // Worked example: translateAdditive("en:e330") lands here and colorForLevel(1)
                // returns "85bb2f". The result is <b><font color="#85bb2f">, then the marker
                // character, then </font></b>, a space and E330 - Acide citrique.
                case "en:e330":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E330 - Acide citrique";
                // In each template the \" sequences become real double quotes in the output, so
                // the attribute reads color="#..." with the hex digits inside the quotes. When
                // editing a template, keep the closing tags in the reverse order of the opening
                // ones, </font> before </b>, so the fragment stays properly nested.
                case "en:e322":
                    // Accented letters such as the é here are written straight into the source.
                    // The file must therefore be compiled with the character encoding it is saved
                    // in; a mismatch changes these letters in the returned labels without any
                    // error or warning.
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E322 - Lécithines";
                // Sub-variant keys such as "en:e322i" are separate cases with their own label and
                // level. There is no fallback by prefix: a tag like "en:e322ii", which has no case
                // of its own, is not caught by "en:e322" or "en:e322i" and is returned unchanged.
                case "en:e322i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E322i - Lécithine";
                case "en:e300":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E300 - Acide ascorbique";
                case "en:e500":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E500 - Carbonates de sodium";
                // This is the first branch using AdditiveIsBanned. For "en:e250", colorForLevel(3)
                // returns "ea0918", so the fragment opens with <b><font color="#ea0918"> and ends
                // with E250 - Nitrite de sodium. Only the color differs between levels; the markup
                // and label layout are the same, so the level chosen for a key changes nothing but
                // the marker's color.
                case "en:e250":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E250 - Nitrite de sodium";
                case "en:e471":
                    // Apostrophes in labels need no escaping. The Java string is delimited by
                    // double quotes, and the label sits in HTML text rather than inside an
                    // attribute. A '&' or '<' in a new label would be read as markup, so it has to
                    // be written as &amp; or &lt;.
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E471 - Mono- et diglycérides d'acides gras alimentaires";
                // The level of each key is written inline as one of the three constants, not
                // looked up in a separate table. Changing how one additive is classified therefore
                // means editing that one return statement. No other place records it, and nearby
                // keys are not affected.
                case "en:e415":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E415 - Gomme xanthane";
                case "en:e450":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E450 - Diphosphate";
                // "en:e14xx" is a literal key, not a pattern: only the exact text "en:e14xx"
                // reaches this branch. Specific tags such as "en:e1422" or "en:e1404" are matched
                // by their own cases further down. A tag like "en:e1499", which has no case,
                // returns unchanged rather than landing here.
                case "en:e14xx":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E14XX - Amidons modifiés";
                // colorForLevel is called again on every matched lookup, and the markup is rebuilt
                // by string concatenation each time, because the method call keeps the expression
                // from being a compile-time constant. Nothing is cached, so translating the same
                // tag twice yields two equal but separate String objects.
                case "en:e202":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E202 - Sorbate de potassium";
                case "en:e440":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E440 - Pectines";
                // This is the first use of AdditiveIsRisky. "en:e407" gives colorForLevel(2) =
                // "fec42a", so the marker takes that color and the text after it reads E407 -
                // Carraghénane.
                case "en:e407":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E407 - Carraghénane";
                case "en:e412":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E412 - Gomme de guar";
                case "en:e301":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E301 - Ascorbate de sodium";
                // Roman-numeral suffixes are lower case in the key ("en:e500ii") and keep that
                // case in the label ("E500ii"); only the leading E is capitalised. The parent
                // "en:e500" and the siblings "en:e500i" and "en:e500iii" each have their own
                // branch, so every spelling that should be recognised needs a case of its own.
                case "en:e500ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E500ii - Carbonate acide de sodium";
                case "en:e331":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E331 - Citrates de sodium";
                case "en:e440i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E440i - Pectine";
                case "en:e503":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E503 - Carbonates d'ammonium";
                case "en:e160c":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E160c - Extrait de paprika";
                case "en:e316":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E316 - Erythorbate de sodium";
                case "en:e160a":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E160a - Bêta-carotène";
                case "en:e422":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E422 - Glycérol";
                case "en:e420":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E420 - Sorbitol";
                case "en:e270":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E270 - Acide lactique";
                case "en:e428":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E428 - Gélatine";
                case "en:e621":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E621 - Glutamate monosodique";
                // A label is free text after " - " and may hold commas, as here with three names.
                // The result cannot be split on commas to recover separate additives without
                // cutting this entry apart. Lists of tags should be split before translation,
                // while they are still plain "en:" keys.
                case "en:e120":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E120 - Cochenille, Acide carminique, Carmins";
                case "en:e410":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E410 - Farine de graines de caroube";
                case "en:e451":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E451 - Triphosphate de potassium";
                case "en:e252":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E252 - Nitrate de potassium";
                case "en:e100":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E100 - Curcumine";
                // "en:e160" and the longer keys that begin with it, such as "en:e160a",
                // "en:e160ai", "en:e160b" and "en:e160c", are matched independently. Matching is
                // on the whole string, so having the short key earlier does not hide the longer
                // ones. In a chain of startsWith tests, by contrast, the first short prefix would
                // win.
                case "en:e160":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E160 - Caroténoïdes";
                case "en:e150a":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E150a - Caramel ordinaire";
                case "en:e101":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E101 - Riboflavine";
                case "en:e450i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E450i - Diphosphate disodique";
                case "en:e414":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E414 - Gomme d'acacia";
                case "en:e375":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E375 - Acide nicotinique";
                case "en:e262":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E262 - Acétates de sodium";
                case "en:e341":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E341 - Phosphate de calcium";
                case "en:e452":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E452 - Polyphosphate de sodium";
                case "en:e420i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E420i - Sorbitol";
                // The label text is typed separately from the key; the switch does not derive one
                // from the other. "en:e160a" and "en:e160ai" share the name Bêta-carotène, and
                // only the code written at the start of each label tells them apart in the output.
                // A new entry needs both the key and the label code typed in consistently.
                case "en:e160ai":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E160ai - Bêta-carotène";
                case "en:e160b":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E160b - Rocou, bixine, norbixine";
                case "en:e160bi":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E160bi - Bixine et norbixine extraites par solvants";
                case "en:e160bii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E160bii - Extraits alcalins de rocou";
                case "en:e160biii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E160biii - Extraits huileux de rocou";
                // To add an additive, write a case with the lower-case "en:" key and a return
                // built like its neighbours: the same opening markup, one of the three level
                // constants, the same closing markup, then "E<code> - <name>". Reusing an existing
                // key is a compile error, which catches accidental duplicates; a key in upper case
                // or missing the prefix compiles but never matches lowercase input.
                case "en:e955":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E955 - Sucralose";
                case "en:e170":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E170 - Carbonate de calcium";
                case "en:e224":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E224 - Disulfite de potassium";
                case "en:e296":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E296 - Acide malique";
                case "en:e950":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E950 - Acésulfame K";
                case "en:e307":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E307 - Alphatocophérol";
                case "en:e392":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E392 - Extrait de romarin";
                case "en:e163":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E163 - Anthocyanes";
                case "en:e903":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E903 - Cire de carnauba";
                case "en:e282":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E282 - Propionate de calcium";
                case "en:e101i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E101i - Riboflavine";
                case "en:e150d":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E150d - Caramel au sulfite d'ammonium";
                case "en:e223":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E223 - Disulfite de sodium";
                case "en:e401":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E401 - Alginate de sodium";
                case "en:e466":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E466 - Carboxyméthylcellulose";
                case "en:e472e":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E472e - Ester Monoacéthyltartrique de mono- et diglycérides d'acides gras";
                case "en:e161b":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E161b - Lutéine";
                case "en:e161g":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E161g - Canthaxanthine";
                case "en:e503ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E503ii - Carbonate acide d'ammonium";
                // Keys follow no numeric order; "en:e211" comes right after "en:e503ii", and
                // related codes sit far apart. Position in the switch carries no meaning. Before
                // adding or reclassifying a code, search the file for its key rather than looking
                // only at nearby lines.
                case "en:e211":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E211 - Benzoate de sodium";
                case "en:e213":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E213 - Benzoate de calcium";
                case "en:e326":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E326 - Lactate de potassium";
                case "en:e220":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E220 - Anhydride sulfureux";
                case "en:e502":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E502 - Carbonates";
                case "en:e509":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E509 - Chlorure de calcium";
                case "en:e306":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E306 - Extrait riche en tocophérols";
                // For "en:e171" the result begins <b><font color="#fec42a">, since AdditiveIsRisky
                // is 2. The label E171 - Dioxyde de titane follows the closing tags after a single
                // space.
                case "en:e171":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E171 - Dioxyde de titane";
                case "en:e476":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E476 - Esters polyglycériques d'acides gras d'huile de ricin";
                case "en:e133":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E133 - Bleu brillant FCF";
                // The one space after </b> belongs to the fixed closing text, and every label
                // starts directly with its E-code. Marker and code are therefore separated by
                // exactly one space in every matched result; adding a leading space to a label
                // would double it.
                case "en:e339":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E339 - Phosphates de sodium";
                case "en:e951":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E951 - Aspartame";
                case "en:e200":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E200 - Acide sorbique";
                case "en:e508":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E508 - Chlorure de potassium";
                case "en:e481":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E481 - Stéaroyl-2-lactylate de sodium";
                case "en:e325":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E325 - Lactate de sodium";
                case "en:e150c":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E150c - Caramel ammoniacal";
                case "en:e631":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E631 - Inosinate disodique";
                case "en:e333":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E333 - Citrates de calcium";
                case "en:e627":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E627 - Guanylate disodique";
                case "en:e260":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E260 - Acide acétique";
                case "en:e965":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E965 - Maltitol";
                case "en:e141":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E141 - Complexe cuivrique de chlorophylles";
                case "en:e500i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E500i - Carbonate de sodium";
                case "en:e162":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E162 - Rouge de betterave";
                // Codes run to four digits, and keys are compared as whole text. "en:e1400" and
                // "en:e140" are unrelated entries, neither matches the other, and each returns its
                // own label.
                case "en:e1400":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1400 - Dextrines";
                case "en:e551":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E551 - Dioxyde de silicium";
                case "en:e150":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E150 - Caramel";
                case "en:e262i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E262i - Acétate de sodium";
                case "en:e960":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E960 - Glycosides de stéviol";
                case "en:e901":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E901 - Cire d'abeille";
                case "en:e460":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E460 - Celluloses";
                // Letter suffixes after the number, as in "en:e407a", are part of the key in the
                // same way Roman numerals are. "en:e407" and "en:e407a" are different strings and
                // return different labels and markers.
                case "en:e407a":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E407a - Algues euchema transformée";
                case "en:e965i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E965i - Maltitol";
                case "en:e501":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E501 - Carbonates de potassium";
                case "en:e445":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E445 - Esters glycériques de résine de bois";
                case "en:e516":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E516 - Sulfate de calcium";
                case "en:e461":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E461 - Méthylcellulose";
                case "en:e406":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E406 - Agar-agar";
                case "en:e472b":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E472b - Ester diacétyl-lactique de mono- et diglycérides d'acides gras";
                case "en:e334":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E334 - Acide L-tartrique";
                case "en:e153":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E153 - Charbon végétal médicinal";
                case "en:e340":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E340 - Phosphates de potassium";
                // Labels may start with a capital accented letter, as É here. The text is inserted
                // exactly as typed, with no change of case and no character escaping, so what is
                // written after the code is exactly what the reader sees.
                case "en:e385":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E385 - Éthylène diamine tétra-acétate de calcium disodium";
                case "en:e1105":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1105 - Lysozyme";
                case "en:e235":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E235 - Natamycine";
                case "en:e575":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E575 - Glucono-delta-lactone";
                case "en:e338":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E338 - Acide phosphorique";
                case "en:e304":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E304 - Acide palmityle-6-L-ascorbique";
                case "en:e904":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E904 - Gomme-laque";
                // Longer Roman suffixes follow the same exact-match rule. "en:e331iii" reaches
                // this branch only when spelled exactly so; "en:e331", "en:e331i" and "en:e331ii"
                // are handled by their own cases.
                case "en:e331iii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E331iii - Citrate trisodique";
                case "en:e131":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E131 - Bleu patenté V";
                case "en:e154":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E154 - Brin FK";
                case "en:e327":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E327 - Lactate de calcium";
                case "en:e420ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E420ii - Sirop de sorbitol";
                case "en:e1510":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1510 - Éthanol";
                case "en:e511":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E511 - Chlorure de magnésium";
                case "en:e336":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E336 - Tartrates de potassium";
                case "en:e504":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E504 - Carbonates de magnésium";
                case "en:e332":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E332 - Citrates de potassium";
                case "en:e222":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E222 - Hydrogénosulfite de sodium";
                case "en:e102":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E102 - Tartrazine";
                case "en:e570":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E570 - Acide stéarique";
                case "en:e290":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E290 - Dioxyde de carbone";
                case "en:e920":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E920 - L-Cystéine et ses chlorhydrates";
                case "en:e579":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E579 - Gluconate ferreux";
                case "en:e953":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E953 - Isomalt";
                case "en:e524":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E524 - Hydroxyde de sodium";
                case "en:e635":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E635 - 5'-ribonucléotide disodique";
                case "en:e172":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E172 - Oxydes de fer et hydroxydes de fer";
                case "en:e320":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E320 - Buthylhydroxyanisol BHA";
                case "en:e451i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E451i - Triphosphate pentasodique";
                case "en:e473":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E473 - Sucroester";
                case "en:e503i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E503i - Carbonate d'ammonium";
                case "en:e129":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E129 - Rouge allura AC";
                case "en:e504i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E504i - Carbonate de magnésium";
                case "en:e965ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E965ii - Sirop de maltitol";
                case "en:e321":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E321 - Buthylhydroxytoluène";
                case "en:e417":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E417 - Gomme tara";
                case "en:e307c":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E307c - Tocophérol";
                case "en:e1200":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1200 - Polydextrose";
                case "en:e475":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E475 - Esters polyglycériques d'acides gras";
                case "en:e150b":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E150b - Caramel au sulfite caustique";
                case "en:e464":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E464 - Hydroxypropylméthylcellulose";
                case "en:e967":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E967 - Xylitol";
                case "en:e350":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E350 - Malate de sodium";
                case "en:e341iii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E341iii - Phosphate tricalcique";
                case "en:e251":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E251 - Nitrate de sodium";
                // Because each starch code such as "en:e1422" has its own case, each can carry its
                // own name and level. Giving one of them a different level touches only this
                // return; the literal "en:e14xx" branch is not involved.
                case "en:e1422":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1422 - Adipate de diamidon acétylé";
                case "en:e304i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E304i - Palmitate d'ascorbyle";
                case "en:e1442":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1442 - Phosphate de diamidon hydroxypropyle";
                case "en:e1103":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1103 - Invertase";
                case "en:e418":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E418 - Gomme gellane";
                case "en:e132":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E132 - Indigotine, carmin d'indigo";
                case "en:e160aii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E160aii - Carotènes végétaux";
                case "en:e472c":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E472c - Ester citrique des mono et diglycérides d'acides gras alimentaires";
                case "en:e1100":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1100 - Amylases";
                case "en:e519":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E519 - Sulfate de cuivre";
                case "en:e442":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E442 - Phosphatides d'ammonium";
                // The "en:e954" family is spelled out key by key, from the parent through "iv". A
                // further variant tag would need its own case; otherwise it is returned unchanged,
                // since no label is derived from the parent key.
                case "en:e952":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E952 - Acide cyclamique et ses sels";
                case "en:e954":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E954 - Saccharine et ses sels";
                case "en:e954i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E954i - Saccharine";
                case "en:e954ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E954ii - Saccharinate de sodium";
                case "en:e954iii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E954iii - Saccharinate de calcium";
                case "en:e954iv":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E954iv - Saccharinate de potassium";
                case "en:e620":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E620 - Acide glutamique";
                case "en:e530":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E530 - Oxyde de magnésium Périclase";
                case "en:e574":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E574 - Acide gluconique";
                case "en:e140":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E140 - Chlorophylles";
                case "en:e421":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E421 - Mannitol";
                case "en:e110":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E110 - Jaune orangé S";
                case "en:e452i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E452i - Polyphosphate sodique";
                case "en:e263":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E263 - Acétate de calcium";
                case "en:e917":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E917 - Iodate de potassium";
                case "en:e472a":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E472a - Ester diacétyl-acétique d'acides gras";
                case "en:e160e":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E160e - Apocaroténal 8'";
                case "en:e450ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E450ii - Diphosphate trisodique";
                case "en:e262ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E262ii - Diacétate de sodium";
                case "en:e127":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E127 - Érythrosine";
                case "en:e128":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E128 - Rouge 2G";
                case "en:e470b":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E470b - Sels de magnésium d'acides gras";
                case "en:e535":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E535 - Ferrocyanure de sodium";
                case "en:e553b":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E553b - Talc";
                case "en:e501i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E501i - Carbonate de potassium";
                case "en:e345":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E345 - Citrate de magnésium";
                case "en:e175":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E175 - Or";
                case "en:e525":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E525 - Hydroxyde de potassium";
                case "en:e350ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E350ii - Malate acide de sodium";
                case "en:e492":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E492 - Tristéarate de sorbitane";
                case "en:e341i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E341i - Phosphate monocalcique";
                case "en:e1101":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1101 - Protéases";
                case "en:e333iii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E333iii - Citrate tricalcique";
                case "en:e640":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E640 - Glycines";
                case "en:e450iii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E450iii - Diphosphate tétrasodique";
                case "en:e141ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E141ii - Complexes cuivriques de chlorophyllines";
                case "en:e572":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E572 - Stéarate de magnésium";
                case "en:e339ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E339ii - Phosphate disodique";
                case "en:e641":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E641 - L-leucine";
                case "en:e122":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E122 - Azorubine, carmoisine";
                case "en:e123":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E123 - Amarante";
                case "en:e400":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E400 - Acide alginique";
                case "en:e435":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E435 - Monostéarate de polyoxyéthylène sorbitan";
                case "en:e436":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E436 - Tristéarate de polyoxyéthylène sorbitan";
                case "en:e261":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E261 - Acétates de potassium";
                case "en:e472":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E472 - Esters d'acides gras alimentaires";
                case "en:e477":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E477 - Esters du propylène-glycol d'acide gras";
                case "en:e479b":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E479b - Huile de soja oxydée";
                case "en:e124":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E124 - Ponceau 4R, rouge cochenille A";
                case "en:e491":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E491 - Monostéarate de sorbitane";
                case "en:e331i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E331i - Citrate monosodique";
                // "en:e140", "en:e140i" and "en:e140ii" are scattered through the switch. When
                // reviewing or relabelling a family, search for the shared prefix of the key so
                // that no member is missed.
                case "en:e140i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E140i - Chlorophylles";
                case "en:e319":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E319 - Butylhydroquinone tertiaire BHQT";
                case "en:e526":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E526 - Hydroxyde de calcium";
                case "en:e501ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E501ii - Carbonate acide de potassium";
                case "en:e340ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E340ii - Phosphate dipotassique";
                case "en:e341ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E341ii - Phosphate dicalcique";
                case "en:e1505":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1505 - Citrate de triéthyle";
                case "en:e968":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E968 - Érythritol";
                case "en:e1001":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1001 - Sels et esters de choline";
                case "en:e1104":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1104 - Lipases";
                case "en:e460i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E460i - Cellulose microcristalline";
                case "en:e315":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E315 - Acide érythorbique";
                case "en:e336i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E336i - Tartrate monopotassique";
                case "en:e444":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E444 - Acétate isobutyrate de saccharose";
                case "en:e142":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E142 - Vert S";
                case "en:e440ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E440ii - Pectine amidée";
                case "en:e221":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E221 - Sulfite de sodium";
                case "en:e413":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E413 - Gomme de dragon";
                case "en:e518":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E518 - Sulfate de magnésium";
                case "en:e310":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E310 - Gallate de propyle";
                case "en:e339iii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E339iii - Phosphate trisodique";
                case "en:e242":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E242 - Dicarbonate de diméthyle";
                case "en:e433":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E433 - Monooléate de polyoxyéthylène sorbitan";
                case "en:e434":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E434 - Monopalmitate de polyoxyéthylène sorbitan";
                case "en:e228":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E228 - Hydrogénosulfite de potassium";
                case "en:e227":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E227 - Hydrogénosulfite de calcium";
                case "en:e151":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E151 - Noir brillant PN";
                case "en:e640i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E640i - Glycine";
                case "en:e203":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E203 - Sorbate de calcium";
                case "en:e281":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E281 - Propionate de sodium";
                case "en:e297":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E297 - Acide fumarique";
                case "en:e482":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E482 - Stéaroyl-2-lactylate de calcium";
                case "en:e141i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E141i - Complexes cuivriques de chlorophylles";
                case "en:e470a":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E470a - Stéarate de sodium/potassium/calcium";
                case "en:e536":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E536 - Ferrocyanure de potassium";
                case "en:e1450":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1450 - Octényle succinate d'amidon sodique";
                case "en:e104":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E104 - Jaune de quinoléine";
                case "en:e210":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E210 - Acide benzoïque";
                case "en:e249":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E249 - Nitrite de potassium";
                case "en:e1414":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1414 - Phosphate de diamidon acétylé";
                case "en:e425":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E425 - Gomme de konjac";
                case "en:e140ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E140ii - Chlorophyllines";
                case "en:e1520":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1520 - Propylène glycol";
                case "en:e962":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E962 - Sel d'aspartame-acésulfame";
                case "en:e172ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E172ii - Oxyde de fer rouge";
                case "en:e942":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E942 - Protoxyde d'azote";
                case "en:e1412":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1412 - Phosphate de diamidon";
                case "en:e900":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E900 - Polydiméthylsiloxane";
                case "en:e510":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E510 - Chlorure d'ammonium";
                case "en:e468":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E468 - Carboxyméthylcellulose de sodium réticulée";
                case "en:e1404":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1404 - Amidon oxydé";
                case "en:e1420":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1420 - Amidon acétylé";
                case "en:e1518":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1518 - Triacétine";
                case "en:e914":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E914 - Cire de polyéthylène oxydée";
                case "en:e941":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E941 - Azote";
                case "en:e959":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E959 - Dihydrochalcone de néohespéridine";
                case "en:e405":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E405 - Alginate de propane-1";
                case "en:e302":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E302 - Ascorbate de calcium";
                case "en:e927b":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E927b - Carbamide";
                case "en:e958":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E958 - Acide glycyrrhizique et sels";
                case "en:e350i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E350i - Malate de sodium";
                // Parentheses in a label are ordinary characters in HTML text and need no
                // escaping. The name after " - " may therefore carry extra detail in brackets
                // without affecting the markup.
                case "en:e285":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E285 - Tétraborate de sodium (borax)";
                case "en:e957":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E957 - Thaumatine";
                case "en:e160d":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E160d - Lycopène";
                case "en:e555":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E555 - Silicate alumino-potassique";
                case "en:e556":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E556 - Silicate alumino-calcique";
                case "en:e404":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E404 - Alginate de calcium";
                case "en:e460ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E460ii - Cellulose en poudre";
                case "en:e335":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E335 - Tartrate monosodique";
                case "en:e576":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E576 - Gluconate de sodium";
                case "en:e585":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E585 - Lactate ferreux";
                case "en:e332ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E332ii - Citrate tripotassique";
                // "en:e15x" is another literal key: its "x" is matched as the letter x and is not
                // a wildcard. Tags such as "en:e150" or "en:e155" go to their own branches, and
                // only the exact text "en:e15x" lands here.
                case "en:e15x":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E15x - CI 77266";
                case "en:e541":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E541 - Phosphate d'aluminium sodique acide";
                case "en:e1201":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1201 - Poly vinyl pyrrolidone";
                case "en:e639":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E639 - Alanine";
                case "en:e201":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E201 - Sorbate de sodium";
                case "en:e234":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E234 - Nisine";
                case "en:e363":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E363 - Acide succinique";
                // The "en:e340" family (the parent, "en:e340i", "en:e340ii" and "en:e340iii")
                // appears in scattered places, and each member names AdditiveIsBanned on its own
                // line. No shared variable ties them together, so changing the family's level
                // means editing every one of those returns.
                case "en:e340i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E340i - Phosphate monopotassique";
                case "en:e552":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E552 - Silicate de calcium";
                case "en:e212":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E212 - Benzoate de potassium";
                case "en:e578":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E578 - Gluconate de calcium";
                case "en:e1102":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1102 - Glucose oxydase";
                case "en:e411":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E411 - Gomme d'avoine";
                case "en:e999":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E999 - Extraits de quillaia";
                case "en:e233":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E233 - Thiabendazole";
                case "en:e943a":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E943a - Butane";
                case "en:e101ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E101ii - Riboflavine-5'-phosphate";
                case "en:e463":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E463 - Hydroxypropylcellulose";
                case "en:e174":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E174 - Argent";
                case "en:e650":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E650 - Acétate de zinc";
                case "en:e944":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E944 - Propane";
                case "en:e155":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E155 - Brun chocolat HT";
                case "en:e307b":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E307b - Tocophérol concentré";
                // A key can combine a letter and a Roman numeral, as "a" then "iv" here. The whole
                // string is still a single exact key, so "en:e160aiv" matches only itself and
                // never the shorter "en:e160a" branch.
                case "en:e160aiv":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E160aiv - Carotènes d'algues";
                case "en:e470":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E470 - Sels de sodium/potassium/calcium d'acides gras";
                case "en:e528":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E528 - Hydroxyde de magnésium";
                case "en:e514":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E514 - Sulfates de sodium";
                case "en:e225":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E225 - Disulfite de calcium";
                case "en:e402":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E402 - Alginate de potassium";
                case "en:e577":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E577 - Gluconate de potassium";
                case "en:e630":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E630 - Acide inosinique";
                case "en:e515":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E515 - Sulfate de potassium";
                case "en:e472d":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E472d - Ester tartrique de mono- et diglycérides d'acides gras";
                case "en:e452ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E452ii - Polyphosphate potassique";
                case "en:e452iii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E452iii - Polyphosphate calco-sodique";
                case "en:e1519":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1519 - Alcool benzylique";
                case "en:e329":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E329 - Lactate de magnésium";
                case "en:e949":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E949 - Dihydrogène";
                case "en:e966":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E966 - Lactitol";
                case "en:e331ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E331ii - Citrate disodique";
                case "en:e355":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E355 - Acide adipique";
                case "en:e356":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E356 - Adipate de sodium";
                case "en:e357":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E357 - Adipate de potassium";
                case "en:e364":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E364 - Succinates de sodium";
                case "en:e963":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E963 - Tagatose";
                case "en:e905":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E905 - Paraffine";
                case "en:e905c":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E905c - Cire de pétrole";
                case "en:e554":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E554 - Silicate alumino-sodique";
                case "en:e160aiii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E160aiii - Bêta-carotène issu de blakeslea trispora";
                case "en:e343":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E343 - Phosphate de magnésium";
                case "en:e1202":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1202 - Polyvinylpolypyrrolidone";
                case "en:e1521":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1521 - Polyéthylène glycol";
                case "en:e231":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E231 - Orthophénylphénol";
                case "en:e921":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E921 - Cystine";
                case "en:e425i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E425i - Gomme de konjac";
                case "en:e580":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E580 - Gluconate de magnésium";
                case "en:e318":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E318 - Isoascorbate de calcium";
                case "en:e152":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E152 - Noir de carbone";
                case "en:e340iii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E340iii - Phosphate tripotassique";
                case "en:e280":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E280 - Acide propionique";
                case "en:e218":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E218 - p-hydroxybenzoate de méthyle";
                case "en:e219":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E219 - Méthyl p-hydroxybenzoate de sodium";
                case "en:e961":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E961 - Néotame";
                case "en:e457":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E457 - Alpha-Cyclodextrine";
                case "en:e500iii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E500iii - Sesquicarbonate de sodium";
                case "en:e450v":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E450v - Diphosphate tétrapotassique";
                case "en:e339i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E339i - Phosphate monosodique";
                case "en:e507":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E507 - Acide chlorhydrique";
                // Long labels are returned whole; nothing here wraps, shortens or truncates them.
                // How a long name fits on screen is left entirely to whatever displays the
                // returned text.
                case "en:e469":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E469 - Carboxyméthylcellulose hydrolysée de manière enzymatique";
                case "en:e626":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E626 - Acide guanylique";
                case "en:e216":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E216 - 4-hydroxybenzoate de propyle";
                case "en:e172iii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E172iii - Oxyde de fer jaune";
                case "en:e230":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E230 - Biphényle";
                case "en:e517":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E517 - Sulfate d'ammonium";
                case "en:e180":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E180 - Lithol-rubine BK";
                case "en:e943b":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E943b - Isobutane";
                case "en:e462":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E462 - Éthylcellulose";
                case "en:e265":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E265 - Acide déhydracétique";
                case "en:e504ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E504ii - Carbonate acide de magnésium";
                case "en:e527":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E527 - Hydroxyde d'ammonium";
                case "en:e905a":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E905a - Huile minérale de qualité alimentaire";
                case "en:e473a":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E473a - Oligoesters de saccharose de type I";
                case "en:e559":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E559 - Silicate d'aluminium";
                case "en:e425ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E425ii - Glucomannane de konjac";
                case "en:e121":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E121 - Rouge citrus no.2";
                case "en:e232":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E232 - Orthophénylphénate de sodium";
                case "en:e416":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E416 - Gomme karaya";
                case "en:e432":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E432 - Monolaurate de polyoxyéthylène sorbitan";
                case "en:e1503":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1503 - Huile de ricin";
                case "en:e529":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E529 - Oxyde de calcium";
                case "en:e1440":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1440 - Amidon hydroxypropyle";
                case "en:e487":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E487 - Laurylsulfate de sodium";
                case "en:e332i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E332i - Citrate monopotassique";
                case "en:e902":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E902 - Cire de Candelilla";
                case "en:e553a":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E553a - Silicate de magnésium";
                case "en:e451ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E451ii - Triphosphate pentapotassique";
                case "en:e640ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E640ii - Sodiumglycinate";
                case "en:e352":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E352 - Malate de calcium";
                case "en:e161":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E161 - Xanthophylles";
                case "en:e166":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E166 - Bois de santal";
                case "en:e522":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E522 - Sulfate d'aluminium potassique";
                case "en:e523":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E523 - Sulfate d'aluminium ammonique";
                case "en:e311":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E311 - Gallate d'octyle";
                case "en:e553ai":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E553ai - Silicate de magnésium";
                case "en:e266":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E266 - Déhydroacétate de sodium";
                case "en:e161h":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E161h - Zéaxanthine";
                case "en:e173":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E173 - Aluminium";
                case "en:e919":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E919 - Chlorure de nitrosyle";
                case "en:e386":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E386 - EDTA disodique";
                case "en:e628":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E628 - Guanylate dipotassique";
                case "en:e521":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E521 - Sulfate d'aluminium sodique";
                case "en:e553":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E553 - Silicate de magnésium";
                case "en:e172i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E172i - Oxyde de fer noir";
                case "en:e399":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E399 - Lactobionate de calcium";
                case "en:e380":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E380 - Citrate de triammonium";
                case "en:e324":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E324 - Ethoxyquine";
                case "en:e303":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E303 - Diacétate d'ascorbyle";
                case "en:e333ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E333ii - Citrate dicalcique";
                case "en:e459":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E459 - Béta-cyclodextrine";
                case "en:e419":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E419 - Gomme ghatti";
                case "en:e514ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E514ii - Sulfate acide de sodium";
                case "en:e427":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E427 - Gomme de casse";
                case "en:e1203":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1203 - Alcool polyvinylique";
                case "en:e440a":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E440a - Pectine";
                case "en:e226":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E226 - Sulfite de calcium";
                case "en:e637":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E637 - Éthyl-maltol";
                case "en:e514i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E514i - Sulfate de sodium";
                case "en:e520":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E520 - Sulfate d'aluminium";
                case "en:e446":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E446 - Succistéarine";
                case "en:e948":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E948 - Dioxygène";
                case "en:e550":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E550 - Silicate de sodium";
                case "en:e505":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E505 - Carbonate de fer";
                case "en:e452iv":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E452iv - Polyphosphate calcique";
                case "en:e636":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E636 - Maltol";
                case "en:e130":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E130 - Manascorubine";
                case "en:e430":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E430 - Stéarate de polyoxyéthylène (8)";
                case "en:e343ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E343ii - Phosphate dimagnésique";
                case "en:e343i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E343i - Phosphate monomagnésique";
                case "en:e513":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E513 - Acide sulfurique";
                case "en:e1411":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1411 - Glycérol de diamidon";
                case "en:e431":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E431 - Stéarate de polyoxyéthylène (40)";
                case "en:e365":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E365 - Fumarate de sodium";
                case "en:e913":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E913 - Lanoline";
                case "en:e485":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E485";
                case "en:e165":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E165 - Bleu de gardénia";
                case "en:e540":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E540 - Phosphate acide de calcium";
                case "en:e494":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E494 - Monooléate de sorbitane";
                case "en:e389":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E389 - Thiodipropionate de dilauryle";
                case "en:e284":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E284 - Acide borique";
                case "en:e238":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E238 - Formiate de calcium";
                case "en:e383":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E383 - Glycerophosphate de calcium";
                case "en:e1205":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1205 - Copolymère méthacrylate basique";
                case "en:e337":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E337 - Tartrate double de sodium et de potassium";
                case "en:e496":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E496 - Trioléate de sorbitane";
                case "en:e391":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E391 - Acide phytique";
                case "en:e478":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E478 - Esters lactyles d'acides gras du glycérol et du propane-1";
                case "en:e106":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E106 - Riboflavine-5-Sodium Phosphate";
                case "en:e538":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E538 - Ferrocyanure de calcium";
                case "en:e103":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E103 - Jaune chrysoïne";
                case "en:e214":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E214 - p-hydroxybenzoate d'éthyle";
                case "en:e215":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsRisky) + "\">\u25cf</font></b> " + "E215 - Ethyl p-hydroxybenzoate de sodium";
                case "en:e1403":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1403 - Amidon blanchi";
                case "en:e143":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E143 - Vert solide FCF";
                case "en:e304ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E304ii - Stéarate d'ascorbyle";
                case "en:e1451":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1451 - Amidon oxydé acétylé";
                case "en:e209":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E209 - Hydroxybenzoate d'hépthyle";
                case "en:e125":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E125 - Ponceau SX";
                case "en:e323":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E323 - Anoxomère";
                case "en:e243":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E243 - Arginate d'éthyle laurique";
                case "en:e512":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E512 - Chlorure stanneux";
                case "en:e916":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E916 - Iodate de calcium";
                case "en:e308":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E308 - Gamma-tocophérol de synthèse";
                case "en:e560":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E560 - Silicate de potassium";
                case "en:e239":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E239 - Hexaméthylènetétramine";
                case "en:e558":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E558 - Bentonite";
                case "en:e900a":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E900a - Polydiméthylsiloxane";
                case "en:e493":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E493 - Monolaurate de sorbitane";
                case "en:e910":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E910 - Esters de cires";
                case "en:e472f":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E472f - Esters mixtes acétiques et tartriques des mono- et diglycérides d'acides gras";
                case "en:e1401":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1401 - Amidon traité aux acides";
                case "en:e328":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E328 - Lactate d'ammonium";
                case "en:e305":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E305 - Stéarate d'ascorbyle";
                case "en:e450iv":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E450iv - Diphosphate dipotasique";
                case "en:e111":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E111 - Orange GGN";
                case "en:e333i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E333i - Citrate monocalcique";
                case "en:e586":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E586 - Héxylresorcinol";
                case "en:e474":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E474 - Sucroglycérides";
                case "en:e336ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E336ii - Tartrate dipotassique";
                case "en:e309":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E309 - Delta-tocophérol de synthèse";
                case "en:e381":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E381 - Citrate d'ammonium ferrique vert";
                case "en:e236":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E236 - Acide formique";
                case "en:e307a":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E307a - Tocophérol";
                case "en:e1000":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1000 - Acide cholique";
                case "en:e964":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E964 - Sirop de polyglycitol";
                case "en:e930":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E930 - Peroxyde de Calcium";
                case "en:e351":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E351 - Malate de potassium";
                // Labels can contain further hyphens and apostrophes, as here. The code never
                // contains " - ", so where a name is present, the first " - " in a result is the
                // one that separates the code from the name.
                case "en:e160f":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E160f - Ester éthylique de l'acide -apocaroténique-8'";
                case "en:e450vii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E450vii - Dihydrogéno-diphosphate de calcium";
                case "en:e450vi":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E450vi - Diphosphate dicalcique";
                case "en:e458":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E458 - Gamma-Cyclodextrine";
                case "en:e905b":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E905b - Vaseline";
                case "en:e638":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E638 - Aspartame de sodium";
                case "en:e571":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E571 - Stearate d'ammonium";
                case "en:e313":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E313 - Gallate d'éthyle";
                case "en:e542":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E542 - Phosphate d'os comestible";
                case "en:e443":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E443 - Huile végétale bromée";
                // Letter and Roman suffixes are distinct keys. "en:e101a" here, "en:e101i" and
                // "en:e101ii" elsewhere, and "en:e101" itself each return their own text; a tag is
                // never mapped to a near neighbour with a similar spelling.
                case "en:e101a":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E101a - 5'-phosphate sodique de riboflavine";
                // Each glutamate key from "en:e620" through "en:e625" chooses its level on its own
                // line. Changing the level of one of them leaves the others as they are.
                case "en:e622":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E622 - Glutamate monopotassique";
                case "en:e623":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E623 - Diglutamate de calcium";
                case "en:e624":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E624 - Glutamate monoammonique";
                case "en:e625":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsBanned) + "\">\u25cf</font></b> " + "E625 - Diglutamate de magnésium";
                case "en:e515i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E515i - Sulfate de potassium";
                case "en:e335ii":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E335ii - Tartrate disodique";
                case "en:e312":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E312 - Gallate dodécyle";
                case "en:e354":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E354 - Tartrate de calcium";
                case "en:e1410":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1410 - Phosphate d'amidon";
                case "en:e1441":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E1441 - Glycérine de diamidon hydroxypropylé";
                case "en:e472g":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E472g - Monoglycérides succinyles";
                case "en:e163f":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E163f - Pétunidine";
                // This is the last explicit case before the default. A case placed after default
                // would still match normally, because Java selects the label by value and not by
                // position; keeping default last only makes it easy to find.
                case "en:e541i":
                    return "<b><font color=\"#" + colorForLevel(AdditiveIsSafe) + "\">\u25cf</font></b> " + "E541i - Phosphate de sodium-aluminium acide";
                // Reached for any non-null tag without an exact case: unknown codes, other
                // prefixes, other casing, extra whitespace and the empty string. No markup or
                // color is added, and the "en:" prefix, if present, stays in the output. Callers
                // should therefore expect a mix of HTML fragments and raw tags when translating a
                // list.
                default:
                    // The parameter itself is returned, so the same String object comes back.
                    // Callers can detect an unmatched tag with result.equals(tag). Every matched
                    // branch returns text beginning with "<b>", while every key begins with "en:",
                    // so a translated result never equals its input.
                    return  additive;
            }
        }
    }
}
