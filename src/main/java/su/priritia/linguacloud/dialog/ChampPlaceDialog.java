/*
 * Shows a result dialog for a championship place: a medal image and congratulation text for places
 * 1 to 3, or a no-place image and text for any higher place. The make factory builds the views,
 * applies cancelability, fills them from the place, stores the callback and shows the dialog at
 * once. The continue button dismisses and then invokes the ICommand<Void> callback with null.
 */
package su.priritia.linguacloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.icommand.ICommand;

public class ChampPlaceDialog extends Dialog {

    private static final String TAG = GameScoreDialog.class.getSimpleName();

    private ImageView champPlace;
    private TextView desc;
    private TextView tvContinue;

    private ICommand<Void> cListener;

    public ChampPlaceDialog(@NonNull Context context) {
        super(context);
        buildUI();
    }

    public ChampPlaceDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        buildUI();
    }

    protected ChampPlaceDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        buildUI();
    }

    public static ChampPlaceDialog make(Context context, int place, boolean cancelable, ICommand<Void> listener){
        // Uses the plain constructor and sets cancelability afterwards. setData has to come after
        // construction, because buildUI is where the views it writes to are found.
        ChampPlaceDialog dialog = new ChampPlaceDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setData(place);
        dialog.setListener(listener);
        dialog.show();
        return dialog;
    }

    public static ChampPlaceDialog make(Context context, int place, ICommand<Void> listener){
        return make(context, place, false, listener);
    }

    private void buildUI(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_champ_place);
        champPlace = (ImageView) findViewById(R.id.ivChampPlace);
        desc = (TextView) findViewById(R.id.tvDesc);
        tvContinue = (TextView) findViewById(R.id.tvButtonContinue);

        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(cListener != null) cListener.exec(null);
            }
        });
    }

    private void setListener(ICommand<Void> listener){
        this.cListener = listener;
    }

    private void setData(int place){
        // Any place above 3 takes the no-place branch. The medal branch expects place to be at
        // least 1, since it indexes Medal with place - 1.
        if(place > 3) {
            setNoPlaceImage();
            setNoPlaceDesc();
        } else{
            setImage(place);
            setDesc(place);
        }
    }

    private void setNoPlaceDesc() {
        desc.setText(getContext().getString(R.string.congrats_champ_no_place));
    }

    private void setNoPlaceImage() {
        champPlace.setImageResource(R.drawable.no_place_medal);
    }

    private void setDesc(int place) {
        // place is passed as the format argument of the congrats_champ_place string.
        desc.setText(getContext().getString(R.string.congrats_champ_place, place));
    }

    private void setImage(int place) {
        // The ordinal lookup maps place 1 to GOLD, 2 to SILVER and 3 to BRONZE, so the constant
        // order must stay matched to the place number.
        champPlace.setImageResource(Medal.values()[place-1].getImagePlace());
    }

    /**
     * Declaration order is the lookup order that setImage relies on; each constant holds its large
     * medal drawable.
     */
    private enum Medal {
        GOLD(R.drawable.medal_gold_big),
        SILVER(R.drawable.medal_silver_big),
        BRONZE(R.drawable.medal_bronze_big);

        @DrawableRes
        private int imagePlace;

        Medal(@DrawableRes int imagePlace) {
            this.imagePlace = imagePlace;
        }

        @DrawableRes
        public int getImagePlace() {
            return imagePlace;
        }
    }
}
