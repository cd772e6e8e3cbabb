package app.group;

import h.b.d.l0;

import o.a.CompletableDeferred;

/**
 * 群转让回调
 */
public final class TransferOwnerCallback implements l0 {
    public final CompletableDeferred deferred;
    public final String memberId;

    public TransferOwnerCallback(CompletableDeferred deferred, String memberId) {
        this.deferred = deferred;
        this.memberId = memberId;
    }

    /**
     * Any error gives null, the same value transferOwner yields when uid is not the owner.
     */
    @Override
    public void a(int code) {
        deferred.c0(null);
    }

    @Override
    public void onSuccess() {
        deferred.c0(memberId);
    }
}
