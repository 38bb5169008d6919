/*
 * Scans for '&', decodes the text up to the next ';' as one escape, and copies everything else
 * unchanged. decode handles named escapes with a switch and then numeric ones in decimal or hex;
 * whatever it returns null for stays as written.
 */
package util;

import java.util.regex.Pattern;

/**
 * Decodes the HTML escapes found in titles and message text.
 */
public final class HtmlUtil {

    /**
     * Case-insensitive but exact: "<BR>" matches, while "<br/>" and "<br >" do not.
     */
    private static final Pattern BREAK = Pattern.compile("<br>", Pattern.CASE_INSENSITIVE);

    private HtmlUtil() {
    }

    /**
     * Decodes &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; &amp;nbsp; &amp;#N; and &amp;#xH;.
     * An unknown or broken escape is kept as written. With breaks, &lt;br&gt; also becomes "\n".
     */
    public static String unescape(String text, boolean breaks) {
        // Breaks go first, so an escaped "&lt;br&gt;" stays text.
        if (breaks) {
            text = BREAK.matcher(text).replaceAll("\n");
        }
        int amp = text.indexOf('&');
        // With no '&' there is nothing to decode, so the input is returned as is.
        if (amp < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        int pos = 0;
        while (amp >= 0) {
            out.append(text, pos, amp);
            // The escape runs to the first ';' after the '&', however far away; e.g. "a & b; c"
            // tries " b", fails and keeps the '&'.
            int semi = text.indexOf(';', amp + 1);
            String decoded = (semi > amp) ? decode(text.substring(amp + 1, semi)) : null;
            if (decoded != null) {
                out.append(decoded);
                pos = semi + 1;
            } else {
                out.append('&');
                // Resuming just after the '&' lets a later '&' inside the failed span still
                // decode; e.g. "&x&amp;" gives "&x&".
                pos = amp + 1;
            }
            amp = text.indexOf('&', pos);
        }
        out.append(text, pos, text.length());
        return out.toString();
    }

    // The text of one escape without '&' and ';', or null when it is not one this class knows.
    private static String decode(String entity) {
        switch (entity) {
        case "amp":
            return "&";
        case "lt":
            return "<";
        case "gt":
            return ">";
        case "quot":
            return "\"";
        case "apos":
            return "'";
        case "nbsp":
            // A no-break space, not an ordinary space.
            return "\u00a0";
        default:
            break;
        }
        // A lone "#" or any other unknown name is not an escape.
        if (entity.length() < 2 || entity.charAt(0) != '#') {
            return null;
        }
        try {
            int codePoint;
            if (entity.charAt(1) == 'x' || entity.charAt(1) == 'X') {
                // The hex digits follow the x; e.g. "#x41" gives 0x41, which is 65.
                codePoint = Integer.parseInt(entity.substring(2), 16);
            } else {
                codePoint = Integer.parseInt(entity.substring(1));
            }
            // A leading '-' parses but is rejected here, as is anything above U+10FFFF; digits
            // past int range throw and stay as written, and toChars returns two chars above
            // U+FFFF.
            if (codePoint >= 0 && Character.isValidCodePoint(codePoint)) {
                return new String(Character.toChars(codePoint));
            }
        } catch (NumberFormatException e) {
            // Not a number: kept as written.
        }
        return null;
    }
}
