package view.lazy;

import android.view.ViewStub;

public final class LazyViewStub<T> {

    public T inflated;

    public ViewStub stub;

    public LazyViewStub(ViewStub stub) {
        this.stub = stub;
    }

    // Inflates the stub on first access; the stub reference is dropped afterwards.
    public final T getOrInflate() {
        if (inflated == null) {
            inflated = stub != null ? (T) stub.inflate() : null;
            stub = null;
        }
        return inflated;
    }

    public final boolean isInflated() {
        return inflated != null;
    }
}
