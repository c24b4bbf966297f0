// Stands in for the scissors crop library (not served here): an ImageView whose square viewport
// shows the image centred and scaled to fill it; crop() writes that square as a file.
package com.lyft.android.scissors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class CropView extends ImageView {

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropViewExtensions extensions() {
        return new CropViewExtensions(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        float scale = Math.min(getWidth(), getHeight()) / (float) Math.min(d.getIntrinsicWidth(), d.getIntrinsicHeight());
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.scale(scale, scale);
        draw(canvas, d);
        canvas.restore();
    }

    /** The image's centred square at the image's own resolution: what the viewport shows. */
    private Bitmap crop() {
        Drawable d = getDrawable();
        if (d == null) throw new IllegalStateException("no image to crop");
        int side = Math.min(d.getIntrinsicWidth(), d.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(side / 2f, side / 2f);
        draw(canvas, d);
        return bitmap;
    }

    /** Draws d centred on the canvas origin. */
    private static void draw(Canvas canvas, Drawable d) {
        canvas.translate(-d.getIntrinsicWidth() / 2f, -d.getIntrinsicHeight() / 2f);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(canvas);
    }

    public static class CropViewExtensions {
        private final CropView view;

        CropViewExtensions(CropView view) {
            this.view = view;
        }

        public CropRequest crop() {
            return new CropRequest(view);
        }
    }

    public static class CropRequest {
        private final CropView view;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        CropRequest(CropView view) {
            this.view = view;
        }

        public CropRequest format(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        /** Crops and writes at once on the calling thread; the returned future is already done. */
        public Future<Void> into(final File file) {
            FutureTask<Void> task = new FutureTask<>(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Bitmap bitmap = view.crop();
                    try (OutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(format, 100, out);
                    }
                    return null;
                }
            });
            task.run();
            return task;
        }
    }
}
