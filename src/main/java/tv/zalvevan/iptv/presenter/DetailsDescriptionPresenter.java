package tv.zalvevan.iptv.presenter;

import android.text.TextUtils;

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;

import java.util.ArrayList;
import java.util.List;

import tv.zalvevan.iptv.api.entities.Vod;

/**
 * Text of the film details row: the name as title, year, country and genre as subtitle, and the
 * description as body.
 */
public class DetailsDescriptionPresenter extends AbstractDetailsDescriptionPresenter {

    @Override
    protected void onBindDescription(ViewHolder viewHolder, Object item) {
        Vod vod = (Vod) item;

        // Empty parts are left out of the subtitle.
        List<String> subtitle = new ArrayList<>();
        for (String part : new String[]{vod.getYear(), vod.getCountry(), vod.getGenreStr()}) {
            if (!TextUtils.isEmpty(part)) subtitle.add(part);
        }

        viewHolder.getTitle().setText(vod.getName());
        viewHolder.getSubtitle().setText(TextUtils.join(", ", subtitle));
        viewHolder.getBody().setText(vod.getDescription());
    }
}
