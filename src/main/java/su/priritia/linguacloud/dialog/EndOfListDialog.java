/*
 * Shows a completion dialog for a word list, with its cover image, a congratulation line and three
 * share icons. Each make factory builds the views and click handlers in the constructor, fills the
 * image and text from a WordList, a Pair or a Triple, stores the callbacks and shows the dialog
 * straight away. The continue button dismisses and then calls the close callback; each share icon
 * leaves the dialog open and passes its fixed id to the social callback. The Kotlin-facing
 * overloads wrap Function0 and Function1 in ICommand adapters, so the click code handles a single
 * callback type.
 */
package su.priritia.linguacloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;

public class EndOfListDialog extends Dialog {

    private static final String TAG = EndOfListDialog.class.getSimpleName();

    /**
     * Ids passed to the social callback: 1 for the vk icon, 2 for fb and 3 for tw.
     */
    public static final int VK_ID = 1;
    public static final int FB_ID = 2;
    public static final int TW_ID = 3;

    private SelectableRoundedImageView listImage;
    private TextView grac;
    private TextView tvContinue;
    private ImageView vk;
    private ImageView fb;
    private ImageView tw;

    /**
     * Both callbacks may be null; the click handlers check before calling them.
     */
    private ICommand<Integer> socialListener;
    private ICommand<Void> cListener;

    public EndOfListDialog(@NonNull Context context) {
        super(context);
        buildUI();
    }

    public EndOfListDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        buildUI();
    }

    protected EndOfListDialog(@NonNull Context context,
                                             boolean cancelable,
                                             @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        buildUI();
    }

    public static EndOfListDialog make(Context context,
                                                        boolean cancelable,
                                                        WordList list,
                                                        ICommand<Void> closeListener,
                                                        @Nullable ICommand<Integer> socialListener){
        // Uses the plain constructor and sets cancelability afterwards. Data is filled in only
        // after construction, once buildUI has found the views.
        EndOfListDialog dialog = new EndOfListDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setData(list);
        dialog.setCloseListener(closeListener);
        dialog.setSocilaListener(socialListener);
        dialog.show();
        return dialog;
    }

    public static EndOfListDialog make(Context context,
                                                        WordList list,
                                                        ICommand<Void> closeListener,
                                                        ICommand<Integer> socialListener){
        return make(context, false, list, closeListener, socialListener);
    }

    public static EndOfListDialog make(Context context,
                                                        boolean cancellable,
                                                        Pair<String, String> listInfo,
                                                        Function0<Unit> cListener,
                                                        Function1<Integer, Unit> socialListener){
        EndOfListDialog dialog = new EndOfListDialog(context);
        dialog.setCancelable(cancellable);
        // component1 is the cover image URL and component2 is the list title.
        dialog.setData(listInfo.component1(), listInfo.component2());
        // The adapter calls the Kotlin function directly, so cListener must not be null on this
        // path, unlike the ICommand overloads.
        dialog.setCloseListener(new ICommand<Void>() {
            @Override
            public void exec(Void data) {
                cListener.invoke();
            }
        });
        dialog.setSocilaListener(new ICommand<Integer>() {
            @Override
            public void exec(Integer data) {
                socialListener.invoke(data);
            }
        });
        dialog.show();
        return dialog;
    }

    public static EndOfListDialog make(Context context,
                                                        Pair<String, String> listInfo,
                                                        Function0<Unit> cListener,
                                                        Function1<Integer, Unit> socialListener){
        return make(context, false, listInfo, cListener, socialListener);
    }

    public static EndOfListDialog make(Context context,
                                                        boolean cancellable,
                                                        Triple<Integer, String, String> pair,
                                                        Function0<Unit> cListener,
                                                        Function1<Integer, Unit> socialListener){
        EndOfListDialog dialog = new EndOfListDialog(context);
        dialog.setCancelable(cancellable);
        // Triple order is list id, image URL, title. This path fills the text from
        // grac_list_repeat instead of grac_list.
        dialog.setData(pair.component1(), pair.component2(), pair.component3());
        dialog.setCloseListener(new ICommand<Void>() {
            @Override
            public void exec(Void data) {
                cListener.invoke();
            }
        });
        dialog.setSocilaListener(new ICommand<Integer>() {
            @Override
            public void exec(Integer data) {
                socialListener.invoke(data);
            }
        });
        dialog.show();
        return dialog;
    }

    public static EndOfListDialog make(Context context,
                                                        Triple<Integer, String, String> dataPair,
                                                        Function0<Unit> cListener,
                                                        Function1<Integer, Unit> socialListener){
        return make(context, false, dataPair, cListener, socialListener);
    }

    private void buildUI(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_end_of_list);
        // The views must be looked up before setListeners attaches click handlers to them.
        setViews();
        setListeners();
    }

    private void setListeners() {
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before invoking the close callback with null.
                dismiss();
                if(cListener != null) cListener.exec(null);
            }
        });

        vk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share clicks leave the dialog open.
                if(socialListener != null) socialListener.exec(VK_ID);
            }
        });

        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(socialListener != null) socialListener.exec(FB_ID);
            }
        });

        tw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(socialListener != null) socialListener.exec(TW_ID);
            }
        });

    }

    private void setViews(){
        listImage = (SelectableRoundedImageView) findViewById(R.id.ivListImage);
        grac = (TextView) findViewById(R.id.tvGrac);
        tvContinue = (TextView) findViewById(R.id.tvButtonContinue);

        vk = (ImageView) findViewById(R.id.ivIconVk);
        fb = (ImageView) findViewById(R.id.ivIconFB);
        tw = (ImageView) findViewById(R.id.ivIconTW);
    }

    private void setCloseListener(ICommand<Void> cListener){
        this.cListener = cListener;
    }

    private void setSocilaListener(ICommand<Integer> socialListener){
        this.socialListener = socialListener;
    }

    private void setData(WordList list){
        // Passes the WordList's cover URL to Utils.loadImage together with the cover_default
        // drawable.
        Utils.loadImage(getContext(), list.getCover_image_url(), listImage, R.drawable.cover_default);
        // The list name is inserted into the grac_list string through String.format.
        grac.setText(String.format(getContext().getResources().getString(R.string.grac_list), list.getName()));
    }

    private void setData(String imageUrl, String listTitle){
        Utils.loadImage(getContext(), imageUrl, listImage, R.drawable.cover_default);
        grac.setText(String.format(getContext().getResources().getString(R.string.grac_list), listTitle));
    }

    private void setData(int listId, String imageUrl, String listTitle){
        Utils.loadImage(getContext(), imageUrl, listImage, R.drawable.cover_default);
        // Uses grac_list_repeat, with the title as its format argument.
        grac.setText(String.format(getContext().getResources().getString(R.string.grac_list_repeat), listTitle));
    }
}
