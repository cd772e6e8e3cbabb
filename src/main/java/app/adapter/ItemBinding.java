/*
 * Pairs one registered delegate with its matcher, model class and optional event listener. It also
 * caches the last item and position it matched, so holder creation can use them. getItemViewType
 * fills this cache through setModel and setPosition, and createItemHolder reads it.
 */
package app.adapter;

/**
 * 数据类型和Delegate及其相关信息管理类
 */
public final class ItemBinding<MODEL, VIEW extends DelegateHolder<MODEL>> {
    public ItemDelegate<MODEL, VIEW> delegate;
    public ItemMatcher<MODEL> matcher;
    public Class<MODEL> modelClass;
    /**
     * Overwritten on each successful match in getItemViewType, so it holds the most recently
     * matched item rather than a per-row value.
     */
    public MODEL model;
    public String id;
    public int position;
    public ItemEventListener<MODEL> listener;

    public ItemBinding(String id, ItemDelegate<MODEL, VIEW> delegate, ItemMatcher<MODEL> matcher, Class<MODEL> modelClass) {
        this.id = id;
        this.delegate = delegate;
        this.matcher = matcher;
        this.modelClass = modelClass;
    }

    public ItemBinding(String id, ItemDelegate<MODEL, VIEW> delegate, ItemMatcher<MODEL> matcher, Class<MODEL> modelClass, ItemEventListener<MODEL> listener) {
        this.id = id;
        this.delegate = delegate;
        this.matcher = matcher;
        this.modelClass = modelClass;
        this.listener = listener;
    }

    public ItemDelegate<MODEL, VIEW> getDelegate() {
        return delegate;
    }

    public ItemEventListener<MODEL> getListener() {
        return listener;
    }

    public MODEL getModel() {
        return model;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setModel(MODEL model) {
        this.model = model;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Requires an exact class match, so instances of a subclass are rejected. A null matcher
     * rejects everything, and a null model throws NullPointerException.
     */
    public boolean matches(int adapterPosition, Object model) {
        if (model.getClass().equals(modelClass)) {
            if (matcher == null) {
                return false;
            }
            return matcher.matches(adapterPosition, (MODEL) model);
        }
        return false;
    }
}
