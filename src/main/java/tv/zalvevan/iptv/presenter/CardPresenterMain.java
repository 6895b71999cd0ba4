package tv.zalvevan.iptv.presenter;

import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.api.entities.DefaultItem;

/**
 * Card for a home screen category. The DefaultItem holds resource ids for its title and icon.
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
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        cardView.setTitleText(cardView.getContext().getString(defaultItem.getTitle()));
        cardView.setMainImageDimensions(Constants.CARD_WIDTH, Constants.CARD_HEIGHT);
        cardView.setMainImage(ContextCompat.getDrawable(cardView.getContext(), defaultItem.getIcon()));
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        cardView.setMainImage(null);
    }
}
