package tv.zalvevan.iptv.presenter;

import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.api.entities.DefaultItem;

/**
 * Card for a home screen category. The DefaultItem holds resource ids for its title and icon. The
 * other cards build on it.
 */
public class CardPresenterMain extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(parent.getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        DefaultItem defaultItem = (DefaultItem) item;
        bind((ImageCardView) viewHolder.view, viewHolder.view.getContext().getString(defaultItem.getTitle()), defaultItem.getIcon());
    }

    /**
     * Titles the card and shows the drawable icon.
     */
    protected static void bind(ImageCardView cardView, String title, int icon) {
        cardView.setTitleText(title);
        cardView.setMainImageDimensions(Constants.CARD_WIDTH, Constants.CARD_HEIGHT);
        cardView.setMainImage(ContextCompat.getDrawable(cardView.getContext(), icon));
    }

    /**
     * Titles the card and shows the image at path on the server, the default background until it
     * comes or when it fails.
     */
    protected static void bind(ImageCardView cardView, String title, String path) {
        bind(cardView, title, R.drawable.default_background);
        App.getPicasso()
                .load(Constants.URL_IMG + path)
                .error(R.drawable.default_background)
                .into(cardView.getMainImageView());
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        App.getPicasso().cancelRequest(cardView.getMainImageView());
        cardView.setMainImage(null);
    }
}
