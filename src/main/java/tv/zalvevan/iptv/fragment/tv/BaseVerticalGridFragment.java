/*
 * Base for vertical grid fragments that keep a view model of type T in viewModel, which subclasses
 * assign. A throwable is reported by toasting its message, and the no-argument error toasts the
 * generic error string. onStop clears the view model's subscriptions and onDestroy detaches it;
 * both steps are skipped while no view model is set.
 */
package tv.zalvevan.iptv.fragment.tv;

import androidx.leanback.app.VerticalGridSupportFragment;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.api.viewmodel.BaseViewModel;
import tv.zalvevan.iptv.api.viewmodel.IView;

public class BaseVerticalGridFragment<T extends BaseViewModel> extends VerticalGridSupportFragment implements IView {
    protected T viewModel;

    @Override
    public void error(Throwable throwable) {
        App.showToast(throwable.getMessage());
    }

    @Override
    public void error() {
        App.showToast(getString(R.string.error));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (viewModel != null) viewModel.clearSubscriptions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewModel != null) viewModel.detach();
    }
}
