/*
 * Shows a user's profile photo and a premium badge, either from a local path or by downloading a
 * URL. Downloads go through Picasso: while loading, the photo shows a white placeholder. On
 * success the bitmap is saved as a JPEG into the current user's photo file and then displayed from
 * that file through setPhoto. The child view fields are filled by build, and every setter relies
 * on them.
 */
package su.priritia.linguacloud.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.joooonho.SelectableRoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.FileSystem;
import su.priritia.linguacloud.helper.PremiumManager;

public class ProfilePhotoView extends CustomView {

    private static final String TAG = "ProfilePhotoView";

    private SelectableRoundedImageView photo;
    private EditOvalView oval;
    private ImageView vipStatus;

    public ProfilePhotoView(@NonNull Context context) {
        this(context, null);
    }

    public ProfilePhotoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfilePhotoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void build(FrameLayout layout) {
        // Looked up on this view itself rather than on the passed layout; the fields stay null
        // until this runs, and every setter dereferences them.
        photo = (SelectableRoundedImageView) findViewById(R.id.photo);
        oval = (EditOvalView) findViewById(R.id.editOval);
        vipStatus = (ImageView) findViewById(R.id.ivVipStatus);
    }

    public void setVipStatus(boolean isVip) {
        // Visibility is read from PremiumManager.isPremium() at the moment of the call; INVISIBLE
        // rather than GONE keeps the badge's space in the layout.
        vipStatus.setVisibility(PremiumManager.isPremium() ? VISIBLE : INVISIBLE);
    }

    public void setPhoto(String path) {
        // An absolute file path parses to a Uri with no scheme, which ImageView loads by reading
        // that path directly.
        photo.setImageURI(Uri.parse(path));
    }

    public void setPhotoFromUrl(String updatedPhotoUrl) {
        // Picasso calls this Target on the main thread: onPrepareLoad first, then either
        // onBitmapLoaded or onBitmapFailed.
        Picasso.with(getContext()).load(updatedPhotoUrl).into(new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                BufferedOutputStream ostream = null;
                File file = null;
                try {
                    // The destination file is derived from the current user's id taken from the
                    // Controller singleton, so a user must be set before a download finishes.
                    file = FileSystem.createPhotoFileForUser(getContext(), Controller.getInstance().getUser().userId);
                    ostream = new BufferedOutputStream(new FileOutputStream(file));
                    // Quality 100 is the highest JPEG quality, so the saved copy keeps as much
                    // detail as JPEG allows.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                    ostream.flush();
                } catch (IOException e) {
                    Log.i(TAG, "onBitmapLoaded: ", e);
                } finally {
                    if (ostream != null) {
                        try {
                            ostream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs after the stream is closed, so the buffered bytes are on disk before
                    // the image view reads the file; it is skipped only when creating the file
                    // threw, and then the white placeholder stays.
                    if (file != null) {
                        setPhoto(file.getAbsolutePath());
                    }
                }

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Placeholder shown while the download runs.
                photo.setImageResource(R.drawable.shape_white_rect);
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_profile_photo;
    }
}
