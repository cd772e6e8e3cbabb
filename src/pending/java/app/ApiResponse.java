package app;

import n.f.c.DefaultConstructorMarker;

public final class ApiResponse<T> {

    public final int getCode() {
        return code;
    }

    public final T getData() {
        return data;
    }

    public final String getMsg() {
        return msg;
    }

    public final boolean isSuccessful() {
        // Only exactly 200 counts as success. Other 2xx codes return false.
        return this.code == 200;
    }

    public static final Companion companion = new Companion(null);
    public final int code;

    public final String msg;

    public final T data;

    public ApiResponse(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    /**
     * Defaulting constructor. Bit 4 of i forces data to null, while code and msg are always used
     * as given.
     */
    public ApiResponse(int code, String msg, Object data, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this(code, msg, (T) ((i & 4) != 0 ? null : data));
    }

    public static final class Companion {

        public Companion() {
        }

        /**
         * Plain factory that keeps the caller's data type T.
         */
        public final <T> ApiResponse<T> create(int code, String msg, T data) {
            return new ApiResponse<>(code, msg, data);
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
