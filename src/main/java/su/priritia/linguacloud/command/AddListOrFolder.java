/*
 * Opens a two-choice dialog as soon as it is constructed. Choice 0 runs CreateFolder, and its
 * callback posts a sticky SwitchFragmentEvent that opens FOLDER with the new id. Choice 1 asks for
 * a list name, stores the list locally, starts an upload, and posts a sticky event that opens
 * WORDLIST. Each name prompt re-opens itself after an empty entry. createListWithCopyWords is a
 * separate static prompt that only passes the name to a callback.
 */
package su.priritia.linguacloud.command;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.event.SwitchFragmentEvent;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.MultiUserHelper;
import su.priritia.linguacloud.helper.RetrofitMultipart;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.network.SyncApi;

public class AddListOrFolder {

    /**
     * Construction is the whole action; the object holds no state afterward.
     */
    public AddListOrFolder(final Activity activity, final int folder_id) {
        addDialog(activity, folder_id);
    }

    private void addDialog(final Activity activity, final int folder_id) {

        final String[] items = {
                activity.getResources().getString(R.string.create_new_folder),
                activity.getResources().getString(R.string.create_new_list)
        };

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            // which indexes the items array, so 0 means folder and 1 means list; the order of that
            // array must match.
            public void onClick(final DialogInterface dialog, final int which) {
                if (which == 0) {
                    createFolder(activity, folder_id);
                } else if (which == 1) {
                    createList(activity, folder_id);
                }

                dialog.dismiss();
            }

        };
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // -1 leaves no row preselected, so the first tap is what triggers the listener.
        builder.setSingleChoiceItems(items, -1, listener);
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private void createFolder(final Activity activity, final int folder_id) {
        new CreateFolder(activity, folder_id, new ICommand<Integer>() {
            @Override
            public void exec(final Integer data) {
                // The callback's value is the new folder id from CreateFolder.
                final Bundle bundle = new Bundle();
                bundle.putInt("folder_id", data);

                // Sticky, so a subscriber that registers after this post still receives the
                // switch.
                EventBus.getDefault().postSticky(new SwitchFragmentEvent(Fragments.FOLDER, bundle));
            }
        });
    }

    private void createList(final Activity activity, final int folder_id) {
        alertEnterListName(activity, folder_id);
    }

    /**
     * Asks for a list name and passes a non-empty one to the callback.
     */
    public static void createListWithCopyWords(final Context context, final ICommand<String> nameCallback) {
        final android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(context);
        final EditText input = new EditText(context);
        alert.setView(input);

        alert.setMessage("Введите название списка");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                final String listTitle = input.getText().toString();
                // Only an exactly empty name is rejected; a whitespace-only name passes. After an
                // empty entry, a toast is shown and a fresh dialog opens, and this repeats until a
                // name is given or the user cancels.
                if (!listTitle.equals("")) {
                    nameCallback.exec(listTitle);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.input_something), Toast.LENGTH_SHORT).show();
                    createListWithCopyWords(context, nameCallback);
                }
            }
        });

        alert.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                // On cancel the callback is never called.
                dialog.cancel();
            }
        });
        alert.setTitle(R.string.new_list);
        alert.show();
    }


    /**
     * free_list is the parent folder id from the constructor, and the new list is created inside
     * it.
     */
    private void alertEnterListName(final Context ctx, final int free_list) {
        final android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(ctx);

        final EditText input = new EditText(ctx);
        alert.setView(input);

        alert.setMessage("Введите название списка");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {

                final String value = input.getText().toString();
                if (!value.equals("")) {
                    final DBController dbController = DBController.getInstance(18);
                    // The local row is created first; its id feeds both the upload map and the
                    // navigation bundle.
                    final int new_list_id = dbController.createList(free_list, value);

                    // The same timestamp goes into the upload and becomes the user's sync key, but
                    // only when the response status is 1.
                    final String timeStamp = Utils.getTimeStampString();
                    // The upload is asynchronous; the navigation below runs without waiting for
                    // its response.
                    SyncApi.Request.saveWordList(RetrofitMultipart.getListMP2Map(new_list_id, timeStamp))
                            .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                                @Override
                                public void onNext(final SyncResponse syncResponse) {
                                    if (syncResponse.status == 1) {
                                        MultiUserHelper.updateCurrentUserSyncKey(timeStamp, ctx);
                                    }
                                }
                            });

                    final Bundle bundle = new Bundle();
                    bundle.putInt("wordlist_id", new_list_id);

                    EventBus.getDefault().postSticky(new SwitchFragmentEvent(Fragments.WORDLIST, bundle));
                } else {
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.input_something), Toast.LENGTH_SHORT).show();
                    // Re-prompts with the same parent id.
                    alertEnterListName(ctx, free_list);
                }

            }
        });

        alert.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {
                dialog.cancel();
            }
        });
        alert.setTitle(R.string.new_list);
        alert.show();
    }

}
