/*
 * Runtime permission requests built on PermissionUtils. Each method builds a request for the given
 * permissions, registers a full callback and starts the request at once. The receiver is only
 * null-checked and takes no part in the request. requestPermission runs its success block on
 * grant; on denial it may show a toast and then opens the app settings screen. requestPermissions
 * reports true or false to its callback instead.
 */
package app.ui.ext;

import com.blankj.utilcode.util.PermissionUtils;

import app.utils.ToastHelper;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PermissionKt {

    public static final void requestPermission(Object $this$requestPermission, String[] permissions, String message, Function0<Unit> success) {
        Intrinsics.checkNotNullParameter($this$requestPermission, "$this$requestPermission");
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(success, "success");
        // Arrays.copyOf passes a fresh copy of the array as the varargs.
        PermissionUtils permissionUtils = PermissionUtils.permission(Arrays.copyOf(permissions, permissions.length));
        permissionUtils.callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> granted) {
                Intrinsics.checkNotNullParameter(granted, "granted");
                success.invoke();
            }

            @Override
            public void onDenied(List<String> deniedForever, List<String> denied) {
                Intrinsics.checkNotNullParameter(deniedForever, "deniedForever");
                Intrinsics.checkNotNullParameter(denied, "denied");
                // Any denial, temporary or permanent, sends the user to the app details settings.
                // Nothing is reported back to the caller, so success is never called in that case.
                if (deniedForever.size() > 0 || denied.size() > 0) {
                    String text = message;
                    if (text != null) {
                        ToastHelper.instance.showToastText(text);
                    }

                    PermissionUtils.launchAppDetailsSettings();
                }

            }
        });
        permissionUtils.request();
    }

    /**
     * Bit 2 of mask stands for an omitted message, which becomes null so that no toast appears;
     * other bits leave the arguments unchanged.
     */
    public static void requestPermissionDefault(Object receiver, String[] permissions, String message, Function0 success, int mask, Object marker) {
        if ((mask & 2) != 0) {
            message = null;
        }

        requestPermission(receiver, permissions, message, success);
    }

    public static final void requestPermissions(Object $this$requestPermissions, String[] permissions, String message, Function1<? super Boolean, Unit> success) {
        Intrinsics.checkNotNullParameter($this$requestPermissions, "$this$requestPermissions");
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(success, "success");
        PermissionUtils permissionUtils = PermissionUtils.permission(Arrays.copyOf(permissions, permissions.length));
        permissionUtils.callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> granted) {
                Intrinsics.checkNotNullParameter(granted, "granted");
                success.invoke(Boolean.TRUE);
            }

            @Override
            public void onDenied(List<String> deniedForever, List<String> denied) {
                Intrinsics.checkNotNullParameter(deniedForever, "deniedForever");
                Intrinsics.checkNotNullParameter(denied, "denied");
                // Here the toast comes before the size check, so it shows on every denial
                // callback. When both lists are empty, the callback is never invoked.
                String text = message;
                if (text != null) {
                    ToastHelper.instance.showToastText(text);
                }

                if (deniedForever.size() > 0 || denied.size() > 0) {
                    success.invoke(Boolean.FALSE);
                }

            }
        });
        permissionUtils.request();
    }

}
