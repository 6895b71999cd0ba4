/*
 * Base fragment that holds a typed view model and shows a toast on errors. It ties the model's
 * lifetime to the fragment: subscriptions are cleared on stop and the model is detached on
 * destroy.
 */
package tv.zalvevan.iptv.fragment.mobile;

import androidx.fragment.app.Fragment;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.api.viewmodel.BaseViewModel;
import tv.zalvevan.iptv.api.viewmodel.IView;

public class BaseFragment<T extends BaseViewModel> extends Fragment implements IView
{
    protected T  viewModel;

    public void error(Throwable error)
    {
        App.showToast(error.getMessage());
    }

    @Override
    public void error()
    {
        App.showToast(getString(R.string.error));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Subclasses may leave viewModel unset, so both lifecycle hooks check for null before
        // using it.
        if(viewModel != null)
            viewModel.clearSubscriptions();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(viewModel != null)
            viewModel.detach();
    }
}
