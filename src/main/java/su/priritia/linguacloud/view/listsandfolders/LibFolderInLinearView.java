/*
 * Renders a library folder as a full-width list row showing its name, a pluralized word count and
 * four cover thumbnails. build caches the child views and setData binds a LibFolder to them.
 */
package su.priritia.linguacloud.view.listsandfolders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.model.LibFolder;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.LibListRatingView;

public class LibFolderInLinearView extends CustomListItemView<LibFolder> {

    private View vgBackground;
    private TextView tvName, tvWordsCount, author;
    private LibListRatingView rating;
    /**
     * These fields are protected, unlike the others, so subclasses can reach the four cover views.
     */
    protected ImageView ivCover1, ivCover2, ivCover3, ivCover4;
    private LinearLayout llPremium;
    private ImageView ivCrown;
    private TextView tvPrice;

    public LibFolderInLinearView(@NonNull Context context) {
        super(context);
        // Uses the full parent width and a height that wraps the content, so the row stretches
        // across a vertical list.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
    }

    /**
     * Clicks are attached to vgBackground rather than to this outer view.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        vgBackground.setOnClickListener(l);
    }

    @Override
    protected void build(FrameLayout root) {
        ivCover1 = root.findViewById(R.id.ivCover1);
        ivCover2 = root.findViewById(R.id.ivCover2);
        ivCover3 = root.findViewById(R.id.ivCover3);
        ivCover4 = root.findViewById(R.id.ivCover4);
        rating = root.findViewById(R.id.ratingView);
        tvName = root.findViewById(R.id.tvName);
        author = root.findViewById(R.id.tvAuthor);
        tvWordsCount = root.findViewById(R.id.tvWordsCount);
        vgBackground = root.findViewById(R.id.vgBackground);
        llPremium = root.findViewById(R.id.llPremium);
        ivCrown = root.findViewById(R.id.ivCrown);
        tvPrice = root.findViewById(R.id.tvPrice);
    }

    @Override
    public void setData(LibFolder data) {
        tvName.setText(data.name);
        // wordsCount is passed twice: once to pick the plural form and once as the format
        // argument, so different counts can get different word forms from the same resource.
        tvWordsCount.setText(getResources().getQuantityString(R.plurals.words_plurals, data.wordsCount, data.wordsCount));
        // Each of the four slots loads from its own cover field, with R.drawable.list_clap given
        // to Utils.loadImage as the drawable argument.
        Utils.loadImage(getContext(),data.cover1, ivCover1, R.drawable.list_clap);
        Utils.loadImage(getContext(),data.cover2, ivCover2, R.drawable.list_clap);
        Utils.loadImage(getContext(),data.cover3, ivCover3, R.drawable.list_clap);
        Utils.loadImage(getContext(),data.cover4, ivCover4, R.drawable.list_clap);

        setRating();

    }

    private void showPremium(int aPrice, boolean aCrown) {
        llPremium.setVisibility(VISIBLE);
        tvPrice.setText(getResources().getString(R.string.price_d_rub,aPrice));
        ivCrown.setVisibility(aCrown ? VISIBLE : GONE);
    }

    private void hidePremium() {
        llPremium.setVisibility(GONE);
        tvPrice.setVisibility(GONE);
        ivCrown.setVisibility(GONE);
    }
    private void setAuthor(LibFolder data) {
        String pattern = "Составил";
        author.setText(pattern + " ");
    }

    private void setRating() {
    }

    /**
     * Layout inflated for this row; build looks up its ids.
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.view_lib_folder_in_linear;
    }
}
