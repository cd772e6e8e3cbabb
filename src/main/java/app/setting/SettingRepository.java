/*
 * Passes UserApi to AppSettingRepository, keeps its own reference to it, and overrides blacklist
 * loading to return an End result at once.
 */
package app.setting;

import com.dorvolor.api.entity.me.UserEntity;
import com.dorvolor.api.repository.AppSettingRepository;

import app.ApiResult;
import app.api.service.UserApi;

import java.util.List;

import kotlin.coroutines.Continuation;

public final class SettingRepository
extends AppSettingRepository {
    public final UserApi apiAppSettingService;

    public SettingRepository(UserApi apiAppSettingService) {
        super(apiAppSettingService);
        this.apiAppSettingService = apiAppSettingService;
    }

    @Override
    public Object loadBlackUsers(Continuation<? super ApiResult<? extends List<UserEntity>>> continuation) {
        // No request is made and the continuation is unused, so callers get this value directly,
        // with no suspension.
        return new ApiResult.End(0, "");
    }
}
