package tv.zalvevan.iptv.api.viewmodel;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the attached view and the requests started for it. clearSubscriptions runs on every stop
 * and the same model fetches again after a resume, so it clears the container instead of
 * disposing it.
 */
public class BaseViewModel<V extends IView> implements IViewModel<V> {
    protected V view;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void attach(V view) {
        this.view = view;
    }

    @Override
    public void detach() {
        clearSubscriptions();
        this.view = null;
    }

    public void clearSubscriptions() {
        compositeDisposable.clear();
    }
}
