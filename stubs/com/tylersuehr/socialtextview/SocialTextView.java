// Stand-in for com.tylersuehr:socialtextview SocialTextView: links @mentions and tells its listener which was tapped.
package com.tylersuehr.socialtextview;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SocialTextView extends TextView {
    public static final int MENTION = 2;
    private static final Pattern MENTIONS = Pattern.compile("@[\\w-]+(\\.[\\w-]+)*");
    private OnLinkClickListener listener;

    public interface OnLinkClickListener {
        void onLinkClicked(int linkType, String matchedText);
    }

    public SocialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnLinkClickListener(OnLinkClickListener l) {
        listener = l;
    }

    public void setLinkText(String text) {
        SpannableString s = new SpannableString(text);
        Matcher m = MENTIONS.matcher(text);
        while (m.find()) {
            final String mention = m.group();
            s.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) listener.onLinkClicked(MENTION, mention);
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(s);
    }
}
