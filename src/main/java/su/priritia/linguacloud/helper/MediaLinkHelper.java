/*
 * Keeps, for one word list, the media and search sources attached to it: YouTube links, Netflix
 * and Amediateka queries, and Google, sheet-music, script and lyrics sources. It writes changes
 * back through DBController and NotMainRealm. The constructor loads the list, its main link and
 * every stored Link and Query, and sorts each one into a per-source field by its Types key.
 * Callers then stage replacements through the setters ending in 2, or clear a source with the del
 * methods; getters return the staged object when there is one and the loaded one otherwise.
 * saveToDB stamps staged objects with the list id, a type and an id and inserts them, while
 * delFromDB deletes every type left with neither a loaded nor a staged object.
 */
package su.priritia.linguacloud.helper;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.Consts;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.Link;
import su.priritia.linguacloud.database.model.Query;
import su.priritia.linguacloud.database.model.WordList;
import su.priritia.linguacloud.helper.icommand.ICommand2;
import su.priritia.linguacloud.model.SearchResult;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public class MediaLinkHelper {

    // Builds a search URL for a source named by its display name, which is the same name the make
    // methods write as a link title. String.format puts value in place of the template's %s
    // exactly as given. For IMSDb the fixed search page comes back and value is not used. Any
    // other name returns null, and a null site throws NullPointerException from the string switch.
    public static String getQueryTo(String site, String value) {
        switch (site) {
            case "Ultimate Guitar":
                return String.format(ULTIMATE_GUITAR, value);
            case "SheetMusic":
                return String.format(SHEETMUSIC, value);
            case "Springfield! Springfield":
                return String.format(SPRINGFIELD, value);
            case "IMSDb":
                return String.format(IMSDB);
            case "AZLyrics":
                return String.format(AZ_LYRICS, value);
            case "METROLYRICS":
                return String.format(METRO_LYRICS, value);
            case "Google":
                return String.format(GOOGLE, value);
            default:
                return null;
        }
    }

    // Search URL templates, each taking the value through a single %s except IMSDB, which has no
    // placeholder.
    private static final String ULTIMATE_GUITAR = "https://www.ultimate-guitar.com/search.php?search_type=title&order=&value=%s";
    private static final String SHEETMUSIC = "http://www.sheetmusicplus.com/search?Ntt=%s";
    private static final String SPRINGFIELD = "https://www.springfieldspringfield.co.uk/movie_scripts.php?search=%s";
    private static final String IMSDB = "http://www.imsdb.com/search.php";
    private static final String AZ_LYRICS = "https://search.azlyrics.com/search.php?q=%s";
    private static final String METRO_LYRICS = "http://www.metrolyrics.com/search.html?search=%s";
    private static final String GOOGLE = "https://www.google.ru/search?ie=UTF-8&hl=ru&q=%s&gws_rd=ssl";
    private static final String OPEN_LIBRARY = "https://openlibrary.org/search?q=%s&mode=ebooks&has_fulltext=true";
    // Log tag; makeGoogle is the only method that writes with it.
    private static final String TAG = MediaLinkHelper.class.getSimpleName();

    // Singleton fetched once here; makeYTLinks and the load path also call
    // DBController.getInstance() directly.
    private DBController db;
    private int listID;
    // mainLink is read in the constructor and exposed by getMainLink; neither the save path nor
    // the delete path touches it.
    private Link mainLink, mainLink2;

    // links and queries hold everything loaded for the list and feed setupLinksAndQueries.
    // linksToSave and queriesToSave collect the staged objects that saveToDB inserts and then
    // hands to its callback.
    private List<Link> links, linksToSave;
    private List<Query> queries, queriesToSave;
    private WordList wl;

    // Each source has a pair of fields. The unsuffixed one holds the record loaded from the
    // database, and the one ending in 2 holds a replacement staged by a caller. Saving reuses the
    // loaded record's id for the staged one, and deletion requires both to be null.
    private List<Link> lYoutubes, lYoutubes2;
    private Link lNetflix, lNetflix2;
    private Link lAmediateka, lAmediateka2;
    private Link lGoogle, lGoogle2;
    private Link lUltGuitar, lUltGuitar2;
    private Link lSheetMusic, lSheetMusic2;
    private Link lSpringfield, lSpringfield2;
    private Link lIMSDb, lIMSDb2;
    private Link lAZLyrics, lAZLyrics2;
    private Link lMetroLyrics, lMetroLyrics2;

    private Link lOpenLibrary, lOpenLibrary2;

    // Queries use the same loaded/staged pairing as the links above.
    private Query qNetflix, qNetflix2;
    private Query qAmediateka, qAmediateka2;
    private Query qGoogle, qGoogle2;
    private Query qUltGuitar, qUltGuitar2;
    private Query qSheetMusic, qSheetMusic2;
    private Query qSpringfield, qSpringfield2;
    private Query qIMSDb, qIMSDb2;
    private Query qAZLyrics, qAZLyrics2;
    private Query qMetroLyrics, qMetroLyrics2;

    private Query qOpenLibrary, qOpenLibrary2;

    // Word list type copied from the list at construction. It may be null or empty until getType
    // replaces it with the default.
    private String type;
    // Copy of a search result with main set, stored by setSearchResult; the save and delete paths
    // do not read it.
    private SearchResult searchResult;

    // getType() is called directly on the result of getWordList, so if that returns null the
    // constructor throws NullPointerException. Links and queries are loaded last, so the
    // per-source loaded fields are filled before any caller can stage changes.
    public MediaLinkHelper(int listID) {
        db = DBController.getInstance();
        linksToSave = new ArrayList<>();
        queriesToSave = new ArrayList<>();
        this.listID = listID;
        wl = db.getWordList(listID);
        type = wl.getType();
        links = new ArrayList<>();
        queries = new ArrayList<>();
        getMainLinkFromDB();
        addToList();
        getLinksAndQueriesFromDB();
    }

    private void getMainLinkFromDB() {
        this.mainLink = db.getMainLink(listID);
    }

    public Link getMainLink() {
        return mainLink;
    }

    // Stores a clone with main set to true, leaving the main flag of the caller's object as it
    // was. If cloning throws CloneNotSupportedException, the trace is printed and a new empty
    // SearchResult is kept instead, without main set. A null argument throws NullPointerException
    // at the clone call.
    public void setSearchResult(SearchResult searchResult) {
        SearchResult result = new SearchResult();
        try {
            result = (SearchResult) searchResult.clone();
            result.main = true;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        this.searchResult = result;
    }

    public SearchResult getSearchResult() {
        return searchResult;
    }

    public WordList getWl() {
        return wl;
    }

    private void addToList() {
    }

    public void setType(String type) {
        this.type = type;
    }

    // Falls back to the FILM type's value when the field is null or empty, and stores that
    // fallback. Later calls, and saveListType if it runs afterwards, therefore see the default
    // too.
    public String getType() {
        if (type == null) {
            type = Consts.WordListType.FILM.getT();
        }
        if (type.equals("")) {
            type = Consts.WordListType.FILM.getT();
        }
        return type;
    }

    public int getListID() {
        return listID;
    }

    // Stages a replacement list of YouTube links. On save, makeYTLinks calls deleteYtLinksAtList
    // for this list and then queues these links.
    public void setlYoutubes2(List<Link> lYoutubes2) {
        this.lYoutubes2 = lYoutubes2;
    }

    // The setters from here down only stage objects; nothing reaches the database until saveToDB.
    // The loaded counterpart is kept alongside each one so its id can be reused.
    public void setGoogleQuery2(Query google) {
        qGoogle2 = google;
    }

    public void setqAmediateka2(Query qAmediateka2) {
        this.qAmediateka2 = qAmediateka2;
    }

    public void setqNetflix2(Query qNetflix2) {
        this.qNetflix2 = qNetflix2;
    }

    public void setqUltGuitar2(Query qUltGuitar2) {
        this.qUltGuitar2 = qUltGuitar2;
    }

    public void setqSheetMusic2(Query qSheetMusic2) {
        this.qSheetMusic2 = qSheetMusic2;
    }

    public void setqSpringfield2(Query qSpringfield2) {
        this.qSpringfield2 = qSpringfield2;
    }

    public void setqIMSDb2(Query qIMSDb2) {
        this.qIMSDb2 = qIMSDb2;
    }

    public void setqAZLyrics2(Query qAZLyrics2) {
        this.qAZLyrics2 = qAZLyrics2;
    }

    public void setqMetroLyrics2(Query qMetroLyrics2) {
        this.qMetroLyrics2 = qMetroLyrics2;
    }

    public void setlUltGuitar2(Link lUltGuitar2) {
        this.lUltGuitar2 = lUltGuitar2;
    }

    public void setlSheetMusic2(Link lSheetMusic2) {
        this.lSheetMusic2 = lSheetMusic2;
    }

    public void setlSpringfield2(Link lSpringfield2) {
        this.lSpringfield2 = lSpringfield2;
    }

    public void setlIMSDb2(Link lIMSDb2) {
        this.lIMSDb2 = lIMSDb2;
    }

    public void setlAZLyrics2(Link lAZLyrics2) {
        this.lAZLyrics2 = lAZLyrics2;
    }

    public void setlMetroLyrics2(Link lMetroLyrics2) {
        this.lMetroLyrics2 = lMetroLyrics2;
    }

    // The order matters. makeYTLinks runs first because it calls deleteYtLinksAtList before the
    // new links are queued. All make methods must run before the two inserts read linksToSave and
    // queriesToSave. The callback receives the same lists that were inserted, and a null command
    // is skipped.
    public void saveToDB(final ICommand2<List<Link>, List<Query>> command) {
        makeYTLinks();
        saveListType();
        makeAmediatekaAndNetflix();
        makeGoogle();
        makeSheets();
        makeScenarios();
        makeLyrics();
        db.insertLinks(linksToSave);
        db.insertQueries(queriesToSave);
        if(command != null){
            command.exec(linksToSave, queriesToSave);
        }
    }

    // Only forwards to deleteFromDBcheck. It acts on the fields as they stand, so the del methods
    // for the sources to remove must run before it.
    public void delFromDB(final ICommand2<List<Integer>, List<Integer>> command){
        deleteFromDBcheck(command);
    }

    // For each lyrics source a staged query wins over a staged link: when both are set, only the
    // query is queued. A query gets the list id, its Types key and AUTO as its query text. A link
    // gets a title equal to the getQueryTo key. The id comes from the loaded record of the same
    // kind when there is one, and otherwise from getUniqID passed through the Incrementer.
    // Example: a staged AZLyrics query, with an AZLyrics query already loaded, keeps that loaded
    // query's id.
    private void makeLyrics() {
        if (qAZLyrics2 != null || lAZLyrics2 != null) {
            if (qAZLyrics2 != null) {
                qAZLyrics2.setList_id(listID);
                qAZLyrics2.setType(Types.AZLYRICS);
                qAZLyrics2.setQuery(Types.AUTO);
                if (qAZLyrics != null) {
                    qAZLyrics2.setId(qAZLyrics.getId());
                } else {
                    qAZLyrics2.setId(DBController.Incrementer.getQueryID(
                            db.getUniqID(qAZLyrics2)
                    ));
                }
                queriesToSave.add(qAZLyrics2);
            } else {
                lAZLyrics2.setList_id(listID);
                lAZLyrics2.setType(Types.AZLYRICS);
                lAZLyrics2.setTitle("AZLyrics");
                if (lAZLyrics != null) {
                    lAZLyrics2.setId(lAZLyrics.getId());
                } else {
                    lAZLyrics2.setId(DBController.Incrementer.getLinkID(
                            db.getUniqID(lAZLyrics2)
                    ));
                }
                linksToSave.add(lAZLyrics2);
            }
        }
        // Metro Lyrics follows the AZLyrics rules above; its link title METROLYRICS matches the
        // getQueryTo key.
        if (qMetroLyrics2 != null || lMetroLyrics2 != null) {
            if (qMetroLyrics2 != null) {
                qMetroLyrics2.setList_id(listID);
                qMetroLyrics2.setType(Types.METROLYRICS);
                qMetroLyrics2.setQuery(Types.AUTO);
                if (qMetroLyrics != null) {
                    qMetroLyrics2.setId(qMetroLyrics.getId());
                } else {
                    qMetroLyrics2.setId(DBController.Incrementer.getQueryID(
                            db.getUniqID(qMetroLyrics2)
                    ));
                }
                queriesToSave.add(qMetroLyrics2);
            } else {
                lMetroLyrics2.setList_id(listID);
                lMetroLyrics2.setType(Types.METROLYRICS);
                lMetroLyrics2.setTitle("METROLYRICS");
                if (lMetroLyrics != null) {
                    lMetroLyrics2.setId(lMetroLyrics.getId());
                } else {
                    lMetroLyrics2.setId(DBController.Incrementer.getLinkID(
                            db.getUniqID(lMetroLyrics2)
                    ));
                }
                linksToSave.add(lMetroLyrics2);
            }
        }
    }

    // Springfield and IMSDb use the query-over-link choice and the id rules described for
    // makeLyrics. Their link titles match the getQueryTo keys.
    private void makeScenarios() {
        if (qSpringfield2 != null || lSpringfield2 != null) {
            if (qSpringfield2 != null) {
                qSpringfield2.setList_id(listID);
                qSpringfield2.setType(Types.SPRINGFIELD);
                qSpringfield2.setQuery(Types.AUTO);
                if (qSpringfield != null) {
                    qSpringfield2.setId(qSpringfield.getId());
                } else {
                    qSpringfield2.setId(DBController.Incrementer.getQueryID(
                            db.getUniqID(qSpringfield2)
                    ));
                }
                queriesToSave.add(qSpringfield2);
            } else {
                lSpringfield2.setList_id(listID);
                lSpringfield2.setType(Types.SPRINGFIELD);
                lSpringfield2.setTitle("Springfield! Springfield");
                if (lSpringfield != null) {
                    lSpringfield2.setId(lSpringfield.getId());
                } else {
                    lSpringfield2.setId(DBController.Incrementer.getLinkID(
                            db.getUniqID(lSpringfield2)
                    ));
                }
                linksToSave.add(lSpringfield2);
            }
        }
        if (qIMSDb2 != null || lIMSDb2 != null) {
            if (qIMSDb2 != null) {
                qIMSDb2.setList_id(listID);
                qIMSDb2.setType(Types.IMSDB);
                qIMSDb2.setQuery(Types.AUTO);
                if (qIMSDb != null) {
                    qIMSDb2.setId(qIMSDb.getId());
                } else {
                    qIMSDb2.setId(DBController.Incrementer.getQueryID(
                            db.getUniqID(qIMSDb2)
                    ));
                }
                queriesToSave.add(qIMSDb2);
            } else {
                lIMSDb2.setList_id(listID);
                lIMSDb2.setType(Types.IMSDB);
                lIMSDb2.setTitle("IMSDb");
                if (lIMSDb != null) {
                    lIMSDb2.setId(lIMSDb.getId());
                } else {
                    lIMSDb2.setId(DBController.Incrementer.getLinkID(
                            db.getUniqID(lIMSDb2)
                    ));
                }
                linksToSave.add(lIMSDb2);
            }
        }
    }

    // Handles only the staged Google query, since no Google link is saved here. With no staged
    // query, a log line is written and nothing is queued.
    private void makeGoogle() {
        if(qGoogle2 == null){
            Log.i(TAG, "makeGoogle: null ");
            return;
        }
        qGoogle2.setList_id(listID);
        qGoogle2.setType(Types.GOOGLE);
        qGoogle2.setQuery(Types.AUTO);
        if (qGoogle != null) {
            qGoogle2.setId(qGoogle.getId());
        } else {
            qGoogle2.setId(DBController.Incrementer.getQueryID(
                    db.getUniqID(qGoogle2)
            ));
        }
        queriesToSave.add(qGoogle2);
    }

    // Ultimate Guitar and SheetMusic use the same query-over-link choice and id rules as
    // makeLyrics, with titles matching the getQueryTo keys.
    private void makeSheets() {
        if (qUltGuitar2 != null || lUltGuitar2 != null) {
            if (qUltGuitar2 != null) {
                qUltGuitar2.setList_id(listID);
                qUltGuitar2.setType(Types.ULTIMATEGUITAR);
                qUltGuitar2.setQuery(Types.AUTO);
                if (qUltGuitar != null) {
                    qUltGuitar2.setId(qUltGuitar.getId());
                } else {
                    qUltGuitar2.setId(DBController.Incrementer.getQueryID(
                            db.getUniqID(qUltGuitar2)
                    ));
                }
                queriesToSave.add(qUltGuitar2);
            } else {
                lUltGuitar2.setList_id(listID);
                lUltGuitar2.setType(Types.ULTIMATEGUITAR);
                lUltGuitar2.setTitle("Ultimate Guitar");
                if (lUltGuitar != null) {
                    lUltGuitar2.setId(lUltGuitar.getId());
                } else {
                    lUltGuitar2.setId(DBController.Incrementer.getLinkID(
                            db.getUniqID(lUltGuitar2)
                    ));
                }
                linksToSave.add(lUltGuitar2);
            }
        }
        if (qSheetMusic2 != null || lSheetMusic2 != null) {
            if (qSheetMusic2 != null) {
                qSheetMusic2.setList_id(listID);
                qSheetMusic2.setType(Types.SHEETMUSIC);
                qSheetMusic2.setQuery(Types.AUTO);
                if (qSheetMusic != null) {
                    qSheetMusic2.setId(qSheetMusic.getId());
                } else {
                    qSheetMusic2.setId(DBController.Incrementer.getQueryID(
                            db.getUniqID(qSheetMusic2)
                    ));
                }
                queriesToSave.add(qSheetMusic2);
            } else {
                lSheetMusic2.setList_id(listID);
                lSheetMusic2.setType(Types.SHEETMUSIC);
                lSheetMusic2.setTitle("SheetMusic");
                if (lSheetMusic != null) {
                    lSheetMusic2.setId(lSheetMusic.getId());
                } else {
                    lSheetMusic2.setId(DBController.Incrementer.getLinkID(
                            db.getUniqID(lSheetMusic2)
                    ));
                }
                linksToSave.add(lSheetMusic2);
            }
        }
    }

    // Queues only staged queries for Netflix and Amediateka, never links. Each query reuses the
    // loaded query's id when there is one and otherwise takes a fresh id.
    private void makeAmediatekaAndNetflix() {
        if (qNetflix2 != null) {
        qNetflix2.setList_id(listID);
        qNetflix2.setType(Types.NETFLIX);
        qNetflix2.setQuery(Types.AUTO);
        if (qNetflix != null) {
            qNetflix2.setId(qNetflix.getId());
        } else {
            qNetflix2.setId(DBController.Incrementer.getQueryID(
                    db.getUniqID(qNetflix2)
            ));
        }
        queriesToSave.add(qNetflix2);
        }
        // The Amediateka query is saved whether or not a Netflix query is pending.
        if (qAmediateka2 == null) return;
        qAmediateka2.setList_id(listID);
        qAmediateka2.setType(Types.AMEDIATEKA);
        qAmediateka2.setQuery(Types.AUTO);
        if (qAmediateka != null) {
            qAmediateka2.setId(qAmediateka.getId());
        } else {
            qAmediateka2.setId(DBController.Incrementer.getQueryID(
                    db.getUniqID(qAmediateka2)
            ));
        }
        queriesToSave.add(qAmediateka2);
    }

    // Writes the type field as it stands rather than through getType. A null or empty value left
    // by the constructor therefore reaches updateWordListType unless getType ran first.
    private void saveListType() {
        db.updateWordListType(listID, type);
    }

    // Runs only when a YouTube list was staged. An empty staged list still triggers
    // deleteYtLinksAtList and queues nothing.
    private void makeYTLinks() {
        if (lYoutubes2 != null) {
            DBController.getInstance().deleteYtLinksAtList(listID);
            // The id base is read once before the loop. Each link then gets Incrementer.getLinkID
            // of that base, followed by the list id.
            int id = db.getUniqID(Link.class);
            for (int i = 0; i < lYoutubes2.size(); i++) {
                lYoutubes2.get(i).setId(DBController.Incrementer.getLinkID(id));
                lYoutubes2.get(i).setList_id(listID);
            }
            // Queues the caller's own link objects, which now carry the ids and list id set above.
            linksToSave.addAll(lYoutubes2);
        }
    }

    // Loads every Link and Query of the list, then sorts them into the loaded per-source fields.
    private void getLinksAndQueriesFromDB() {
        links.addAll(DBController.getInstance().getLinks(listID));
        queries.addAll(DBController.getInstance().getQueries(listID));
        setupLinksAndQueries();
    }

    private void setupLinksAndQueries() {
        for (int i = 0; i < links.size(); i++) {
            setupLink(links.get(i));
        }
        for (int i = 0; i < queries.size(); i++) {
            setupQuery(queries.get(i));
        }
    }

    // Only YouTube keeps all of its links, in a list created on first use. For the other mapped
    // types, a later link of the same type replaces the earlier one. Links of type ITUNES,
    // ITUNESAB or AMAZON, and any type that matches no case, are dropped. Matching is exact, case
    // included, and a null type throws NullPointerException from the string switch.
    private void setupLink(Link link) {
        switch (link.getType()) {
            case Types.YOUTUBE:
                if (lYoutubes == null) {
                    lYoutubes = new ArrayList<>();
                }
                lYoutubes.add(link);
                break;

            case Types.NETFLIX:
                lNetflix = link;
                break;

            case Types.AMEDIATEKA:
                lAmediateka = link;
                break;

            case Types.GOOGLE:
                lGoogle = link;
                break;

            case Types.AZLYRICS:
                lAZLyrics = link;
                break;

            case Types.METROLYRICS:
                lMetroLyrics = link;
                break;

            case Types.SPRINGFIELD:
                lSpringfield = link;
                break;

            case Types.IMSDB:
                lIMSDb = link;
                break;

            case Types.ULTIMATEGUITAR:
                lUltGuitar = link;
                break;

            case Types.SHEETMUSIC:
                lSheetMusic = link;
                break;

            case Types.ITUNES:
                break;

            case Types.ITUNESAB:
                break;

            case Types.AMAZON:
                break;
        }
    }

    // Sorts queries the same way, except that YouTube queries are dropped along with ITUNES,
    // ITUNESAB and AMAZON ones. A repeated type keeps the last query loaded.
    private void setupQuery(Query q) {
        switch (q.getType()) {
            case Types.NETFLIX:
                qNetflix = q;
                break;

            case Types.AMEDIATEKA:
                qAmediateka = q;
                break;

            case Types.GOOGLE:
                qGoogle = q;
                break;

            case Types.YOUTUBE:
                break;

            case Types.AZLYRICS:
                qAZLyrics = q;
                break;

            case Types.METROLYRICS:
                qMetroLyrics = q;
                break;

            case Types.SPRINGFIELD:
                qSpringfield = q;
                break;

            case Types.IMSDB:
                qIMSDb = q;
                break;

            case Types.ULTIMATEGUITAR:
                qUltGuitar = q;
                break;

            case Types.SHEETMUSIC:
                qSheetMusic = q;
                break;

            case Types.ITUNES:
                break;

            case Types.ITUNESAB:
                break;

            case Types.AMAZON:
                break;
        }
    }

    // Each getter returns the staged object when it is set, otherwise the loaded one, otherwise
    // null.
    public Link getlNetflix() {
        if(lNetflix2 != null ){
            return lNetflix2;
        } else {
            return lNetflix;
        }
    }

    public Query getqGoogle() {
        return qGoogle2 != null ? qGoogle2 : qGoogle;
    }

    public Query getqAmediateka() {
        return qAmediateka2 != null ? qAmediateka2 : qAmediateka;
    }

    public Query getqNetflix() {
        return qNetflix2 != null ? qNetflix2 : qNetflix;
    }

    public Query getqUltGuitar() {
        return qUltGuitar2 != null ? qUltGuitar2 : qUltGuitar;
    }

    public Query getqSheetMusic() {
        return qSheetMusic2 != null ? qSheetMusic2 : qSheetMusic;
    }

    public Query getqSpringfield() {
        return qSpringfield2 != null ? qSpringfield2 : qSpringfield;
    }

    public Query getqIMSDb() {
        return qIMSDb2 != null ? qIMSDb2 : qIMSDb;
    }

    public Query getqAZLyrics() {
        return qAZLyrics2 != null ? qAZLyrics2 : qAZLyrics;
    }

    public Query getqMetroLyrics() {
        return qMetroLyrics2 != null ? qMetroLyrics2 : qMetroLyrics;
    }

    public Link getlAmediateka() {
        return lAmediateka2 != null ? lAmediateka2 : lAmediateka;
    }

    public Link getlGoogle() {
        return lGoogle2 != null ? lGoogle2 : lGoogle;
    }

    public Link getlUltGuitar() {
        return lUltGuitar2 != null ? lUltGuitar2 : lUltGuitar;
    }

    public Link getlSheetMusic() {
        return lSheetMusic2 != null ? lSheetMusic2 : lSheetMusic;
    }

    public Link getlSpringfield() {
        return lSpringfield2 != null ? lSpringfield2 : lSpringfield;
    }

    public Link getlIMSDb() {
        return lIMSDb2 != null ? lIMSDb2 : lIMSDb;
    }

    public Link getlAZLyrics() {
        return lAZLyrics2 != null ? lAZLyrics2 : lAZLyrics;
    }

    public Link getlMetroLyrics() {
        return lMetroLyrics2 != null ? lMetroLyrics2 : lMetroLyrics;
    }

    // Returns only the loaded YouTube links, not a list staged through setlYoutubes2.
    public List<Link> getlYoutubes() {
        return lYoutubes;
    }

    // The del methods clear both the loaded and the staged fields, in memory only. Database rows
    // go when delFromDB runs, because it deletes a type only when both fields are null.
    public void delYoutubesLinks() {
        lYoutubes = null;
        lYoutubes2 = null;
    }

    public void delNetflix() {
        lNetflix = null;
        qNetflix = null;
        lNetflix2 = null;
        qNetflix2 = null;
    }

    public void delAmediateka() {
        qAmediateka = null;
        lAmediateka = null;
        qAmediateka2 = null;
        lAmediateka2 = null;
    }

    public void delGoogle() {
        qGoogle = null;
        lGoogle = null;
        qGoogle2 = null;
        lGoogle2 = null;
    }

    public void delSheetMusic() {
        qSheetMusic = null;
        lSheetMusic = null;
        qSheetMusic2 = null;
        lSheetMusic2 = null;
    }

    public void delUltGuitar() {
        qUltGuitar = null;
        lUltGuitar = null;
        qUltGuitar2 = null;
        lUltGuitar2 = null;
    }

    public void delSpringfield() {
        lSpringfield = null;
        qSpringfield = null;
        lSpringfield2 = null;
        qSpringfield2 = null;
    }

    public void delIMSDb() {
        qIMSDb = null;
        lIMSDb = null;
        qIMSDb2 = null;
        lIMSDb2 = null;
    }

    public void delAZLyrics() {
        lAZLyrics = null;
        qAZLyrics = null;
        lAZLyrics2 = null;
        qAZLyrics2 = null;
    }

    public void delMetroLyrics() {
        lMetroLyrics = null;
        qMetroLyrics = null;
        lMetroLyrics2 = null;
        qMetroLyrics2 = null;
    }

    // For each source, deletion is checked separately for links and for queries: it runs when both
    // the loaded and the staged field are null. That includes types that had no records at all.
    // The ids returned by NotMainRealm are gathered, and the callback receives query ids first,
    // then link ids. YouTube is checked for links only.
    private void deleteFromDBcheck(ICommand2<List<Integer>, List<Integer>> onDeleted) {
        List<Integer> delQIds = new ArrayList<>();
        List<Integer> delLinkIds = new ArrayList<>();

        // Example: after delAZLyrics, all four AZLyrics fields are null, so both the AZLyrics
        // query delete and the AZLyrics link delete below run and their ids are reported.
        if(lYoutubes == null && lYoutubes2 == null) {
            delLinkIds.addAll(NotMainRealm.deleteLinksAtList(listID, Types.YOUTUBE));
        }
        if (lNetflix2 == null && lNetflix == null) {
            delLinkIds.addAll(NotMainRealm.deleteLinksAtList(listID, Types.NETFLIX));
        }
        if (qNetflix == null && qNetflix2 == null) {
            delQIds.addAll(NotMainRealm.deleteQueriesFromList(listID, Types.NETFLIX));
        }
        if (qAmediateka2 == null && qAmediateka == null) {
            delQIds.addAll(NotMainRealm.deleteQueriesFromList(listID, Types.AMEDIATEKA));
        }
        if (lAmediateka2 == null && lAmediateka == null) {
            delLinkIds.addAll(NotMainRealm.deleteLinksAtList(listID, Types.AMEDIATEKA));
        }

        if (qGoogle2 == null && qGoogle == null) {
            delQIds.addAll(NotMainRealm.deleteQueriesFromList(listID, Types.GOOGLE));
        }
        if (lGoogle2 == null && lGoogle == null) {
            delLinkIds.addAll(NotMainRealm.deleteLinksAtList(listID, Types.GOOGLE));
        }

        if (qSheetMusic2 == null && qSheetMusic == null) {
            delQIds.addAll(NotMainRealm.deleteQueriesFromList(listID, Types.SHEETMUSIC));
        }
        if (lSheetMusic2 == null && lSheetMusic == null) {
            delLinkIds.addAll(NotMainRealm.deleteLinksAtList(listID, Types.SHEETMUSIC));
        }

        if (qUltGuitar2 == null && qUltGuitar == null) {
            delQIds.addAll(NotMainRealm.deleteQueriesFromList(listID, Types.ULTIMATEGUITAR));
        }
        if (lUltGuitar2 == null && lUltGuitar == null) {
            delLinkIds.addAll(NotMainRealm.deleteLinksAtList(listID, Types.ULTIMATEGUITAR));
        }

        if (qSpringfield2 == null && qSpringfield == null) {
            delQIds.addAll(NotMainRealm.deleteQueriesFromList(listID, Types.SPRINGFIELD));
        }
        if (lSpringfield2 == null && lSpringfield == null) {
            delLinkIds.addAll(NotMainRealm.deleteLinksAtList(listID, Types.SPRINGFIELD));
        }

        if (qIMSDb2 == null && qIMSDb == null) {
            delQIds.addAll(NotMainRealm.deleteQueriesFromList(listID, Types.IMSDB));
        }
        if (lIMSDb2 == null && lIMSDb == null) {
            delLinkIds.addAll(NotMainRealm.deleteLinksAtList(listID, Types.IMSDB));
        }

        if (qAZLyrics2 == null && qAZLyrics == null) {
            delQIds.addAll(NotMainRealm.deleteQueriesFromList(listID, Types.AZLYRICS));
        }
        if (lAZLyrics2 == null && lAZLyrics == null) {
            delLinkIds.addAll(NotMainRealm.deleteLinksAtList(listID, Types.AZLYRICS));
        }

        if (qMetroLyrics2 == null && qMetroLyrics == null) {
            delQIds.addAll(NotMainRealm.deleteQueriesFromList(listID, Types.METROLYRICS));
        }
        if (lMetroLyrics2 == null && lMetroLyrics == null) {
            delLinkIds.addAll(NotMainRealm.deleteLinksAtList(listID, Types.METROLYRICS));
        }
        if(onDeleted != null) {
            onDeleted.exec(delQIds, delLinkIds);
        }
    }

    // The is methods report whether a source has anything loaded or staged, so each one turns
    // false after the matching del method runs.
    public boolean isYouTube() {
        return lYoutubes != null || lYoutubes2 != null;
    }

    public boolean isNetflix() {
        return lNetflix != null || qNetflix != null || lNetflix2 != null || qNetflix2 != null;
    }

    public boolean isAmediateka() {
        return qAmediateka != null || lAmediateka != null || qAmediateka2 != null || lAmediateka2 != null;
    }

    public boolean isGoogle() {
        return qGoogle != null || lGoogle != null || qGoogle2 != null || lGoogle2 != null;
    }

    // True if either Ultimate Guitar or SheetMusic has any loaded or staged link or query.
    public boolean isSheets() {
        return qSheetMusic != null || lSheetMusic != null || qUltGuitar != null || lUltGuitar != null
                || qSheetMusic2 != null || lSheetMusic2 != null || qUltGuitar2 != null || lUltGuitar2 != null;
    }

    // True if either Springfield or IMSDb has any loaded or staged link or query.
    public boolean isScenarios() {
        return lSpringfield != null || qSpringfield != null || qIMSDb != null || lIMSDb != null
                || lSpringfield2 != null || qSpringfield2 != null || qIMSDb2 != null || lIMSDb2 != null;
    }

    // True if either AZLyrics or Metro Lyrics has any loaded or staged link or query.
    public boolean isLyrics() {
        return lAZLyrics != null || qAZLyrics != null || lMetroLyrics != null || qMetroLyrics != null
                || lAZLyrics2 != null || qAZLyrics2 != null || lMetroLyrics2 != null || qMetroLyrics2 != null;
    }

    // Type keys stored on Link and Query and matched exactly, case included, by the switches. AUTO
    // is the query text the make methods write onto staged queries.
    public static class Types {
        public static final String AZLYRICS = "azlyrics";
        public static final String YOUTUBE = "YouTube";
        public static final String NETFLIX = "netflix";
        public static final String ITUNES = "iTunes";
        public static final String ITUNESAB = "iTunesAudioBooks";
        public static final String AMAZON = "amazon";
        public static final String AMEDIATEKA = "amediateka";
        public static final String SPRINGFIELD = "springfield";
        public static final String IMSDB = "imsdb";
        public static final String SHEETMUSIC = "sheetmusic";
        public static final String ULTIMATEGUITAR = "ultimateguitar";
        public static final String GOOGLE = "google";
        public static final String METROLYRICS = "metrolyrics";
        public static final String AUTO = "AUTO";
    }

}
