package app;

import java.util.Objects;

import n.f.c.DefaultConstructorMarker;

/**
 * Paging states. Each subclass is a value type: equals and hashCode compare fields, never
 * identity.
 */
public abstract class PagingState<T> {

    public PagingState() {
    }

    public static final class Refresh<T> extends PagingState<T> {

        public final T value;

        public Refresh(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // A Refresh never equals a LoadMore, even when both hold the same value.
            if (!(o instanceof Refresh)) return false;
            Refresh refresh = (Refresh) o;
            return Objects.equals(value, refresh.value);
        }

        @Override
        public int hashCode() {
            // Matches Objects.equals, so a null value hashes to 0.
            return value != null ? value.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "Refresh(value=" + value + ")";
        }
    }

    public static final class LoadMore<T> extends PagingState<T> {
        public final T value;

        public LoadMore(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof LoadMore)) return false;
            LoadMore loadMore = (LoadMore) o;
            return Objects.equals(value, loadMore.value);
        }

        @Override
        public int hashCode() {
            return value != null ? value.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "LoadMore(value=" + value + ")";
        }
    }

    /**
     * End, Error and Empty extend the raw type, so one instance can be used as a PagingState of
     * any T.
     */
    public static final class End extends PagingState {


        public final int code;

        public final String msg;

        public End(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        /**
         * Defaulting constructor. Bit 1 of i replaces code with 0 and bit 2 replaces msg with "".
         * The marker is ignored.
         */
        public End(int code, String msg, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this((i & 1) != 0 ? 0 : code, (i & 2) != 0 ? "" : msg);
        }
        /**
         * Mask 3 applies both defaults, giving End(0, "") rather than a null msg.
         */
        public End(){
            this(0,null,3,null);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof End)) return false;
            End end = (End) o;
            return code == end.code && Objects.equals(msg, end.msg);
        }

        @Override
        public int hashCode() {
            // A null msg adds 0, so End(5, null) hashes to 155.
            int result = code * 31;
            return result + (msg != null ? msg.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "End(code=" + code + ", msg=" + msg + ")";
        }
    }

    /**
     * Error has no defaulting constructor, so code and msg must always be given.
     */
    public static final class Error extends PagingState {


        public final int code;

        public final String msg;

        public Error(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Error)) return false;
            Error error = (Error) o;
            return code == error.code && Objects.equals(msg, error.msg);
        }

        @Override
        public int hashCode() {
            int result = code * 31;
            return result + (msg != null ? msg.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Error(code=" + code + ", msg=" + msg + ")";
        }
    }

    public static final class Empty extends PagingState {


        public final int code;

        public final String msg;

        public Empty(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        /**
         * Same mask rules as End: bit 1 sets code to 0 and bit 2 sets msg to "".
         */
        public Empty(int code, String msg, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this((i & 1) != 0 ? 0 : code, (i & 2) != 0 ? "" : msg);
        }
        /**
         * Yields Empty(0, ""). End() and Empty() are never equal, because equals also checks the
         * class.
         */
        public Empty(){
            this(0,null,3,null);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Empty)) return false;
            Empty empty = (Empty) o;
            return code == empty.code && Objects.equals(msg, empty.msg);
        }

        @Override
        public int hashCode() {
            int result = code * 31;
            return result + (msg != null ? msg.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Empty(code=" + code + ", msg=" + msg + ")";
        }
    }
}
