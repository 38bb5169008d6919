/*
 * Holds one message of a thread and converts it between the dat line form and a list row.
 * fromDatLine and toDatLine convert a single line each way, unescaping and escaping the body.
 * bindView fills a row and turns the URLs in the body into spans that call the LinkListener taken
 * from the ViewStyle at bind time. The header and the number get click listeners built from this
 * message, and the number's listener also gets the style's thread data.
 */
package info.zalmenex.android.tuboroid.core.data.common;

import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import app.adapter.ListItem;

import info.zalmenex.android.tuboroid.core.data.base.ThreadInfo;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.emprise.android.x2chGear.R;

import util.HtmlUtil;

/**
 * One message of a thread. The fields hold the dat form, with line breaks as "\n"; the body holds
 * its text as shown, with the HTML entities decoded.
 */
public class MessageInfo implements ListItem {
    /**
     * Group 1 is the BE user id.
     */
    public static final Pattern BE_ID_PATTERN = Pattern.compile("BE:(\\d+)");

    /**
     * Matching stops at the first character outside the set, such as a space or non-ASCII text, so
     * a URL followed directly by such text ends there.
     */
    private static final Pattern URL_PATTERN = Pattern.compile("https?://[-_.!~*'()a-zA-Z0-9;/?:@&=+$,%#]+");

    public final long id;
    /**
     * Counted from 1.
     */
    public final int number;
    public String name;
    public String mail;
    /**
     * Date and ID/BE text.
     */
    public String header;
    public String body;
    /**
     * Set on each bindView from the style. The body's spans read it when clicked, not when they
     * are built.
     */
    public LinkListener linkListener;

    public MessageInfo(long id, int number, String name, String mail, String header, String body) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.mail = mail;
        this.header = header;
        this.body = body;
    }

    /**
     * Parses name<>mail<>header<>body[<>title]. The title column is ignored, and missing columns
     * are empty. The number serves as the id.
     */
    public static MessageInfo fromDatLine(int number, String line) {
        // The -1 limit keeps trailing empty columns, so a line ending in <> keeps its empty last
        // column. A line with only two columns gets an empty header and body.
        String[] columns = line.split("<>", -1);
        String name = columns.length > 0 ? columns[0] : "";
        String mail = columns.length > 1 ? columns[1] : "";
        String header = columns.length > 2 ? columns[2] : "";
        String body = columns.length > 3 ? HtmlUtil.unescape(columns[3], true) : "";
        return new MessageInfo(number, number, name, mail, header, body);
    }

    /**
     * The reverse of fromDatLine, with four columns: the body's &, < and > are escaped again. Wire
     * and cache file share this form.
     */
    public String toDatLine() {
        // & is escaped first so that the &lt; and &gt; produced next are not escaped again; a body
        // a<b becomes a&lt;b.
        String dat = body.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return name + "<>" + mail + "<>" + header + "<>" + dat.replace("\n", "<br>");
    }

    @Override
    public long getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Fills a list_item_message_info row. The body is shown with its URLs as links to
     * linkListener.
     */
    public View bindView(View row, ViewStyle style, ThreadInfo thread, File cacheFile) {
        linkListener = style.linkListener;

        TextView numberView = row.findViewById(R.id.message_number);
        TextView nameView = row.findViewById(R.id.message_name);
        TextView headerView = row.findViewById(R.id.message_header);
        TextView bodyView = row.findViewById(R.id.message_body);

        numberView.setText(String.valueOf(number));
        nameView.setText(name);
        headerView.setText(header);
        bodyView.setText(linkify(body));
        bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        // The link movement makes the body focusable, which would stop the list's item click on
        // the rest of the row.
        bodyView.setFocusable(false);

        if (style.settings != null) {
            numberView.setTextSize(style.settings.headerSize);
            nameView.setTextSize(style.settings.headerSize);
            headerView.setTextSize(style.settings.headerSize);
            bodyView.setTextSize(style.settings.textSize);
        }

        // A recycled row may carry the listener of another message, so it is always reset.
        if (header != null && BE_ID_PATTERN.matcher(header).find()) {
            headerView.setOnClickListener(new UserLinkClickListener(this, header));
        } else {
            headerView.setOnClickListener(null);
            headerView.setClickable(false);
        }
        bodyView.setOnLongClickListener(new LongClickForwarder(row));
        // When thread is null, the title passed on is null as well.
        numberView.setOnClickListener(new ThreadActionClickListener(this, style, thread, cacheFile,
                thread == null ? null : thread.threadName, number, number, 1));
        return row;
    }

    private SpannableString linkify(String text) {
        SpannableString spannable = new SpannableString(text);
        Matcher m = URL_PATTERN.matcher(text);
        while (m.find()) {
            // Declared final so the click handler can capture the URI parsed for this match.
            final Uri uri = Uri.parse(m.group());
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A message bound without a link listener keeps its link spans, but clicking
                    // them does nothing.
                    if (linkListener != null) {
                        linkListener.onLinkClick(uri);
                    }
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public interface LinkListener {
        void onLinkClick(Uri uri);
    }

    public interface ActionCallback {
        void onAction(ThreadInfo thread, String filePath, String title, long messageId, int number, int messageNumber,
                int offset, int count);
    }

    /**
     * Everything bindView takes from its caller. settings may be null, and then the layout's text
     * sizes stay.
     */
    public static class ViewStyle {
        public ActionCallback callback;
        public ViewSettings settings;
        public LinkListener linkListener;
    }
}
