/*
 * Shows a folder picker for moving or copying the items held in the Controller's moving set, one
 * folder level per fragment instance. The picker lists the subfolders of the current folder, plus
 * that folder itself at the top level, and leaves out every folder that is itself being moved.
 * Tapping a leaf folder, or the entry with id 0, checks it. Tapping a folder that has subfolders
 * opens a new instance one level deeper with the same action. Apply reads the single checked
 * folder, writes the change to the local database, queues the server sync, clears the moving set
 * and returns to the lists screen.
 */
package su.priritia.linguacloud.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemHolder;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.command.CreateFolder;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.helper.ListUploader;
import su.priritia.linguacloud.helper.RetrofitMultipart;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.ListsAndFoldersItem;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.network.SyncApi;
import su.priritia.linguacloud.view.Button;
import su.priritia.linguacloud.view.moving.FolderForMoveView;
import su.priritia.linguacloud.view.moving.MovingCoversView;

public class MovingFragment extends BaseFragment {

 private Button btBack;
 private Button btApply;
 private TextView tvTitle;
 private MovingCoversView coversView;
 private TextView tvCovers;
 private TextView btNewFolder;
 private RecyclerView rvFolders;

 private FoldersAdapter adapter;
 /**
  * Id of the folder whose children are listed; 0 when the "folder_id" argument is absent.
  */
 private int folderId;
 private Folder folder;
 /**
  * 2020 is handled as a move, and the title shows "move"; 2021 is handled as a copy; any other
  * value shows the "copy" title but changes nothing on apply.
  */
 private int movingAction;


// Overrides --------------------------------------------------------------------------------------
 @Override
 public void onCreate(@Nullable Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  folderId = getArguments().getInt("folder_id", 0);
  movingAction = getArguments().getInt("moving_action", 2020);
 }

 @Nullable
 @Override
 public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                          @Nullable Bundle savedInstanceState) {
  View view = inflater.inflate(R.layout.fragment_moving, container, false);
  setViews(view);
  setListeners();
  setInfo();
  // initList must run before setContent, because setContent hands its items to the adapter that
  // initList creates.
  initList();
  setContent();
  return view;
 }
// ------------------------------------------------------------------------------------------------

 @Override
 protected Fragments getFragmentType() {
  return Fragments.MOVING;
 }

 private void initList() {
  adapter = new FoldersAdapter();
  rvFolders.setAdapter(adapter);
  rvFolders.setLayoutManager(new LinearLayoutManager(getActivity()));
  adapter.setItemClickListener(new ICommand<Folder>() {
   @Override
   public void exec(Folder param1) {
    // A folder is selectable here only if it is the id-0 entry or has no subfolders; e.g. a folder
    // with two subfolders is never checked by a row tap, only entered.
    if (param1.getId()==0 || DBController.getInstance().getFoldersFromFolder(param1.getId()).size()==0) {
     param1.setUiChecked(true);
     adapter.uncheckOther(param1);
    } else {
     // Drilling down replaces this screen with a deeper instance instead of selecting, so a folder
     // with children can only be picked through its radio button.
     moveTo(param1.getId());
    }
   }
  });
 }

 private void setContent() {
  // folder is assigned before getFoldersForMove runs, because that method inserts it at the head
  // of the list when listing the top level.
  folder = DBController.getInstance().getFolder(folderId);
  List<Folder> folders = getFoldersForMove(folderId);
  adapter.setItems(folders);
 }

 private void setViews(View v) {
  btBack = (Button) v.findViewById(R.id.btBack);
  btApply = (Button) v.findViewById(R.id.btApply);
  tvTitle = (TextView) v.findViewById(R.id.tvTitle);
  coversView = (MovingCoversView) v.findViewById(R.id.coversView);
  tvCovers = (TextView) v.findViewById(R.id.tvCovers);
  btNewFolder = (TextView) v.findViewById(R.id.btNewFolder);
  rvFolders = (RecyclerView) v.findViewById(R.id.rvFolders);
 }

 private void setListeners() {
  btBack.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    getActivity().onBackPressed();
   }
  });
  btApply.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    apply();
   }
  });
  btNewFolder.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    createNewFolder();
   }
  });
 }

 private void createNewFolder() {
  // The new folder is created inside the current folder; the callback reloads the list so it
  // appears, and all rows are rebuilt from the database.
  new CreateFolder(getActivity(), folderId, new ICommand<Integer>() {
   @Override
   public void exec(Integer param1) {
    setContent();
   }
  });
 }

 /**
  * Passes movingAction on so that every deeper level performs the same move or copy.
  */
 private void moveTo(int folderId) {
  Bundle arguments = new Bundle();
  arguments.putInt("folder_id", folderId);
  arguments.putInt("moving_action", movingAction);
  switchFragment(Fragments.MOVING, arguments);
 }

 private List<Folder> getFoldersForMove(int folderId) {
  // At folder 0 the current folder itself is prepended, so the top level can be chosen as a target
  // next to its subfolders.
  List<Folder> result = DBController.getInstance().getFoldersFromFolder(folderId);
  if (folderId==0) {
   result.add(0, folder);
  }

  List<Integer> folderIds = new ArrayList<>();
  // Ids of folders in the moving set are collected so they can be filtered out below; this keeps a
  // folder from being offered as a target for itself or entered as one.
  for (ListsAndFoldersItem i: Controller.getInstance().getMovingItems()) {
   if (i.getItemType()==Consts.ItemType.FOLDER.getT()) {
    folderIds.add(((Folder) i).getId());
   }
  }

  List<Folder> tmp = new ArrayList<>();
  for (Folder i: result) {
   if (!Utils.isArrayContains(folderIds, i.getId())) {
    tmp.add(i);
   }
  }
  return tmp;
 }

 private void apply() {
  int selectedFolderId = getSelectedFolderId();
  // -1 is the "nothing checked" value returned by getSelectedFolderId.
  if (selectedFolderId==-1) {
   warning("Выберите папку для перемещения");
  } else {
   List<Folder> folders = new ArrayList<>();
   List<WordList> lists = new ArrayList<>();
   for (ListsAndFoldersItem i: Controller.getInstance().getMovingItems()) {
    // Items are split by type; anything that is not a folder is cast to WordList.
    if (i.getItemType()==Consts.ItemType.FOLDER.getT()) {
     folders.add((Folder) i);
    } else {
     lists.add((WordList) i);
    }
   }
   if  (movingAction == 2020) {
    // The local database is updated first, then one sync request per item is sent with a fresh
    // timestamp; the OfflineSubscriber ignores the response body.
    DBController.getInstance().moveFolders(folders, selectedFolderId);
    for (int index = 0; index < folders.size(); index ++){
     String data = Utils.getTimeStampString();
     SyncApi.Request.moveFolder(folders.get(index), data).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
      @Override
      public void onNext(SyncResponse data) {
      }
     });
    }
    DBController.getInstance().moveLists(lists, selectedFolderId);
    for (int index = 0; index < lists.size(); index ++){
     String data = Utils.getTimeStampString();
     SyncApi.Request.moveWordlist(RetrofitMultipart.getListMP2Map(lists.get(index).getId(),data)).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
      @Override
      public void onNext(SyncResponse data) {
      }
     });
    }
    // The moving set is cleared before leaving, so a later picker does not reuse these items.
    Controller.getInstance().setMovingItems(null);
    switchFragment(Fragments.LISTS_AND_FOLDERS);
   } if  (movingAction == 2021) {
    for (int index = 0; index < folders.size(); index ++){
     // A copy only writes to the database for folders; for each word list, the callback receives
     // the new list's id and uploads that copy.
     DBController.getInstance().makeSimpleCopyOfFolder(folders.get(index).getId(),selectedFolderId);
    }
    for (int index = 0; index < lists.size(); index ++){
     DBController.getInstance().makeSimpleCopyOfWordlist(lists.get(index).getId(),selectedFolderId, new ICommand<Integer>() {
      @Override
      public void exec(Integer param1) {
       String data = Utils.getTimeStampString();
       ListUploader.getListFromDB2v7ToBigData(param1,data,false,0,null);
      }
     });
    }
    Controller.getInstance().setMovingItems(null);
    switchFragment(Fragments.LISTS_AND_FOLDERS);
   }
  }
 }

 private int getSelectedFolderId() {
  // Returns the first checked folder; uncheckOther keeps at most one checked after any tap.
  for (Folder i: adapter.getList()) {
   if (i.isChecked()) {
    return i.getId();
   }
  }
  return -1;
 }

 private void setInfo() {
  if (movingAction == 2020) {
   tvTitle.setText(getResources().getString(R.string.move));
  } else {
   tvTitle.setText(getResources().getString(R.string.copy));
  }
  List<ListsAndFoldersItem> items = Controller.getInstance().getMovingItems();
  coversView.setData(items);
  // Names are joined with ", " and the trailing two characters are dropped, e.g. "A, B, " becomes
  // "A, B".
  StringBuffer sb = new StringBuffer();
  for (ListsAndFoldersItem i : items) {
   sb.append(i.getName()).append(", ");
  }
  String titles = sb.toString();
  titles = titles.substring(0, titles.length() - 2);
  tvCovers.setText(titles);
 }

// adapter ----------------------------------------------------------------------------------------
 private class FoldersAdapter extends ItemsAdapter<Folder, FolderForMoveView> {

  @Override
  protected FolderForMoveView getCustomView(Context context, int viewType) {
   return new FolderForMoveView(context);
  }

  @Override
  public void onBindViewHolder(ItemHolder holder, int position) {
   super.onBindViewHolder(holder, position);
   final Folder item = items.get(position);
   FolderForMoveView itemView = (FolderForMoveView) holder.getItemView();
   // Unlike a row tap, the radio button checks any folder, including one with subfolders.
   itemView.setRadioButtonClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
     item.setUiChecked(true);
     uncheckOther(item);
    }
   });
  }

  /**
   * Compares folders by id, not by reference, then redraws every row so the radio buttons match
   * the model.
   */
  public void uncheckOther(Folder exception) {
   for (int i = 0; i<items.size(); i++) {
    Folder item = items.get(i);
    if (item.getId()!=exception.getId()) {
     if (item.isChecked()) {
      item.setUiChecked(false);
     }
    }
   }
   FoldersAdapter.this.notifyDataSetChanged();
  }
 }
// ------------------------------------------------------------------------------------------------

}
