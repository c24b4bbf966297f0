/*
 * Lets the user crop a chosen photo and upload it as their profile picture. onCreate reads the
 * image source and its kind from the fragment arguments, and onCreateView binds the views and
 * loads the image into the crop view. The done button then crops into a per-user JPEG file, waits
 * for the write to finish and sends that file to the server. While the upload runs, the done
 * button is disabled and a progress bar shows. Success returns to the profile screen; failure
 * posts an error dialog event and re-enables the button.
 */
package su.priritia.linguacloud.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lyft.android.scissors.CropView;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.FileSystem;
import su.priritia.linguacloud.helper.RetrofitMultipart;
import su.priritia.linguacloud.model.ImageToCrop;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ToolbarView;

public class UserPhotoFragment extends BaseFragment {

	private static final String TAG = "UserPhotoFragment";

	/**
	 * Holds either a content URI string or a file path, depending on imageType; both come from the
	 * fragment arguments.
	 */
	private String imagePath;
	private int imageType;

	private ToolbarView toolbar;
	private TextView buttonDone;
	private CropView cropView;
	private ProgressBar uploadProgress;

	/**
	 * Target of the most recent crop; each press of done replaces it with a new file from
	 * FileSystem for the current user.
	 */
	private File croppedFile;

	@Override
	protected Fragments getFragmentType() {
		return Fragments.USER_PHOTO;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with an arguments bundle. A missing key yields 0 for the
		// type and null for the path.
		imageType = getArguments().getInt("CROP_TYPE");
		imagePath = getArguments().getString("IMAGE_TO_CROP");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_photo, container, false);
		setViews(view);
		setListeners();
		setToolbar();
		setData();
		return view;
	}

	private void setData() {

		// Gallery picks arrive as URI strings and go straight to the crop view; any other type is
		// treated as a file path and decoded here.
		if (imageType == ImageToCrop.ImageType.GALLERY.getT())
			cropView.setImageURI(Uri.parse(imagePath));
		else {
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// A sample size of 2 halves each dimension, so a 4000x3000 photo decodes as 2000x1500,
			// a quarter of the pixels and memory.
			bmOptions.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
			cropView.setImageBitmap(bitmap);
		}
	}

	private void setTestData() {
		cropView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.user_photo_example));
	}

	private void setToolbar() {
		toolbar.setTitle(R.string.fragment_user_photo_title);
		toolbar.setBackListener(new ToolbarView.ToolbarListener() {
			@Override
			public void onClick() {
				backToFragment(Fragments.MY_PROFILE);
			}
		});
	}

	private void setListeners() {

		buttonDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				done();
			}
		});

	}

	/**
	 * Crops the visible region of the crop view into a JPEG file and uploads only after that write
	 * has finished.
	 */
	private void done() {

		croppedFile = FileSystem.createPhotoFileForUser(getContext(), Controller.getInstance().getUser().userId);

		Future<Void> result = cropView.extensions()
				.crop()
				.format(Bitmap.CompressFormat.JPEG)
				.into(croppedFile);

		try {
			// Waits at most 15 seconds for the crop to be written, so uploadPhoto never reads a
			// partly written file. On failure, interruption or timeout, the task is cancelled, a
			// toast is shown and nothing is uploaded.
			result.get(15L, TimeUnit.SECONDS);
		} catch (ExecutionException | TimeoutException | InterruptedException e) {
			e.printStackTrace();
			result.cancel(true);
			toast(getString(R.string.something_went_wrong));
			return;
		}

		uploadPhoto(croppedFile);
	}

	private void setViews(View view) {
		toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
		buttonDone = (TextView) view.findViewById(R.id.tvButtonDone);
		cropView = (CropView) view.findViewById(R.id.cropView);
		uploadProgress = (ProgressBar) view.findViewById(R.id.uploadProgressBar);
	}

	private void uploadStarts() {
		// Disabling done stops a second upload from starting while this one is in flight.
		// uploadEnds re-enables it on both success and error.
		buttonDone.setEnabled(false);
		uploadProgress.setVisibility(View.VISIBLE);
	}

	private void uploadEnds() {
		uploadProgress.setVisibility(View.GONE);
		buttonDone.setEnabled(true);
	}

	private void uploadPhoto(File photo) {
		uploadStarts();
		// The request runs on the IO scheduler and results are delivered on the main thread,
		// because both callbacks touch views and show toasts.
		Api.getInstance()
				.updateProfilePhoto(Controller.getInstance().getSessionToken(), RetrofitMultipart.getUpdatePhoto(photo))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(new Api.DataSubscriber<SyncResponse>() {
					@Override
					public void onNext(SyncResponse syncResponse) {
						uploadEnds();

						// Only status 1 leaves the screen; any other status just hides the
						// progress so the user can retry. A screen already left shows nothing.
						if (syncResponse.status == 1 && isAdded()) {
							toast(getString(R.string.succes_upload));
							switchFragment(Fragments.MY_PROFILE);
						}
					}

					@Override
					public void onError(Throwable e) {

						if (e instanceof HttpException) {
							HttpException h = (HttpException) e;
							// Sticky posting keeps the event on the bus, so a subscriber that
							// registers later still receives it. HTTP failures also pass the
							// status code along with the message.
							EventBus.getDefault().postSticky(new ErrorDialogEvent(h.message(), h.code()));
						} else {
							EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
						}
						uploadEnds();
					}
				});
	}
}
