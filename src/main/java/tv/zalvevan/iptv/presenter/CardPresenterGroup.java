package tv.zalvevan.iptv.presenter;

import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.api.entities.Group;

/**
 * Card for a channel group. The favourites tile (id -1) has no icon and shows the favourite
 * drawable instead.
 */
public class CardPresenterGroup extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(parent.getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Group group = (Group) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        cardView.setTitleText(group.getName());
        cardView.setMainImageDimensions(Constants.CARD_WIDTH, Constants.CARD_HEIGHT);

        if (group.getId() == -1L) {
            cardView.setMainImage(ContextCompat.getDrawable(cardView.getContext(), R.drawable.icons_favorite));
        } else {
            cardView.setMainImage(ContextCompat.getDrawable(cardView.getContext(), R.drawable.default_background));
            App.getPicasso()
                    .load(Constants.URL_IMG + group.getIcon())
                    .error(R.drawable.default_background)
                    .into(cardView.getMainImageView());
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        App.getPicasso().cancelRequest(cardView.getMainImageView());
        cardView.setMainImage(null);
    }
}
