/*
 * Formats TextView content with SpanUtils, whose style setters act on the segment appended just
 * before them. setViewsAndComments writes view and comment counts with coloured labels. The other
 * two write a title plus a second line in a secondary colour and a set pixel size.
 */
package app.ui.ext;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SpanUtils;
import com.dorvolor.im.R;

import kotlin.jvm.internal.Intrinsics;

public final class SpanTextKt {

    public static final void setViewsAndComments(TextView $this$setScan, String views, String comments, int colorId) {
        Intrinsics.checkNotNullParameter($this$setScan, "$this$setScan");
        Intrinsics.checkNotNullParameter(views, "views");
        Intrinsics.checkNotNullParameter(comments, "comments");
        SpanUtils spanUtils = new SpanUtils();
        spanUtils.append(views);
        spanUtils.append(" Views");
        // Only the " Views" label gets colorId; the count before it keeps the view's own colour.
        spanUtils.setForegroundColor(colorId);
        // Two spaces separate the views pair from the comments pair.
        spanUtils.append("  ");
        spanUtils.append(comments);
        spanUtils.append(" Comments");
        spanUtils.setForegroundColor(colorId);
        $this$setScan.setText(spanUtils.create());
    }

    public static final void setTitleWithDescription(TextView $this$setTitleWithDescription, String title, String description) {
        Intrinsics.checkNotNullParameter($this$setTitleWithDescription, "$this$setTitleWithDescription");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(description, "description");
        int title_color = ContextCompat.getColor($this$setTitleWithDescription.getContext(), R.color.text_title_color1);
        int subTitle_color = ContextCompat.getColor($this$setTitleWithDescription.getContext(), R.color.text_sub_title_color);
        int title_size = $this$setTitleWithDescription.getResources().getDimensionPixelSize(R.dimen.sp_14);

        SpanUtils spanUtils = new SpanUtils();
        spanUtils.append(title);
        spanUtils.setForegroundColor(title_color);
        // The colour and bold apply to the title only; appendLine then ends that line.
        spanUtils.setBold();
        spanUtils.appendLine();
        spanUtils.append(description);
        spanUtils.setForegroundColor(subTitle_color);
        // The sp_14 pixel size applies only to the description; the title keeps the view's text
        // size.
        spanUtils.setFontSize(title_size);
        $this$setTitleWithDescription.setText(spanUtils.create());
    }

    public static final void setTitleWithSubtitle(TextView $this$setTitleWithSub, String title, String description) {
        CharSequence text;
        Intrinsics.checkNotNullParameter($this$setTitleWithSub, "$this$setTitleWithSub");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(description, "description");
        // With an empty description the plain title is set with no spans and no line break, so no
        // blank second line appears.
        if (!TextUtils.isEmpty(description)) {
            int subTitle_color = ContextCompat.getColor($this$setTitleWithSub.getContext(), R.color.text_A2A8C3);
            int title_size = $this$setTitleWithSub.getResources().getDimensionPixelSize(R.dimen.sp_12);
            SpanUtils spanUtils = new SpanUtils();
            spanUtils.append(title);
            spanUtils.appendLine();
            spanUtils.append(description);
            spanUtils.setForegroundColor(subTitle_color);
            // Here the title keeps the view's own colour and size; only the description is
            // restyled.
            spanUtils.setFontSize(title_size);
            text = spanUtils.create();
        } else {
            text = title;
        }

        $this$setTitleWithSub.setText(text);
    }

}
