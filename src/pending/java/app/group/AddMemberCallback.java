package app.group;

import h.b.d.l0;

import o.a.CompletableDeferred;

/**
 * 添加群员回调
 */
public final class AddMemberCallback implements l0 {
    public final CompletableDeferred deferred;

    public AddMemberCallback(CompletableDeferred deferred) {
        this.deferred = deferred;
    }

    /**
     * Any error code gives false; the code itself is not passed on to the caller.
     */
    @Override
    public void a(int code) {
        deferred.c0(false);

    }

    @Override
    public void onSuccess() {
        deferred.c0(true);

    }
}
