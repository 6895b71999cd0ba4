package tv.zalvevan.iptv.presenter;

import androidx.leanback.widget.ImageCardView;

import tv.zalvevan.iptv.R;
import tv.zalvevan.iptv.api.entities.Group;

/**
 * Card for a channel group. The favourites tile (id -1) has no icon and shows the favourite
 * drawable instead.
 */
public class CardPresenterGroup extends CardPresenterMain {

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        Group group = (Group) item;
        ImageCardView cardView = (ImageCardView) viewHolder.view;
        if (group.getId() == -1L) {
            bind(cardView, group.getName(), R.drawable.icons_favorite);
        } else {
            bind(cardView, group.getName(), group.getIcon());
        }
    }
}
