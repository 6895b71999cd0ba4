/*
 * Contract for binding a view of type V to a view model with attach and releasing it with detach.
 */
package tv.zalvevan.iptv.api.viewmodel;

public interface IViewModel<V extends IView> {
    void attach(V view);
    void detach();
}
