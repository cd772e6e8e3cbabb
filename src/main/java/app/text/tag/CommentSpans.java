/*
 * Builds styled text for comments and posts. Names, @mentions and #topics get SpecialTextSpan
 * ranges with fixed colors and a numeric type. Optional video and location tags are appended as an
 * icon plus a colored label. buildCommentSpans joins up to two "name: body" entries and an
 * optional trailing line, and runs each body through buildTextSpans using the bit-mask default
 * helpers. The span types set here (0 for user and mention, 1 topic, 2 video, 3 location, 100
 * trailing line) are what the movement methods pass to their listeners on a tap.
 */
package app.text.tag;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.blankj.utilcode.util.SpanUtils;
import com.dorvolor.im.R;
import com.dorvolor.im.utils.text.SpecialTextSpan;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommentSpans {
    /**
     * Shared instance. buildCommentSpans calls through it for the second comment's body.
     */
    static public final CommentSpans INSTANCE = new CommentSpans();

    public static final int mentionColor = Color.parseColor("#0BCADE");
    public static final int topicColor = Color.parseColor("#FFB433");
    public static final int tagColor = Color.parseColor("#0BCADE");
    public static final int userColor = Color.parseColor("#0BCADE");

    /**
     * Both drawables are loaded once, when the class initializes, from the application context.
     * Either may be null, and then the matching append method adds nothing.
     */
    public static final Drawable videoTagIcon = ContextCompat.getDrawable(Utils.getApp(), R.drawable.ic_moment_video_tag);
    public static final Drawable locationTagIcon = ContextCompat.getDrawable(Utils.getApp(), R.drawable.ic_moment_location_tag);
    public static final int iconSize = Utils.getApp().getResources().getDimensionPixelSize(R.dimen.dp_20);

    // Bits of i select default values for the omitted arguments
    public static SpannableStringBuilder buildCommentSpansDefault(CommentSpans commentSpans, com.dorvolor.api.entity.CommentEntity commentEntity, com.dorvolor.api.entity.CommentEntity commentEntity2, String str, int i, Object obj) {
        // Bit 2 clears the second comment and bit 4 clears the trailing text, so a mask of 6 keeps
        // only the first comment.
        if ((i & 2) != 0) {
            commentEntity2 = null;
        }
        if ((i & 4) != 0) {
            str = null;
        }
        return commentSpans.buildCommentSpans(commentEntity, commentEntity2, str);
    }

    // Bits of i select default values for the omitted arguments
    public static SpannableStringBuilder buildTextSpansDefault(CommentSpans commentSpans, String str, boolean z, boolean z2, String str2, int i, Object obj) {
        // Passing 14 (2|4|8), as buildCommentSpans does, gives plain text with no video tag, no
        // location tag and an empty location name.
        if ((i & 2) != 0) {
            z = false;
        }
        if ((i & 4) != 0) {
            z2 = false;
        }
        if ((i & 8) != 0) {
            str2 = "";
        }
        return commentSpans.buildTextSpans(str, z, z2, str2);
    }

    public final void appendLocationTag(SpannableStringBuilder spannableStringBuilder, String str) {
        Drawable drawable = locationTagIcon;
        if (drawable != null) {
            // The icon covers the five characters "(tag)". The label span starts at index 5, so
            // the space before the name is colored too.
            SpannableString spannableString = new SpannableString("(tag) " + str);
            // Bounds are set on the shared drawable on every call, so CenteredImageSpan measures
            // it as an iconSize square.
            drawable.setBounds(0, 0, iconSize, iconSize);
            // Flag 17 is SPAN_INCLUSIVE_EXCLUSIVE.
            spannableString.setSpan(new CenteredImageSpan(drawable), 0, 5, 17);
            spannableString.setSpan(new SpecialTextSpan(tagColor, 3), 5, spannableString.length(), 17);
            // Two spaces separate the tag from whatever text the builder already holds.
            spannableStringBuilder.append("  ");
            spannableStringBuilder.append(spannableString);
        }
    }

    public final void appendVideoTag(SpannableStringBuilder spannableStringBuilder) {
        Drawable drawable = videoTagIcon;
        if (drawable != null) {
            SpannableString spannableString = new SpannableString("(tag) Video");
            drawable.setBounds(0, 0, iconSize, iconSize);
            spannableString.setSpan(new CenteredImageSpan(drawable), 0, 5, 17);
            spannableString.setSpan(new SpecialTextSpan(tagColor, 2), 5, spannableString.length(), 17);
            spannableStringBuilder.append("  ");
            spannableStringBuilder.append(spannableString);
        }
    }

    public final SpannableStringBuilder buildCommentSpans(com.dorvolor.api.entity.CommentEntity firstComment, com.dorvolor.api.entity.CommentEntity secondComment, String shadowComment) {
        SpanUtils spanUtils = new SpanUtils();
        // firstComment must be non-null. A null name becomes empty, so the colon still follows.
        String userName = firstComment.getUserName();
        if (userName == null) {
            userName = "";
        }
        spanUtils.append(userName);
        // SpanUtils attaches this span to the name just appended, making it tappable with type 0.
        spanUtils.setSpans(new SpecialTextSpan(userColor, 0));
        spanUtils.append(": ");
        spanUtils.append(buildTextSpansDefault(this, firstComment.getBody(), false, false, null, 14, null));
        if (secondComment != null) {
            // Two line breaks leave a blank line between entries.
            spanUtils.appendLine();
            spanUtils.appendLine();
            String userName2 = secondComment.getUserName();
            if (userName2 == null) {
                userName2 = "";
            }
            spanUtils.append(userName2);
            spanUtils.setSpans(new SpecialTextSpan(userColor, 0));
            spanUtils.append(": ");
            spanUtils.append(buildTextSpansDefault(INSTANCE, secondComment.getBody(), false, false, null, 14, null));
        }
        if (shadowComment != null) {
            spanUtils.appendLine();
            spanUtils.appendLine();
            spanUtils.append(shadowComment);
            // Type 100 marks the trailing line for the click listeners.
            spanUtils.setSpans(new SpecialTextSpan(userColor, 100));
        }
        SpannableStringBuilder k = spanUtils.create();
        return k;
    }

    public final SpannableStringBuilder buildTextSpans(String source, boolean showVideoTag, boolean showLocationTag, String locationName) {
        // A null or empty source still returns a builder, holding only the requested tags.
        if (TextUtils.isEmpty(source)) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
            if (showVideoTag) {
                appendVideoTag(spannableStringBuilder);
            }
            if (showLocationTag) {
                appendLocationTag(spannableStringBuilder, locationName);
            }
            return spannableStringBuilder;
        }
        SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(source);
        // A mention is @ followed by one or more CJK ideographs in U+4E00..U+9FA5, word characters
        // or hyphens. In "hi @bob-1 #fun!" it spans offsets 3 to 9.
        Matcher matcher = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+").matcher(source);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            spannableStringBuilder2.setSpan(new SpecialTextSpan(mentionColor, 0), start, end, 17);
        }
        // Topics use the same character class after #. In that example #fun spans 10 to 14 and the
        // ! ends the match. Both scans read the unmodified source, so their offsets match the
        // builder.
        Matcher matcher2 = Pattern.compile("#[\\u4e00-\\u9fa5\\w\\-]+").matcher(source);
        while (matcher2.find()) {
            int start2 = matcher2.start();
            int end2 = matcher2.end();
            spannableStringBuilder2.setSpan(new SpecialTextSpan(topicColor, 1), start2, end2, 17);
        }
        // Tags are appended after the scans, so label text is never matched as a mention or topic.
        if (showVideoTag) {
            appendVideoTag(spannableStringBuilder2);
        }
        if (showLocationTag) {
            appendLocationTag(spannableStringBuilder2, locationName);
        }
        return spannableStringBuilder2;
    }

    public final SpannableStringBuilder buildTopicText(String topicText, int source) {
        SpanUtils spanUtils = new SpanUtils();
        spanUtils.append(topicText);
        // Only source 1 gets the hot icon, placed after two spaces.
        if (source == 1) {
            spanUtils.append("  ");
            spanUtils.appendImage(R.drawable.ic_topic_hot, 2);
        }
        SpannableStringBuilder k = spanUtils.create();
        return k;
    }
}
