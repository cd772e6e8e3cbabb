package app;

import java.util.Objects;

/**
 * Outcome of one API call: Success with data, End, or Failure, each carrying a code and msg.
 */
public abstract class ApiResult<T> {

    public ApiResult() {
    }

    /**
     * Success(null) is allowed. It equals any other Success(null) and hashes to 0.
     */
    public static final class Success<T> extends ApiResult<T> {

        public final T value;

        public Success(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Success)) return false;
            Success success = (Success) o;
            return Objects.equals(value, success.value);
        }

        @Override
        public int hashCode() {
            return value != null ? value.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "Success(value=" + value + ")";
        }
    }

    /**
     * Raw subclass, so one End instance can stand for an ApiResult of any T.
     */
    public static final class End extends ApiResult {


        public final int code;

        public final String msg;

        public End(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return this.code;
        }

        public final String getMsg() {
            return this.msg;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof End)) return false;
            End end = (End) o;
            // Equal only when both code and msg match, and a null msg equals only a null msg.
            return code == end.code && Objects.equals(msg, end.msg);
        }

        @Override
        public int hashCode() {
            int result = code * 31;
            return result + (msg != null ? msg.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "End(code=" + code + ", msg=" + msg + ")";
        }
    }

    /**
     * Kept apart from End: an End and a Failure with the same code and msg are never equal.
     */
    public static final class Failure extends ApiResult   {


        public final int code;

        public final String msg;

        public Failure(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getCode() {
            return this.code;
        }

        public final String getMsg() {
            return this.msg;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Failure)) return false;
            Failure failure = (Failure) o;
            return code == failure.code && Objects.equals(msg, failure.msg);
        }

        @Override
        public int hashCode() {
            int result = code * 31;
            // A null msg adds nothing, so Failure(2, null) hashes to 62.
            return result + (msg != null ? msg.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Failure(code=" + code + ", msg=" + msg + ")";
        }
    }
}
