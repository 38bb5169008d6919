/*
 * Compares two titles after NFKC normalization, lowercasing and removing digits, whitespace and
 * brackets, then counts the character bigrams the two titles share. For example, "abc" and "abd"
 * share only "ab" out of four bigrams, so 2 × 1 × 65535 / 4 = 32767.
 */
package app.thread.cache;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Title similarity as the Dice coefficient of character bigrams, scaled to 0..65535. Digits,
 * whitespace and brackets are removed first, so "Part12" and "Part13" compare as equal.
 */
public class ThreadSimilarity {
    private static final Pattern IGNORED = Pattern.compile("[\\p{Nd}\\s\\p{Z}\\p{Ps}\\p{Pe}<>]");

    public int score(String a, String b) {
        String left = normalize(a);
        String right = normalize(b);
        Map<String, Integer> leftBigrams = bigrams(left);
        Map<String, Integer> rightBigrams = bigrams(right);
        // total is the number of bigrams in both strings; a string of length n has n - 1, and one
        // of length 0 or 1 has none.
        int total = (left.length() > 1 ? left.length() - 1 : 0) + (right.length() > 1 ? right.length() - 1 : 0);
        if (total == 0) {
            // Titles too short for a bigram only match when they are the same.
            return (left.length() > 0 && left.equals(right)) ? 65535 : 0;
        }
        int common = 0;
        for (Map.Entry<String, Integer> entry : leftBigrams.entrySet()) {
            Integer other = rightBigrams.get(entry.getKey());
            if (other != null) {
                // A bigram counts as many times as the lesser of its two counts, so "aaa" against
                // "aa" shares one "aa", not two.
                common += Math.min(entry.getValue(), other);
            }
        }
        // The multiplication is done in long because 2 × common × 65535 passes the int range once
        // common exceeds about 16384; the result is at most 65535.
        return (int) (2L * common * 65535 / total);
    }

    private static String normalize(String s) {
        if (s == null) {
            return "";
        }
        // NFKC folds full-width and compatibility forms, so full-width letters and digits compare
        // like their ASCII forms before lowercasing.
        String n = Normalizer.normalize(s, Normalizer.Form.NFKC).toLowerCase(Locale.ROOT);
        return IGNORED.matcher(n).replaceAll("");
    }

    private static Map<String, Integer> bigrams(String s) {
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        // Bigrams overlap: "part" gives "pa", "ar" and "rt".
        for (int i = 0; i + 1 < s.length(); i++) {
            String bigram = s.substring(i, i + 2);
            Integer count = counts.get(bigram);
            counts.put(bigram, count == null ? 1 : count + 1);
        }
        return counts;
    }
}
