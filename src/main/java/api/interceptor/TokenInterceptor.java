/*
 * Keeps the session token current for outgoing OkHttp requests. Before sending, intercept asks
 * isTokenExpiring whether a stored token is within 30 minutes of expiry; if so, refreshToken makes
 * a blocking call to the login-with-token endpoint, saves the new credentials in UserDataManager,
 * and the request is resent with its token header replaced. A refresh-in-progress flag in
 * UserDataManager lets other requests pass through unchanged while one refresh runs. A 402 from
 * the refresh call, or from a request sent without a refreshed token, fires the tokenRefreshError
 * callback.
 */
package api.interceptor;

import android.util.Log;

import com.dorvolor.api.UserDataManager;
import com.dorvolor.api.entity.me.UserEntity;
import com.dorvolor.api.service.response.BaseResponseEntity;

import app.api.service.WalletApi;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.TimeUtils;

import java.io.IOException;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import net.jalvovia.ServiceFactory;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class TokenInterceptor implements Interceptor {
    /**
     * Called with no arguments whenever a 402 is seen; the owner decides what follows.
     */
    public final Function0<Unit> tokenRefreshError;

    public TokenInterceptor(Function0<Unit> tokenRefreshError) {
        this.tokenRefreshError = tokenRefreshError;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (this.isTokenExpiring()) {
            String path = request.url().uri().getPath();
            // Requests to the token login path go out untouched, so they never start a nested
            // refresh.
            if (path.contains("login/token.json")) return chain.proceed(request);
            // Another request is already refreshing; this one goes out with its current token
            // instead of waiting.
            if (UserDataManager.Companion.getInstance().isRefreshTokenState()) {
                return chain.proceed(request);
            }
            // This flag is cleared whether refreshToken returns or throws.
            UserDataManager.Companion.getInstance().setRefreshTokenState(true);
            Log.d("TokenInterceptor", "refresh Token,retry request");
            String newToken;
            try {
                // A missing clint_id header makes refreshToken throw NullPointerException, which
                // leaves intercept after the finally block has cleared the flag.
                newToken = this.refreshToken(request.header("clint_id"));
            } finally {
                UserDataManager.Companion.getInstance().setRefreshTokenState(false);
            }
            // A null token (failed refresh) falls through to send the original request with its
            // old token.
            if (newToken != null) {
                // Rebuild the request with the refreshed token header
                Request.Builder builder = request.newBuilder();
                builder.method(request.method(), request.body());
                builder.url(request.url());
                // builder.header replaces rather than appends, so a name repeated in the request
                // keeps only its last value; a request with no token header does not get the new
                // token added.
                for (Pair<? extends String, ? extends String> header : request.headers()) {
                    if (Intrinsics.areEqual(header.getFirst(), "token")) {
                        builder.header(header.getFirst(), newToken);
                    } else {
                        builder.header(header.getFirst(), header.getSecond());
                    }
                }
                // The retried response is returned as is, without the 402 check below.
                return chain.proceed(builder.build());
            }
        }
        Response response = chain.proceed(request);
        Log.d("TokenInterceptor", "response.code=" + response.code());
        // Both branches clear the flag; only a 402 also fires the callback.
        if (this.isUnauthorized(response)) {
            UserDataManager.Companion.getInstance().setRefreshTokenState(false);
            this.tokenRefreshError.invoke();
        } else {
            UserDataManager.Companion.getInstance().setRefreshTokenState(false);
        }
        return response;
    }

    /**
     * The stored expiry is read as epoch seconds. Example: expiry 1,000,000 s becomes
     * 1,000,000,000 ms; if now is 20 minutes before that, the span is 20, not above 30, so the
     * token counts as expiring. An absent or empty token returns false, so requests without a
     * session never trigger a refresh.
     */
    public final boolean isTokenExpiring() {
        long expiredSeconds = UserDataManager.Companion.getInstance().getTokenExpiredTime();
        long currentTime = System.currentTimeMillis();
        long expiredTime = expiredSeconds * 1000;
        long spanMinutes = TimeUtils.getTimeSpan(expiredTime, currentTime, 60000);
        LogUtils.d("expiredTime\uff1a" + expiredTime + "    currentTime\uff1a" + currentTime + "    spanTime\uff1a" + spanMinutes);
        CharSequence token = UserDataManager.Companion.getInstance().getToken();
        if (token == null || token.length() == 0) return false;
        if (spanMinutes > 30) return false;
        return true;
    }

    /**
     * Serialized by the instance lock. On success it stores token, IM token, expiry and refresh
     * token, then returns the token; a body without a token throws NullPointerException before
     * anything is stored. HTTP 402 fires the callback; any other failure returns null.
     */
    public final synchronized String refreshToken(String clientId) throws IOException {
        String refreshToken = UserDataManager.Companion.getInstance().getRefreshToken();
        WalletApi walletApi = ServiceFactory.create(WalletApi.class);
        Intrinsics.checkNotNull(clientId);
        retrofit2.Response<BaseResponseEntity<UserEntity>> response = walletApi.loginWithToken(refreshToken, clientId).execute();
        if (response.isSuccessful()) {
            BaseResponseEntity<UserEntity> entity = response.body();
            if (entity != null && entity.isSuccess()) {
                UserDataManager manager = UserDataManager.Companion.getInstance();
                UserEntity data = entity.getData();
                String token = data != null ? data.getToken() : null;
                Intrinsics.checkNotNull(token);
                manager.setToken(token);
                UserDataManager manager1 = UserDataManager.Companion.getInstance();
                UserEntity data1 = entity.getData();
                manager1.setImToken(data1 != null ? data1.getImToken() : null);
                UserDataManager manager2 = UserDataManager.Companion.getInstance();
                UserEntity data2 = entity.getData();
                manager2.setTokenExpiredTime(data2 != null ? data2.getExpiresIn() : 0L);
                UserDataManager manager3 = UserDataManager.Companion.getInstance();
                UserEntity data3 = entity.getData();
                manager3.setRefreshToken(data3 != null ? data3.getRefreshToken() : null);
                UserEntity data4 = entity.getData();
                String newToken = data4 != null ? data4.getToken() : null;
                Intrinsics.checkNotNull(newToken);
                return newToken;
            }
        } else if (response.code() == 402) {
            this.tokenRefreshError.invoke();
        }
        return null;
    }

    /**
     * Only status 402 counts; 401 and all other codes leave the callback unfired.
     */
    public final boolean isUnauthorized(Response response) {
        if (response.code() != 402) return false;
        return true;
    }
}
