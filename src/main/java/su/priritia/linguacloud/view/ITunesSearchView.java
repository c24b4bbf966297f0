/*
 * Fills a search row for media items from a SearchResult. The image and title always come from the
 * result, the description depends on objectType, and the checkbox reflects selection. All of these
 * views are the ones bound by ItemSearchView.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.SearchResult;

public class ITunesSearchView extends ItemSearchView<SearchResult> {

    public ITunesSearchView(@NonNull Context context) {
        super(context);
    }

    public ITunesSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ITunesSearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setData(CheckableItem<SearchResult> item) {
        Utils.loadImage(getContext(), item.getItem().image, image);
        title.setText(item.getItem().title);
        // Films show no description, series repeat the title, songs and books show the artist, and
        // any other type shows nothing. Any exception, such as a null objectType failing on
        // equals, also leaves the description empty.
        try {
            String type = item.getItem().objectType;
            if (type.equals(Consts.WordListType.FILM.getT())) {
                desc.setText("");
            }
            else if (type.equals(Consts.WordListType.SERIES.getT())) {
                desc.setText(item.getItem().title);
            }
            else if (type.equals(Consts.WordListType.SONG.getT())) {
                desc.setText(item.getItem().artist);
            }
            else if (type.equals(Consts.WordListType.BOOK.getT())) {
                desc.setText(item.getItem().artist);
            }
            else {
                desc.setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            desc.setText("");
        }
        // Items flagged main always appear checked whatever their own checked state; all other
        // items mirror isChecked.
        if (item.getItem().main) {
            cb.setChecked(true);
        } else {
            cb.setChecked(item.isChecked());
        }
    }
}
