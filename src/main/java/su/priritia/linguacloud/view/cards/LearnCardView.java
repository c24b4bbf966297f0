/*
 * Shows one study card: a word, its translations joined by "; ", and a play/pause button whose
 * icon and background the owner can switch. The layout from getLayoutRes is bound in build, and
 * the constructor body and setData both use the child views that build assigns. setData reads the
 * translations from DBController and stores the word with them in a WordWithTranslate, which
 * getWord returns. It also wires the button so a tap hands that object to the caller's listener
 * unless auto-play is on. playWord taps the button in code, while play and stop only swap its
 * icon.
 */
package su.priritia.linguacloud.view.cards;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Translate;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.view.CustomView;

public class LearnCardView extends CustomView {

    private static final String TAG = "LearnCardView";

    @DrawableRes
    private static final int PAUSE_BUTTON = R.drawable.ic_learn_card_pause_big;
    @DrawableRes
    private static final int PLAY_BUTTON = R.drawable.ic_learn_card_play_big;

    private View vgBackground;
    private ImageView btPlayPause;
    private TextView tvTranslates;
    private TextView tvWord;
    private WordWithTranslate wordWithTranslate;

    public LearnCardView(@NonNull Context context) {
        this(context, null);
    }

    public LearnCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LearnCardView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads the LearnCardView styleable; index 0 is its first attribute, a drawable that, when
        // given in XML, replaces the background of vgBackground.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LearnCardView, defStyleAttr, 0);
        Drawable backgroundDrawable = ta.getDrawable(0);
        // Recycled as soon as the drawable has been read out, since the TypedArray may not be used
        // after recycle.
        ta.recycle();
        // vgBackground must already be assigned by build at this point, or setting the attribute
        // ends in a NullPointerException here.
        if(backgroundDrawable!=null) vgBackground.setBackgroundDrawable(backgroundDrawable);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_learn_card_cl;
    }

    @Override
    protected void build(FrameLayout layout) {
        vgBackground = layout.findViewById(R.id.vgBackground);
        btPlayPause = layout.findViewById(R.id.btPlayPause);
        tvTranslates = layout.findViewById(R.id.tvTranslates);
        tvWord = layout.findViewById(R.id.tvWord);
    }

    public void setData(Word word, final ICommand<WordWithTranslate> listener){


        tvWord.setText(word.getWord());

        List<Translate> trl = DBController.getInstance().getTranslates(word.getId());
        // If the list is null or empty, tvTranslates is cleared.
        if(trl != null && trl.size() !=0)
        {
            // setTranslates depends on this non-empty check, because it strips the last two
            // characters of the string it builds.
            setTranslates(trl);

        }
        else tvTranslates.setText("");

        wordWithTranslate = new WordWithTranslate(word);
        wordWithTranslate.setFullTranslate(DBController.getInstance().getTranslates(word.getId()));
        // Each call replaces the button's listener, so a rebound card only reports its current
        // word; a null listener makes taps do nothing.
        setPlayClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With auto-play on, taps are ignored; playWord goes through this same listener,
                // so the rule applies to it as well.
                if (!Controller.getInstance().isAutoPlay() && listener!=null ){
                    listener.exec(wordWithTranslate);
                }
            }
        });
    }

    public WordWithTranslate getWord() {
        return wordWithTranslate;
    }

    private void setTranslates(List<Translate> translates) {
        StringBuffer sb = new StringBuffer();
        for (Translate t : translates) {
            sb.append(t.getTitle());
            sb.append("; ");
        }
        String trs = sb.toString();
        // Every title is followed by "; ", so cutting two characters removes only the final
        // separator: "dog" and "hound" give "dog; hound; " and then "dog; hound".
        trs = trs.substring(0,trs.length()-2); //delete ;

        tvTranslates.setText(trs);
    }

    public void setPlayClickListener(OnClickListener listener){
        btPlayPause.setOnClickListener(listener);
    }

    public void playWord() {
        // Runs whatever listener setData or setPlayClickListener last attached, as if the user had
        // tapped the button.
        btPlayPause.callOnClick();
    }

    public void play(){
        btPlayPause.setImageDrawable(getResources().getDrawable(PAUSE_BUTTON));
    }

    public void stop(){
        btPlayPause.setImageDrawable(getResources().getDrawable(PLAY_BUTTON));
    }

    /**
     * true gives the opaque background used for the front card, false the transparent one given to
     * cards behind it.
     */
    public void setBackground(boolean isFront){
        if(isFront) vgBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_corners_4_bg));
        else vgBackground.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_transparent_corners_4_bg_2));
    }
}
