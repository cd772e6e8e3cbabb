/*
 * Text helpers for chat messages. highlightKeyword colours every literal occurrence of a keyword
 * with the theme blue. showCallRecord chooses an end icon and a caption for a call record from its
 * type and call type, then tints that end icon by message direction.
 */
package app.ui.ext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.dorvolor.im.R;
import com.dorvolor.im.android.sdk.message.CallRecords;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

public final class MessageTextKt {

    public static final SpannableStringBuilder highlightKeyword(String $this$matcherSignText, Context context, String keyword) {

        SpannableStringBuilder spannableStringBuilder;

        Intrinsics.checkNotNullParameter($this$matcherSignText, "$this$matcherSignText");
        Intrinsics.checkNotNullParameter(context, "context");
        // An empty receiver gives an empty builder even when a keyword is given; a null or empty
        // keyword gives the plain text with no spans.
        if (TextUtils.isEmpty($this$matcherSignText)) {
            spannableStringBuilder = new SpannableStringBuilder("");
        } else if (TextUtils.isEmpty(keyword)) {
            spannableStringBuilder = new SpannableStringBuilder($this$matcherSignText);
        } else {
            spannableStringBuilder = new SpannableStringBuilder($this$matcherSignText);
            int highlightColor = ContextCompat.getColor(context, R.color.theme_color_blue);
            // Pattern.quote makes the keyword match literally, so characters such as '.' or '*'
            // are not read as regex syntax; matching stays case-sensitive.
            Pattern pattern = Pattern.compile(Pattern.quote(keyword));
            Intrinsics.checkNotNullExpressionValue(pattern, "Pattern.compile(Pattern.quote(keyword))");
            Matcher matcher = pattern.matcher($this$matcherSignText);
            Intrinsics.checkNotNullExpressionValue(matcher, "p.matcher(this)");
            Matcher m = matcher;
            // find resumes after the end of the previous match, so matches never overlap: the
            // keyword "aa" in "aaa" marks only 0 to 2. Flag 33 is
            // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge stays uncoloured.
            while (m.find()) {
                // one span object per match, a span can only be attached at one place
                spannableStringBuilder.setSpan(new ForegroundColorSpan(highlightColor), m.start(), m.end(), 33);
            }
        }

        return spannableStringBuilder;
    }

    public static final void showCallRecord(CallRecords $this$show, AppCompatTextView textView, boolean isOutgoing, String text) {

        Intrinsics.checkNotNullParameter($this$show, "$this$show");
        Intrinsics.checkNotNullParameter(textView, "textView");
        // A hangup shows the duration icon for voice calls and the video icon for every other call
        // type. It also formats the duration into the string_duration resource.
        int type = $this$show.getType();
        int hangupValue = CallRecords.Type.HANGUP.getValue();
        int videoIcon = R.drawable.ic_chat_call_video;
        if (type == hangupValue) {
            int icon = $this$show.getCallType() == CallRecords.CallType.VOICE.getValue() ? R.drawable.ic_chat_call_duration : videoIcon;
            // The icon goes in the relative end slot, index 2 of getCompoundDrawablesRelative,
            // which is read back below for tinting.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0);
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            String durationFormat = textView.getContext().getString(R.string.string_duration);
            Intrinsics.checkNotNullExpressionValue(durationFormat, "textView.context.getStri\u2026R.string.string_duration)");
            // The duration is the single vararg; the string_duration resource decides how it is
            // printed.
            String format = String.format(durationFormat, Arrays.copyOf(new Object[] {$this$show.getDuration()}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
            textView.setText(format);
        } else {
            int icon;
            String message;
            // For a cancelled call the wording depends on direction: the outgoing side gets
            // string_call_canceled and the other side gets string_call_cancel_by.
            if (type == CallRecords.Type.CANCEL.getValue()) {
                icon = $this$show.getCallType() == CallRecords.CallType.VOICE.getValue() ? R.drawable.ic_chat_call_cancel : videoIcon;
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0);
                if (isOutgoing) {
                    message = textView.getContext().getString(R.string.string_call_canceled);
                } else {
                    message = textView.getContext().getString(R.string.string_call_cancel_by);
                }

                textView.setText(message);
            } else {

                if (type == CallRecords.Type.DENY.getValue()) {
                    icon = $this$show.getCallType() == CallRecords.CallType.VOICE.getValue() ? R.drawable.ic_chat_call_cancel : videoIcon;
                    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0);

                    // This is the reverse of the cancel case: the outgoing side gets
                    // string_call_declined_by and the incoming side gets string_call_declined.
                    if (isOutgoing) {
                        textView.setText(textView.getContext().getString(R.string.string_call_declined_by));
                    } else {
                        textView.setText(textView.getContext().getString(R.string.string_call_declined));
                    }

                } else {
                    // Any other type keeps the compound drawables the view already had and shows
                    // the given text.
                    textView.setText(text);
                }
            }
        }

        // In the fallback branch this end drawable may be one left on the view by an earlier call,
        // and it is tinted as well.
        Drawable drawable = textView.getCompoundDrawablesRelative()[2];

        if (drawable != null) {
            if (isOutgoing) {
                drawable.setTint(ContextCompat.getColor(textView.getContext(), R.color.text_out_message_color));
            } else {
                drawable.setTint(ContextCompat.getColor(textView.getContext(), R.color.text_in_message_color));
            }
        }

    }
}
