/*
 * Shows a folder as a grid of up to four cover images taken from the first word lists it holds,
 * which are read from DBController when setData runs. Image views are protected, so subclasses can
 * reach them.
 */
package su.priritia.linguacloud.view.moving;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.view.CustomListItemView;

public class MovingFolderView extends CustomListItemView<Folder> {

    protected ImageView ivCover1;
    protected ImageView ivCover2;
    protected ImageView ivCover3;
    protected ImageView ivCover4;

    public MovingFolderView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void build(FrameLayout root) {
        ivCover1 = root.findViewById(R.id.ivCover1);
        ivCover2 = root.findViewById(R.id.ivCover2);
        ivCover3 = root.findViewById(R.id.ivCover3);
        ivCover4 = root.findViewById(R.id.ivCover4);
    }

    @Override
    public void setData(Folder item) {
        setCovers(DBController.getInstance().getAllListsFromFolder(item.getId()));
    }

    /**
     * Every slot is reset to the placeholder first, so a view bound earlier to a fuller folder
     * does not keep stale covers. After that, only lists at positions 0 to 3 are loaded, each with
     * the same placeholder. A folder with fewer lists leaves the remaining slots as the
     * placeholder, and any lists beyond the fourth are ignored.
     */
    private void setCovers(List<WordList> wordlists) {
        ivCover1.setImageDrawable(getResources().getDrawable(R.drawable.list_clap));
        ivCover2.setImageDrawable(getResources().getDrawable(R.drawable.list_clap));
        ivCover3.setImageDrawable(getResources().getDrawable(R.drawable.list_clap));
        ivCover4.setImageDrawable(getResources().getDrawable(R.drawable.list_clap));

        if (wordlists.size() > 0) {
            Utils.loadImage(getContext(), wordlists.get(0).getCover_image_url(), ivCover1, R.drawable.list_clap);
        }
        if (wordlists.size() > 1) {
            Utils.loadImage(getContext(), wordlists.get(1).getCover_image_url(), ivCover2, R.drawable.list_clap);
        }
        if (wordlists.size() > 2) {
            Utils.loadImage(getContext(), wordlists.get(2).getCover_image_url(), ivCover3, R.drawable.list_clap);
        }
        if (wordlists.size() > 3) {
            Utils.loadImage(getContext(), wordlists.get(3).getCover_image_url(), ivCover4, R.drawable.list_clap);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_moving_folder;
    }
}
