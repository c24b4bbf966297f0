/*
 * Supplies the four pages of a media editor pager: film, series, song and book, in the order of
 * the MediaEditorEnum constants. For each page, instantiateItem inflates that constant's layout
 * and adds it to the pager. It then calls setViews, which looks up the page's text fields and link
 * widgets into fields kept for that page, fills the list-name field, and sets most link widgets to
 * SET or NOPE from the MediaLinkHelper flags. The constructor creates eleven click listeners once,
 * and every page shares them. Each listener forwards to whatever LinkListener is stored when the
 * click happens, so setLinkListener may be called before or after pages exist.
 */
package su.priritia.linguacloud.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import su.priritia.linguacloud.R;
import su.priritia.linguacloud.helper.MediaLinkHelper;
import su.priritia.linguacloud.view.MediaEditorLink;

/**
 * Page contents are fixed by MediaEditorEnum, and per-page widgets live in numbered field groups
 * (0 film, 1 series, 2 song, 3 book) that match the pager positions and the id suffixes.
 */
public class MediaEditorAdapter extends PagerAdapter {

    private static final String TAG = "MediaEditorAdapter";
    /**
     * Used only to obtain a LayoutInflater when a page is instantiated.
     */
    private Context context;

    /**
     * Receiver of every link and done click; it may stay null, and clicks made then are dropped by
     * the null checks in initListeners.
     */
    private LinkListener linkListener;
    /**
     * Built once in initListeners and shared by all four pages, so the same listener object sits
     * on, for example, meYT0 and meYT3, and the callback does not learn which page was clicked.
     */
    private View.OnClickListener googlePlayListener, coverListener, youtubeListener, netflixListener,
            amediatekaListener, googleListener, audioBooksListener, lyricsListener, scenariosListener,
            sheetsListener, doneListener;

    /**
     * FILM
     */
    private EditText filmName;
    private EditText filmYear;
    private EditText filmList;
    private MediaEditorLink meGP0;
    private MediaEditorLink meCover0;
    private MediaEditorLink meYT0;
    private MediaEditorLink meNetflix0;
    private MediaEditorLink meAmediateka0;
    private MediaEditorLink meGoogle0;
    private MediaEditorLink meAB0;
    private MediaEditorLink meLyrics0;
    private MediaEditorLink meScenarios0;
    private MediaEditorLink meSheets0;
    private TextView done0;

    /**
     * SERIES
     */
    private EditText seriesName;
    private EditText seriesEpisode;
    private EditText seriesList;
    private MediaEditorLink meGP1;
    private MediaEditorLink meCover1;
    private MediaEditorLink meYT1;
    private MediaEditorLink meNetflix1;
    private MediaEditorLink meAmediateka1;
    private MediaEditorLink meGoogle1;
    private MediaEditorLink meAB1;
    private MediaEditorLink meLyrics1;
    private MediaEditorLink meScenarios1;
    private MediaEditorLink meSheets1;
    private TextView done1;

    /**
     * SONG
     */
    private EditText songBand;
    private EditText songName;
    private EditText songList;
    private MediaEditorLink meGP2;
    private MediaEditorLink meCover2;
    private MediaEditorLink meYT2;
    private MediaEditorLink meNetflix2;
    private MediaEditorLink meAmediateka2;
    private MediaEditorLink meGoogle2;
    private MediaEditorLink meAB2;
    private MediaEditorLink meLyrics2;
    private MediaEditorLink meScenarios2;
    private MediaEditorLink meSheets2;
    private TextView done2;

    /**
     * BOOK
     */
    private EditText bookName;
    private EditText bookAuthor;
    private EditText bookList;
    private MediaEditorLink meGP3;
    private MediaEditorLink meCover3;
    private MediaEditorLink meYT3;
    private MediaEditorLink meNetflix3;
    private MediaEditorLink meAmediateka3;
    private MediaEditorLink meGoogle3;
    private MediaEditorLink meAB3;
    private MediaEditorLink meLyrics3;
    private MediaEditorLink meScenarios3;
    private MediaEditorLink meSheets3;
    private TextView done3;

    /**
     * Source of the per-service flags that decide each link widget's initial state; it is read
     * only while a page is being built.
     */
    private MediaLinkHelper mediaLinkHelper;

    /**
     * List name copied into the page's list field when setViews runs; it is not pushed to pages
     * that are already built.
     */
    private String name;

    /**
     * Must be called before a page is instantiated for that page to show the name, because the
     * value is only read inside setViews.
     */
    public void setListName(String name) {
        this.name = name;
    }

    /**
     * Neither argument is checked; the helper is dereferenced on every page build and the context
     * on every inflate.
     */
    public MediaEditorAdapter(Context context, MediaLinkHelper mediaLinkHelper) {
        this.context = context;
        this.mediaLinkHelper = mediaLinkHelper;
        // Listeners are created here, before any page can exist, because setListeners0..3 pass
        // these fields to setOnClickListener and would otherwise pass null.
        initListeners();
    }

    @Override
    public int getCount() {
        // Always 4, one page per enum constant; the switch in setViews must have a case for each
        // position, or an added constant gets a page with nothing looked up or wired.
        return MediaEditorEnum.values().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated page itself as its key, so identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position indexes the enum by declaration order, so position 2 gives ME_SONG and its
        // fragment_me_song_new layout; a position of 4 or more throws
        // ArrayIndexOutOfBoundsException.
        MediaEditorEnum editorEnum = MediaEditorEnum.values()[position];
        // Inflated with attachToRoot false so the layout params come from the container, and the
        // page is attached explicitly on the next line.
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(editorEnum.getLayout(), container, false);
        // Must come before setViews, because setViews searches the container, and views not yet
        // attached would not be found.
        container.addView(view);

        // Lookups go through the whole container rather than the inflated page, so they depend on
        // every page using ids that no other page uses, as with the numbered suffixes such as
        // etListName0 and etListName3.
        setViews(container, position);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The removed page's widgets stay referenced by that page's fields until the page is
        // instantiated again and setViews overwrites them.
        container.removeView((View) object);
    }

    /**
     * Fills one numbered field group and then wires it; each case ends by calling its own
     * setListeners method, which needs every looked-up field to be non-null.
     */
    private void setViews(ViewGroup container, int position) {

        // Positions outside 0..3 match no case, so nothing is looked up or wired for them.
        switch (position) {
            case 0:
                // FILM
                filmName = (EditText) container.findViewById(R.id.etFilmName);
                filmYear = (EditText) container.findViewById(R.id.etFilmYear);
                filmList = (EditText) container.findViewById(R.id.etListName0);
                // Copies the current list name, so the same name appears on whichever of the four
                // pages gets built.
                filmList.setText(name);

                // The Google Play and cover links get no setState call here, so they keep whatever
                // state the widget starts with.
                meGP0 =  (MediaEditorLink) container.findViewById(R.id.meLinkGooglePlay0);
                meCover0 = (MediaEditorLink) container.findViewById(R.id.meLinkCover0);
                meYT0 = (MediaEditorLink) container.findViewById(R.id.meLinkYoutube0);
                // Each flagged link maps a helper boolean to one of two states: for example,
                // isYouTube() true gives LinkState.SET, and false gives LinkState.NOPE; the same
                // pattern repeats for Netflix, Amediateka, Google, lyrics, scenarios and sheets.
                meYT0.setState(mediaLinkHelper.isYouTube() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meNetflix0 = (MediaEditorLink) container.findViewById(R.id.meLinkNetflix0);
                meNetflix0.setState(mediaLinkHelper.isNetflix() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meAmediateka0 = (MediaEditorLink) container.findViewById(R.id.meLinkAmediateka0);
                meAmediateka0.setState(mediaLinkHelper.isAmediateka() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meGoogle0 = (MediaEditorLink) container.findViewById(R.id.meLinkGoogle0);
                meGoogle0.setState(mediaLinkHelper.isGoogle() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                // Like Google Play and cover, the audio books link is given no state from the
                // helper.
                meAB0 = (MediaEditorLink) container.findViewById(R.id.meLinkAudioBooks0);
                meLyrics0 = (MediaEditorLink) container.findViewById(R.id.meLinkSongsLyrics0);
                meLyrics0.setState(mediaLinkHelper.isLyrics() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meScenarios0 = (MediaEditorLink) container.findViewById(R.id.meLinkScenarios0);
                meScenarios0.setState(mediaLinkHelper.isScenarios() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meSheets0 = (MediaEditorLink) container.findViewById(R.id.meLinkSheetMusic0);
                meSheets0.setState(mediaLinkHelper.isSheets() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                done0 = (TextView) container.findViewById(R.id.tvMEDone0);
                // Called only after every field of group 0 is assigned, since it calls
                // setOnClickListener on each one.
                setListeners0();
                break;
            case 1:
                // SERIES
                seriesName = (EditText) container.findViewById(R.id.etSeriesName);
                seriesEpisode = (EditText) container.findViewById(R.id.etSeriesEpisode);
                seriesList = (EditText) container.findViewById(R.id.etListName1);
                seriesList.setText(name);

                meGP1 =  (MediaEditorLink) container.findViewById(R.id.meLinkGooglePlay1);
                meCover1 = (MediaEditorLink) container.findViewById(R.id.meLinkCover1);
                meYT1 = (MediaEditorLink) container.findViewById(R.id.meLinkYoutube1);
                meYT1.setState(mediaLinkHelper.isYouTube() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meNetflix1 = (MediaEditorLink) container.findViewById(R.id.meLinkNetflix1);
                meNetflix1.setState(mediaLinkHelper.isNetflix() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meAmediateka1 = (MediaEditorLink) container.findViewById(R.id.meLinkAmediateka1);
                meAmediateka1.setState(mediaLinkHelper.isAmediateka() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meGoogle1 = (MediaEditorLink) container.findViewById(R.id.meLinkGoogle1);
                meGoogle1.setState(mediaLinkHelper.isGoogle() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meAB1 = (MediaEditorLink) container.findViewById(R.id.meLinkAudioBooks1);
                meLyrics1 = (MediaEditorLink) container.findViewById(R.id.meLinkSongsLyrics1);
                meLyrics1.setState(mediaLinkHelper.isLyrics() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meScenarios1 = (MediaEditorLink) container.findViewById(R.id.meLinkScenarios1);
                meScenarios1.setState(mediaLinkHelper.isScenarios() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meSheets1 = (MediaEditorLink) container.findViewById(R.id.meLinkSheetMusic1);
                meSheets1.setState(mediaLinkHelper.isSheets() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                done1 = (TextView) container.findViewById(R.id.tvMEDone1);
                setListeners1();
                break;
            case 2:
                // SONG
                songBand = (EditText) container.findViewById(R.id.etSongBand);
                songName = (EditText) container.findViewById(R.id.etSongName);
                songList = (EditText) container.findViewById(R.id.etListName2);
                songList.setText(name);

                meGP2 =  (MediaEditorLink) container.findViewById(R.id.meLinkGooglePlay2);
                meCover2 = (MediaEditorLink) container.findViewById(R.id.meLinkCover2);
                meYT2 = (MediaEditorLink) container.findViewById(R.id.meLinkYoutube2);
                meYT2.setState(mediaLinkHelper.isYouTube() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meNetflix2 = (MediaEditorLink) container.findViewById(R.id.meLinkNetflix2);
                meNetflix2.setState(mediaLinkHelper.isNetflix() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meAmediateka2 = (MediaEditorLink) container.findViewById(R.id.meLinkAmediateka2);
                meAmediateka2.setState(mediaLinkHelper.isAmediateka() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meGoogle2 = (MediaEditorLink) container.findViewById(R.id.meLinkGoogle2);
                meGoogle2.setState(mediaLinkHelper.isGoogle() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meAB2 = (MediaEditorLink) container.findViewById(R.id.meLinkAudioBooks2);
                meLyrics2 = (MediaEditorLink) container.findViewById(R.id.meLinkSongsLyrics2);
                meLyrics2.setState(mediaLinkHelper.isLyrics() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meScenarios2 = (MediaEditorLink) container.findViewById(R.id.meLinkScenarios2);
                meScenarios2.setState(mediaLinkHelper.isScenarios() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meSheets2 = (MediaEditorLink) container.findViewById(R.id.meLinkSheetMusic2);
                meSheets2.setState(mediaLinkHelper.isSheets() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                done2 = (TextView) container.findViewById(R.id.tvMEDone2);
                setListeners2();
                break;
            case 3:
                // BOOK
                bookName = (EditText) container.findViewById(R.id.etBookName);
                bookAuthor = (EditText) container.findViewById(R.id.etBookAuthor);
                bookList = (EditText) container.findViewById(R.id.etListName3);
                bookList.setText(name);

                meGP3 =  (MediaEditorLink) container.findViewById(R.id.meLinkGooglePlay3);
                meCover3 = (MediaEditorLink) container.findViewById(R.id.meLinkCover3);
                meYT3 = (MediaEditorLink) container.findViewById(R.id.meLinkYoutube3);
                meYT3.setState(mediaLinkHelper.isYouTube() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meNetflix3 = (MediaEditorLink) container.findViewById(R.id.meLinkNetflix3);
                meNetflix3.setState(mediaLinkHelper.isNetflix() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meAmediateka3 = (MediaEditorLink) container.findViewById(R.id.meLinkAmediateka3);
                meAmediateka3.setState(mediaLinkHelper.isAmediateka() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meGoogle3 = (MediaEditorLink) container.findViewById(R.id.meLinkGoogle3);
                meGoogle3.setState(mediaLinkHelper.isGoogle() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meAB3 = (MediaEditorLink) container.findViewById(R.id.meLinkAudioBooks3);
                meLyrics3 = (MediaEditorLink) container.findViewById(R.id.meLinkSongsLyrics3);
                meLyrics3.setState(mediaLinkHelper.isLyrics() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meScenarios3 = (MediaEditorLink) container.findViewById(R.id.meLinkScenarios3);
                meScenarios3.setState(mediaLinkHelper.isScenarios() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                meSheets3 = (MediaEditorLink) container.findViewById(R.id.meLinkSheetMusic3);
                meSheets3.setState(mediaLinkHelper.isSheets() ? MediaEditorLink.LinkState.SET : MediaEditorLink.LinkState.NOPE);
                done3 = (TextView) container.findViewById(R.id.tvMEDone3);
                setListeners3();
                break;
        }
    }

    /**
     * Attaches the shared listeners to the film page's widgets; setListeners1, 2 and 3 do the same
     * for the series, song and book groups, one listener per link kind plus doneListener on the
     * done text.
     */
    private void setListeners0() {
        meGP0.setOnClickListener(googlePlayListener);
        meCover0.setOnClickListener(coverListener);
        meYT0.setOnClickListener(youtubeListener);
        meNetflix0.setOnClickListener(netflixListener);
        meAmediateka0.setOnClickListener(amediatekaListener);
        meGoogle0.setOnClickListener(googleListener);
        meAB0.setOnClickListener(audioBooksListener);
        meLyrics0.setOnClickListener(lyricsListener);
        meScenarios0.setOnClickListener(scenariosListener);
        meSheets0.setOnClickListener(sheetsListener);
        done0.setOnClickListener(doneListener);
    }

    private void setListeners1() {
        meGP1.setOnClickListener(googlePlayListener);
        meCover1.setOnClickListener(coverListener);
        meYT1.setOnClickListener(youtubeListener);
        meNetflix1.setOnClickListener(netflixListener);
        meAmediateka1.setOnClickListener(amediatekaListener);
        meGoogle1.setOnClickListener(googleListener);
        meAB1.setOnClickListener(audioBooksListener);
        meLyrics1.setOnClickListener(lyricsListener);
        meScenarios1.setOnClickListener(scenariosListener);
        meSheets1.setOnClickListener(sheetsListener);
        done1.setOnClickListener(doneListener);
    }

    private void setListeners2() {
        meGP2.setOnClickListener(googlePlayListener);
        meCover2.setOnClickListener(coverListener);
        meYT2.setOnClickListener(youtubeListener);
        meNetflix2.setOnClickListener(netflixListener);
        meAmediateka2.setOnClickListener(amediatekaListener);
        meGoogle2.setOnClickListener(googleListener);
        meAB2.setOnClickListener(audioBooksListener);
        meLyrics2.setOnClickListener(lyricsListener);
        meScenarios2.setOnClickListener(scenariosListener);
        meSheets2.setOnClickListener(sheetsListener);
        done2.setOnClickListener(doneListener);
    }

    private void setListeners3() {
        meGP3.setOnClickListener(googlePlayListener);
        meCover3.setOnClickListener(coverListener);
        meYT3.setOnClickListener(youtubeListener);
        meNetflix3.setOnClickListener(netflixListener);
        meAmediateka3.setOnClickListener(amediatekaListener);
        meGoogle3.setOnClickListener(googleListener);
        meAB3.setOnClickListener(audioBooksListener);
        meLyrics3.setOnClickListener(lyricsListener);
        meScenarios3.setOnClickListener(scenariosListener);
        meSheets3.setOnClickListener(sheetsListener);
        done3.setOnClickListener(doneListener);
    }

    /**
     * Can be replaced at any time; because the click listeners read this field on each click, the
     * new receiver takes effect even for pages already built.
     */
    public void setLinkListener(LinkListener linkListener) {
        this.linkListener = linkListener;
    }

    /**
     * Each listener reads linkListener at click time instead of capturing it here, which is why a
     * listener set after construction still receives clicks.
     */
    private void initListeners() {
        googlePlayListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click arriving while no receiver is set does nothing and is not queued for
                // later.
                if (linkListener != null) {
                    linkListener.onGooglePlay();
                }
            }
        };
        coverListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkListener != null) {
                    linkListener.onCover();
                }
            }
        };
        youtubeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkListener != null) {
                    linkListener.onYoutube();
                }
            }
        };
        netflixListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkListener != null) {
                    linkListener.onNetflix();
                }
            }
        };
        amediatekaListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkListener != null) {
                    linkListener.onAmediateka();
                }
            }
        };
        googleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkListener != null) {
                    linkListener.onGoogle();
                }
            }
        };
        audioBooksListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkListener != null) {
                    linkListener.onAudioBooks();
                }
            }
        };
        lyricsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkListener != null) {
                    linkListener.onLyrics();
                }
            }
        };
        scenariosListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkListener != null) {
                    linkListener.onScenarios();
                }
            }
        };
        sheetsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkListener != null) {
                    linkListener.onSheets();
                }
            }
        };
        // Done uses the same forwarding as the link listeners and is attached to the done text
        // view of every page.
        doneListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linkListener != null) {
                    linkListener.onDone();
                }
            }
        };
    }

    /**
     * Declaration order is the pager order and must stay aligned with the cases 0..3 in setViews:
     * film 0, series 1, song 2, book 3.
     */
    public enum MediaEditorEnum {
        ME_FILM(R.layout.fragment_me_film_new),
        ME_TV_SERIES(R.layout.fragment_me_series_new),
        ME_SONG(R.layout.fragment_me_song_new),
        ME_BOOK(R.layout.fragment_me_book_new)
        ;

        /**
         * Layout resource inflated by instantiateItem for this constant's page.
         */
        @LayoutRes
        private int layout;

        MediaEditorEnum(@LayoutRes int layout) {
            this.layout = layout;
        }

        /**
         * Returns the layout id passed to the constructor, for example fragment_me_book_new for
         * ME_BOOK.
         */
        public int getLayout() {
            return layout;
        }
    }

    /**
     * Implemented by the pager's host to react to link and done clicks; every method is called
     * from the shared listeners on the main thread that dispatches view clicks, with no page
     * information.
     */
    public interface LinkListener{
        void onGooglePlay();
        void onCover();
        void onYoutube();
        void onNetflix();
        void onAmediateka();
        void onGoogle();
        void onAudioBooks();
        void onLyrics();
        void onScenarios();
        void onSheets();
        /**
         * Fired by the done text view of any of the four pages.
         */
        void onDone();
    }
}
