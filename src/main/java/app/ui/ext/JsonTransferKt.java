/*
 * Joins a list into a JSON array string by applying voJson to each element and separating the
 * results with commas.
 */
package app.ui.ext;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class JsonTransferKt {
    /**
     * voJson's output is inserted unescaped, so each result must already be valid JSON; an empty
     * list returns [].
     */
    public static final <T> String toJsonArray(List<? extends T> list, Function1<? super T, String> voJson) {
        if (list.isEmpty()) {
            return "[]";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        int i = 0;
        int size = list.size();
        while (i < size) {
            stringBuilder.append(voJson.invoke(list.get(i)));
            if (i < list.size() - 1) {
                stringBuilder.append(",");
            }
            i++;
        }
        stringBuilder.append("]");
        String sb = stringBuilder.toString();
        return sb;
    }
}
