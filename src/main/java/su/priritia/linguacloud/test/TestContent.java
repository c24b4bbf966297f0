/*
 * Builds a fixed sample set of folders and word lists in memory and hands both to the DBController
 * singleton. The constructor first creates twelve word lists, each naming its folder by a
 * hard-coded integer id. It then links child folders to their parents and collects all six
 * folders, and only after that passes both lists on. Nothing ties a word list to its folder except
 * the integer id, so the ids used in generateLists must match the ids given to the Folder fields.
 */
package su.priritia.linguacloud.test;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Folder;
import su.priritia.linguacloud.database.model.WordList;

public class TestContent {

    private static final String TAG = TestContent.class.toString();

    /**
     * Filled by generateLists through add; its size at each call also sets the id of the next word
     * list.
     */
    public List<WordList> wordLists = new ArrayList<>();
    public List<Folder> foldersList = new ArrayList<>();

    /**
     * Folder ids 2 to 7 are the values generateLists refers to; changing one here without changing
     * it there leaves those word lists pointing at no folder.
     */
    Folder serials = new Folder(2, "Сериалы");
    Folder got = new Folder(3, "Игра престолов");
    Folder tbbt = new Folder(4, "Теория большого взрыва");

    Folder films = new Folder(5, "Кино");
    Folder comedy = new Folder(6, "Комедии");
    Folder horror = new Folder(7, "Ужасы");

    public TestContent() {
        generateLists();
        generateContent();
        DBController.getInstance().setWordLists(wordLists);
        DBController.getInstance().setFolderList(foldersList);
    }

    private void generateContent() {

        // Each call copies the parent's id into the child's folder_id, so comedy and horror end up
        // under 5 and got and tbbt under 2.
        addFolder(films, comedy);
        addFolder(films, horror);

        addFolder(serials, got);
        addFolder(serials, tbbt);

        foldersList.add(serials);
        foldersList.add(got);
        foldersList.add(tbbt);
        foldersList.add(films);
        foldersList.add(comedy);
        foldersList.add(horror);
    }

    private void addFolder(Folder parentFolder, Folder childFolder) {
        childFolder.setFolder_id(parentFolder.getId());
    }

    private void generateLists() {

        // got
        add(list("Игра престолов - Первый сезон", "https://st.kp.yandex.net/images/poster/sm_1528764.jpg", 3));
        add(list("Игра престолов - Второй сезон", "https://st.kp.yandex.net/images/poster/sm_1832042.jpg", 3));

        // tbbt
        add(list("Теория большого взрыва - Первый сезон", "https://st.kp.yandex.net/images/poster/sm_608766.jpg", 4));
        add(list("Теория большого взрыва - Второй сезон", "https://st.kp.yandex.net/images/poster/sm_1664627.jpg", 4));

        // serials
        add(list("Очень странные дела", "https://st.kp.yandex.net/images/film_iphone/iphone360_915196.jpg", 2));
        add(list("Американские боги", "https://st.kp.yandex.net/images/film_iphone/iphone360_591843.jpg", 2));

        // comedy
        add(list("Мальчишник в Вегасе",  "https://st.kp.yandex.net/images/film_iphone/iphone360_426004.jpg", 6));
        add(list("Американский пирог",  "https://st.kp.yandex.net/images/film_iphone/iphone360_5129.jpg", 6));

        // horror
        add(list("Сайлент Хилл",  "https://st.kp.yandex.net/images/film_iphone/iphone360_78871.jpg", 7));
        add(list("Заклятие",  "https://st.kp.yandex.net/images/film_iphone/iphone360_468994.jpg", 7));

        // films
        add(list("Дюнкерк",  "https://st.kp.yandex.net/images/film_iphone/iphone360_931677.jpg", 5));
        add(list("Безумный Макс: Дорога ярости",  "https://st.kp.yandex.net/images/film_iphone/iphone360_453406.jpg", 5));
    }

    private WordList list(String name, String imageUrl, int folderId) {
        // Ids start at 10 and follow insertion order because add runs right after each call: the
        // third list sees size 2 and gets id 12. Building two lists before adding either would
        // give them the same id.
        WordList wordList = new WordList(wordLists.size() + 10, name, imageUrl, folderId);
        return wordList;
    }

    private void add(WordList wordList) {
        wordLists.add(wordList);
    }

}
