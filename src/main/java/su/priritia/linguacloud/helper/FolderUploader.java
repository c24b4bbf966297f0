/*
 * Uploads a local folder and everything beneath it. uploadFolder sends the folder, and on status 1
 * it sets the sync key and calls uploadAllAtThisLevel. That method uploads the folder's
 * non-deleted lists together and, once all of them succeed, calls uploadFolder again for each
 * subfolder. One listener serves the whole tree: it gets false on each failure and true once for
 * every folder that has no subfolders. Example: a folder with two childless subfolders, all
 * succeeding, calls the listener with true twice.
 */
package su.priritia.linguacloud.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.network.Api;

public class FolderUploader {
    /**
     * Uploads the folder, then its lists and subfolders recursively.
     *
     * @param folder   folder to upload
     * @param date     sync key
     * @param listener gets the result
     */
    public static void uploadFolder(final Folder folder, final String date, final ICommand<Boolean> listener) {
        // On the main thread: the listener shows toasts and uploadAllAtThisLevel reads DBController.
        Api.Request.uploadFolder(folder, date).observeOn(AndroidSchedulers.mainThread()).subscribe(new Api.DataSubscriber<SyncResponse>() {
            @Override
            public void onNext(SyncResponse syncResponse) {
                // Any status other than 1 ends this branch, so nothing below this folder is
                // uploaded.
                if (syncResponse.status == 1) {
                    //folder is uploaded to server
                    Api.Request.setSyncKey(date).subscribe(new Api.DataSubscriber<SyncResponse>() {
                        @Override
                        public void onNext(SyncResponse response) {
                        }
                    });
                    uploadAllAtThisLevel(folder, listener);
                } else {
                    //error
                    error(syncResponse.message, listener);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException exp = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(exp.message(), exp.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
                // A failure here also ends this branch of the tree.
                listener.exec(false);
            }
        });
    }

    /**
     * Logs the error and reports failure to the listener.
     *
     * @param message error message
     */
    private static void error(String message, ICommand<Boolean> listener) {
        Logg.v("folder uploader", message);
        listener.exec(false);
    }

    /**
     * Reads this folder's non-deleted lists and its subfolders from DBController, then uploads the
     * lists.
     */
    private static void uploadAllAtThisLevel(final Folder parentFolder, final ICommand<Boolean> listener) {
        //get all list on parent folder
        final List<WordList> data = DBController.getInstance().getNonDeletedLists(parentFolder.getId());
        //get all folders on parent folder
        final List<Folder> subFolderList = DBController.getInstance().getFoldersFromFolder(parentFolder.getId());
        final List<Observable<Map<Integer, SyncResponse>>> listObs = new ArrayList<>(data.size() * 2);
        final List<Observable<SyncResponse>> folderObs = new ArrayList<>(subFolderList.size() * 2);
        for (int i = 0; i < data.size(); i++) {
            listObs.add(ListUploader.getListFromDB2v4(data.get(i).getId(), null));
        }
        for (int i = 0; i < subFolderList.size(); i++) {
            folderObs.add(Api.Request.uploadFolder(subFolderList.get(i), Utils.getTimeStampString()));
        }

        // merge stops at the first failed list upload: onError runs, the listener gets false and
        // no subfolders are uploaded.
        Observable.merge(listObs).subscribe(new Api.DataSubscriber<Map<Integer, SyncResponse>>() {
            @Override
            public void onNext(Map<Integer, SyncResponse> integerSyncResponseMap) {

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (e instanceof HttpException) {
                    HttpException exp = (HttpException) e;
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(exp.message(), exp.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
                listener.exec(false);
            }

            @Override
            public void onCompleted() {
                if (subFolderList.size() > 0) {
                    for (int i = 0; i < subFolderList.size(); i++) {
                        // Each subfolder gets its own fresh timestamp and reports to the same
                        // listener.
                        uploadFolder(subFolderList.get(i), Utils.getTimeStampString(), listener);
                    }
                } else {
                    // Only a folder without subfolders reports success.
                    listener.exec(true);
                }
            }
        });
    }
}
