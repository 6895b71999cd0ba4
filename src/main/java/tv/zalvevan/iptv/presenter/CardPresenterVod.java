package tv.zalvevan.iptv.presenter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.ImageCardView;

import tv.zalvevan.iptv.api.entities.Vod;

/**
 * Card for a film: its name and poster. The poster is fitted whole into the card.
 */
public class CardPresenterVod extends CardPresenterMain {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ViewHolder viewHolder = super.onCreateViewHolder(parent);
        ((ImageCardView) viewHolder.view).setMainImageScaleType(ImageView.ScaleType.FIT_CENTER);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Vod vod = (Vod) item;
        bind((ImageCardView) viewHolder.view, vod.getName(), vod.getPoster());
    }
}
