package tv.zalvevan.iptv.presenter;

import android.text.TextUtils;

import androidx.leanback.widget.ImageCardView;

import tv.zalvevan.iptv.api.entities.Channel;

/**
 * Card for a channel: its name and icon, the big icon when the server sends one.
 */
public class CardPresenterChannel extends CardPresenterMain {

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Channel channel = (Channel) item;
        String icon = !TextUtils.isEmpty(channel.getBigIcon()) ? channel.getBigIcon() : channel.getIcon();
        bind((ImageCardView) viewHolder.view, channel.getName(), icon);
    }
}
