/*
 * Draws a horizontal bar as four nine-patch layers stacked in one pass: a full-width background,
 * then three fills whose widths are each stored value divided by max times the view width. Each
 * setter only stores its value and calls invalidate, so new widths take effect on the next onDraw.
 * All fills start at the left edge, and later layers are drawn over earlier ones, so a layer shows
 * only where it is wider than every layer drawn after it.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import su.priritia.linguacloud.R;

/**
 * Кастомный прогрессбар из наложенных nine-patch слоёв, значения по умолчанию:
 * max = 15000
 * progress = 100 (оранжевый)
 * progressMid = 500 (жёлтый)
 * green = 1 (зеленый)
 *
 * параметры прогресс бара
 * setProgress
 * setMax
 * setMid
 * setGreen
 */
public class NPProgressBar extends View {

    /**
     * Denominator for every fill width; with the default of 15000, a value of 1500 fills a tenth
     * of the bar.
     */
    private int max = 15000;
    private int progressMid = 500;
    private int progress = 100;
    private int green = 1;

    /**
     * These resource ids are read only by the drawable field initialisers below, so changing them
     * after construction does not change what is drawn.
     */
    @DrawableRes
    private int np_back = R.drawable.n_gray;
    @DrawableRes
    private int np_progressMid = R.drawable.n_yellow;
    @DrawableRes
    private int np_progress = R.drawable.n_orange;
    @DrawableRes
    private int np_green = R.drawable.n_green;

    private Rect rProgressMid = new Rect();
    private Rect rBack = new Rect();
    private Rect rProgress = new Rect();
    private Rect rGreen = new Rect();
    /**
     * Field initialisers run after the View superclass constructor, so getContext already returns
     * the constructor's context here.
     */
    private NinePatchDrawable npProgress = (NinePatchDrawable) ContextCompat.getDrawable(getContext(), np_progress);
    private NinePatchDrawable npProgressMid = (NinePatchDrawable) ContextCompat.getDrawable(getContext(), np_progressMid);
    private NinePatchDrawable npBack = (NinePatchDrawable) ContextCompat.getDrawable(getContext(), np_back);
    private NinePatchDrawable npGreen = (NinePatchDrawable) ContextCompat.getDrawable(getContext(), np_green);

    public NPProgressBar(Context context) {
        this(context, null);
    }

    public NPProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NPProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setMid(int progress) {
        this.progressMid = progress;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setGreen(int progress) {
        this.green = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int w = canvas.getWidth();
        final int h = canvas.getHeight();

        rBack.set(0, 0, w, h);
        npBack.setBounds(rBack);
        npBack.draw(canvas);

        // Float division keeps values below max from truncating to zero; e.g. progressMid 500 with
        // max 15000 on a 300 px canvas gives round(0.0333 * 300) = 10 px.
        rProgressMid.set(0, 0, Math.round(((float) progressMid / max) * w), h);
        npProgressMid.setBounds(rProgressMid);
        npProgressMid.draw(canvas);

        rProgress.set(0, 0, Math.round(((float) progress / max) * w), h);
        npProgress.setBounds(rProgress);
        npProgress.draw(canvas);

        // Drawn last, so it covers every other layer up to its own width; the default green of 1
        // out of 15000 rounds to 0 px on canvases narrower than 7500 px.
        rGreen.set(0, 0, Math.round(w * ((float) green / max)), h);
        npGreen.setBounds(rGreen);
        npGreen.draw(canvas);
    }
}
