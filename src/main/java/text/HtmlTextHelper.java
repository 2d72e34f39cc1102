/*
 * Two static conversions meant to undo each other. encode escapes with TextUtils and turns line
 * breaks into <br>; format parses with HtmlCompat's legacy mode and trims the result.
 */
package text;

import android.text.TextUtils;

import androidx.core.text.HtmlCompat;

/**
 * Text the user types is sent to the server (tickets, messages) or kept (progress notes) as
 * HTML-escaped text, with line breaks as {@code <br>}; text read back from the server, the local
 * database or a push message is turned into plain text again before it is shown.
 */
public class HtmlTextHelper {

    /**
     * Plain text to HTML: &lt; &gt; &amp; and quotes become entities, line breaks become
     * {@code <br>}. Null gives "".
     */
    public static String encode(String plain) {
        if (plain == null) return "";
        // "\r\n" is replaced first, so a Windows line break gives one <br> and not a stray "\r"
        // plus <br>. For example, "a<b\r\nc" becomes "a&lt;b<br>c".
        return TextUtils.htmlEncode(plain).replace("\r\n", "<br>").replace("\n", "<br>");
    }

    /**
     * HTML to plain text: entities are decoded, {@code <br>} becomes a line break and other tags
     * are dropped. Null gives "".
     */
    public static String format(String html) {
        if (html == null) return "";
        // trim() also drops any outer whitespace the typed text had, so a round trip through
        // encode and format can shorten it.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
