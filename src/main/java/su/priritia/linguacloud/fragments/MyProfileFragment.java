/*
 * Profile screen for the signed-in user: it shows and edits name and email, photo, and two
 * per-user flags kept by MultiUserHelper. The user is read from the Controller once, when the view
 * is created. Switch states are loaded before their listeners are attached. Name and email edits
 * are sent to the server only when the toolbar back button is pressed. A photo comes from the
 * gallery or the camera, and its result is stored in the Controller as an ImageToCrop. Exit runs a
 * fixed local sign-out sequence, but only when online, with no database write in progress and with
 * the offline queue allowing logout.
 */
package su.priritia.linguacloud.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.dialog.hints.MoreUsersHintDialog;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.event.SimpleDialogEvent;
import su.priritia.linguacloud.helper.CacheHelper;
import su.priritia.linguacloud.helper.FileSystem;
import su.priritia.linguacloud.helper.MultiUserHelper;
import su.priritia.linguacloud.helper.OfflineQueueManager;
import su.priritia.linguacloud.helper.Preferences;
import su.priritia.linguacloud.helper.SocialManager;
import su.priritia.linguacloud.helper.StickerManager;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.ImageToCrop;
import su.priritia.linguacloud.model.SimpleStatusResponse;
import su.priritia.linguacloud.model.UserProfile;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ProfilePhotoView;
import su.priritia.linguacloud.view.ToolbarView;

public class MyProfileFragment extends BaseFragment{

    private static final String TAG = MyProfileFragment.class.getSimpleName();
    /**
     * PHOTO and GALLERY match the option order in the photo dialog: index 0 is the gallery and
     * index 1 is the camera.
     */
    public static final int PHOTO = 1;
    public static final int GALLERY = 0;
    private ToolbarView toolbar;
    private EditText etName, etEmail;
    private TextView editPass, buttonExit;
    /**
     * Holds the camera output file between launching the camera and onActivityResult, which reads
     * its path.
     */
    private File imageFile;
    private String pickedImage;
    private UserProfile user;
    private ProfilePhotoView photoView;
    private Switch saveProfile, reqPassword;

// Overrides --------------------------------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        user = Controller.getInstance().getUser();
        setViews(view);
        setListeners();
        setToolbar();
        setSwitchListeners();
        setData();
        showHintDialog();
        return view;
    }

    private void showHintDialog() {
        // The preference is saved before the dialog is shown, so the hint appears only once per
        // install.
        if (!(boolean)Preferences.getHintDialog(MoreUsersHintDialog.class.getSimpleName(),getContext())){
            Preferences.saveHintDialog(MoreUsersHintDialog.class.getSimpleName(),getContext());
            MoreUsersHintDialog moreUsersHintDialog = new MoreUsersHintDialog(getContext());
            moreUsersHintDialog.make(null);
        }
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.MY_PROFILE;
    }
//-------------------------------------------------------------------------------------------------

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_my_profile_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                // Leaving through the toolbar is the only point where edited name and email are
                // sent.
                updateUserInfo();
                backToFragment2(Fragments.SETTINGS_MAIN);
            }
        });
    }

    private void setListeners() {
        editPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editPassword();
            }
        });
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }
    private void setSwitchListeners(){
        // Both switches are set before their listeners exist, so loading the stored state does not
        // write it back. The request-password switch is the inverse of auto-login.
        reqPassword.setChecked(!MultiUserHelper.getUserByID(user.userId, getContext()).isAutoLogin());
        saveProfile.setChecked(MultiUserHelper.getUserByID(user.userId, getContext()).isHidden());
        saveProfile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MultiUserHelper.setHidden(Controller.getInstance().getUser().userId, isChecked, getContext());
                // Turning the switch off also clears the remembered current user.
                if (isChecked == false) {
                    MultiUserHelper.setNoUser(getContext());
                }
            }
        });
        reqPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Inverted again so that stored auto-login is true when no password is required.
                changeAutoLogin((!isChecked));
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(
                        getString(R.string.photo_choose),
                        new String[]{getString(R.string.from_gallery), getString(R.string.take_photo)},
                        new ICommand<Integer>() {
                            @Override
                            public void exec(Integer param1) {
                                choosePhoto(param1);
                            }
                        }
                );
            }
        });
    }

    private void changeAutoLogin(boolean isChecked) {
        MultiUserHelper.updateAutoLogin(user.userId, isChecked, getContext());
    }


    private void choosePhoto(Integer param1) {
        // Indices other than 0 and 1 do nothing.
        switch (param1) {
            case PHOTO:
                photoFromCamera();
                break;
            case GALLERY:
                photoFromGallery();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult: ");
        super.onActivityResult(requestCode, resultCode, data);
        // 2048 is the request code set by photoFromGallery; the picked content URI comes back in
        // the result intent.
        if (resultCode == Activity.RESULT_OK && requestCode == 2048) {
            Uri path = data.getData();
            ImageToCrop imageToCrop = new ImageToCrop();
            imageToCrop.setIt(ImageToCrop.ImageType.GALLERY);
            imageToCrop.setPath(path.toString());
            Controller.getInstance().setImageCrop(imageToCrop);
        }
        // 2049 is the request code set by photoFromCamera; the camera writes to imageFile, so its
        // path is used instead of the intent data.
        if (resultCode == Activity.RESULT_OK && requestCode == 2049) {
            ImageToCrop imageToCrop = new ImageToCrop();
            imageToCrop.setIt(ImageToCrop.ImageType.PHOTO);
            imageToCrop.setPath(imageFile.getAbsolutePath());
            Controller.getInstance().setImageCrop(imageToCrop);
        }
    }

    private Uri getPhotoUri(File photoFile) {
        Log.v(TAG, "getPhotoUri photoFile.getAbsolutePath(): " + photoFile.getAbsolutePath());
        Uri photoURI;
        // From Lollipop on, the file is shared through the app's FileProvider authority; older
        // versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            photoURI = FileProvider.getUriForFile(getActivity().getApplicationContext(),
                    "su.priritia.linguacloud.fileprovider",
                    photoFile);
        } else {
            photoURI = Uri.fromFile(photoFile);
        }
        return photoURI;
    }

    private void photoFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2048);
    }

    private void photoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Grants the camera app read and write access to the output URI.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Without an app that handles the capture intent, nothing happens.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            imageFile = null;
            try {
                // If the temp file cannot be created, the IOException is only logged and the
                // camera is not started.
                imageFile = FileSystem.createTempFile(getActivity());
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoUri(imageFile));
                startActivityForResult(takePictureIntent, 2049);
            } catch (IOException e) {
                Log.w(TAG, e.getMessage());
            }
        }
    }

    private boolean checkRequests() {
        return OfflineQueueManager.getInstance().canLogout();
    }

    private void exit() {
        // Sign-out needs a connection, no database write in progress and permission from the
        // offline queue; otherwise it shows the "sync on" dialog, or, when offline, posts a sticky
        // no-connection event.
        if (Utils.isOnline(this.getContext())) {
            if (!Controller.getInstance().isWriteToDB()) {
                if (checkRequests()) {
					MultiUserHelper.setNoUser(getContext());
                    // The id is captured before clearLogin and the database wipe, so it can still
                    // be passed to resetUsersKeys afterwards.
                    int userID = Controller.getInstance().getUser().userId;
                    Controller.getInstance().clearLogin();
                    DBController.getInstance().wipe();
					MultiUserHelper.resetUsersKeys(userID, getContext());
                    SocialManager.totalLogout();
                    StickerManager.logout();
                    CacheHelper.deleteUser(getContext());
                    Api.clearCache();
                    clearBS();
                    // Local state is fully cleared before switching to the user selection screen.
                    switchFragment(Fragments.LOGIN_AS_USER);
                } else
					customSimpleDialog(getString(R.string.sync_on), getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, null, null, null, null);
            } else {
	            customSimpleDialog(getString(R.string.sync_on), getString(R.string.ok), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
			            dialog.dismiss();
		            }
	            }, null, null, null, null);
            }
        } else {
            EventBus.getDefault().postSticky(new SimpleDialogEvent(getString(R.string.no_internet_connection)));
        }
    }

    private void logout() {
        if (Utils.isOnline(this.getContext())) {
            if (checkRequests()) {
                Api.Request.logout().subscribe(new Api.DataSubscriber<SimpleStatusResponse>() {
                    @Override
                    public void onNext(SimpleStatusResponse data) {
                        if (data.status == 1) {
                            MultiUserHelper.setNoUser(getContext());
                            MultiUserHelper.resetUsersKeys(Controller.getInstance().getUser().userId,getContext());
                            SocialManager.totalLogout();
                            StickerManager.logout();
                            CacheHelper.deleteUser(getContext());
                            Api.clearCache();
                            clearBS();
                            switchFragment(Fragments.LOGIN_AS_USER);
                        } else {
                            toast(R.string.something_went_wrong);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
            } else {
                customSimpleDialog(getString(R.string.sync_on), getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null, null, null, null);
            }
        } else {
            EventBus.getDefault().postSticky(new SimpleDialogEvent(getString(R.string.no_internet_connection)));
        }
    }


    private void editPassword() {
        switchFragment(Fragments.CHANGE_PASS);
    }


    private void setData() {
        etName.setText(user.name);
        etEmail.setText(user.email);
        // The local photo is used only if the user's photo file exists and is non-empty; otherwise
        // it is loaded from the user's URL. The VIP badge is set either way.
        if (isUserPhotoDownloaded() && !isPhotoDamagedOrSortOf()) {
            photoView.setPhoto(FileSystem.getPhoto(getContext(), user.userId));
            photoView.setVipStatus(user.isActive);
        }else {
            photoView.setPhotoFromUrl(user.userpic);
            photoView.setVipStatus(user.isActive);
        }
    }

    private boolean isUserPhotoDownloaded() {
        return FileSystem.createPhotoFileForUser(getContext(), user.userId).exists();
    }

    private boolean isPhotoDamagedOrSortOf() {
        return FileSystem.createPhotoFileForUser(getContext(), user.userId).length()==0;
    }

    private void setViews(View view) {
        toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
        photoView = (ProfilePhotoView) view.findViewById(R.id.profilePhoto);
        etName = (EditText) view.findViewById(R.id.etProfileName);
        etEmail = (EditText) view.findViewById(R.id.etProfileEmail);
        editPass = (TextView) view.findViewById(R.id.tvEditPassword);
        saveProfile = (Switch) view.findViewById(R.id.swSaveProfile);
        reqPassword = (Switch) view.findViewById(R.id.swReqPassword);
        buttonExit = (TextView) view.findViewById(R.id.tvButtonExit);
    }

    private void updateUserInfo(){
        final String newName = etName.getText().toString();
        final String newMail = etEmail.getText().toString();
        // No request is made when both fields are unchanged, e.g. leaving without editing.
        if (!newName.equals(user.name) || !newMail.equals(user.email)){
            Api.Request.updateProfile(newName, newMail).subscribe(new Api.DataSubscriber<SimpleStatusResponse>() {
                @Override
                public void onNext(SimpleStatusResponse data) {
                    // The in-memory user is updated only on status 1, so a failed save keeps the
                    // old values, and the edit is compared against them next time.
                    if (data.status == 1) {
                        user.name = newName;
                        user.email = newMail;
                    }
                }
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // HTTP errors carry their message and status code into the sticky error dialog
                    // event; other errors carry only the message.
                    if (e instanceof HttpException) {
                        HttpException exception = (HttpException) e;
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                    } else {
                        EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                    }
                }
            });
        }
    }
}
