/*
 * Lets the user type a word for a word list and shows matching vocabulary entries as they type.
 * When online, the entries come from an Api query; when offline, they come from filtering the
 * locally stored vocabulary. Tapping a suggestion or pressing apply replaces this fragment with
 * the translate screen, passing the list id and the word typed in the field. When the fragment is
 * opened with a "WORD_TO_TRANSLATE" argument, that word is put into the field and Controller is
 * told to return to the text editor.
 */
package su.priritia.linguacloud.fragments.media_editor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.ItemsAdapter;
import su.priritia.linguacloud.event.SwitchFragmentEvent;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.OfflineVocabularyHelper;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.Vocabulary;
import su.priritia.linguacloud.network.Api;
import su.priritia.linguacloud.view.ToolbarView;
import su.priritia.linguacloud.view.words.NewWordListView;

public class NewWordFragment extends BaseFragment {

    private static final String TAG = "NewWordFragment";

    private ToolbarView toolbar;
    private RecyclerView recyclerView;
    private ItemsAdapter<Vocabulary, NewWordListView> adapter;

    private int wordlistID;
    /**
     * Null when the fragment was opened without the "WORD_TO_TRANSLATE" argument.
     */
    @Nullable
    private String wordToTranslate;

    private EditText word;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wordlistID = getArguments().getInt("wordlist_id");
        wordToTranslate = getArguments().getString("WORD_TO_TRANSLATE");
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.NEW_WORD;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_word, container, false);
        setViews(v);
        setToolbar();
        setListeners();
        // setToolbar has already attached the text watcher, and initList runs before
        // setWordToTranslate. So a prefilled word starts a search straight away, and the adapter
        // already exists when its results arrive.
        showKeyboard(word);
        initList();
        setWordToTranslate();
        return v;
    }

    private void setWordToTranslate() {
        if (wordToTranslate != null) {
            word.setText(wordToTranslate);
            // The flag is written on every view creation, set to true or false, so a value left
            // from an earlier visit is always replaced.
            Controller.getInstance().setBackToTextEditor(true);
        } else
            Controller.getInstance().setBackToTextEditor(false);
    }

    private void initList() {
        adapter = new ItemsAdapter<Vocabulary, NewWordListView>() {
            @Override
            protected NewWordListView getCustomView(Context context, int viewType) {
                return new NewWordListView(context);
            }
        };
        // Setting the text also fires the text watcher and a new search, but apply() switches
        // screens immediately with the suggestion's title.
        adapter.setItemClickListener(new ICommand<Vocabulary>() {
            @Override
            public void exec(Vocabulary item) {
                word.setText(item.title);
                apply();
            }
        });
        recyclerView.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
    }

    private void setListeners() {
        word.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done only hides the keyboard and consumes the action; for any other action it
                // returns false, so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(word);
                    return true;
                }
                return false;
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(word);
                // Returning false lets the RecyclerView still scroll and deliver item clicks after
                // the keyboard is hidden.
                return false;
            }
        });
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.fragment_new_word_title);
        toolbar.setBackListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                getActivity().onBackPressed();
            }
        });
        toolbar.setApplyListener(new ToolbarView.ToolbarListener() {
            @Override
            public void onClick() {
                apply();
            }
        });
        // The watcher is attached here, so setViews must have bound the word field before
        // setToolbar runs.
        word.addTextChangedListener(new TestTextWatcher());
    }

    private void apply() {
        Bundle args = new Bundle();
        args.putInt("wordlist_id", wordlistID);
        args.putString("NEW_WORD", word.getText().toString());
        // REPLACE swaps this screen for the translate screen. The word is passed as typed, even
        // when it is empty.
        switchFragment(Fragments.TRANSLATE, SwitchFragmentEvent.Direction.REPLACE, args);
    }

    private void setViews(View v) {
        toolbar = (ToolbarView) v.findViewById(R.id.toolbar);
        word = (EditText) v.findViewById(R.id.etNewWordWord);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
    }

    private Observable<List<Vocabulary>> getWords(final String query) {
        // The online path hands the query to the Api unchanged. The offline path flattens the
        // stored list into single entries, keeps those that match, and collects them back into one
        // list.
        if (Utils.isOnline(getContext()))
            return Api.Request.getWordQuery(query);
        else
            return OfflineVocabularyHelper.getOffline(getContext())
                    .flatMap(new Func1<List<Vocabulary>, Observable<Vocabulary>>() {
                        @Override
                        public Observable<Vocabulary> call(List<Vocabulary> vocabularies) {
                            return Observable.from(vocabularies);
                        }
                    })
                    .filter(new Func1<Vocabulary, Boolean>() {
                        @Override
                        public Boolean call(Vocabulary item) {
                            return item.title.toLowerCase().contains(query.toLowerCase());
                        }
                    })
                    .toList();
    }

    private class TestTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            final String query = editable.toString();
            // Each edit starts its own request and earlier ones are not cancelled, so results can
            // arrive for text that has since changed.
            getWords(query).subscribe(new Api.DataSubscriber<List<Vocabulary>>() {
                @Override
                public void onNext(List<Vocabulary> result) {
                    // A result for text no longer in the field is dropped.
                    if (!query.equals(word.getText().toString()))
                        return;
                    // Results are ordered by Vocabulary.sort against the query; a null result
                    // clears the suggestions by setting an empty list.
                    if (result != null)
                        adapter.setItems(Vocabulary.sort(result, query));
                    else
                        adapter.setItems(new ArrayList<Vocabulary>());
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }
            });
        }
    }

}
