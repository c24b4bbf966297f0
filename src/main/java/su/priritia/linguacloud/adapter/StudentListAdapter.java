/*
 * Deprecated two-tab pager for a student's word list, with tabs inflated from ListEnum layouts.
 * The words-and-games tab binds four WordsAndGamesView tiles and an author block, fills them from
 * the data given to setData, and sends clicks to WGListener. The media tab binds three link rows
 * and an editor label whose clicks go to MEListener. setData must come before the first tab is
 * instantiated, because setDataContent reads the data and its author directly. Listeners are
 * looked up at click time, so they can be set at any point.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.test.StudentListItemData;
import su.priritia.linguacloud.view.SettingView;
import su.priritia.linguacloud.view.words.WordsAndGamesView;

@Deprecated
public class StudentListAdapter extends PagerAdapter {

    /**
     * These positions must match the declaration order of ListEnum, which decides which layout
     * each page gets.
     */
    protected static final int WORDS_N_GAMES = 0;
    protected static final int MEDIALINKS = 1;

    protected Context context;
    /**
     * This is read only when page 0 is built, so later calls to setData do not change pages that
     * already exist.
     */
    protected StudentListItemData data;
    protected WordList wl;
    
    protected ConstraintLayout author;
    protected TextView authorName;
    protected SelectableRoundedImageView photo;
    
    protected WordsAndGamesView listEditor, playNLearn, results, champ;
    protected SettingView youtube, azLyrics, metroLyrics;
    protected TextView mediaEditor;

    protected WGListener wgListener;
    protected MEListener meListener;

    public StudentListAdapter(Context ctx) {
        context = ctx;
    }

    @Override
    public int getCount() {
        // There are two pages, one per ListEnum constant.
        return ListEnum.values().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ListEnum le = ListEnum.values()[position];
        // The nested enum's private layout field is reachable here because both are members of the
        // same outer class.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(le.layout, container, false);
        container.addView(layout);

        // Lookups run on the container, so the ids must be found in the page that was just added.
        setViews(container, position);

        return layout;
    }

    protected void setViews(ViewGroup container, int position) {
        switch (position) {
            case WORDS_N_GAMES:
                listEditor = container.findViewById(R.id.wgListEditor);
                playNLearn = container.findViewById(R.id.wgPlayNLearn);
                results = container.findViewById(R.id.wgResults);
                champ = container.findViewById(R.id.wgChamp);

                author = container.findViewById(R.id.clAuthorRoot);
                authorName = container.findViewById(R.id.tvAuthorName);
                photo = container.findViewById(R.id.photo);

                // Each tile gets a fixed role before its stats are bound and before click handlers
                // are attached.
                listEditor.setState(WordsAndGamesView.WordsAndGameState.LIST_EDIT);
                playNLearn.setState(WordsAndGamesView.WordsAndGameState.PLAY_N_LEARN);
                results.setState(WordsAndGamesView.WordsAndGameState.RESULTS);
                champ.setState(WordsAndGamesView.WordsAndGameState.CHAMP);

                // Data is bound before listeners. A null data or author at this point throws.
                setDataContent();
                setListeners0();
                break;

            case MEDIALINKS:
                youtube = container.findViewById(R.id.linkYoutube);
                azLyrics = container.findViewById(R.id.linkAZLyrics);
                metroLyrics = container.findViewById(R.id.linkMetroLyrics);
                mediaEditor = container.findViewById(R.id.tvMediaEditor);

                setListeners1();
                break;
        }
    }

    /**
     * Each handler checks meListener when it is clicked, so a listener set after the page is built
     * still receives events.
     */
    protected void setListeners1() {
        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (meListener != null) {
                    meListener.onYoutube();
                }
            }
        });

        azLyrics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (meListener != null) {
                    meListener.onAZLyrics();
                }
            }
        });

        metroLyrics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (meListener != null) {
                    meListener.onMLyrics();
                }
            }
        });

        mediaEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (meListener != null) {
                    meListener.onMediaEditor();
                }
            }
        });
    }

    /**
     * Each of the five handlers checks wgListener at click time; with no listener set, clicks do
     * nothing.
     */
    protected void setListeners0() {
        author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wgListener != null) {
                    wgListener.onAuthor();
                }
            }
        });

        listEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wgListener != null) {
                    wgListener.onEditor();
                }
            }
        });

        playNLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wgListener != null) {
                    wgListener.onPlayNLearn();
                }
            }
        });

        results.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wgListener != null) {
                    wgListener.onResults();
                }
            }
        });

        champ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wgListener != null) {
                    wgListener.onChamp();
                }
            }
        });
    }
    
    /**
     * Only three tiles receive stats; the results tile keeps just its state. The author avatar is
     * used directly as a drawable resource id.
     */
    protected void setDataContent() {
        listEditor.setListEditorStats(data);
        playNLearn.setPlayNLearnStats(data);
        champ.setChampStats(data);

        authorName.setText(data.author.name);
        photo.setImageResource(data.author.avatar);
    }

    /**
     * Only pages instantiated after this call use the new data, because nothing here rebinds
     * existing views.
     */
    public void setData(StudentListItemData d) {
        data = d;
    }
    
    public void setWGListener(WGListener l) {
        wgListener = l;
    }

    public void setMEListener(MEListener meL) {
        meListener = meL;
    }

    /**
     * Order matters: index 0 is the words-and-games tab and index 1 is the media links tab.
     */
    private enum ListEnum {
        WORDS_N_GAMES(R.layout.student_list_tab1),
        MEDIALINKS(R.layout.student_list_tab2);

        @LayoutRes private int layout;
        ListEnum(int layout) {
            this.layout = layout;
        }
    }

    /**
     * Callbacks for the author block and the four tiles on the first tab.
     */
    public interface WGListener {
        void onAuthor();

        void onEditor();

        void onPlayNLearn();

        void onResults();

        void onChamp();
    }

    /**
     * Callbacks for the three media links and the media editor label on the second tab.
     */
    public interface MEListener {
        void onYoutube();

        void onAZLyrics();

        void onMLyrics();

        void onMediaEditor();
    }
}
