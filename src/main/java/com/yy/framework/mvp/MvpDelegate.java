/*
 * Finds the presenter class by reflection on the host's generic superclasses and builds it with
 * its no-argument constructor. onCreate reuses a presenter the host already holds, else asks the
 * host to create one, stores it, and attaches the host's view.
 */
package com.yy.framework.mvp;

import android.os.Bundle;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Builds the presenter of a host and joins it to the host's view. The presenter class is the
 * host's first type argument that is a {@link MvpPresenter} (e.g. P in BaseMvpActivity&lt;P, V&gt;).
 */
public class MvpDelegate<P extends MvpPresenter<V>, V extends MvpBaseView> {

    private final MvpInnerDelegateCallback<P, V> callback;

    public MvpDelegate(MvpInnerDelegateCallback<P, V> callback) {
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    public P createPresenter() {
        // Walks up from the concrete host class and skips superclasses declared without type
        // arguments. Example: for Home extends BaseMvpActivity<HomePresenter, HomeView>,
        // HomePresenter is found on the first step.
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                continue;
            }
            for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                // Only concrete classes count, so a type variable such as P in an intermediate
                // generic class is passed over. The first matching argument wins.
                if (arg instanceof Class && MvpPresenter.class.isAssignableFrom((Class<?>) arg)) {
                    try {
                        return (P) ((Class<?>) arg).getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        // A presenter without an accessible no-argument constructor fails here
                        // instead of returning null.
                        throw new IllegalStateException("cannot create presenter " + arg, e);
                    }
                }
            }
        }
        throw new IllegalStateException("no presenter type argument on " + callback.getClass());
    }

    public void onCreate(Bundle savedInstanceState) {
        // A presenter already set on the host is kept, and a new one is made only when it is null.
        P presenter = callback.getPresenter();
        if (presenter == null) {
            presenter = callback.createPresenter();
            callback.setPresenter(presenter);
        }
        presenter.attachView(callback.getMvpView());
    }
}
