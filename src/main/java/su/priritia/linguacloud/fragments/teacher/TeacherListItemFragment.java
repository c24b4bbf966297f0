/*
 * Shows a teacher's screen for one word list inside a group: the list is read from the local
 * database using the IDs passed as arguments, and the screen shows its title, cover, links,
 * new-word count and per-student results. onCreate loads the list and shares it through the
 * Controller singleton. onCreateView binds the views, wires the listeners, fills the local content
 * and then starts getData. When getData succeeds it chains into setContentO and getData2, which
 * zip three API requests into sorted per-student results. The purpose field starts at -1 and stays
 * there until server data arrives, so onResults refuses to navigate before then.
 */
package su.priritia.linguacloud.fragments.teacher;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabItem;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func3;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.MediaLinksAdapter2;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.event.ErrorDialogEvent;
import su.priritia.linguacloud.event.SimpleDialogEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.Container2;
import su.priritia.linguacloud.model.DownloadOnGooglePlay;
import su.priritia.linguacloud.model.GroupResults;
import su.priritia.linguacloud.model.GroupsLists;
import su.priritia.linguacloud.model.Lists;
import su.priritia.linguacloud.model.Result;
import su.priritia.linguacloud.model.UserProfile;
import su.priritia.linguacloud.model.medialinks.LinkItem;
import su.priritia.linguacloud.model.medialinks.MediaLinkItem;
import su.priritia.linguacloud.model.medialinks.MediaTypes;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.Button;
import su.priritia.linguacloud.view.ToolbarView;
import su.priritia.linguacloud.view.words.WordsAndGamesView;

public class TeacherListItemFragment extends BaseFragment {

    private static final String TAG = "TeacherListItemFragment";
    private WordList wordList;
    private int listID, groupID;
    private ToolbarView toolbar;
    private SelectableRoundedImageView image, photo;
    private TextView listTitle, authorName, teacherComment;
    private Button warning;
    private ImageView googlePlay;
    private Realm realm;
    private MediaLinksAdapter2 adapter2;
    private TabLayout tabLayout;
    private TabItem tab1, tab2;
    private RecyclerView rvLinks;
    private ViewGroup teacherTab1, teacherTab2;
    private WordsAndGamesView listEditor, textEditor, results, champ;
    private ConstraintLayout author;
    private FrameLayout framePlay;
    /**
     * Target percentage for the list, with -1 meaning not loaded yet; getData and the zip in
     * getData2 set it, and onResults checks it.
     */
    private int purpose = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both IDs come from the arguments Bundle; getInt returns 0 for a missing key, so an
        // absent "GROUP_ID" silently becomes group 0.
        listID = getArguments().getInt("wordlist_id");
        groupID = getArguments().getInt("GROUP_ID");
        wordList = DBController.getInstance().getWordList(listID);
        // Publishes the loaded list through the Controller singleton so code outside this fragment
        // can reach the same object.
        Controller.getInstance().setWordList(wordList);
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.TEACHER_LIST_ITEMS;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_list_item_teacher, container, false);

        realm = Realm.getDefaultInstance();
        // Order matters: setViews must run first because every later step dereferences the bound
        // view fields, and initLinkList must run before setContent because setContent fills
        // adapter2 through setLinksAndQueries.
        setViews(view);
        setToolbar();
        initAdapter();
        setListeners();
        initLinkList();
        setContent();
        getData();
        // Selecting the first tab after setListeners has attached the tab listener is what lets
        // the listener switch between the two tab containers.
        tabLayout.getTabAt(0).select();
        realm.close();
        return view;
    }

    /**
     * Fetches every list of the group, keeps the one whose id matches wordList.get_id() via
     * Utils.findList, stores its purpose percent and then starts the second loading phase in
     * setContentO.
     */
    private void getData() {
        Api.Request.getGroupLists(groupID)
                .map(new Func1<GroupsLists, Lists>() {
                    @Override
                    public Lists call(GroupsLists groupsLists) {
                        return Utils.findList(groupsLists.lists, wordList.get_id());
                    }
                }).subscribe(new Api.DataSubscriber<Lists>() {
            @Override
            public void onNext(Lists aLong) {
                purpose = aLong.getPurposePercent();
                setContentO(aLong);
            }

            @Override
            public void onError(Throwable e) {
                if (e instanceof HttpException) {
                    HttpException exception = (HttpException) e;
                    // postSticky keeps the event in EventBus, so a subscriber that registers later
                    // still receives the error dialog; HTTP errors also carry the status code.
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                } else {
                    EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                }
            }
        });
    }

    /**
     * The play overlay appears only when the list has a cover media type and the local database
     * holds at least one YouTube link for it; otherwise the frame keeps its layout visibility.
     */
    private void checkOverlay() {
        if (wordList.getCover_media_type() != null) {
            if (DBController.getInstance().getYTLinks(wordList.getId()).size() > 0) {
                framePlay.setVisibility(View.VISIBLE);
                framePlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any exception raised while looking up the "YouTube" link or starting the
                        // viewer is caught and shown as a generic toast.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(DBController.getInstance()
                                            .getLink(wordList.getId(), "YouTube")
                                            .getUrl())));
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast(R.string.something_went_wrong);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs only after getData succeeds: it loads the per-student results and hands the list and
     * group IDs to the championship view.
     */
    private void setContentO(Lists list) {
        getData2();
        champ.setChampResults(wordList.get_id(), groupID);
    }

    private void getData2() {
        // zip emits once, after all three requests have emitted, combining their values; if any
        // request fails, the subscriber's onError runs instead.
        Observable.zip(Api.Request.getGroupResults(wordList.get_id()),
                Api.Request.getGroupLists(groupID),
                Api.Request.getStudentsForGroup(groupID),
                new Func3<GroupResults, GroupsLists, Map<Integer, List>, Container2<Integer, List<Result>>>() {
                    @Override
                    public Container2<Integer, List<Result>> call(GroupResults groupResults, GroupsLists groupsLists, Map<Integer, List> integerListMap) {
                        try {
                            // Recomputes the purpose from this fresh copy of the group's lists and
                            // also stores it in the field.
                            int purpose = Utils.findList(groupsLists.lists, wordList.get_id())
                                    .getPurposePercent();
                            TeacherListItemFragment.this.purpose = purpose;

                            return makeData(groupResults, groupsLists, integerListMap, purpose);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Fallback target of 100 percent when the list or its purpose can't be
                            // read; only the local variable is assigned here, so the field keeps
                            // its earlier value.
                            purpose = 100;
                            return makeData(groupResults, groupsLists, integerListMap, purpose);
                        }
                    }
                })
                .map(new Func1<Container2<Integer, List<Result>>, Container2<Integer, List<Result>>>() {
                    @Override
                    public Container2<Integer, List<Result>> call(Container2<Integer, List<Result>> integerListContainer2) {
                        // Sorts the results list in place inside the same container, so onNext
                        // receives the ordered list.
                        Collections.sort(integerListContainer2.obj2, new Result.StudiedWordsComparator());
                        return integerListContainer2;
                    }
                })
                .subscribe(new Api.DataSubscriber<Container2<Integer, List<Result>>>() {
                    @Override
                    public void onNext(Container2<Integer, List<Result>> data) {
                        // obj2 is the per-student result list and obj1 the number of students in
                        // the group.
                        results.setGroupResults(data.obj2, data.obj1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base DataSubscriber handling runs first, then the error dialog event
                        // is posted.
                        super.onError(e);
                        if (e instanceof HttpException) {
                            HttpException exception = (HttpException) e;
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(exception.message(), exception.code()));
                        } else {
                            EventBus.getDefault().postSticky(new ErrorDialogEvent(e.getMessage()));
                        }
                    }
                });
    }

    /**
     * Builds one Result per student, in student order. Example: students A (id 5) and B (id 7),
     * server results only for id 7 with time 120 and wordsCount 30; B reuses its server result, A
     * gets a placeholder with wordsCount 30, and both get maxTime 120. When the server results are
     * null the list stays empty, but the count is still students.size().
     */
    private Container2<Integer, List<Result>> makeData(GroupResults groupResults, GroupsLists groupsLists, Map<Integer, List> integerListMap, int purpose) {
        // key 1 holds the group's students
        List<UserProfile> students = integerListMap.get(1);
        List<Result> uResults = groupResults.results;
        List<Result> results = new ArrayList<>(students.size());
        if (uResults != null) {
            // Both maxima are taken over all server results, including results for users who are
            // not among the group's students.
            int maxTime = 0;
            int wordsCountInList = 0;
            for (int i = 0; i < uResults.size(); i++) {
                // Writes the purpose into the server objects themselves, so reused results carry
                // it too.
                uResults.get(i).purpose = purpose;
                if (uResults.get(i).time > maxTime)
                    maxTime = uResults.get(i).time;
                if (uResults.get(i).wordsCount > wordsCountInList)
                    wordsCountInList = uResults.get(i).wordsCount;
            }
            for (int i = 0; i < students.size(); i++) {
                // Results whose user is not in the student list are not copied into the output.
                results.add(findResult(students.get(i), uResults, wordsCountInList, purpose));
            }
            for (int i = 0; i < results.size(); i++) {
                results.get(i).maxTime = maxTime;
            }
        }
        return new Container2<>(students.size(), results);
    }

    /**
     * Linear search by userId that takes the first match and attaches the profile to it; with no
     * match it returns a placeholder holding only the user, the list's largest word count and the
     * purpose, with other fields at their defaults.
     */
    private Result findResult(UserProfile user, List<Result> results, int wordsCountInList, int purpose) {
        boolean hasResult = false;
        Result result = null;
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).userId == user.userId) {
                hasResult = true;
                results.get(i).user = user;
                result = results.get(i);
                break;
            }
        }
        if (!hasResult) {
            result = new Result();
            result.userId = user.userId;
            result.user = user;
            result.wordsCount = wordsCountInList;
            result.purpose = purpose;
        }

        return result;
    }

    /**
     * Returns the purpose of the first entry matching both list and group; for example, lists with
     * (listId 3, groupId 9) and (3, 4) queried for 3 and 4 return the second entry's percent, and
     * no match gives 100.
     */
    private int findPurpose(GroupsLists groupsLists, int listID, int groupID) {
        for (int i = 0; i < groupsLists.lists.size(); i++) {
            if (groupsLists.lists.get(i).listId == listID
                    && groupsLists.lists.get(i).groupId == groupID) {
                return groupsLists.lists.get(i).getPurposePercent();
            }
        }
        return 100;
    }

    private void initAdapter() {
    }

    private void initLinkList() {
        // Created here and filled later by setLinksAndQueries, which depends on this adapter
        // already existing.
        adapter2 = new MediaLinksAdapter2();
        rvLinks.setAdapter(adapter2);
        rvLinks.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter2.setItemClickListener(new ICommand<MediaLinkItem>() {
            @Override
            public void exec(MediaLinkItem linkItem) {
                // 10101: YouTube links, 10104: other links
                if (linkItem.getItemType() == 10101) {
                    openYoutubeLinks();
                } else if (linkItem.getItemType() == 10104) {
                    switchFragment(Fragments.OTHER_LINKS, bundleListID(listID));
                } else if (linkItem.getItemType() == Consts.LinkEnum.LINK.getT()) {
                    // Failures while opening a plain link, including ones thrown inside openLink2,
                    // end in a generic toast rather than propagating.
                    try {
                        openLink2(linkItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                        toast(R.string.something_went_wrong);
                    }
                }
            }
        });
    }

    private void openYoutubeLinks() {
        switchFragment(Fragments.VIDEOCLIPS);
    }

    /**
     * A null link or the "AUTO" placeholder is only logged; a URL with no activity to handle it
     * ends in a toast.
     */
    private void openLink(String link) {
        Log.i(TAG, "openLink: " + link);
        try {
            if (link == null || link.equals("AUTO")) {
                Log.i(TAG, "openLink: null ");
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            toast(getString(R.string.something_went_wrong));
        }
    }

    /**
     * Chooses how to open a LINK item by its link type: streaming services through
     * appPackageCheck, iTunes types through URLs rewritten by Utils, and any other type through
     * its own URL or a URL built from a pattern. Exceptions thrown here propagate to the try in
     * the click listener.
     */
    private void openLink2(MediaLinkItem mediaLinkItem) {

        if (mediaLinkItem.getItemType() == Consts.LinkEnum.LINK.getT()) {
            // The cast relies on items of the LINK type being LinkItem instances.
            LinkItem linkItem = (LinkItem) mediaLinkItem;
            Link link = linkItem.getLink();
            if (amediaCheck(link.getType())) {
                appPackageCheck(MediaTypes.AMEDIATEKA, link.getUrl());
            } else if (netflixCheck(link.getType())) {
                appPackageCheck(MediaTypes.NETFLIX, link.getUrl());
            } else if (link.getType().equals("iTunes")) {
                openLink(Utils.makeITunesLink(link.getUrl()));
            } else if (link.getType().equals("iTunesAudioBooks")) {
                openLink(Utils.makeITunesABLink(link.getUrl()));
            } else {
                // "AUTO", "" and "NO" mean there is no usable direct URL, so the address comes
                // from the link pattern registered for the query's type, applied to the query
                // text.
                if (link.getUrl().equals("AUTO")
                        || link.getUrl().equals("")
                        || link.getUrl().equals("NO")) {
                    // no direct URL: build one from the link pattern for the query
                    Query query = linkItem.getQuery();
                    String queryLink = Controller.getInstance()
                            .getLinkPatternsMap()
                            .get(query.getType())
                            .getQuery(query.getQuery());
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(queryLink)));
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl())));
                }
            }
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the app package isn't installed; in
     * that case a browser intent opens the service's web address for "AUTO", or the given URL
     * otherwise.
     */
    private void appPackageCheck(MediaTypes mediaTypes, String url) {
        try {
            getContext()
                    .getPackageManager()
                    .getApplicationInfo(mediaTypes.getPackageName(), 0);
            startActivity(getContext()
                    .getPackageManager()
                    .getLaunchIntentForPackage(mediaTypes.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package for: " + mediaTypes.getWeb());
            Uri goToWebPage;
            if (url.equals("AUTO")) {
                goToWebPage = Uri.parse(mediaTypes.getWeb());
            } else {
                goToWebPage = Uri.parse(url);
            }
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, goToWebPage));
        }
    }

    private boolean amediaCheck(String type) {
        // Exact, case-sensitive comparison; a null type throws here.
        return type.equals("amediateka");
    }

    private boolean netflixCheck(String type) {
        return type.equals("netflix");
    }

    /**
     * Binds every view field used later and puts each of the four WordsAndGamesView panels into
     * the state it shows.
     */
    private void setViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        image = view.findViewById(R.id.image);
        listTitle = view.findViewById(R.id.tvTitle);
        googlePlay = view.findViewById(R.id.ivGooglePlay);
        warning = view.findViewById(R.id.btWarning);

        tabLayout = view.findViewById(R.id.tablayout);
        tab1 = view.findViewById(R.id.liTab1);
        tab2 = view.findViewById(R.id.liTab2);

        teacherTab1 = view.findViewById(R.id.teacherTab1);
        teacherTab2 = view.findViewById(R.id.teacherTab2);

        listEditor = view.findViewById(R.id.wgListEditor);
        textEditor = view.findViewById(R.id.wgTextEditor);
        results = view.findViewById(R.id.wgResults);
        champ = view.findViewById(R.id.wgChamp);
        author = view.findViewById(R.id.clAuthorRoot);
        authorName = view.findViewById(R.id.tvAuthorName);
        teacherComment = view.findViewById(R.id.tvDesc);
        photo = view.findViewById(R.id.photo);

        listEditor.setState(WordsAndGamesView.WordsAndGameState.WORDS_LIST);
        // The results and championship panels use the two-argument setState, passing true, unlike
        // the editor panels.
        results.setState(WordsAndGamesView.WordsAndGameState.RESULTS, true);
        champ.setState(WordsAndGamesView.WordsAndGameState.CHAMP, true);
        textEditor.setState(WordsAndGamesView.WordsAndGameState.TEXT_EDITOR);

        framePlay = view.findViewById(R.id.framePlay);

        rvLinks = view.findViewById(R.id.rvLinks);
    }

    private void setGroupresults() {
    }

    /**
     * Fills everything that comes from local data: title, cover with a default image, the current
     * user's avatar, the links, the play overlay and the new-word count.
     */
    private void setContent() {
        listTitle.setText(wordList.getName());
        Utils.loadImage(
                getContext(),
                wordList.getCover_image_url(),
                image,
                R.drawable.cover_default);

        Utils.loadImage(
                getContext(),
                Controller.getInstance().getUser().userpic,
                photo,
                R.drawable.avatar_default);

        getLinksAndQueries(listID);
        checkOverlay();

        // The argument to just is evaluated immediately, so the database read happens
        // synchronously here; with no scheduler given, onNext also runs on this thread before
        // setContent returns.
        Observable.just(DBController.getInstance().getWords(listID))
                .subscribe(new Api.DataSubscriber<List<Word>>() {
                    @Override
                    public void onNext(List<Word> wordList1) {
                        listEditor.setListEditorStats(getNewWordsCount(wordList1));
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
    }

    /**
     * Counts words whose is_new flag equals 1; flags [1, 0, 1] give 2, and an empty list gives 0.
     */
    private int getNewWordsCount(List<Word> list) {
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIs_new() == 1)
                count++;
        }
        return count;
    }

    /**
     * Reads the list's links and queries from the local database and passes the same lists to both
     * the Google Play check and the adapter.
     */
    private void getLinksAndQueries(int listID) {
        List<Link> links = DBController.getInstance().getLinks(listID);
        List<Query> queries = DBController.getInstance().getQueries(listID);
        checkMainLink(links, queries);
        setLinksAndQueries(links, queries);
    }

    /**
     * Searches for an "iTunes" link and pairs it with a query of the same type; when several
     * match, the last link and the last matching query win.
     */
    private void checkMainLink(List<Link> links, List<Query> queries) {
        LinkItem linkItem = new LinkItem();
        for (int i = 0; i < links.size(); i++) {
            if (links.get(i).getType().equals("iTunes")) {
                linkItem.setLink(links.get(i));
                for (int j = 0; j < queries.size(); j++) {
                    if (linkItem.getLink().getType().equals(queries.get(j).getType())) {
                        linkItem.setQuery(queries.get(j));
                    }
                }
            }
        }
        // The Google Play button is shown only when an iTunes link exists; INVISIBLE keeps its
        // layout space.
        if (linkItem.getLink() != null) {
            googlePlay.setVisibility(View.VISIBLE);
        } else {
            googlePlay.setVisibility(View.INVISIBLE);
        }
        ((View) googlePlay.getParent()).findViewById(R.id.tvGooglePlay).setVisibility(googlePlay.getVisibility());
    }

    private void setLinksAndQueries(List<Link> links, List<Query> queries) {
        // The adapter receives every link and query; the YouTube subset is also collected and
        // stored in the Controller.
        adapter2.addLinks(links, queries);
        List<Link> youtubeLinks = new ArrayList<Link>();
        Link link;
        for (int i = 0; i < links.size(); i++) {
            link = links.get(i);
            if (link.getType().equals("YouTube"))
                youtubeLinks.add(link);
        }
        Controller.getInstance().setYoutubeLinks(youtubeLinks);
    }

    private void setListeners() {

        googlePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGooglePlay();
            }
        });

        warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onWarning();
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 shows the first container; any other position shows the second and
                // hides the first.
                if (tab.getPosition() == 0) {
                    teacherTab2.setVisibility(View.GONE);
                    teacherTab1.setVisibility(View.VISIBLE);
                } else {
                    teacherTab1.setVisibility(View.GONE);
                    teacherTab2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        listEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                // This bundle uses the listID argument, while the author and text editor handlers
                // use wordList.get_id(); all three pass the teacher group's id from the Controller
                // as "MY_GROUPS_ID".
                b.putInt("wordlist_id", listID);
                b.putInt("MY_GROUPS_ID", Controller.getInstance().getTeacherGroup().getGroupId());
                switchFragment(Fragments.TEACHER_WORD_LIST, b);
            }
        });

        results.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onResults();

            }
        });

        champ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the championship requires a network connection; offline, a sticky dialog
                // event with the no-connection message is posted instead.
                if (Utils.isOnline(getContext())) {
                    onChamp();
                } else {
                    EventBus.getDefault().postSticky(new SimpleDialogEvent(getString(R.string.no_internet_connection)));
                }
            }
        });

        author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putInt("wordlist_id", wordList.get_id());
                b.putInt("MY_GROUPS_ID", Controller.getInstance().getTeacherGroup().getGroupId());
                switchFragment(Fragments.TEACHER_COMMENT, b);
            }
        });

        textEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle t = new Bundle();
                t.putInt("wordlist_id", wordList.get_id());
                t.putInt("MY_GROUPS_ID", Controller.getInstance().getTeacherGroup().getGroupId());
                switchFragment(Fragments.TEXT_EDITOR, t);
            }
        });
    }

    /**
     * Opens the championship list in teacher mode, taking the group id from the word list itself
     * rather than the "GROUP_ID" argument.
     */
    private void onChamp() {
        Bundle b = new Bundle();
        b.putInt("wordlist_id", wordList.get_id());
        b.putInt("GROUP_ID", wordList.getGroup_id());
        b.putBoolean("IS_TEACHER", true);
        switchFragment(Fragments.CHAMP_LIST, b);
    }

    /**
     * Blocks navigation while purpose is still -1; the wait message is shown only if the fragment
     * is still attached to its activity.
     */
    private void onResults() {
        if (purpose == -1) {
            if (isAdded())
                toast("Подождите пока данные загрузятся");
            return;
        }
        Bundle b = new Bundle();
        b.putInt("wordlist_id", wordList.get_id());
        b.putInt("GROUP_ID", wordList.getGroup_id());
        // Passes the loaded target percentage on to the group results screen.
        b.putInt("PURPOSE", purpose);
        switchFragment(Fragments.GROUPS_RESULTS, b);
    }

    private void onWarning() {
        Bundle bundle = new Bundle();
        bundle.putInt("wordlist_id", wordList.get_id());
        switchFragment(Fragments.FEEDBACK, bundle);
    }

    /**
     * Builds the store request from the list's name and type; any exception during building or
     * launching ends in a generic toast.
     */
    private void onGooglePlay() {
        try {
            DownloadOnGooglePlay.Builder()
                    .name(wordList.getName())
                    .type(wordList.getType())
                    .build()
                    .go(getContext());
        } catch (Exception e) {
            e.printStackTrace();
            toast(R.string.something_went_wrong);
        }
    }

    /**
     * Back delegates to the activity's own back handling; the info button opens the FAQ screen
     * with type "p1".
     */
    private void setToolbar() {
        toolbar.setTitle(R.string.list);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
        toolbar.setInfoListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                toFAQ();
            }
        });
    }

    private void toFAQ() {
        Bundle b = new Bundle();
        b.putString("FAQ_TYPE", "p1");
        switchFragment(Fragments.FAQ, b);
    }
}
