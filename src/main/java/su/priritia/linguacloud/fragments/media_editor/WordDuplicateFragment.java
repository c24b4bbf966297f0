package su.priritia.linguacloud.fragments.media_editor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Translate;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.view.ToolbarView;

/**
 * Shown by TranslateFragment when the typed word already stands in the list (EXIST_WORD), with
 * that word and its translations. The user either edits the word of the list or goes back to type
 * another word. Both return to the same TranslateFragment; the first one through the bundle it
 * reads from Controller.getWordDuplicate().
 */
public class WordDuplicateFragment extends BaseFragment {

    private ToolbarView toolbar;
    private TextView word, translates, editExist, otherWord;
    private Word existWord;
    private int wordlistID;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.WORD_DUPLICATE;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        existWord = DBController.getInstance().getWord(getArguments().getInt("EXIST_WORD"));
        wordlistID = getArguments().getInt("wordlist_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word_duplicate, container, false);
        setViews(view);
        setToolbar();
        setData();
        setListeners();
        return view;
    }

    private void setData() {
        word.setText(existWord.getWord());
        List<String> titles = new ArrayList<>();
        for (Translate translate : DBController.getInstance().getTranslates(existWord.getId())) {
            titles.add(translate.getTitle());
        }
        translates.setText(TextUtils.join(", ", titles));
    }

    private void setListeners() {
        editExist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editExistWord();
            }
        });
        otherWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * TranslateFragment takes these keys in place of its arguments when its view is made again, so
     * it opens the word of the list in edit mode.
     */
    private void editExistWord() {
        Bundle bundle = new Bundle();
        bundle.putString("NEW_WORD", existWord.getWord());
        bundle.putInt("wordlist_id", wordlistID);
        bundle.putBoolean("WORD_EDIT", true);
        bundle.putInt("WORD_ID", existWord.getId());
        Controller.getInstance().setWordDuplicate(bundle);
        back();
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_word_duplicate_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                back();
            }
        });
    }

    private void setViews(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        word = view.findViewById(R.id.tvWord);
        translates = view.findViewById(R.id.tvTranslates);
        editExist = view.findViewById(R.id.tvEditExist);
        otherWord = view.findViewById(R.id.tvOtherWord);
    }
}
