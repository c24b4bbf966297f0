/*
 * Binds a Folder to a list row that shows its name, up to four cover images taken from its word
 * lists, a word progress bar with a word count, and a checkbox for edit mode. build looks up the
 * child views once and hides the checkbox area, and setData then fills them for each folder. build
 * must therefore run before setData, setOnClickListener or setEditMode. Covers arrive later
 * through an observer, while the word counts are read at once from the default Realm. Ticking the
 * checkbox writes the choice back to the bound Folder through setUiChecked.
 */
package su.priritia.linguacloud.view.listsandfolders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.database.transaction.FolderTransaction;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.network.LambdaObserver;
import su.priritia.linguacloud.view.CustomListItemView;
import su.priritia.linguacloud.view.ProgressLinearView;

public abstract class MyFolderView extends CustomListItemView<Folder> {
    protected ImageView ivCover1;
    protected ImageView ivCover2;
    protected ImageView ivCover3;
    protected ImageView ivCover4;
    protected TextView tvName;
    protected ProgressLinearView progressWords;
    protected TextView tvWordsCount;
    protected View vgBackground;
    protected View checkBackground;
    protected CheckBox checkBox;



    /**
     * The row fills the parent's width and wraps its content height.
     */
    public MyFolderView(@NonNull Context context) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
    }

    /**
     * Clicks go to vgBackground rather than to this view itself; vgBackground is only assigned in
     * build, so calling this before build throws a NullPointerException.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        vgBackground.setOnClickListener(l);
    }


    @Override
    protected void build(FrameLayout layout) {

        ivCover1 = layout.findViewById(R.id.ivCover1);
        ivCover2 = layout.findViewById(R.id.ivCover2);
        ivCover3 = layout.findViewById(R.id.ivCover3);
        ivCover4 = layout.findViewById(R.id.ivCover4);
        tvName = layout.findViewById(R.id.tvName);
        progressWords = layout.findViewById(R.id.progressWords);
        tvWordsCount = layout.findViewById(R.id.tvWordsCount);
        vgBackground = layout.findViewById(R.id.vgBackground);

        checkBackground = layout.findViewById(R.id.checkBackground);
        checkBox = layout.findViewById(R.id.checkBox);
        // Tapping anywhere on the checkbox area toggles the box, which in turn fires the change
        // listener that setData installs.
        checkBackground.setOnClickListener(view -> {
            checkBox.setChecked(!checkBox.isChecked());
        });
        // Stays hidden until setEditMode makes it visible.
        checkBackground.setVisibility(View.GONE);
    }


    @Override
    public void setData(Folder folder) {

        // Asks for at most four word lists of the folder, one per cover slot; setCovers runs only
        // when the observer receives them, so the covers can appear after the rest of the row is
        // filled.
        FolderTransaction.getAllWordListsFromFolderObs(folder.getId(), 4).subscribe(new LambdaObserver<>(
                (Function1<List<WordList>, Unit>) lists -> {
                    setCovers(lists);
                    return Unit.INSTANCE;
                }
        ));

        tvName.setText(folder.getName());

        // One-element arrays let the anonymous Realm.Transaction below store the counts, because
        // it can only capture effectively final locals.
        int[] allCount = {0};
        int[] fullCount = {0};
        int[] mediumCount = {0};

        // The default Realm is opened just for these three reads and is closed in finally even if
        // the transaction throws.
        io.realm.Realm folderRealm = io.realm.Realm.getDefaultInstance();
        try {
        folderRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@ParametersAreNonnullByDefault Realm realm) {
                allCount[0] = NotMainRealm.getAllWordsCountFromFolder(folder.getId(), realm);
                fullCount[0] = NotMainRealm.getFullWordsCountFromFolder(folder.getId(), realm);
                mediumCount[0] = NotMainRealm.getMediumWordsCountFromFolder(folder.getId(), realm);
            }
        });
        } finally {
            folderRealm.close();
        }

        // allCount is the bar's total and fullCount and mediumCount are its parts; the same total
        // picks the plural form and fills its placeholder.
        progressWords.setData(allCount[0], fullCount[0], mediumCount[0]);
        tvWordsCount.setText(getResources().getQuantityString(R.plurals.words_plurals, allCount[0], allCount[0]));


        // The old listener is removed before setChecked, because a listener left from an earlier
        // setData would call setUiChecked on the folder that was bound before.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(folder.isChecked());
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            folder.setUiChecked(b);
        });
    }

    /**
     * Resets all four slots to the placeholder first, so a reused row keeps no covers from its
     * previous folder, and then loads one image per list received. With two lists, slots 1 and 2
     * load covers and slots 3 and 4 keep list_clap; an empty list leaves all four as placeholders.
     */
    private void setCovers(List<WordList> lists){
        ivCover1.setImageDrawable(getResources().getDrawable(R.drawable.list_clap));
        ivCover2.setImageDrawable(getResources().getDrawable(R.drawable.list_clap));
        ivCover3.setImageDrawable(getResources().getDrawable(R.drawable.list_clap));
        ivCover4.setImageDrawable(getResources().getDrawable(R.drawable.list_clap));

        if (lists.size() > 0){
            Utils.loadImage(getContext(), lists.get(0).getCover_image_url(), ivCover1, R.drawable.list_clap);
        }
        if (lists.size() > 1){
            Utils.loadImage(getContext(), lists.get(1).getCover_image_url(), ivCover2, R.drawable.list_clap);
        }
        if (lists.size() > 2){
            Utils.loadImage(getContext(), lists.get(2).getCover_image_url(), ivCover3, R.drawable.list_clap);
        }
        if (lists.size() > 3){
            Utils.loadImage(getContext(), lists.get(3).getCover_image_url(), ivCover4, R.drawable.list_clap);
        }
    }


    public void setEditMode(){
        checkBackground.setVisibility(View.VISIBLE);
    }
}
