package tv.zalvevan.iptv.presenter;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.Presenter;

import tv.zalvevan.iptv.App;
import tv.zalvevan.iptv.Constants;
import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.api.entities.Channel;

/**
 * Card for a channel: its name and icon, the big icon when the server sends one.
 */
public class CardPresenterChannel extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageCardView cardView = new ImageCardView(parent.getContext());
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        return new ViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Channel channel = (Channel) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;

        cardView.setTitleText(channel.getName());
        cardView.setMainImageDimensions(Constants.CARD_WIDTH, Constants.CARD_HEIGHT);
        cardView.setMainImage(ContextCompat.getDrawable(cardView.getContext(), R.drawable.default_background));

        String icon = !TextUtils.isEmpty(channel.getBigIcon()) ? channel.getBigIcon() : channel.getIcon();
        App.getPicasso()
                .load(Constants.URL_IMG + icon)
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
