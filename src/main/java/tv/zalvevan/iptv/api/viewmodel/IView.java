/*
 * Base callbacks for every view: error with the Throwable a request failed with, or error without
 * details.
 */
package tv.zalvevan.iptv.api.viewmodel;

public interface IView {
    void error(Throwable error);
    void error();
}
