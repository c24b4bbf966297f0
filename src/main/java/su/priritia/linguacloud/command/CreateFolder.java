/*
 * Shows a folder-name dialog from its constructor. On OK it creates the folder under folder_id in
 * the local database, starts an upload of the stored folder with a timestamp, and passes the new
 * id to the listener. Cancel only dismisses, so nothing is created.
 */
package su.priritia.linguacloud.command;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.network.SyncApi;

public class CreateFolder {

    private int folder_id;

    public CreateFolder(final Activity activity, final int folder_id, final ICommand<Integer> createFolderListener) {
        createFolderDialog(activity, folder_id, createFolderListener);
    }

    private void createFolderDialog(final Activity activity,
                                    final int folder_id,
                                    final ICommand<Integer> createFolderListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.create_folder);

        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_add_folder, null);

        // The name field comes from the inflated layout, so R.id.etFolderName must exist in
        // dialog_add_folder.
        final EditText etFolderName = (EditText) dialogView.findViewById(R.id.etFolderName);

        builder.setView(dialogView);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The name is passed exactly as typed, with no check for empty text.
                addFolder(
                        activity,
                        folder_id,
                        etFolderName.getText().toString(),
                        createFolderListener);

                dialog.dismiss();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void addFolder(final Context context, final int folder_id, final String folder_name,
                           final ICommand<Integer> createFolderListener) {

        final DBController dBController = DBController.getInstance(19);
        // The id of the new local folder is used for both the upload lookup and the listener.
        final int newFolderId = dBController.createFolder(folder_id, folder_name);

        final String timeString = Utils.getTimeStampString();
        // The response is ignored and nothing waits for it, so the listener runs right after the
        // upload starts.
        SyncApi.Request.uploadFolder(DBController.getInstance(20).getFolder(newFolderId), timeString)
                .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                    @Override
                    public void onNext(final SyncResponse syncResponse) {

                    }
                });

        // A null listener is allowed; the folder is still created and uploaded.
        if (createFolderListener != null) {
            createFolderListener.exec(newFolderId);
        }
    }

}
