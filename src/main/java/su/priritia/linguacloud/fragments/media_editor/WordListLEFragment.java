/*
 * Shows the words of one stored word list, with their translations from the local database, as a
 * checkable list with sticky headers, and lets the user hear, tick, filter, sort and act on them.
 * onCreate reads the list id from the arguments. onCreateView finds the views, wires the toolbar
 * and footbar, and fills the adapter through initList2, getData and setContent2. Every bulk action
 * reads the ticks straight from the adapter's items through getWwtList, so the adapter must be
 * filled before any dialog choice runs. Actions that write to the database then rebuild the items
 * from it with setContent2.
 */
package su.priritia.linguacloud.fragments.media_editor;

import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.brandongogetap.stickyheaders.StickyLayoutManager;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.R;
import su.priritia.linguacloud.adapter.WordsAdapterCheckable;
import su.priritia.linguacloud.command.AddListOrFolder;
import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.Translate;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.fragments.BaseFragment;
import su.priritia.linguacloud.fragments.Fragments;
import su.priritia.linguacloud.helper.ListUploader;
import su.priritia.linguacloud.helper.PlayedMarks;
import su.priritia.linguacloud.helper.RetrofitMultipart;
import su.priritia.linguacloud.helper.TranslateWordComparator;
import su.priritia.linguacloud.helper.Utils;
import su.priritia.linguacloud.helper.VocabularySync;
import su.priritia.linguacloud.helper.WordSaver;
import su.priritia.linguacloud.helper.icommand.ICommand;
import su.priritia.linguacloud.model.SyncResponse;
import su.priritia.linguacloud.model.UploadWord2;
import su.priritia.linguacloud.model.WordItem;
import su.priritia.linguacloud.model.WordWithTranslate;
import su.priritia.linguacloud.network.SyncApi;
import su.priritia.linguacloud.view.FootbarView;
import su.priritia.linguacloud.view.ToolbarView;

/**
 * Экран списка слов при редактировании текста
 */
public class WordListLEFragment extends BaseFragment {

	private ToolbarView toolbar;
	private FootbarView footbar;
	private boolean online;
	private RecyclerView recyclerView;
	private WordsAdapterCheckable adapter;
	/**
	 * Id of the list whose words are shown; used to load them and passed on to the import screen.
	 */
	private int wordlistID;
	private ProgressBar progressBar;
	private TextToSpeech TTS;
	/**
	 * Created in onCreateView on the thread that builds the view, and handed, with the adapter, to
	 * the utterance listener that playedMarks supplies.
	 */
	private Handler handler;
	/**
	 * Hands out an utterance id for each spoken part (add returns the id string) and builds the
	 * progress listener that reacts to those ids.
	 */
	private final PlayedMarks playedMarks = new PlayedMarks();

	private static final String TAG = "WordListLEFragment";

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null, so the fragment has to be created with a Bundle; a
		// missing key reads as false or 0, which is Bundle's default.
		online = getArguments().getBoolean("online_search");
		wordlistID = getArguments().getInt("wordlist_id");
	}

	@Override
	protected Fragments getFragmentType() {
		return Fragments.NEW_LIST_LE;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wordlist_le, container, false);

		// Shared engine from Controller; both play methods assume it is set and ready.
		TTS = Controller.getInstance().getTTS();

		handler = new Handler();

		setViews(view);
		setToolbar();
		setFootbar();

		// Must run after setViews, because initList2 uses recyclerView and setContent2 uses
		// progressBar.
		initList2();

		return view;
	}

	private void initList2() {

		adapter = new WordsAdapterCheckable();
		// The adapter is passed to the layout manager as well, so the same object supplies both
		// the rows and the sticky headers.
		recyclerView.setLayoutManager(new StickyLayoutManager(getContext(), adapter));
		recyclerView.setAdapter(adapter);

		// A tap on a word item speaks it; items of any other type, such as headers, are ignored.
		adapter.setItemClickListener(new ICommand<WordItem>() {
			@Override
			public void exec(WordItem arg) {
				// 2 - элемент-слово
				if (arg.getType() == 2) {
					// Relies on every type-2 item being a WordWithTranslate.
					WordWithTranslate wwt = ((WordWithTranslate) arg);
					playWithListener(wwt);
				}
			}
		});

		// The second action toggles the tick on a word item and redraws the whole list.
		adapter.setItemSecondListener(new ICommand<WordItem>() {
			@Override
			public void exec(WordItem arg) {
				if (arg.getType() == 2) {
					WordWithTranslate wwt = ((WordWithTranslate) arg);
					wwt.checked = !wwt.checked;
					adapter.notifyDataSetChanged();
				}
			}
		});

		getData();
	}

	/**
	 * Воспроизведение
	 * @param wwt - данные рендера
	 */
	public void play(WordWithTranslate wwt) {
		// The word is spoken in English, then the translation in Russian; QUEUE_FLUSH drops
		// whatever was still queued, and QUEUE_ADD appends the translation after the word.
		TTS.setLanguage(new Locale("en"));
		TTS.speak(wwt.word, TextToSpeech.QUEUE_FLUSH, null);
		TTS.setLanguage(new Locale("ru"));
		TTS.speak(wwt.translate, TextToSpeech.QUEUE_ADD, null);
	}

	/**
	 * Воспроизведение
	 * @param wwt - данные рендера
	 */
	private void playWithListener(WordWithTranslate wwt) {
		// Each of the two parts gets its own utterance id from playedMarks.add, written into the
		// same map by overwriting the key. Both parts use QUEUE_ADD, so quick repeated taps queue
		// up instead of cutting each other off.
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, playedMarks.add(wwt));
		TTS.setLanguage(new Locale("en"));
		// Set before speak so that progress for this utterance reaches the listener.
		TTS.setOnUtteranceProgressListener(playedMarks.listener(handler, adapter));
		TTS.speak(wwt.word, TextToSpeech.QUEUE_ADD, hashMap);

		TTS.setLanguage(new Locale("ru"));
		hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, playedMarks.add(wwt));
		TTS.speak(wwt.translate, TextToSpeech.QUEUE_ADD, hashMap);
	}

	private void getData() {
		setContent2();
	}

	private void setContent2() {
		final List list = new ArrayList<>();
		List<Word> ww = DBController.getInstance().getWords(wordlistID);

		for (int i = 0; i < ww.size(); i++) {
			// One render item per stored word, with its translations loaded by word_id.
			WordWithTranslate ww0 = new WordWithTranslate(ww.get(i));
			List<Translate> tl = DBController.getInstance().getTranslates(ww0.word_id);
			if (tl.size() == 0) {
				// A word with no translations gets state 3014.
				ww0.state = 3014;
			}
			ww0.setFullTranslate(tl);
			ww0.closeState = WordWithTranslate.State.CENTER;
			list.add(ww0);
		}

		// Items are ordered by IDComparator before they reach the adapter.
		Collections.sort(list, new WordWithTranslate.IDComparator());

		// Loading is synchronous, so the progress bar is hidden as soon as the list is built.
		progressBar.setVisibility(View.GONE);
		adapter.setDataEditor(list, getContext());
	}

	private void setFootbar() {
		// Delete removes the ticked words, Apply opens the smart-choice dialog, Sort opens the
		// sort dialog, and the text action opens the action menu.
		footbar.nonDeleteMode();
		footbar.setActionsListeners(new FootbarView.ActionsListener() {
			@Override
			public void onDelete() {
				delete();
			}

			@Override
			public void onApply() {
				smartChoice();
			}

			@Override
			public void onSort() {
				sort();
			}
		});
		footbar.setOnTextActionListener(new FootbarView.TextActionListener() {
			@Override
			public void onAction() {
				actions();
			}
		});
	}

	//region choice by section

	private static final int CHECK_ALL = 0;
	/**
	 * These values must match the order of the entries in smartChoice's dialog, because choiceBy
	 * receives the index of the chosen entry; reordering the strings means renumbering these.
	 */
	private static final int UNKNOWN = 1;
	private static final int LOW_KNOWN = 2;
	private static final int MID_KNOWN = 3;
	private static final int GOOD_KNOWN = 4;
	private static final int FULL_KNOWN = 5;
	private static final int UNCHECK_ALL = 6;

	/**
	 * Контрольный экран смарт выбора
	 */
	private void smartChoice() {
		showDialog(getString(R.string.choose_action),
				new String[]{
						getString(R.string.filter_select_all),
						getString(R.string.unknown),
						getString(R.string.low_known),
						getString(R.string.mid_known),
						getString(R.string.good_known),
						getString(R.string.full_known),
						getString(R.string.uncheck_all)
				},
				new ICommand<Integer>() {
					@Override
					public void exec(Integer which) {
						choiceBy(which);
					}
				});
	}

	/**
	 * Отметка слов по выбранному критерию
	 *
	 * @param which - ID выбранного критерия
	 */
	private void choiceBy(Integer which) {
		// An index with no case changes nothing, but the list is still redrawn.
		switch (which) {
			case CHECK_ALL: selectAll(true); break;
			case UNKNOWN: checkUnknown();break;
			case LOW_KNOWN: checkLowKnown(); break;
			case MID_KNOWN: checkMidKnow(); break;
			case GOOD_KNOWN: checkGoodKnow(); break;
			case FULL_KNOWN: checkFullKnow(); break;
			case UNCHECK_ALL: selectAll(false); break;
			default: break;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Проверка на полное знание
	 */
	private void checkFullKnow() {
		// Like the other check methods, this only sets ticks and never clears them, so choices add
		// up: picking Unknown and then Low leaves both groups ticked.
		List<WordWithTranslate> list = getWwtList();
		for (int i = 0; i < list.size(); i++) {
			WordWithTranslate wwt = list.get(i);
			// Only words with known == 1 can match here, while the other bands need known == 0. A
			// word with known == 1 and score ≤ 100 therefore matches no band.
			if (wwt.score > 100 && wwt.known == 1) wwt.checked = true;
		}
	}

	/**
	 * Проверка на хорошее знание
	 */
	private void checkGoodKnow() {
		List<WordWithTranslate> list = getWwtList();
		for (int i = 0; i < list.size(); i++) {
			WordWithTranslate wwt = list.get(i);
			// Band 70 < score ≤ 100; for example, score 85 with known 0 is ticked here and by no
			// other band.
			if (wwt.score > 70 && wwt.score <= 100 && wwt.known == 0) wwt.checked = true;
		}
	}

	/**
	 * Проверка на посредственное знание
	 */
	private void checkMidKnow() {
		List<WordWithTranslate> list = getWwtList();
		for (int i = 0; i < list.size(); i++) {
			WordWithTranslate wwt = list.get(i);
			// Band 35 < score ≤ 70; for example, score 50 with known 0 lands here only.
			if (wwt.score > 35 && wwt.score <= 70 && wwt.known == 0) wwt.checked = true;
		}
	}

	/**
	 * Проверка на плохое знание
	 */
	private void checkLowKnown() {
		List<WordWithTranslate> list = getWwtList();
		for (int i = 0; i < list.size(); i++) {
			WordWithTranslate wwt = list.get(i);
			// Band 0 < score ≤ 35; a negative score matches no band at all.
			if (wwt.score > 0 && wwt.score <= 35 && wwt.known == 0) wwt.checked = true;
		}
	}

	/**
	 * Проверка на не знание
	 */
	private void checkUnknown() {
		List<WordWithTranslate> list = getWwtList();
		for (int i = 0; i < list.size(); i++) {
			WordWithTranslate wwt = list.get(i);
			// Only a score of exactly 0 counts as unknown.
			if (wwt.score == 0 && wwt.known == 0) wwt.checked = true;
		}
	}

	/**
	 * Проверка все/ничего
	 * @param b - проверить или снять проверку со всех
	 */
	private void selectAll(boolean b) {
		List<WordWithTranslate> list = getWwtList();
		for (int i = 0; i < list.size(); i++) {
			WordWithTranslate wwt = list.get(i);
			wwt.checked = b;
		}
		adapter.notifyDataSetChanged();
	}


	//endregion


	//region set

	private void setToolbar() {
		// Back and apply both end in onBackPressed; apply goes through done().
		toolbar.setTitle(R.string.fragment_wordlist_le_title);
		toolbar.setBackListener(new ToolbarView.ToolbarListener() {
			@Override
			public void onClick() {
				getActivity().onBackPressed();
			}
		});
		toolbar.setApplyListener(new ToolbarView.ToolbarListener() {
			@Override
			public void onClick() {
				done();
			}
		});
	}

	private void setViews(View view) {
		toolbar = (ToolbarView) view.findViewById(R.id.toolbar);
		footbar = (FootbarView) view.findViewById(R.id.footbar);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
	}

	//endregion

	//region action callbacks

	private void delete() {
		deleteAtDB();
	}



	//endregion

	// region get

	/**
	 * Список слов рендера
	 * @return - список
	 */
	private List<WordWithTranslate> getWwtList() {
		return getWwtList2();
	}

	private List<WordWithTranslate> getWwtList2() {
		// The adapter's list mixes word items with other item types.
		List<WordItem> base = adapter.getList();

		List<WordWithTranslate> list = new ArrayList<>();
		for (int i = 0; i < base.size(); i++) {
			if (base.get(i).getType() == 2) {
				// The same objects are added, not copies, so setting checked on an item in the
				// returned list changes what the adapter shows.
				list.add((WordWithTranslate) base.get(i));
			}
		}
		return list;
	}

	/**
	 * Список всех проверенных
	 * @return - список проверенных
	 */
	private List<WordWithTranslate> getAllChecked() {
		// Keeps the adapter's order.
		List<WordWithTranslate> base = getWwtList();
		List<WordWithTranslate> slaveList = new ArrayList<>();

		for (int i = 0; i < base.size(); i++) {
			if (base.get(i).checked) slaveList.add(base.get(i));
		}

		return slaveList;
	}

	private List<WordWithTranslate> getAllUnchecked() {
		List<WordWithTranslate> base = getWwtList();
		List<WordWithTranslate> slaveList = new ArrayList<>();

		for (int i = 0; i < base.size(); i++) {
			if (!base.get(i).checked) slaveList.add(base.get(i));
		}

		return slaveList;
	}

	/**
	 * Список ID всех проверенных
	 * @return - список ID
	 */
	private List<Integer> getAllCheckedIDS() {
		List<WordWithTranslate> checked = getAllChecked();
		List<Integer> list = new ArrayList<>(checked.size() * 2);
		for (int i = 0; i < checked.size(); i++) {
			list.add(checked.get(i).word_id);
		}
		return list;
	}

	private List<Integer> getAllUncheckedIDS() {
		List<WordWithTranslate> unchecked = getAllUnchecked();
		List<Integer> list = new ArrayList<>(unchecked.size() * 2);
		for (int i = 0; i < unchecked.size(); i++) {
			list.add(unchecked.get(i).word_id);
		}
		return list;
	}

	/**
	 * Удаление проверенных из БД
	 */
	private void deleteAtDB() {
		// Walks the list taken before the loop, so the setContent2 call inside the loop rebuilds
		// the adapter without changing which items this loop still visits.
		Realm realm = Realm.getDefaultInstance();
		List<WordWithTranslate> list = getWwtList();
		for (int i = 0; i < list.size(); i++) {
			WordWithTranslate wwt = list.get(i);
			if (wwt.checked) {
				// One transaction per ticked word removes its Word row and every Translate row
				// with the same word_id together.
				realm.beginTransaction();
				Word word = realm.where(Word.class).equalTo("id", wwt.word_id).findFirst();
				word.deleteFromRealm();
				RealmResults<Translate> results = realm.where(Translate.class).equalTo("word_id", wwt.word_id).findAll();
				results.deleteAllFromRealm();
				realm.commitTransaction();

				String dateTime = Utils.getTimeStampString();
				// The removal is also sent to the server with the current timestamp; onNext
				// ignores the response.
				SyncApi.Request.removeWord(wwt.word_id, dateTime).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
					@Override
					public void onNext(SyncResponse o) {

					}
				});

				setContent2();
			}
		}
		realm.close();
		// Final rebuild after the Realm instance has been closed.
		setContent2();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Конец операции - меняем фрагмент
	 */
	private void done() {
		getActivity().onBackPressed();
	}

	/**
	 * Контрольный экран сортировки
	 */
	private void sort() {
		showDialog(getString(R.string.sort_by),
				new String[]{
						getString(R.string.sort_by_abc),
						getString(R.string.sort_by_added_time),
						getString(R.string.sort_by_known)
				},
				new ICommand<Integer>() {
					@Override
					public void exec(Integer which) {
						sortBy(which);
					}
				});
	}

	/**
	 * Must follow the order of the entries in actions()'s dialog, since actionsBy receives the
	 * chosen index.
	 */
	private static final int DELETE = 0;
	private static final int NEW_FROM_SELECTED = 1;
	private static final int UNCHECKED_AS_KNOWN = 2;
	private static final int CHECKED_AS_UNKNOWN = 3;
	private static final int CHECKED_AS_KNOWN = 4;
	private static final int IMPORT = 5;


	/**
	 * Контрольный экран опций
	 */
	private void actions() {
		showDialog(getString(R.string.choose_action),
				new String[]{
						getString(R.string.delete),
						getString(R.string.checked_as_new_list),
						getString(R.string.unchecked_as_known),
						getString(R.string.checked_as_unknown),
						getString(R.string.checked_as_known),
						getString(R.string.fragment_text_import_title)
				},
				new ICommand<Integer>() {
					@Override
					public void exec(Integer which) {
						actionsBy(which);
					}
				});
	}

	/**
	 * Контрольный экран опций
	 * @param which - ID действия
	 */
	private void actionsBy(int which) {
		switch (which) {
			case DELETE: deleteAtDB(); break;
			case NEW_FROM_SELECTED: createNewListFromChecked(); break;
			case UNCHECKED_AS_KNOWN: uncheckedAsKnown(); break;
			case CHECKED_AS_UNKNOWN: checkedAsUnknownCopy(); break;
			case CHECKED_AS_KNOWN: checkedAsKnown(); break;
			// Opens the import screen with this list's id in the bundle.
			case IMPORT: switchFragment(Fragments.TEXT_IMPORT, bundleListID(wordlistID)); break;
			default:break;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Опция: Все отмеченные локально назначить словами не знаю локальная БД правки не синхронизуються
	 */
	private void checkedAsUnknownCopy() {
		// The toast is shown on an empty selection, but setContent2 still runs in both branches.
		if (getAllChecked().size() == 0) {
			toast(R.string.choose_something);
		} else {
			// This list is final and is not changed afterwards, because the background thread
			// reads the same list.
			final List<Integer> ids = getAllCheckedIDS();

			// Основная БД правится в текущем потоке, копия - в фоновом
			VocabularySync.setIDontKnowWithNoSyncIDS(ids);

			new Thread(new Runnable() {
				@Override
				public void run() {
					NotMainRealm.myDictionarySetIDontKnowIDsCopy(ids);
				}
			}).start();
		}
		setContent2();
	}

	/**
	 * Опция: Все неотмеченные локально назначить словами знаю локальная БД правки не синхронизуються
	 */
	private void uncheckedAsKnown() {
		// Acts on the opposite of the selection: with 10 words and 3 ticked, the other 7 are
		// marked known. If every word is ticked, only the toast is shown.
		if (getAllUnchecked().size() == 0) {
			toast(R.string.choose_something);
		}

		else {
			final List<Integer> ids = getAllUncheckedIDS();

			// Основная БД правится в текущем потоке, копия - в фоновом
			VocabularySync.setWordsIKnowIdsWithNoSync(ids);

			new Thread(new Runnable() {
				@Override
				public void run() {
					NotMainRealm.myDictionarySetIKnowIdsCopy(ids);
				}
			}).start();

			adapter.notifyDataSetChanged();
		}
		setContent2();
	}

	/**
	 * Опция: Все отмеченные локально назначить словами знаю локальная БД правки не синхронизуються
	 */
	private void checkedAsKnown() {
		// Same steps as uncheckedAsKnown, but applied to the ticked words.
		if (getAllChecked().size() == 0) {
			toast(R.string.choose_something);
		} else {
			final List<Integer> ids = getAllCheckedIDS();

			// Основная БД правится в текущем потоке, копия - в фоновом
			VocabularySync.setWordsIKnowIdsWithNoSync(ids);

			new Thread(new Runnable() {
				@Override
				public void run() {
					NotMainRealm.myDictionarySetIKnowIdsCopy(ids);
				}
			}).start();

			adapter.notifyDataSetChanged();
		}
		setContent2();
	}

	/**
	 * Опция: помеченные опции сохранить как список
	 */
	private void createNewListFromChecked() {
		// The callback receives the name entered in the dialog and only runs once it is confirmed.
		if (getAllCheckedIDS().size() == 0) toast(R.string.choose_something);
		else AddListOrFolder.createListWithCopyWords(getContext(), new ICommand<String>() {
			@Override
			public void exec(String arg) {
				// The new list's id is used both locally and for the header sent to the server.
				int newList = DBController.getInstance().createList(0, arg);
				/*
					Загоняем заголовок на сервер с ID как на устройстве
				 */
				String dateTime = Utils.getTimeStampString();
				SyncApi.Request.saveWordList(RetrofitMultipart.getListMP2Map(newList, dateTime)).subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
					@Override
					public void onNext(SyncResponse o) {

					}
				});
				/*
					Циклично (для того что бы не превышала кол-во единовременно загоняемых слов) загоняем на сервер слова
				 */
				DBController.getInstance().makeCopyOfWordsToNewList(newList, getAllCheckedIDS());
				List<Word> words = DBController.getInstance().getWords(newList);
				List<List<UploadWord2>> wordsList = WordSaver.saveWords50ByWords(words);
				// Every batch is sent with the same timestamp as the list header, and responses
				// are ignored.
				for (int i = 0; i < wordsList.size(); i++) {
					SyncApi.Request.saveWords(ListUploader
							.toUpload(wordsList.get(i)), dateTime)
							.subscribe(new SyncApi.OfflineSubscriber<SyncResponse>() {
								@Override
								public void onNext(SyncResponse o) {

								}
							});
				}

				// Afterwards the screen switches to the new list.
				switchFragment(Fragments.WORDLIST, bundleListID(newList));
			}
		});
	}

	/**
	 * Сортировка
	 * @param which - что делать
	 */
	private void sortBy(int which) {
		// Sorts the adapter's own list in place, headers included, with the WordItem comparators;
		// indices 0 to 2 follow the dialog's order: alphabet, time added, known.
		switch (which) {
			case 0: Collections.sort(adapter.getList(), new TranslateWordComparator.AbcWI()); break;
			case 1:	Collections.sort(adapter.getList(), new TranslateWordComparator.DateWI()); break;
			case 2: Collections.sort(adapter.getList(), new TranslateWordComparator.KnownWI()); break;
			default:
				break;
		}

		adapter.notifyDataSetChanged();
	}

	//endregion
}
