package tv.zalvevan.iptv.presenter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.api.entities.Vod;

/**
 * Card for a film: its name and poster. The poster is fitted whole into the card.
 */
public class CardPresenterVod extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(parent.getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        cardView.setMainImageScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Vod vod = (Vod) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        cardView.setTitleText(vod.getName());
        cardView.setMainImageDimensions(Constants.CARD_WIDTH, Constants.CARD_HEIGHT);
        cardView.setMainImage(ContextCompat.getDrawable(cardView.getContext(), R.drawable.default_background));

        App.getPicasso()
                .load(Constants.URL_IMG + vod.getPoster())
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
