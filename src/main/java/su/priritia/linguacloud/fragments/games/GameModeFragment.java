/*
 * Shows a deprecated settings screen for a word list's game mode, with three choices: all words,
 * portions or repeat. onCreate reads the list id. onCreateView binds views, sets the toolbar and
 * wires listeners, and getGameMode first reads the stored game type to pre-check one radio button.
 * Tapping a choice's row container checks only that button, records its index in curRadioButton
 * and lets setActive enable the word-count row that belongs to it. Both the toolbar back and the
 * finish button call apply, which only navigates back. Further helpers, for uploading a list,
 * single-checking items and showing counts and progress, sit alongside.
 */
package su.priritia.linguacloud.fragments.games;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.dialog.RadioButtonsView;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.ListUploader;
import su.priritia.linguacloud.helper.RetrofitMultipart;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.WordSaver;
import su.priritia.linguacloud.model.CheckableItem;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.model.UploadWord2;
import su.priritia.linguacloud.network.SyncApi;
import su.priritia.linguacloud.view.Button;
import su.priritia.linguacloud.view.ProgressLinearView;
import su.priritia.linguacloud.view.ToolbarView;

@Deprecated
public class GameModeFragment extends BaseFragment {

    private static final String TAG = "GameModeFragment";

    /**
     * These values match the positions in rbList and viewList built in setRadioButtonsListeners,
     * which is why a row's index is stored directly in curRadioButton.
     */
    private static final int ALL_WORDS = 0;
    private static final int PORTION = 1;
    private static final int REPEAT = 2;


    private RadioButton rbAllWords, rbParts, rbRepeat;
    /**
     * Always one of ALL_WORDS, PORTION or REPEAT: set by getGameMode, then by row taps.
     */
    private int curRadioButton;
    private Button btAllWordsInfo, btPartsInfo, btRepeatInfo;
    private View btFinish;
    private ProgressLinearView currentProgress;
    private TextView tvWordsCountInPart, tvWordsCountInRepeat;
    private View vgAllWords, vgParts, vgRepeat;
    private ToolbarView toolbar;
    private View vgWordsCountInPart, vgWordsCountInRepeat;
    private int listID;
    private TextView tvCurrentScores, tvMaxScores;
    private FrameLayout frameRB;
    private RadioButtonsView rbView;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.GAME_MODE;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt yields 0 if the key is missing.
        listID = getArguments().getInt("wordlist_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_game_mode, container, false);
        setViews(v);
        setToolbar();
        setListeners();

        return v;
    }

    private void setViews(View v) {
        toolbar = (ToolbarView) v.findViewById(R.id.toolbar);

        vgAllWords = v.findViewById(R.id.vgAllWords);
        rbAllWords = (RadioButton) v.findViewById(R.id.rbAllWords);
        btAllWordsInfo = (Button) v.findViewById(R.id.btAllWordsInfo);

        vgParts = v.findViewById(R.id.vgParts);
        rbParts = (RadioButton) v.findViewById(R.id.rbParts);
        btPartsInfo = (Button) v.findViewById(R.id.btPartsInfo);

        vgWordsCountInPart = v.findViewById(R.id.vgWordsCountInPart);
        tvWordsCountInPart = (TextView) v.findViewById(R.id.tvWordsCountInPart);

        vgRepeat = v.findViewById(R.id.vgRepeat);

        vgWordsCountInRepeat = v.findViewById(R.id.vgWordsCountInRepeat);
        tvWordsCountInRepeat = (TextView) v.findViewById(R.id.tvWordsCountInRepeat);

        rbRepeat = (RadioButton) v.findViewById(R.id.rbRepeat);
        btRepeatInfo = (Button) v.findViewById(R.id.btRepeatInfo);

        tvCurrentScores = (TextView) v.findViewById(R.id.tvCurrentScores);
        tvMaxScores = (TextView) v.findViewById(R.id.tvMaxScores);
        currentProgress = (ProgressLinearView) v.findViewById(R.id.currentProgress);
        btFinish = v.findViewById(R.id.btFinish);

        rbView = (RadioButtonsView) v.findViewById(R.id.rbView);

        frameRB = (FrameLayout) v.findViewById(R.id.frameRBDialog);
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.play_and_learn);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                apply();
            }
        });
    }

    private void setListeners() {
        // Runs before any listener is attached, so the initial checked state and row enabling come
        // from the stored game type.
        getGameMode();

        btAllWordsInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo();
            }
        });

        btPartsInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo();
            }
        });

        btRepeatInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo();
            }
        });


        vgWordsCountInPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        vgWordsCountInRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });

        // Tapping the overlay frame hides it.
        frameRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameRB.setVisibility(View.GONE);
            }
        });

        setRadioButtonsListeners();
    }

    private void getGameMode() {
        DBController db = DBController.getInstance(181);
        // The list with listID must exist in the database, or the chained call fails. For example,
        // a stored type of 2 checks rbParts, sets PORTION and enables only the portion count row;
        // a type of 5 falls to the default case.
        int gameType = db.getWordList(listID).getGame_type();

        // game types 0 and 2 select portions, 3 selects repeat, anything else all words
        switch (gameType) {
            case 0:
            case 2:
                rbAllWords.setChecked(false);
                rbParts.setChecked(true);
                rbRepeat.setChecked(false);
                curRadioButton = PORTION;
                setWordsCountAccess(WordsCountState.PARTS, true);
                setWordsCountAccess(WordsCountState.REPEAT, false);
                break;
            case 3:
                rbAllWords.setChecked(false);
                rbParts.setChecked(false);
                rbRepeat.setChecked(true);
                curRadioButton = REPEAT;
                setWordsCountAccess(WordsCountState.PARTS, false);
                setWordsCountAccess(WordsCountState.REPEAT, true);
                break;
            default:
                rbAllWords.setChecked(true);
                rbParts.setChecked(false);
                rbRepeat.setChecked(false);
                curRadioButton = ALL_WORDS;
                setWordsCountAccess(WordsCountState.PARTS, false);
                setWordsCountAccess(WordsCountState.REPEAT, false);
                break;
        }
    }

    private void setRadioButtonsListeners() {
        final List<RadioButton> rbList = new ArrayList<>();
        rbList.add(rbAllWords);
        rbList.add(rbParts);
        rbList.add(rbRepeat);

        List<View> viewList = new ArrayList<>();
        viewList.add(vgAllWords);
        viewList.add(vgParts);
        viewList.add(vgRepeat);

        for (int i = 0; i < viewList.size(); i++) {
            // Copied into a final local so each click handler captures its own row index; for
            // example, tapping vgRepeat (index 2) checks rbRepeat and sets curRadioButton to
            // REPEAT.
            final int index = i;
            viewList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every button is cleared before the tapped one is checked, so exactly one
                    // remains checked regardless of how the buttons are grouped in the layout.
                    for (int j = 0; j < rbList.size(); j++) {
                        rbList.get(j).setChecked(false);
                    }
                    rbList.get(index).setChecked(true);
                    curRadioButton = index;

                    setActive();
                }
            });
        }
    }

    /**
     * Has no default case because curRadioButton only takes the three constant values; each case
     * enables at most one word-count row and disables the other.
     */
    private void setActive() {
        switch (curRadioButton) {
            case ALL_WORDS:
                setWordsCountAccess(WordsCountState.PARTS, false);
                setWordsCountAccess(WordsCountState.REPEAT, false);
                break;
            case PORTION:
                setWordsCountAccess(WordsCountState.PARTS, true);
                setWordsCountAccess(WordsCountState.REPEAT, false);
                break;
            case REPEAT:
                setWordsCountAccess(WordsCountState.PARTS, false);
                setWordsCountAccess(WordsCountState.REPEAT, true);
                break;
        }
    }

    /**
     * A disabled row is both made unclickable and dimmed to 40% opacity; enabling restores full
     * opacity.
     */
    private void setWordsCountAccess(WordsCountState state, boolean active) {
        switch (state) {
            case PARTS:
                if (active) {
                    vgWordsCountInPart.setEnabled(true);
                    vgWordsCountInPart.setAlpha(1);
                } else {
                    vgWordsCountInPart.setEnabled(false);
                    vgWordsCountInPart.setAlpha(0.4f);
                }
                break;
            case REPEAT:
                if (active) {
                    vgWordsCountInRepeat.setEnabled(true);
                    vgWordsCountInRepeat.setAlpha(1);
                } else {
                    vgWordsCountInRepeat.setEnabled(false);
                    vgWordsCountInRepeat.setAlpha(0.4f);
                }
                break;
        }
    }

    /**
     * Identifies which word-count row setWordsCountAccess changes.
     */
    public enum WordsCountState {
        PARTS, REPEAT
    }

    /**
     * Sends the list record for versionId, then the words in batches produced by WordSaver; one
     * timestamp, taken once, goes with the list request and every batch. Responses are received by
     * empty onNext handlers, so nothing on screen changes.
     */
    private void upload2(Set<Integer> set, int versionId) {
        final String timestamp = Utils.getTimeStampString();
        SyncApi.Request.saveWordList(RetrofitMultipart.getListMP2Map(versionId, timestamp)).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
            @Override
            public void onNext(SyncResponse response) {

            }
        });

        // The capacity is only an allocation hint; the list holds exactly the set's ids, in the
        // set's iteration order.
        List<Integer> list = new ArrayList<>(set.size() * 2);
        list.addAll(set);


        // Each inner list becomes one saveWords request in the loop below, so the number of
        // requests equals the number of batches returned.
        List<List<UploadWord2>> wordsList = WordSaver.saveWords50ByWordsIDs(list, versionId);

        for (int i = 0; i < wordsList.size(); i++) {
            SyncApi.Request.saveWords(ListUploader.toUpload(wordsList.get(i)), timestamp).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                @Override
                public void onNext(SyncResponse response) {

                }
            });
        }
    }


    private void showInfo() {
        notImplemented();
    }

    /**
     * Combined with findAndSetCheckable, this leaves at most one item checked.
     */
    private void uncheckAll(List<CheckableItem<Integer>> data) {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).setChecked(false);
        }
    }

    private void findAndSetCheckable(List<CheckableItem<Integer>> data, int activeNumber) {
        for (int i = 0; i < data.size(); i++) {
            // getItem() returns an Integer that is unboxed for this comparison, so an item holding
            // null would throw here. Only the first match is checked; if none matches, nothing
            // changes.
            if (data.get(i).getItem() == activeNumber) {
                data.get(i).setChecked(true);
                break;
            }
        }
    }

    private void setWordsCountInPart(int number) {
        tvWordsCountInPart.setText(Integer.toString(number));
    }

    private void setWordsCountInPartRepeat(int number) {
        tvWordsCountInRepeat.setText(Integer.toString(number));
    }


    /**
     * Shared by the toolbar back action and the finish button; it stores nothing and only triggers
     * the activity's back handling.
     */
    private void apply() {
        getActivity().onBackPressed();
    }

    private void setProgress(int currentScores, int maxScores) {
        // Both labels append the of_points string to the number; for example, currentScores 12
        // gives "12 " followed by that string.
        tvCurrentScores.setText(Integer.toString(currentScores) + " " + getResources().getString(R.string.of_points));
        tvMaxScores.setText(Integer.toString(maxScores) + " " + getResources().getString(R.string.of_points));
        currentProgress.setData(maxScores, currentScores, 0);
    }

}
