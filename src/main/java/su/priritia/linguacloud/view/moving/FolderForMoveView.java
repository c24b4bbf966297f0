/*
 * Renders a Folder as a selectable list row with four parts: its name, an arrow, a summary of its
 * contents and a radio icon. The arrow is shown only when the folder has child folders. The
 * summary counts child folders and non-deleted lists, read from DBController each time setData
 * runs. getDeclension picks which of three plural forms in a string array follows each number, and
 * setChecked swaps the radio icon to match the folder's checked flag. Taps on the row go to the
 * background view, while taps on the radio button go to a separate listener set through
 * setRadioButtonClickListener.
 */
package su.priritia.linguacloud.view.moving;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.view.Button;
import su.priritia.linguacloud.view.CustomListItemView;

public class FolderForMoveView extends CustomListItemView<Folder> {
    @DrawableRes
    private static final int RADIO_DEFAULT = R.drawable.radiobutton_default;
    @DrawableRes
    private static final int RADIO_ACTIVE = R.drawable.radiobutton_active;

    private ImageView arrow;
    private TextView tvName;
    private TextView tvContentCount;
    private Button radioButton;
    private View vgBackground;

    public FolderForMoveView(@NonNull Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void build(FrameLayout root) {
        radioButton = root.findViewById(R.id.radioButton);
        arrow = root.findViewById(R.id.arrow);
        tvName = root.findViewById(R.id.tvName);
        tvContentCount = root.findViewById(R.id.tvContentCount);
        vgBackground = root.findViewById(R.id.vgBackground);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        vgBackground.setOnClickListener(l);
    }

    @Override
    public void setData(Folder item) {
        tvName.setText(item.getName());
        // Any child folder at all shows the arrow; an empty folder hides it with GONE, so the row
        // closes up instead of leaving a gap.
        if (DBController.getInstance().getFoldersFromFolder(item.getId()).size() > 0) {
            arrow.setVisibility(VISIBLE);
        } else {
            arrow.setVisibility(GONE);
        }
        setContentCount(DBController.getInstance().getFoldersFromFolder(item.getId()).size(),
                DBController.getInstance().getNonDeletedLists(item.getId()).size());
        setChecked(item.isChecked());
    }

    /**
     * Builds text such as "2 <folder form>, 5 <list form>". A zero count is left out along with
     * its word, and the comma appears only when both parts are present. If both counts are zero,
     * the text is empty.
     */
    private void setContentCount(int foldersCount, int listsCount) {
        StringBuffer res = new StringBuffer();
        if (foldersCount > 0) {
            res.append(Integer.toString(foldersCount));
            res.append(" ");
            res.append(getResources().getStringArray(R.array.folder_declension)[getDeclension(foldersCount)]);
        }
        if (listsCount > 0) {
            if (foldersCount > 0) {
                res.append(", ");
            }
            res.append(Integer.toString(listsCount));
            res.append(" ");
            res.append(getResources().getStringArray(R.array.wordlist_declension)[getDeclension(listsCount)]);
        }
        tvContentCount.setText(res.toString());
    }

    public void setRadioButtonClickListener(View.OnClickListener listener) {
        radioButton.setOnClickListener(listener);
    }

    /**
     * Only changes the icon; the Folder's checked flag is not written here, so callers must keep
     * the model in step themselves.
     */
    public void setChecked(boolean checked) {
        radioButton.setIcon(checked ? RADIO_ACTIVE : RADIO_DEFAULT);
    }

    /**
     * Returns an index into a three-form plural array. The index is 0 for counts ending in 1, 1
     * for counts ending in 2 to 4, and 2 for everything else, with 11 to 14 falling to 2. The
     * count is first reduced to its last two digits. Traced examples: 21 gives 21, which goes to
     * default and recurses with 1, returning 0. 112 gives 12, returning 2. 100 gives 0, returning
     * 2. 34 gives 34, which recurses with 4, returning 1.
     */
    private static int getDeclension(int count) {
        int esDig = count % 100;
        switch (esDig) {
            case 0:
                return 2;
            case 1:
                return 0;
            case 2:
            case 3:
            case 4:
                return 1;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                return 2;
            default:
                return getDeclension(esDig % 10);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_folder_for_move;
    }
}
