/*
 * Recomputes each word's dictionary score and known flag from the user's MyDictionary entries
 * inside a Realm write transaction, then sends changed words to the server through SyncApi in
 * batches built by WordSaver. The sync methods run three passes over the same words: first scores,
 * then the known flag from entries marked known, then the known flag again from unknown entries
 * scoring 100 or more. A word counts as matched only when every one of its translates has a
 * dictionary entry with the same text, ignoring case. The remaining methods mark words known or
 * not known, reset translate and dictionary scores, optionally push the change to stored words
 * with the same spelling, and then upload. Each method opens its own default Realm, writes between
 * beginTransaction and commitTransaction, and closes the Realm before it returns.
 */
package su.priritia.linguacloud.helper;

import android.content.Context;
import android.util.Log;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;

import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.MyDictionary;
import su.priritia.linguacloud.database.model.Translate;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.game.BaseGameController;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.model.UploadWord2;
import su.priritia.linguacloud.network.SyncApi;

/**
 * All members are static and the class keeps no state of its own; the only field is the log tag.
 */
public class VocabularySync {
	/**
	 * Loads the list's words, runs the three-pass sync with upload, and finally calls the callback
	 * with null.
	 */
	public static void syncWords(int list_id, ICommand<Void> callback) {
		// The default Realm is held open only while the words are fetched, and is closed before
		// the sync opens its own instance.
		Realm realm = Realm.getDefaultInstance();
		List<Word> words = NotMainRealm.getWordsWithNewRealm(list_id);
		realm.close();
		syncWords(words, list_id, callback);
	}

	/**
	 * Like syncWords(int, ICommand), but it starts from copied words and continues through the
	 * copy-based sync, which also writes the words back with insertOrUpdate.
	 */
	public static void syncWordsCopy(int list_id, ICommand<Void> callback) {
		Realm realm = Realm.getDefaultInstance();
		List<Word> words = NotMainRealm.getWordsCopy(list_id);
		realm.close();
		syncWordsCopy(words, list_id, callback);
	}

	/**
	 * Variant without upload or callback: runs the three passes and returns the updated words.
	 */
	public static List<Word> syncWords(int list_id) {
		Realm realmMain = Realm.getDefaultInstance();
		List<Word> words = NotMainRealm.getWordsWithNewRealm(list_id);
		realmMain.close();
		return syncWords(words, list_id);
	}

	/**
	 * Mutates the given Word objects in place and returns the same list; nothing is sent to the
	 * server.
	 */
	public static List<Word> syncWords(List<Word> words, int list_id) {
		Realm r = Realm.getDefaultInstance();
		r.beginTransaction();
		// The dictionary is read once, inside the transaction, and every pass reuses it.
		List<MyDictionary> dict = NotMainRealm.getMyDictionary(r);
		for (int i = 0; i < words.size(); i++) {
			Word word = words.get(i);
			// This first pass collects entries whose word equals the word exactly, with case,
			// while the two later passes compare both sides lowercased.
			List<MyDictionary> ld = new ArrayList<>();
			List<Translate> lt = NotMainRealm.getTranslates(word.getId(), r);
			for (int j = 0; j < dict.size(); j++) {
				if (dict.get(j).getWord().equals(word.getWord())) {
					ld.add(dict.get(j));
				}
			}
			// counter counts translates that have at least one matching entry; the break keeps a
			// translate matched by two entries from counting twice, so counter never exceeds
			// lt.size().
			int counter = 0;
			for (int j = 0; j < lt.size(); j++) {
				for (int k = 0; k < ld.size(); k++) {
					if (lt.get(j).getTitle().toLowerCase().equals(ld.get(k).getTranslate().toLowerCase())) {
						counter++;
						break;
					}
				}
			}

			//setting new scores at Word and at Translates
			if (counter == lt.size() && counter != 0) {
				// This branch is reached only when every translate matched and there is at least
				// one, so ld is non-empty and get(0) cannot fail. Example: translates "cat" and
				// "kitty" with entries scored 40 and 70 give both translates a score of 40.
				int minScore = ld.get(0).getScore();
				word.setMydict_score(minScore);
				for (int j = 0; j < ld.size(); j++) {
					if (ld.get(j).getScore() < minScore) {
						minScore = ld.get(j).getScore();
					}
				}
				for (int j = 0; j < lt.size(); j++) {
					lt.get(j).setMydict_score(minScore);
				}
			} else {
				// A word with no translates, or with any translate lacking an entry, gets score 0
				// on itself and on all its translates.
				word.setMydict_score(0);
				for (int j = 0; j < lt.size(); j++) {
					lt.get(j).setMydict_score(0);
				}
			}
		}

		// Second pass: only dictionary entries with known == 1 count. Example: translates "cat"
		// and "kitty" where only "cat" has a known entry give counter 1 of 2, so known is set to
		// 0.
		for (int i = 0; i < words.size(); i++) {
			Word word = words.get(i);
			List<MyDictionary> ld = new ArrayList<>();
			List<Translate> lt = NotMainRealm.getTranslates(word.getId(), r);
			for (int j = 0; j < dict.size(); j++) {
				if (dict.get(j).getWord().toLowerCase().equals(word.getWord().toLowerCase()) && dict.get(j).getKnown() == 1) {
					ld.add(dict.get(j));
				}
			}
			int counter = 0;
			for (int j = 0; j < lt.size(); j++) {
				for (int k = 0; k < ld.size(); k++) {
					if (lt.get(j).getTitle().toLowerCase().equals(ld.get(k).getTranslate().toLowerCase())) {
						counter++;
						break;
					}
				}
			}
			//the Word is known when every translate is known in the dictionary
			if (counter == lt.size() && counter != 0) {
				word.setKnown(1);
			} else {
				// This pass sets known to 0 for every unmatched word, so the third pass can only
				// raise the flag.
				word.setKnown(0);
			}
		}

		// Third pass: only unknown entries with score >= 100 count, and it only ever sets known to
		// 1. A word whose translates are covered partly by known entries and partly by
		// high-scoring unknown ones fails both passes and stays 0.
		for (int i = 0; i < words.size(); i++) {
			Word word = words.get(i);
			List<MyDictionary> ld = new ArrayList<>();
			List<Translate> lt = NotMainRealm.getTranslates(word.getId(), r);
			for (int j = 0; j < dict.size(); j++) {
				if (dict.get(j).getWord().toLowerCase().equals(word.getWord().toLowerCase()) && dict.get(j).getKnown() == 0 && dict.get(j).getScore() >= 100) {
					ld.add(dict.get(j));
				}
			}
			int counter = 0;
			for (int j = 0; j < lt.size(); j++) {
				for (int k = 0; k < ld.size(); k++) {
					if (lt.get(j).getTitle().toLowerCase().equals(ld.get(k).getTranslate().toLowerCase())) {
						counter++;
						break;
					}
				}
			}
			//the Word is also known when every translate has reached score 100
			if (counter == lt.size() && counter != 0) {
				word.setKnown(1);
			}
		}
		// Clearing the list's synchronizing flag in the same transaction makes it commit together
		// with the new scores and flags.
		NotMainRealm.getWordList(list_id, r).setSynchronizing(false);
		r.commitTransaction();
		r.close();
		return words;
	}

	/**
	 * Same three passes as syncWords, but the dictionary comes from getMyDictionaryCopy. The words
	 * are written back with insertOrUpdate, and the ids are logged before upload.
	 */
	public static void syncWordsCopy(List<Word> words, int list_id, ICommand<Void> callback) {
		Realm r = Realm.getDefaultInstance();
		r.beginTransaction();
		List<MyDictionary> dict = NotMainRealm.getMyDictionaryCopy();
		// intSCORE holds the ids of words that got a score or a known flag; being a Set, an id
		// found by several passes is listed once. intUIDL starts empty and receives those ids just
		// before the lookup.
		Set<Integer> intSCORE = new HashSet<>();
		List<Integer> intUIDL = new ArrayList<>();

		for (int i = 0; i < words.size(); i++) {
			Word word = words.get(i);
			List<MyDictionary> ld = new ArrayList<>();
			List<Translate> lt = NotMainRealm.getTranslates(word.getId(), r);
			for (int j = 0; j < dict.size(); j++) {
				if (dict.get(j).getWord().equals(word.getWord())) {
					ld.add(dict.get(j));
				}
			}
			int counter = 0;
			for (int j = 0; j < lt.size(); j++) {
				for (int k = 0; k < ld.size(); k++) {
					if (lt.get(j).getTitle().toLowerCase().equals(ld.get(k).getTranslate().toLowerCase())) {
						counter++;
						break;
					}
				}
			}

			//setting new scores at Word and at Translates
			if (counter == lt.size() && counter != 0) {
				int minScore = ld.get(0).getScore();
				word.setMydict_score(minScore);
				for (int j = 0; j < ld.size(); j++) {
					if (ld.get(j).getScore() < minScore) {
						minScore = ld.get(j).getScore();
					}
				}
				for (int j = 0; j < lt.size(); j++) {
					lt.get(j).setMydict_score(minScore);
				}
				// The id is recorded whenever all translates matched, whatever the minimum score
				// turned out to be.
				intSCORE.add(word.getId());
			} else {
				word.setMydict_score(0);
				for (int j = 0; j < lt.size(); j++) {
					lt.get(j).setMydict_score(0);
				}
			}
		}

		for (int i = 0; i < words.size(); i++) {
			Word word = words.get(i);
			List<MyDictionary> ld = new ArrayList<>();
			List<Translate> lt = NotMainRealm.getTranslates(word.getId(), r);
			for (int j = 0; j < dict.size(); j++) {
				if (dict.get(j).getWord().toLowerCase().equals(word.getWord().toLowerCase()) && dict.get(j).getKnown() == 1) {
					ld.add(dict.get(j));
				}
			}
			int counter = 0;
			for (int j = 0; j < lt.size(); j++) {
				for (int k = 0; k < ld.size(); k++) {
					if (lt.get(j).getTitle().toLowerCase().equals(ld.get(k).getTranslate().toLowerCase())) {
						counter++;
						break;
					}
				}
			}
			//the Word is known when every translate is known in the dictionary
			if (counter == lt.size() && counter != 0) {
				word.setKnown(1);
				intSCORE.add(word.getId());
			} else {
				word.setKnown(0);
			}
		}

		for (int i = 0; i < words.size(); i++) {
			Word word = words.get(i);
			List<MyDictionary> ld = new ArrayList<>();
			List<Translate> lt = NotMainRealm.getTranslates(word.getId(), r);
			for (int j = 0; j < dict.size(); j++) {
				if (dict.get(j).getWord().toLowerCase().equals(word.getWord().toLowerCase()) && dict.get(j).getKnown() == 0 && dict.get(j).getScore() >= 100) {
					ld.add(dict.get(j));
				}
			}
			int counter = 0;
			for (int j = 0; j < lt.size(); j++) {
				for (int k = 0; k < ld.size(); k++) {
					if (lt.get(j).getTitle().toLowerCase().equals(ld.get(k).getTranslate().toLowerCase())) {
						counter++;
						break;
					}
				}
			}
			//the Word is also known when every translate has reached score 100
			if (counter == lt.size() && counter != 0) {
				word.setKnown(1);
				intSCORE.add(word.getId());
			}
		}
		NotMainRealm.getWordList(list_id, r).setSynchronizing(false);
		// insertOrUpdate stores the in-memory words by primary key, so the changes made in the
		// passes above are persisted with the commit.
		r.insertOrUpdate(words);
		r.commitTransaction();

		//uploading data to server
		Utils.printItems(intUIDL, "UIDL> ");
		Utils.printItems(intSCORE, "UIDS>");
		// The upload happens only if some word changed. Those words are read again by id from r
		// after the commit, so the upload carries the stored values.
		if (intSCORE.size() > 0) {
			intUIDL.addAll(intSCORE);
			List<Word> wordList2data = NotMainRealm.getWordsByIds2(intUIDL, r);
			Utils.printItems(intUIDL, "UIDS> ");
			updateWords(wordList2data);
		}
		r.close();
		// The callback runs after r is closed and always receives null.
		callback.exec(null);
	}

	/**
	 * Callback variant of syncWords: same three passes over the stored dictionary, then an upload
	 * of every word that got a score or a known flag.
	 */
	public static void syncWords(List<Word> words, int list_id, ICommand<Void> callback) {
		Realm r = Realm.getDefaultInstance();
		r.beginTransaction();
		List<MyDictionary> dict = NotMainRealm.getMyDictionary(r);
		Set<Integer> intSCORE = new HashSet<>();
		List<Integer> intUIDL = new ArrayList<>();

		for (int i = 0; i < words.size(); i++) {
			Word word = words.get(i);
			List<MyDictionary> ld = new ArrayList<>();
			List<Translate> lt = NotMainRealm.getTranslates(word.getId(), r);
			for (int j = 0; j < dict.size(); j++) {
				if (dict.get(j).getWord().equals(word.getWord())) {
					ld.add(dict.get(j));
				}
			}
			int counter = 0;
			for (int j = 0; j < lt.size(); j++) {
				for (int k = 0; k < ld.size(); k++) {
					if (lt.get(j).getTitle().toLowerCase().equals(ld.get(k).getTranslate().toLowerCase())) {
						counter++;
						break;
					}
				}
			}

			//setting new scores at Word and at Translates
			if (counter == lt.size() && counter != 0) {
				int minScore = ld.get(0).getScore();
				word.setMydict_score(minScore);
				for (int j = 0; j < ld.size(); j++) {
					if (ld.get(j).getScore() < minScore) {
						minScore = ld.get(j).getScore();
					}
				}
				for (int j = 0; j < lt.size(); j++) {
					lt.get(j).setMydict_score(minScore);
				}
				intSCORE.add(word.getId());
			} else {
				word.setMydict_score(0);
				for (int j = 0; j < lt.size(); j++) {
					lt.get(j).setMydict_score(0);
				}
			}
		}

		for (int i = 0; i < words.size(); i++) {
			Word word = words.get(i);
			List<MyDictionary> ld = new ArrayList<>();
			List<Translate> lt = NotMainRealm.getTranslates(word.getId(), r);
			for (int j = 0; j < dict.size(); j++) {
				if (dict.get(j).getWord().toLowerCase().equals(word.getWord().toLowerCase()) && dict.get(j).getKnown() == 1) {
					ld.add(dict.get(j));
				}
			}
			int counter = 0;
			for (int j = 0; j < lt.size(); j++) {
				for (int k = 0; k < ld.size(); k++) {
					if (lt.get(j).getTitle().toLowerCase().equals(ld.get(k).getTranslate().toLowerCase())) {
						counter++;
						break;
					}
				}
			}
			//the Word is known when every translate is known in the dictionary
			if (counter == lt.size() && counter != 0) {
				word.setKnown(1);
				intSCORE.add(word.getId());
			} else {
				word.setKnown(0);
			}
		}

		for (int i = 0; i < words.size(); i++) {
			Word word = words.get(i);
			List<MyDictionary> ld = new ArrayList<>();
			List<Translate> lt = NotMainRealm.getTranslates(word.getId(), r);
			for (int j = 0; j < dict.size(); j++) {
				if (dict.get(j).getWord().toLowerCase().equals(word.getWord().toLowerCase()) && dict.get(j).getKnown() == 0 && dict.get(j).getScore() >= 100) {
					ld.add(dict.get(j));
				}
			}
			int counter = 0;
			for (int j = 0; j < lt.size(); j++) {
				for (int k = 0; k < ld.size(); k++) {
					if (lt.get(j).getTitle().toLowerCase().equals(ld.get(k).getTranslate().toLowerCase())) {
						counter++;
						break;
					}
				}
			}
			//the Word is also known when every translate has reached score 100
			if (counter == lt.size() && counter != 0) {
				word.setKnown(1);
				intSCORE.add(word.getId());
			}
		}
		NotMainRealm.getWordList(list_id, r).setSynchronizing(false);
		// The commit comes before the upload, so the network requests are issued outside the write
		// transaction.
		r.commitTransaction();

		//uploading data to server

		if (intSCORE.size() > 0) {
			intUIDL.addAll(intSCORE);
			List<Word> wordList2data = NotMainRealm.getWordsByIds2(intUIDL, r);
			updateWords(wordList2data);
		}
		r.close();
		callback.exec(null);
	}

	/**
	 * Logs the integer under this class's tag, at info level.
	 */
	public static void log(int i) {
		Log.i(TAG, "log: " + i);
	}

	/**
	 * Calls Word.print on each element in list order.
	 */
	public static void info(List<Word> list) {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).print();
		}
	}

	/**
	 * Registers two listeners on the game controller: dictionary entries go to updateDict2, and
	 * word lists go to updateWords. Both closures capture the given context.
	 */
	public static void updateAfterGames(BaseGameController controller, Context context) {
		controller.setListeners(new ICommand<List<MyDictionary>>() {
			@Override
			public void exec(List<MyDictionary> data) {
				updateDict2(data, context);
			}
		}, new ICommand<List<Word>>() {
			@Override
			public void exec(List<Word> data) {
				updateWords(data, context);
			}
		});
	}

	/**
	 * All batches share one timestamp taken before splitting. WordSaver groups the words into
	 * batches, ListUploader converts each batch, and one save request goes out per batch.
	 * Responses are ignored in onNext, and errors are left to OfflineSubscriber.
	 */
	public static void updateWords(List<Word> words, Context context) {
		String tz = Utils.getTimeStampString();
		List<List<UploadWord2>> Ul = WordSaver.saveWords50ByWords(words);
		for (int i = 0; i < Ul.size(); i++) {
			SyncApi.Request.saveWords(ListUploader.toUpload(Ul.get(i)), tz)
			               .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
				               @Override
				               public void onNext(SyncResponse response) {
				               }
			               });
		}
	}

	/**
	 * Same batching and upload as the Context overload, for callers with no context.
	 */
	public static void updateWords(List<Word> words) {
		String tz = Utils.getTimeStampString();
		List<List<UploadWord2>> Ul = WordSaver.saveWords50ByWords(words);
		for (int i = 0; i < Ul.size(); i++) {
			SyncApi.Request.saveWords(ListUploader.toUpload(Ul.get(i)), tz)
			               .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
				               @Override
				               public void onNext(SyncResponse response) {
				               }
			               });
		}
	}

	/**
	 * Builds one save request per dictionary entry, all with the same timestamp, and merges them
	 * into a single subscription. Under RxJava's merge, onCompleted fires once after every request
	 * has completed, and only then is "saveDict" logged.
	 */
	private static void updateDict(List<MyDictionary> dicts, final Context context) {
		List<Observable<SyncResponse>> observables = new ArrayList<>();
		String tz = Utils.getTimeStampString();

		for (int i = 0; i < dicts.size(); i++) {
			observables.add(SyncApi.Request.saveDict(dicts.get(i), tz));
		}

		Observable.merge(observables)
		          .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
			          @Override
			          public void onNext(SyncResponse response) {
			          }

			          @Override
			          public void onCompleted() {
				          Logg.v(TAG, "saveDict");
			          }
		          });
	}

	/**
	 * Builds the same per-entry requests as updateDict, but subscribes to each one separately, so
	 * there is no single completion point for the whole set.
	 */
	private static void updateDict2(List<MyDictionary> dicts, final Context context) {
		List<Observable<SyncResponse>> observables = new ArrayList<>();
		String tz = Utils.getTimeStampString();

		for (int i = 0; i < dicts.size(); i++) {
			observables.add(SyncApi.Request.saveDict(dicts.get(i), tz));
		}

		for (int i = 0; i < observables.size(); i++) {
			observables.get(i)
			           .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
				           @Override
				           public void onNext(SyncResponse response) {
				           }
			           });
		}
	}

	/**
	 * Must run inside an open write transaction, because it mutates managed objects; every caller
	 * invokes it before commitTransaction. Each given word is compared, ignoring case, against
	 * every Word in the realm, so the cost is the list size times the number of stored words. Each
	 * stored match takes the given word's known flag, gets zeroed scores on itself and its
	 * translates, and is queued for upload.
	 */
	private static void searchAtDB(List<Word> wordList, Realm realm, final Context context) {
		List<Word> words = realm.where(Word.class)
		                        .findAll();
		List<Word> publish = new ArrayList<>();
		for (int i = 0; i < wordList.size(); i++) {
			Word word = wordList.get(i);
			for (int j = 0; j < words.size(); j++) {
				Word word2 = words.get(j);
				if (word.getWord()
				        .toLowerCase()
				        .equals(word2.getWord()
				                     .toLowerCase())) {
					word2.setKnown(word.getKnown());
					word2.setScore(0);
					word2.setMydict_score(0);
					publish.add(word2);
					List<Translate> translates = NotMainRealm.getTranslates(word2.getId(), realm);
					for (int k = 0; k < translates.size(); k++) {
						translates.get(k)
						          .setScore(0);
						translates.get(k)
						          .setMydict_score(0);
					}
				}
			}
		}
		// Nothing is sent when no stored word shares a spelling with the given words. The upload
		// request is issued while the caller's transaction is still open.
		if (publish.size() > 0) {
			updateWords(publish, context);
		}
	}

	/**
	 * Wraps the single word in a list and delegates, so the returned list has exactly one element.
	 */
	public static List<Word> setIDontKnow(Word word, final Context context) {
		List<Word> list = new ArrayList<>();
		list.add(word);
		return setIDontKnow(list, context);
	}

	/**
	 * Single-word wrapper for setIDontKnow2, which also clears the word's known flag and date.
	 */
	public static List<Word> setIDontKnow2(Word word, final Context context) {
		List<Word> list = new ArrayList<>();
		list.add(word);
		return setIDontKnow2(list, context);
	}

	/**
	 * Single-id wrapper that loads the word as a copy through setIDontKnowIds.
	 */
	public static List<Word> setIDontKnow(int word_id, final Context context) {
		List<Integer> list = new ArrayList<>();
		list.add(word_id);
		return setIDontKnowIds(list, context);
	}

	/**
	 * Marks one word known locally, with no upload. checkIfInPortion must run before portion_id is
	 * cleared, because it reads the old portion id to hand it on.
	 */
	public static void setWordIKnowWithNoSync(int word_id) {
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		Word word = DBController.getInstance()
		                        .getWord(word_id);
		word.setKnown(1);
		word.setKnown_date(0);
		checkIfInPortion(word, realm);
		word.setPortion_id(0);
		realm.commitTransaction();
		realm.close();
	}

	/**
	 * Hands the word's portion slot to another word of the same list that is outside that portion
	 * and not known, so the portion keeps its size. Example: a word in portion 3 of list 7 passes
	 * portion 3 to the first word of list 7 with a portion other than 3 and known != 1. If no such
	 * word exists, the portion shrinks by one.
	 */
	private static void checkIfInPortion(Word word, Realm realm) {
		if (word.getPortion_id() != 0) {
			Word nextWord = realm.where(Word.class)
			                     .equalTo("list_id", word.getList_id())
			                     .notEqualTo("portion_id", word.getPortion_id())
			                     .notEqualTo("known", 1)
			                     .findFirst();
			if (nextWord != null) {
				nextWord.setPortion_id(word.getPortion_id());
			}
			word.setPortion_id(0);
		}
	}

	/**
	 * Sets the word's known flag to 1 and its known date to 0, zeroes the scores of its
	 * translates, and marks every matching dictionary entry (same word and translate, ignoring
	 * case) known with score 0. The word is then uploaded after the commit.
	 */
	public static void setWordIKnow2(int word_id, final Context context, final boolean syncAtDB) {

		List<Word> list = new ArrayList<>();
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		Word word = NotMainRealm.getWord(word_id, realm);
		list.add(word);
		word.setKnown(1);
		word.setKnown_date(0);
		List<Translate> translates = NotMainRealm.getTranslates(word_id, realm);
		List<MyDictionary> dict = NotMainRealm.getMyDictionary(realm);
		for (int i = 0; i < translates.size(); i++) {
			translates.get(i)
			          .setMydict_score(0);
			translates.get(i)
			          .setScore(0);
			for (int j = 0; j < dict.size(); j++) {
				MyDictionary dictWord = dict.get(j);
				if (dictWord.getWord()
				            .toLowerCase()
				            .equals(word.getWord()
				                        .toLowerCase())) {
					if (dictWord.getTranslate()
					            .toLowerCase()
					            .equals(translates.get(i)
					                              .getTitle()
					                              .toLowerCase())) {
						dictWord.setKnown(1);
						dictWord.setScore(0);
					}
				}
			}
		}

		// When syncAtDB is set, stored words with the same spelling receive this word's known flag
		// (now 1) inside the same transaction.
		if (syncAtDB) {
			searchAtDB(list, realm, context);
		}
		realm.commitTransaction();

		// The upload runs after the commit, so it sends the values just stored.
		String tz = Utils.getTimeStampString();
		List<List<UploadWord2>> Ul = WordSaver.saveWords50ByWords(list);
		for (int i = 0; i < Ul.size(); i++) {
			SyncApi.Request.saveWords(ListUploader.toUpload(Ul.get(i)), tz)
			               .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
				               @Override
				               public void onNext(SyncResponse response) {
				               }
			               });
		}
		realm.close();
	}

	/**
	 * Like setWordIKnow2, except that the word's own known flag and date are left as they are.
	 * searchAtDB therefore copies whatever known value the word already holds.
	 */
	public static void setWordIKnow(int word_id, final Context context, final boolean syncAtDB) {

		List<Word> list = new ArrayList<>();

		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		Word word = NotMainRealm.getWord(word_id, realm);
		list.add(word);
		List<Translate> translates = NotMainRealm.getTranslates(word_id, realm);
		List<MyDictionary> dict = NotMainRealm.getMyDictionary(realm);
		for (int i = 0; i < translates.size(); i++) {
			translates.get(i)
			          .setMydict_score(0);
			translates.get(i)
			          .setScore(0);
			for (int j = 0; j < dict.size(); j++) {
				MyDictionary dictWord = dict.get(j);
				if (dictWord.getWord()
				            .toLowerCase()
				            .equals(word.getWord()
				                        .toLowerCase())) {
					if (dictWord.getTranslate()
					            .toLowerCase()
					            .equals(translates.get(i)
					                              .getTitle()
					                              .toLowerCase())) {
						dictWord.setKnown(1);
						dictWord.setScore(0);
					}
				}
			}
		}

		if (syncAtDB) {
			searchAtDB(list, realm, context);
		}
		realm.commitTransaction();

		String tz = Utils.getTimeStampString();
		List<List<UploadWord2>> Ul = WordSaver.saveWords50ByWords(list);
		for (int i = 0; i < Ul.size(); i++) {
			SyncApi.Request.saveWords(ListUploader.toUpload(Ul.get(i)), tz)
			               .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
				               @Override
				               public void onNext(SyncResponse response) {
				               }
			               });
		}
		realm.close();
	}

	/**
	 * Resets translate scores and marks matching dictionary entries known for each word. The
	 * dictionary is reloaded for every word, so an entry changed for an earlier word is seen again
	 * for later ones.
	 */
	public static void setWordsIKnow(List<Word> list, final Context context, final boolean syncAtDB) {
		Realm r = Realm.getDefaultInstance();
		r.beginTransaction();
		for (int i = 0; i < list.size(); i++) {
			List<Translate> translates = NotMainRealm.getTranslates(list.get(i)
			                                                            .getId(), r);
			List<MyDictionary> dict = NotMainRealm.getMyDictionary(r);
			for (int j = 0; j < translates.size(); j++) {
				translates.get(j)
				          .setMydict_score(0);
				translates.get(j)
				          .setScore(0);
				for (int k = 0; k < dict.size(); k++) {
					MyDictionary dictWord = dict.get(k);
					if (dictWord.getWord()
					            .toLowerCase()
					            .equals(list.get(i)
					                        .getWord()
					                        .toLowerCase())) {
						if (dictWord.getTranslate()
						            .toLowerCase()
						            .equals(translates.get(j)
						                              .getTitle()
						                              .toLowerCase())) {
							dictWord.setKnown(1);
							dictWord.setScore(0);
						}
					}
				}
			}
		}

		// Writes the given words back before searchAtDB reads their known flags.
		r.insertOrUpdate(list);

		if (syncAtDB) {
			searchAtDB(list, r, context);
		}
		r.commitTransaction();

		String tz = Utils.getTimeStampString();
		List<List<UploadWord2>> Ul = WordSaver.saveWords50ByWords(list);
		for (int i = 0; i < Ul.size(); i++) {
			SyncApi.Request.saveWords(ListUploader.toUpload(Ul.get(i)), tz)
			               .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
				               @Override
				               public void onNext(SyncResponse response) {
				               }
			               });
		}
		r.close();
	}

	/**
	 * Works on translate copies outside any transaction: scores are zeroed in memory, then all
	 * copies are stored in one transaction with copyToRealm. The capacity hint assumes about three
	 * translates per word. The words themselves are uploaded as given.
	 */
	public static void setWordsIKnowCopy(List<Word> list) {
		Realm r = Realm.getDefaultInstance();
		List<Translate> translatesData = new ArrayList<>(list.size() * 3);
		for (int i = 0; i < list.size(); i++) {
			List<Translate> translates = NotMainRealm.getTranslatesCopy(list.get(i)
			                                                                .getId());
			for (int j = 0; j < translates.size(); j++) {
				translates.get(j)
				          .setMydict_score(0);
				translates.get(j)
				          .setScore(0);
				translatesData.add(translates.get(j));
			}
		}
		r.beginTransaction();
		r.copyToRealm(translatesData);
		r.commitTransaction();

		String tz = Utils.getTimeStampString();
		List<List<UploadWord2>> Ul = WordSaver.saveWords50ByWords(list);
		for (int i = 0; i < Ul.size(); i++) {
			SyncApi.Request.saveWords(ListUploader.toUpload(Ul.get(i)), tz)
			               .subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
				               @Override
				               public void onNext(SyncResponse response) {
				               }
			               });
		}
		r.close();
	}

	/**
	 * Resets score, known flag and known date on each word inside a transaction. Translates,
	 * dictionary entries and the server are not touched, and the same list is returned.
	 */
	public static List<Word> setIDontKnowWithNoSync(List<Word> list) {

		Realm r = Realm.getDefaultInstance();
		r.beginTransaction();
		for (int i = 0; i < list.size(); i++) {
			Word w = list.get(i);
			w.setScore(0);
			w.setKnown(0);
			w.setKnown_date(0);
		}
		r.commitTransaction();
		r.close();
		return list;
	}

	/**
	 * Same reset as the list overload, but each word is loaded through r by id. The id list is
	 * returned unchanged.
	 */
	public static List<Integer> setIDontKnowWithNoSyncIDS(List<Integer> list) {
		Realm r = Realm.getDefaultInstance();
		r.beginTransaction();
		for (int i = 0; i < list.size(); i++) {
			Word w = NotMainRealm.getWord(list.get(i), r);
			w.setScore(0);
			w.setKnown(0);
			w.setKnown_date(0);
		}
		r.commitTransaction();
		r.close();
		return list;
	}

	/**
	 * Also clears portion_id, without the slot handoff that checkIfInPortion performs in
	 * setWordIKnowWithNoSync.
	 */
	public static Word setIDontKnowWithNoSync(Word word) {
		Realm r = Realm.getDefaultInstance();
		r.beginTransaction();
		Word w = word;
		w.setScore(0);
		w.setKnown(0);
		w.setKnown_date(0);
		w.setPortion_id(0);
		r.commitTransaction();
		r.close();
		return word;
	}

	/**
	 * Clears known and known date on every word first, so that searchAtDB then copies known = 0 to
	 * stored words with the same spelling. The dictionary is read before the transaction begins.
	 */
	public static List<Word> setIDontKnow2(List<Word> list, final Context context) {

		Realm realm = Realm.getDefaultInstance();
		List<MyDictionary> dict = NotMainRealm.getMyDictionary(realm);
		realm.beginTransaction();
		for (int i = 0; i < list.size(); i++) {
			list.get(i)
			    .setKnown(0);
			list.get(i).setKnown_date(0);
		}
		for (int i = 0; i < list.size(); i++) {
			Word word = list.get(i);
			List<Translate> translates = NotMainRealm.getTranslates(word.getId(), realm);
			for (int j = 0; j < translates.size(); j++) {
				Translate translate = translates.get(j);
				translate.setScore(0);
				translate.setMydict_score(0);
				for (int k = 0; k < dict.size(); k++) {
					MyDictionary dictWord = dict.get(k);
					if (dictWord.getWord()
					            .toLowerCase()
					            .equals(word.getWord()
					                        .toLowerCase())) {
						if (dictWord.getTranslate()
						            .toLowerCase()
						            .equals(translate.getTitle()
						                             .toLowerCase())) {
							// The matching dictionary entry goes back to unknown with score 0, the
							// reverse of what the setWordIKnow methods do.
							dictWord.setKnown(0);
							dictWord.setScore(0);
						}
					}
				}
			}
		}

		searchAtDB(list, realm, context);
		realm.commitTransaction();
		realm.close();
		// The upload runs only after the realm is closed, and it sends the words as they are after
		// the reset.
		updateWords(list, context);
		return list;
	}

	/**
	 * Like setIDontKnow2, but the words' own known flag and date are not changed, so searchAtDB
	 * copies each word's existing known value.
	 */
	public static List<Word> setIDontKnow(List<Word> list, final Context context) {

		Realm realm = Realm.getDefaultInstance();
		List<MyDictionary> dict = NotMainRealm.getMyDictionary(realm);
		realm.beginTransaction();
		for (int i = 0; i < list.size(); i++) {
			Word word = list.get(i);
			List<Translate> translates = NotMainRealm.getTranslates(word.getId(), realm);
			for (int j = 0; j < translates.size(); j++) {
				Translate translate = translates.get(j);
				translate.setScore(0);
				translate.setMydict_score(0);
				for (int k = 0; k < dict.size(); k++) {
					MyDictionary dictWord = dict.get(k);
					if (dictWord.getWord()
					            .toLowerCase()
					            .equals(word.getWord()
					                        .toLowerCase())) {
						if (dictWord.getTranslate()
						            .toLowerCase()
						            .equals(translate.getTitle()
						                             .toLowerCase())) {
							dictWord.setKnown(0);
							dictWord.setScore(0);
						}
					}
				}
			}
		}

		searchAtDB(list, realm, context);
		realm.commitTransaction();
		realm.close();
		updateWords(list, context);
		return list;
	}

	/**
	 * Loads each id as a word copy, resets its translates and matching dictionary entries, and
	 * propagates through searchAtDB. Since the copies keep their stored known flag, that is the
	 * value copied to stored words with the same spelling. The copies are what is uploaded and
	 * returned.
	 */
	public static List<Word> setIDontKnowIds(List<Integer> list, final Context context) {

		Realm realm = Realm.getDefaultInstance();
		List<Word> list2 = new ArrayList<>(list.size() * 2);
		for (int i = 0; i < list.size(); i++) {
			list2.add(NotMainRealm.getWordCopy(list.get(i), realm));
		}
		List<MyDictionary> dict = NotMainRealm.getMyDictionary(realm);
		realm.beginTransaction();
		for (int i = 0; i < list2.size(); i++) {
			Word word = list2.get(i);
			List<Translate> translates = NotMainRealm.getTranslates(word.getId(), realm);
			for (int j = 0; j < translates.size(); j++) {
				Translate translate = translates.get(j);
				translate.setScore(0);
				translate.setMydict_score(0);
				for (int k = 0; k < dict.size(); k++) {
					MyDictionary dictWord = dict.get(k);
					if (dictWord.getWord()
					            .toLowerCase()
					            .equals(word.getWord()
					                        .toLowerCase())) {
						if (dictWord.getTranslate()
						            .toLowerCase()
						            .equals(translate.getTitle()
						                             .toLowerCase())) {
							dictWord.setKnown(0);
							dictWord.setScore(0);
						}
					}
				}
			}
		}
		searchAtDB(list2, realm, context);
		realm.commitTransaction();
		realm.close();
		updateWords(list2, context);
		return list2;
	}

	/**
	 * Marks each word known locally with no upload. Unlike setWordIKnowWithNoSync, portion slots
	 * are not handed on.
	 */
	public static void setWordsIKnowIdsWithNoSync(List<Integer> list) {
		Realm realm = Realm.getDefaultInstance();
		realm.beginTransaction();
		for (int i = 0; i < list.size(); i++) {
			Word word = DBController.getInstance()
			                        .getWord(list.get(i));
			word.setKnown(1);
			word.setKnown_date(0);
		}
		realm.commitTransaction();
		realm.close();
	}

	/**
	 * Runs one transaction and one upload per id, in list order.
	 */
	public static void setWordsIKnowIds(List<Integer> list, final Context context, final boolean syncAtDB) {
		for (int i = 0; i < list.size(); i++) {
			setWordIKnow(list.get(i), context, syncAtDB);
		}
	}

	/**
	 * Loads all words by id and handles them in one transaction, with batched uploads through
	 * setWordsIKnow.
	 */
	public static void setWordsIKnowIds2(List<Integer> list, final Context context, final boolean syncAtDB) {
		Realm realm = Realm.getDefaultInstance();
		setWordsIKnow(NotMainRealm.getWordsByIds2(list, realm), context, syncAtDB);
		realm.close();
	}

	/**
	 * Copy-based variant: loads word copies by id and passes them to setWordsIKnowCopy.
	 */
	public static void setWordsIKnowIds2Copy(List<Integer> list) {
		Realm realm = Realm.getDefaultInstance();
		setWordsIKnowCopy(NotMainRealm.getWordsByIds2Copy(list, realm));
		realm.close();
	}

	/**
	 * Log tag used by log and updateDict.
	 */
	private final static String TAG = "VocabularySync";
}
