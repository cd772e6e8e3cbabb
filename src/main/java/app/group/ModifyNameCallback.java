/*
 * Turns the result of renaming a group into a Boolean on a coroutine deferred: true on success,
 * and false for any failure code, which is discarded.
 */
package app.group;

import cn.wildfirechat.remote.GeneralCallback;

import kotlinx.coroutines.CompletableDeferred;

/**
 * 修改群名称回调
 */
public final class ModifyNameCallback implements GeneralCallback {
    public final CompletableDeferred deferred;

    public ModifyNameCallback(CompletableDeferred deferred) {
        this.deferred = deferred;
    }

    @Override
    public void onFail(int code) {
        deferred.complete(false);

    }

    @Override
    public void onSuccess() {
        deferred.complete(true);

    }
}
