/*
 * Keeps one word list's external media references in step with the local Realm database and the
 * sync server. Each setter reads the stored Link or Query for this list and a service key from
 * Types, then creates, updates or deletes it locally and sends the matching save or remove request
 * through SyncApi. Failed link and query requests are reported through the optional error
 * listener. YouTube links are replaced as a whole set, not one record at a time. The is* and get*
 * methods read the database on each call, and getQueryTo turns a display title and a search phrase
 * into a search URL.
 */
package su.priritia.linguacloud.helper;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.PseudoMainLink;
import su.priritia.linguacloud.model.SearchResult;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.network.SyncApi;

/**
 * One instance serves a single word list, fixed by listID at construction; its fields cache that
 * list, its type and the pseudo main link between calls.
 */
public class MediaLinkHelper2 {
    /**
     * Each template has one %s placeholder that getQueryTo fills with the URL-encoded query; IMSDB
     * has none and is returned unchanged.
     */
    private static final String AMAZON = "https://www.amazon.com/s/?url=search-alias=stripbooks&field-keywords=%s";
    private static final String GOOGLE = "https://www.google.ru/search?ie=UTF-8&hl=ru&q=%s&gws_rd=ssl";
    private static final String SHEETMUSIC = "http://www.sheetmusicplus.com/search?Ntt=%s";
    private static final String ULTIMATE_GUITAR = "https://www.ultimate-guitar.com/search.php?search_type=title&order=&value=%s";
    private static final String SPRINGFIELD = "https://www.springfieldspringfield.co.uk/movie_scripts.php?search=%s";
    private static final String IMSDB = "http://www.imsdb.com/search.php";
    private static final String AZ_LYRICS = "https://search.azlyrics.com/search.php?q=%s";
    private static final String METRO_LYRICS = "http://www.metrolyrics.com/search.html?search=%s";
    private static final String OPEN_LIBRARY = "https://openlibrary.org/search?q=%s&mode=ebooks&has_fulltext=true";
    /**
     * Log tag for the updateWordlist diagnostics.
     */
    private static final String TAG = MediaLinkHelper2.class.getSimpleName();

    /**
     * Shared database access object; every lookup and write in this class goes through it or
     * through a default Realm instance.
     */
    private DBController db = DBController.getInstance();

    private List<Link> links;
    private List<Query> queries;

    private WordList wl;
    /**
     * In-memory main link shown by getMainLink2 and tested by isMainLink2; built from the word
     * list, replaced by setMainLink3 and rebuilt by removeMainLink3.
     */
    private PseudoMainLink pml;

    /**
     * Each of these fields is overwritten with the record read just before its setter delegates;
     * the getters ignore them and query the database again.
     */
    private Link lGoogle2;
    private Query qGoogle2;
    private Link lAmediateka2;
    private Query qAmediateka2;
    private Query qYoutube2;
    private Link lNetflix2;
    private Query qNetflix2;
    private Link lUltimateGuitar2;
    private Query qUltimateGuitar2;
    private Link lSheetMusic2;
    private Query qSheetMusic2;
    private Link lSpringfield2;
    private Query qSpringfield2;
    private Link lIMSDB2;
    private Query qIMSDB2;
    private Link lAZLyrics2;
    private Query qAZLyrics2;
    private Link lMetroLyrics2;
    private Query qMetroLyrics2;


    private Link mainLink;
    private Query mainQuery;
    private Link lAudioBook2;
    private Query qAudioBook2;
    private Link lAmazon2;
    private Query qAmazon2;
    private List<Link> lYoutubes;
    /**
     * Database key of the word list; every link and query lookup is scoped to it.
     */
    private int listID;
    /**
     * Cached list type; setType and removeType write it back to the database, while init reloads
     * it from the word list.
     */
    private String type;
    /**
     * Called with null when a link or query save or remove request comes back with a status other
     * than 1; may be null, in which case failures are silently dropped.
     */
    private ICommand<Void> erListener;

    /**
     * Loads the word list and its type at once, so a list ID with no stored word list fails here,
     * before any setter can run.
     */
    public MediaLinkHelper2(int listID, @Nullable ICommand<Void> erListener) {
        this.listID = listID;
        this.erListener = erListener;
        wl = db.getWordList(listID);
        type = wl.getType();
        links = new ArrayList<>();
        queries = new ArrayList<>();

        // Must come after the word list is loaded, because the pseudo link is built from wl.
        setPseudoLink();
    }

    /**
     * Reloads the word list and its type, but does not rebuild the pseudo main link. getMainLink2
     * keeps returning the value set by the constructor, by setMainLink3 or rebuilt by removeMainLink3.
     */
    public void init() {
        wl = db.getWordList(listID);
        type = wl.getType();
    }

    /**
     * Rebuilds the pseudo main link from whatever the cached word list currently holds.
     */
    private void setPseudoLink() {
        pml = new PseudoMainLink(wl);
    }

    /**
     * Stores the new type locally first, then sends the whole list to the server.
     */
    public void setType(String type) {
        this.type = type;
        saveListType();
    }

    /**
     * Clears the type by saving an empty string, not null, so getType keeps returning a non-null
     * value.
     */
    public void removeType() {
        type = "";
        saveListType();
    }

    /**
     * Renames the list in the database and then pushes the list to the server with a fresh
     * timestamp.
     */
    public void changeName(String name) {
        db.updateWordlistName(wl.getId(), name);

        String ts = Utils.getTimeStampString();

        saveWordList2(ts);
    }

    /**
     * The server request is built from the stored list by ID, so the local update on the previous
     * line must happen first or the old type would be sent.
     */
    private void saveListType() {
        db.updateWordListType(listID, type);

        // The response is ignored here; a failed list save does not reach erListener.
        SyncApi.Request.saveWordList(RetrofitMultipart.getListMP2Map(wl.getId(), Utils.getTimeStampString())).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
            @Override
            public void onNext(SyncResponse response) {

            }
        });
    }

    /**
     * Sends the stored list with a caller-supplied timestamp, so several related requests can
     * share one timestamp.
     */
    public void saveWordList(String ts) {
        SyncApi.Request.saveWordList(RetrofitMultipart.getListMP2Map(wl.getId(), ts)).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
            @Override
            public void onNext(SyncResponse response) {

            }
        });
    }

    public void saveWordList2(String ts) {
        SyncApi.Request.saveWordList(RetrofitMultipart.getListMP2Map(wl.getId(), ts)).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
            @Override
            public void onNext(SyncResponse response) {

            }
        });
    }

    /**
     * Replaces the stored iTunes link with the search result and may update the list cover, but
     * leaves the iTunes query and the pseudo main link unchanged.
     */
    public void setMainLink(SearchResult sr, Context context) {
        mainLink = db.getLink(listID, Types.ITUNES);
        setLink(mainLink, Types.ITUNES, "iTunes", new Link(sr), context);
        updateWordlist(sr);
    }

    /**
     * Sets the pseudo main link, the iTunes link and the iTunes query together, so getMainLink2
     * shows the new choice at once without reloading.
     */
    public void setMainLink3(SearchResult sr, Query query, Context context) {
        pml = new PseudoMainLink(sr.title, sr.source, sr.url, sr.image);

        mainLink = db.getLink(listID, Types.ITUNES);
        setLink(mainLink, Types.ITUNES, "iTunes", new Link(sr), context);

        mainQuery = db.getQuery(listID, Types.ITUNES);
        setQuery(mainQuery, Types.ITUNES, query, context);

        updateWordlist(sr);
    }

    /**
     * Removes the iTunes link and query locally and on the server, clears the list's main-link
     * data and rebuilds the pseudo link from the list; one timestamp is shared by both remove
     * requests.
     */
    public void removeMainLink3() {
        String ts = Utils.getTimeStampString();

        mainLink = db.getLink(listID, Types.ITUNES);
        int linkID = mainLink.getId();
        // The server is told about the removal only when the local removal reports success; the
        // same rule holds for the query below.
        if (NotMainRealm.removeLinkFromList(linkID)) {
            SyncApi.Request.removeLink(linkID, ts).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                @Override
                public void onNext(SyncResponse response) {

                }
            });
        }

        mainQuery = db.getQuery(listID, Types.ITUNES);
        int queryID = mainQuery.getId();
        if (NotMainRealm.removeQueryFromList(queryID)) {
            SyncApi.Request.removeQuery(queryID, ts).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                @Override
                public void onNext(SyncResponse response) {

                }
            });
        }

        // This runs after both records are gone, so the rebuilt pseudo link reflects the cleared
        // list.
        db.removeWordListMainLinks(listID);
        setPseudoLink();
    }


    /**
     * Decides whether a chosen search result should become the list's cover media; only iTunes and
     * YouTube sources are considered and any other source, or a null result, changes nothing.
     */
    public void updateWordlist(SearchResult sr) {
        Log.i(TAG, "updateWordlist: sr " + (sr == null));
        if (sr != null) {
            Log.i(TAG, "updateWordlist: srs " + (sr.source == null));

            if (sr.source != null) {
                Log.i(TAG, "updateWordlist: wl " + (wl.getCover_media_type() == null));
                if (wl.getCover_media_type() != null) {
                    // With a cover already set, iTunes always wins, while YouTube replaces only a
                    // non-iTunes cover; for example a list with an iTunes cover keeps it when a
                    // YouTube result arrives.
                    if (sr.source.equals(Types.ITUNES) ||  (sr.source.equals(Types.YOUTUBE) && !wl.getCover_media_type().equals(Types.ITUNES))) {
                        db.updateWordListAfterMediaEditor(listID, sr);
                    }
                } else {
                    // "YouTube" is the same string as Types.YOUTUBE; with no cover yet, the extra
                    // true argument selects the update variant used for a first cover.
                    if (sr.source.equals(Types.ITUNES) || sr.source.equals("YouTube")) {
                        db.updateWordListAfterMediaEditor(listID, sr, true);
                    }
                }
            }
        }
    }

    /**
     * Maps a content type to a stored list type and persists it through setType, which also syncs
     * it.
     */
    public void updateType(Consts.ContentType contentType) {
        String newType = "";

        switch (contentType) {
            case BOOK:
                newType = Consts.WordListType.BOOK.getT();
                break;

            case SONG:
                newType = Consts.WordListType.SONG.getT();
                break;

            case SERIES:
                newType = Consts.WordListType.SERIES.getT();
                break;

            // Any content type not listed above, such as a film, is stored as a book.
            default:
                newType = Consts.WordListType.BOOK.getT();
                break;
        }

        setType(newType);
    }

    /**
     * Copies a search result into the word list's fields according to its current type: series put
     * subTitle in the title and title in the episode name, songs and books take artist as group or
     * author, and unknown types change nothing.
     */
    private void setDesc(SearchResult newSr) {
        String currentType = wl.getType();

        if (currentType.equals(Consts.WordListType.FILM.getT())) {
            wl.setTitle(newSr.title);

        } else if (currentType.equals(Consts.WordListType.SERIES.getT())) {
            wl.setTitle(newSr.subTitle);
            wl.setEpisode_name(newSr.title);

        } else if (currentType.equals(Consts.WordListType.SONG.getT())) {
            wl.setTitle(newSr.title);
            wl.setGroup_title(newSr.artist);

        } else if (currentType.equals(Consts.WordListType.BOOK.getT())) {
            wl.setTitle(newSr.title);
            wl.setAuthor(newSr.artist);
        }
    }

    /**
     * Replaces all YouTube links of the list with the given ones and syncs the change; a null
     * argument deletes every YouTube link, and an empty list deletes them too when some exist.
     */
    public void setlYoutubes(List<Link> links, Context context) {
        lYoutubes = db.getYTLinks(listID);

        if (links != null) {
            if (lYoutubes.size() == 0) {
                // First-time path: no stored YouTube links, so the incoming links are copied and
                // nothing has to be removed on the server.
                lYoutubes = new ArrayList<>(links.size() * 2);
                Link l;
                int i;
                // The ID base is read once before the loop; each link then takes its ID from the
                // incrementer.
                int linkID = db.getUniqID(Link.class);


                for (i = 0; i < links.size(); ++i) {
                    // Copies the incoming link so its fields are kept, then overrides the ID and
                    // list ID to bind it to this list.
                    l = new Link(links.get(i));
                    l.setId(DBController.Incrementer.getLinkID(linkID));
                    l.setList_id(listID);
                    lYoutubes.add(l);
                }
            } else {
                // When links already exist, the old IDs are collected before the local delete and
                // the server gets remove requests for them.
                final ArrayList<Integer> oldIDs = new ArrayList<>(lYoutubes.size() * 2);
                // IDs are read before the local delete, because the stored objects cannot be used
                // afterwards.
                for (Link old : lYoutubes) {
                    oldIDs.add(old.getId());
                }

                db.deleteYtLinksAtList(listID);

                lYoutubes = new ArrayList<>(links.size() * 2);
                Link l;
                int i;
                int id = db.getUniqID(Link.class);

                for (i = 0; i < links.size(); ++i) {
                    // Unlike the first-time path, only title, URL and cover are copied and the
                    // type is forced to "YouTube".
                    l = new Link();
                    l.setId(DBController.Incrementer.getLinkID(id));
                    l.setList_id(listID);
                    l.setTitle(links.get(i).getTitle());
                    l.setUrl(links.get(i).getUrl());
                    l.setCover_url(links.get(i).getCover_url());
                    l.setType("YouTube");
                    lYoutubes.add(l);
                }
                // A reused ID is overwritten by its save; removing it as well could race that save.
                for (Link n : lYoutubes) oldIDs.remove(Integer.valueOf(n.getId()));
                String removeTs = Utils.getTimeStampString();
                for (Integer oldID : oldIDs) {
                    SyncApi.Request.removeLink(oldID, removeTs).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                        @Override
                        public void onNext(SyncResponse response) {

                        }
                    });
                }
            }

            // One timestamp is shared by every save request of this batch.
            String ts = Utils.getTimeStampString();

            // All new links are inserted locally before any save request is sent.
            db.insertLinks(lYoutubes);

            for (int i = 0; i < lYoutubes.size(); ++i) {
                // Responses are ignored here, so a failed YouTube save does not call erListener.
                SyncApi.Request.saveLink(Utils.makeRequestBody(RetrofitMultipart.getLinkMP2(lYoutubes.get(i), ts))).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                    @Override
                    public void onNext(SyncResponse response) {

                    }
                });
            }
        } else {
            // Null argument: every stored YouTube link is deleted locally and a remove request is
            // sent for each one.
            if (lYoutubes != null) {
                final ArrayList<Integer> linksToRemove = new ArrayList<>(lYoutubes.size() * 2);


                String ts = Utils.getTimeStampString();
                int linkID;

                for (int i = 0; i < lYoutubes.size(); ++i) {
                    linkID = lYoutubes.get(i).getId();

                    linksToRemove.add(linkID);
                }

                // IDs were copied on the previous loop so they stay usable after this delete.
                db.deleteYtLinksAtList(listID);

                for (int i = 0; i < linksToRemove.size(); ++i) {
                    SyncApi.Request.removeLink(linksToRemove.get(i), ts).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
                        @Override
                        public void onNext(SyncResponse response) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Each query setter follows the same pattern: read the stored query for this list and service,
     * then let setQuery create, update or delete it; a null query deletes.
     */
    public void setAudioBookQuery(Query query, Context context) {
        qAudioBook2 = db.getQuery(listID, Types.ITUNESAB);
        setQuery(qAudioBook2, Types.ITUNESAB, query, context);
    }

    public void setYoutubeQuery(Query query, Context context) {
        qYoutube2 = db.getQuery(listID, Types.YOUTUBE);
        setQuery(qYoutube2, Types.YOUTUBE, query, context);
    }

    public void setGoogleQuery(Query query, Context context) {
        qGoogle2 = db.getQuery(listID, Types.GOOGLE);
        setQuery(qGoogle2, Types.GOOGLE, query, context);
    }

    public void setqAmediateka(Query query, Context context) {
        qAmediateka2 = db.getQuery(listID, Types.AMEDIATEKA);
        setQuery(qAmediateka2, Types.AMEDIATEKA, query, context);
    }

    public void setqNetflix(Query query, Context context) {
        qNetflix2 = db.getQuery(listID, Types.NETFLIX);
        setQuery(qNetflix2, Types.NETFLIX, query, context);
    }

    /**
     * Each link setter reads the stored link for its service and passes the display title that a
     * newly created link receives.
     */
    public void setlAmediateka(Link link, Context context) {
        lAmediateka2 = db.getLink(listID, Types.AMEDIATEKA);
        setLink(lAmediateka2, Types.AMEDIATEKA, "Amediateka", link, context);
    }

    public void setlGoogle(Link link, Context context) {
        lGoogle2 = db.getLink(listID, Types.GOOGLE);
        setLink(lGoogle2, Types.GOOGLE, "Google", link, context);
    }

    public void setlNetflix(Link link, Context context) {
        lNetflix2 = db.getLink(listID, Types.NETFLIX);
        setLink(lNetflix2, Types.NETFLIX, "Netflix", link, context);
    }


    /**
     * A non-null l creates or updates the stored link lk and sends a save; a null l deletes lk and
     * sends a remove; null for both does nothing.
     */
    private void setLink(Link lk, String type, String title, Link l, Context context) {
        if (l != null) {
            // Only a new link gets the type and display title; an existing one keeps them and has
            // just its URL and cover replaced.
            if (lk == null) {
                Link newL = new Link();

                int id = db.getUniqID(newL);

                newL.setId(DBController.Incrementer.getLinkID(id));
                newL.setList_id(listID);
                newL.setType(type);
                newL.setTitle(title);
                newL.setUrl(l.getUrl());
                newL.setCover_url(l.getCover_url());

                lk = newL;
            } else {
                // The stored link is changed inside a write transaction on the default Realm, as
                // Realm requires for changes to stored objects.
                Realm rl = Realm.getDefaultInstance();
                rl.beginTransaction();

                lk.setUrl(l.getUrl());
                lk.setCover_url(l.getCover_url());

                rl.commitTransaction();
                rl.close();
            }

            String ts = Utils.getTimeStampString();

            // Runs for both new and updated links before the server save, so the local record is
            // written first.
            db.insertLink(lk);

            saveLink(lk, context, ts);
        } else {
            // The ID is read before the delete so it can still be sent in the remove request.
            if (lk != null) {
                int id = lk.getId();

                String ts = Utils.getTimeStampString();
                db.delete(db.getLink(lk));
                removeLink(id, ts, context);
            }
        }
    }

    public void setqUltGuitar(Query query, Context context) {
        qUltimateGuitar2 = db.getQuery(listID, Types.ULTIMATEGUITAR);
        setQuery(qUltimateGuitar2, Types.ULTIMATEGUITAR, query, context);
    }

    public void setqAmazon(Query query, Context context) {
        qAmazon2 = db.getQuery(listID, Types.AMAZON);
        setQuery(qAmazon2, Types.AMAZON, query, context);
    }

    public void setqSheetMusic(Query query, Context context) {
        qSheetMusic2 = db.getQuery(listID, Types.SHEETMUSIC);
        setQuery(qSheetMusic2, Types.SHEETMUSIC, query, context);
    }

    public void setqSpringfield(Query query, Context context) {
        qSpringfield2 = db.getQuery(listID, Types.SPRINGFIELD);
        setQuery(qSpringfield2, Types.SPRINGFIELD, query, context);
    }

    public void setqIMSDb(Query query, Context context) {
        qIMSDB2 = db.getQuery(listID, Types.IMSDB);
        setQuery(qIMSDB2, Types.IMSDB, query, context);
    }


    public void setqAZLyrics(Query query, Context context) {
        qAZLyrics2 = db.getQuery(listID, Types.AZLYRICS);
        setQuery(qAZLyrics2, Types.AZLYRICS, query, context);
    }

    public void setqMetroLyrics(Query query, Context context) {
        qMetroLyrics2 = db.getQuery(listID, Types.METROLYRICS);
        setQuery(qMetroLyrics2, Types.METROLYRICS, query, context);
    }

    public void setlUltGuitar(Link link, Context context) {
        lUltimateGuitar2 = db.getLink(listID, Types.ULTIMATEGUITAR);
        setLink(lUltimateGuitar2, Types.ULTIMATEGUITAR, "Ultimate Guitar", link, context);
    }

    public void setlAmazon(Link link, Context context) {
        lAmazon2 = db.getLink(listID, Types.AMAZON);
        setLink(lAmazon2, Types.AMAZON, "Книги", link, context);
    }

    public void setlSheetMusic(Link link, Context context) {
        lSheetMusic2 = db.getLink(listID, Types.SHEETMUSIC);
        setLink(lSheetMusic2, Types.SHEETMUSIC, "SheetMusic", link, context);
    }

    public void setlSpringfield(Link link, Context context) {
        lSpringfield2 = db.getLink(listID, Types.SPRINGFIELD);
        setLink(lSpringfield2, Types.SPRINGFIELD, "Springfield! Springfield", link, context);
    }

    public void setlIMSDb(Link link, Context context) {
        lIMSDB2 = db.getLink(listID, Types.IMSDB);
        setLink(lIMSDB2, Types.IMSDB, "IMSDb", link, context);
    }

    public void setlAZLyrics(Link link, Context context) {
        lAZLyrics2 = db.getLink(listID, Types.AZLYRICS);
        setLink(lAZLyrics2, Types.AZLYRICS, "AZLyrics", link, context);
    }

    public void setlMetroLyrics(Link link, Context context) {
        lMetroLyrics2 = db.getLink(listID, Types.METROLYRICS);
        setLink(lMetroLyrics2, Types.METROLYRICS, "METROLYRICS", link, context);
    }

    public void setlAudioBook(Link link, Context context) {
        lAudioBook2 = db.getLink(listID, Types.ITUNESAB);
        setLink(lAudioBook2, Types.ITUNESAB, "iTunes", link, context);
    }

    /**
     * Same create, update or delete rule as setLink, applied to queries; only the query text is
     * taken from the argument.
     */
    private void setQuery(Query q, String type, Query query, Context context) {
        if (query != null) {
            if (q == null) {
                Query newQ = new Query();

                int l = db.getUniqID(newQ);

                newQ.setId(DBController.Incrementer.getQueryID(l));
                newQ.setType(type);
                newQ.setList_id(listID);
                newQ.setQuery(query.getQuery());

                q = newQ;
                // A new query is inserted right away; an updated one is changed in place inside a
                // transaction, so it needs no insert.
                db.insertQuery(q);
            } else {
                Realm r = Realm.getDefaultInstance();
                r.beginTransaction();

                // The stored query is reread through the database before being changed, then only
                // its text is replaced.
                Query tQ = db.getQuery(q);
                tQ.setQuery(query.getQuery());

                r.commitTransaction();
                r.close();
            }

            String ts = Utils.getTimeStampString();

            saveQuery(q, context, ts);
        } else {
            // The ID is read before the delete so the remove request can still use it.
            if (q != null) {
                int queryID = q.getId();
                Query tq = db.getQuery(q);

                String ts = Utils.getTimeStampString();
                db.delete(tq);
                removeQuery(queryID, ts, context);
            }
        }
    }

    /**
     * Sends a query removal; the Context argument is not used by the request.
     */
    private void removeQuery(int id, String ts, final Context context) {
        SyncApi.Request.removeQuery(id, ts).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
            @Override
            public void onNext(SyncResponse response) {
                // Status 1 counts as success; any other status triggers the error listener, if one
                // was given.
                if (response.status != 1) {
                    if (erListener != null) {
                        erListener.exec(null);
                    }
                }
            }
        });
    }

    /**
     * Sends a link removal and reports failure exactly as removeQuery does.
     */
    private void removeLink(int id, String ts, final Context context) {
        SyncApi.Request.removeLink(id, ts).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
            @Override
            public void onNext(SyncResponse response) {
                if (response.status != 1) {
                    if (erListener != null) {
                        erListener.exec(null);
                    }
                }
            }
        });
    }

    /**
     * Sends the query with the timestamp chosen by setQuery; failure goes to erListener.
     */
    private void saveQuery(Query q, final Context context, String ts) {
        SyncApi.Request.saveQuery(Utils.makeRequestBody(RetrofitMultipart.getQueryMP2(q, ts))).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
            @Override
            public void onNext(SyncResponse response) {
                if (response.status != 1) {
                    if (erListener != null) {
                        erListener.exec(null);
                    }

                }
            }
        });
    }

    /**
     * Sends the link with the timestamp chosen by setLink; failure goes to erListener.
     */
    private void saveLink(Link l, final Context context, String ts) {
        SyncApi.Request.saveLink(Utils.makeRequestBody(RetrofitMultipart.getLinkMP2(l, ts))).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
            @Override
            public void onNext(SyncResponse response) {
                if (response.status != 1) {
                    if (erListener != null) {
                        erListener.exec(null);
                    }
                }
            }
        });
    }

    public int getListID() {
        return listID;
    }

    /**
     * Each getter runs a fresh database lookup by list ID and service key; the is* methods treat a
     * null result as no record.
     */
    public Link getlITunes() {
        return db.getLink(listID, Types.ITUNES);
    }

    public Query getqITunes() {
        return db.getQuery(listID, Types.ITUNES);
    }

    public Link getlNetflix() {
        return db.getLink(listID, Types.NETFLIX);
    }

    public Query getqGoogle() {
        return db.getQuery(listID, Types.GOOGLE);
    }

    public Query getqAmediateka() {
        return db.getQuery(listID, Types.AMEDIATEKA);
    }

    public Query getqNetflix() {
        return db.getQuery(listID, Types.NETFLIX);
    }

    public Query getqUltGuitar() {
        return db.getQuery(listID, Types.ULTIMATEGUITAR);
    }

    public Query getqSheetMusic() {
        return db.getQuery(listID, Types.SHEETMUSIC);
    }

    public Query getqSpringfield() {
        return db.getQuery(listID, Types.SPRINGFIELD);
    }

    public Query getqIMSDb() {
        return db.getQuery(listID, Types.IMSDB);
    }

    public Query getqAZLyrics() {
        return db.getQuery(listID, Types.AZLYRICS);
    }

    public Query getqMetroLyrics() {
        return db.getQuery(listID, Types.METROLYRICS);
    }

    public Link getlAmediateka() {
        return db.getLink(listID, Types.AMEDIATEKA);
    }

    public Link getlGoogle() {
        return db.getLink(listID, Types.GOOGLE);
    }

    public Link getlUltGuitar() {
        return db.getLink(listID, Types.ULTIMATEGUITAR);
    }

    public Link getlSheetMusic() {
        return db.getLink(listID, Types.SHEETMUSIC);
    }

    public Link getlSpringfield() {
        return db.getLink(listID, Types.SPRINGFIELD);
    }

    public Link getlIMSDb() {
        return db.getLink(listID, Types.IMSDB);
    }

    public Link getlAZLyrics() {
        return db.getLink(listID, Types.AZLYRICS);
    }

    public Link getlMetroLyrics() {
        return db.getLink(listID, Types.METROLYRICS);
    }

    public Link getlAudioBooks() {
        return db.getLink(listID, Types.ITUNESAB);
    }

    public Link getlOther() {
        return db.getLink(listID, Types.OTHER);
    }

    public Link getlBooks() {
        return db.getLink(listID, Types.AMAZON);
    }

    public Query getqBooks() {
        return db.getQuery(listID, Types.AMAZON);
    }

    /**
     * Same lookup as getlITunes, used by isCoverValid.
     */
    public Link getMainLink() {
        return db.getLink(listID, Types.ITUNES);
    }

    /**
     * Returns the in-memory pseudo link, not a database record; see the init comment for when it
     * changes.
     */
    public PseudoMainLink getMainLink2() {
        return pml;
    }


    /**
     * A cover counts as present only when its URL is not null, empty or a single space; for
     * example " " returns false.
     */
    public boolean isCover() {
        if (wl.getCover_image_url() == null) {
            return false;
        }

        if (wl.getCover_image_url().equals(" ")) {
            return false;
        }

        if (wl.getCover_image_url().equals("")) {
            return false;
        }

        return true;
    }

    /**
     * Checks the stored iTunes records, while isMainLink2 checks the in-memory pseudo link; the
     * two can differ.
     */
    public boolean isMainLink() {
        return getlITunes() != null || getqITunes() != null;
    }

    public boolean isMainLink2() {
        return pml.isValid();
    }

    /**
     * True when at least one YouTube link is stored for the list.
     */
    public boolean isYouTube() {
        return db.getYTLinks(listID).size() > 0;
    }

    public boolean isNetflix() {
        return getlNetflix() != null || getqNetflix() != null;
    }

    public boolean isAmediateka() {
        return getqAmediateka() != null || getlAmediateka() != null;
    }

    public boolean isGoogle() {
        return getqGoogle() != null || getlGoogle() != null;
    }

    /**
     * Sheet music and Ultimate Guitar count as one group: any stored link or query of either
     * service makes this true.
     */
    public boolean isSheets() {
        return getqSheetMusic() != null || getlSheetMusic() != null
                || getqUltGuitar() != null || getlUltGuitar() != null;
    }

    /**
     * Springfield and IMSDb are grouped the same way, and the lyrics check below groups AZLyrics
     * with MetroLyrics.
     */
    public boolean isScenarios() {
        return getlSpringfield() != null || getqSpringfield() != null
                || getqIMSDb() != null || getlIMSDb() != null;
    }

    public boolean isLyrics() {
        return getlAZLyrics() != null || getqAZLyrics() != null ||
                getlMetroLyrics() != null || getqMetroLyrics() != null;
    }

    public boolean isOther() {
        return getlOther() != null;
    }

    /**
     * The AMAZON key is used for books, so this is true when a book link or book query is stored.
     */
    public boolean isBooks() {
        return (getlBooks() != null || getqBooks() != null);
    }

    /**
     * Only the audiobook link is checked; an audiobook query alone does not count.
     */
    public boolean isAudioBooks() {
        return (getlAudioBooks() != null);
    }

    /**
     * The title must match the display title given to setLink. "Книги" is the title setlAmazon
     * stores, so it maps to the AMAZON template. IMSDb always returns a fixed URL and ignores the
     * query. Any other title, such as "iTunes", "Netflix" or "Amediateka", gives null.
     * The query is URL-encoded before it is inserted.
     */
    public static String getQueryTo(String title, String query) {
        // Encoding happens before the switch, so for example "rock & roll" becomes
        // "rock%20%26%20roll" in the URL.
        query = Uri.encode(query);
        // A null title throws NullPointerException, since Java's switch on a string rejects null.
        switch (title) {
            case "Google": return String.format(GOOGLE, query);
            case "SheetMusic": return String.format(SHEETMUSIC, query);
            case "Ultimate Guitar": return String.format(ULTIMATE_GUITAR, query);
            case "Springfield! Springfield": return String.format(SPRINGFIELD, query);
            case "IMSDb": return IMSDB;
            case "AZLyrics": return String.format(AZ_LYRICS, query);
            case "METROLYRICS": return String.format(METRO_LYRICS, query);
            case "Книги": return String.format(AMAZON, query);
        }
        return null;
    }

    /**
     * Service keys stored in the type field of links and queries and compared with
     * SearchResult.source; they differ from the display titles that getQueryTo expects, for
     * example "google" against "Google".
     */
    public static class Types {
        public static final String AUTO = "AUTO";
        public static final String ITUNES = "iTunes";
        public static final String NETFLIX = "netflix";
        public static final String YOUTUBE = "YouTube";
        public static final String AMEDIATEKA = "amediateka";
        public static final String GOOGLE = "google";
        public static final String SHEETMUSIC = "sheetmusic";
        public static final String ULTIMATEGUITAR = "ultimateguitar";
        public static final String SPRINGFIELD = "springfield";
        public static final String IMSDB = "imsdb";
        public static final String AZLYRICS = "azlyrics";
        public static final String METROLYRICS = "metrolyrics";
        public static final String AMAZON = "amazon";
        public static final String OTHER = "other";
        public static final String ITUNESAB = "iTunesAudioBooks";
    }

    public String getType() {
        return type;
    }

    /**
     * A stored Realm object becomes invalid once it is deleted or its Realm is closed, so the list
     * is reloaded by ID in that case.
     */
    public WordList getWl() {
        if (!wl.isValid()) {
            wl = db.getWordList(listID);
        }

        return wl;
    }

    /**
     * Prefers the list's media title for searches and falls back to the list name when the title
     * is null or empty.
     */
    public String getQueryTitle() {
        WordList wl = getWl();

        if (wl.getTitle() != null && !wl.getTitle().equals("")) {
            return wl.getTitle();
        } else {
            return wl.getName();
        }
    }

    /**
     * Uses the same cover rule as isCover but also requires a stored iTunes link; it reads the
     * cached wl field directly, without the validity check in getWl.
     */
    public boolean isCoverValid() {
        if (wl.getCover_image_url() == null) {
            return false;
        }

        if (wl.getCover_image_url().equals(" ")) {
            return false;
        }

        if (wl.getCover_image_url().equals("")) {
            return false;
        }

        return (getMainLink() != null);
    }
}
