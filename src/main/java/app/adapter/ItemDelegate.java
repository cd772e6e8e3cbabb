/*
 * Supplies a layout and a holder for one model type, plus the matcher that decides which list
 * items it renders. The adapter reads its layout choice when creating holders.
 */
package app.adapter;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 接收数据形式为MODEL，渲染View视图为VIEW的具体实现类
 * 注意：子类必须直接继承ItemDelegate并指定具体的MODEL类型，否则getModelClass获取的modelClass将会出现错误
 *
 * @param <MODEL>
 * @param <VIEW>
 */
public abstract class ItemDelegate<MODEL, VIEW extends DelegateHolder> {
    @NonNull
    public abstract VIEW createView(View view);

    @LayoutRes
    public int getLayoutId2() {
        return -1;
    }

    /**
     * Returns a layout resource for the item; -1 makes createItemHolder inflate getLayoutId2
     * instead.
     */
    public int getViewType(MODEL data, int position) {
        return -1;
    }

    public abstract ItemMatcher<MODEL> getMatcher();

    public Class<MODEL> getModelClass() {
        Type superclass = getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        return (Class<MODEL>) type;
    }
}
