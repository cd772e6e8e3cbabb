/*
 * Completes a coroutine deferred with the memberId given at construction when the ownership
 * transfer succeeds, or with null when it fails. Callers awaiting it get either that ID or
 * nothing.
 */
package app.group;

import cn.wildfirechat.remote.GeneralCallback;

import kotlinx.coroutines.CompletableDeferred;

/**
 * 群转让回调
 */
public final class TransferOwnerCallback implements GeneralCallback {
    public final CompletableDeferred deferred;
    public final String memberId;

    public TransferOwnerCallback(CompletableDeferred deferred, String memberId) {
        this.deferred = deferred;
        this.memberId = memberId;
    }

    @Override
    public void onFail(int code) {
        deferred.complete(null);
    }

    @Override
    public void onSuccess() {
        deferred.complete(memberId);
    }
}
