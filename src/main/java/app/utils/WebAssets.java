/*
 * Supplies resources for web content. Two readers return a given CSS or script string, or else
 * read a bundled asset. getMimeType picks a content type for a URL by its extension. Both readers
 * follow the same steps and differ only in the asset path, and on any exception they log through
 * Timber and return an empty string.
 */
package app.utils;

import android.app.Application;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.blankj.utilcode.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import kotlin.jvm.internal.Intrinsics;

public final class WebAssets {
    public static final WebAssets instance = new WebAssets();


    public final String readPayCss(String payJsLocalPath) {
        String payCss;
        // A non-empty argument is returned unchanged as the content, and no asset is read.
        if (payJsLocalPath != null && payJsLocalPath.length() > 0) {

            payCss = payJsLocalPath;
        } else {
            try {
                Application application = Utils.getApp();
                Intrinsics.checkNotNullExpressionValue(application, "Utils.getApp()");
                InputStream stream = application.getAssets().open("js/pay.css");
                InputStreamReader inputStreamReader = new InputStreamReader(stream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line = bufferedReader.readLine();
                StringBuilder jsString = new StringBuilder();

                // Reading stops at the end of the file or at the first empty line, and lines are
                // joined with no separator, so a blank line cuts off the rest of the asset.
                while(!TextUtils.isEmpty(line)) {
                    jsString.append(line);
                    line = bufferedReader.readLine();
                }

                inputStreamReader.close();
                bufferedReader.close();
                String str = jsString.toString();
                Intrinsics.checkNotNullExpressionValue(str, "jsString.toString()");
                payCss= str;
            } catch (Exception e) {
                timber.log.Timber.e(e);
                payCss = "";
            }

        }

        return payCss;
    }

    public final String readPaymentCss(String paymentCss) {
        String payCss;
        // The same rule as readPayCss holds here: a non-empty input wins, and otherwise the asset
        // is read with the same stop at an empty line.
        if (paymentCss != null && paymentCss.length() > 0) {

            payCss = paymentCss;
        } else {
            try {
                Application application = Utils.getApp();
                Intrinsics.checkNotNullExpressionValue(application, "Utils.getApp()");
                InputStream stream = application.getAssets().open("js/paymentCss.js");
                InputStreamReader inputStreamReader = new InputStreamReader(stream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String line = bufferedReader.readLine();
                StringBuilder jsString = new StringBuilder();

                while(!TextUtils.isEmpty(line)) {
                    jsString.append(line);
                    line = bufferedReader.readLine();
                }

                inputStreamReader.close();
                bufferedReader.close();
                String str = jsString.toString();
                Intrinsics.checkNotNullExpressionValue(str, "jsString.toString()");
                payCss= str;
            } catch (Exception e) {
                timber.log.Timber.e(e);
                payCss = "";
            }

        }

        return payCss;
    }

    public final String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            // These extensions get fixed types ahead of the platform map; the match is case
            // sensitive, so "JS" falls through to the lookup.
            switch (extension) {
                case "js":
                    return "text/javascript";
                case "eot":
                    return "application/vnd.ms-fontobject";
                case "svg":
                    return "image/svg+xml";
                case "ttf":
                    return "application/x-font-ttf";
                case "woff":
                    return "application/font-woff";
                case "woff2":
                    return "application/font-woff2";
                default:
                    break;
            }
            // Other extensions go to the platform map, which gives null when it has no type; a
            // null extension skips the lookup and returns null.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return type;
    }
}
