// Stand-in for Agora RTM (io.agora.rtm, call signalling), plain and in-process: the outcome of a request.
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
