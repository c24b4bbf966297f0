/*
 * Turns words into UploadWord2 objects through ListUploader.wordsToUpload2, then splits them into
 * consecutive batches of at most 50, keeping their order. The four public methods differ only in
 * where the words come from: words played for a game score, a copied list, a given list of words,
 * or chosen ids within a list.
 */
package su.priritia.linguacloud.helper;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.database.NotMainRealm;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.model.UploadWord2;

public class WordSaver {

    public final static String TAG = WordSaver.class.getSimpleName();

    /**
     * Source words are the ones returned by ListUploader.getPlayedWordsToUpload for this score.
     */
    public static List<List<UploadWord2>> saveWords50ByGameScore(int score){
        List<UploadWord2> wordsForUploading = ListUploader.wordsToUpload2(ListUploader.getPlayedWordsToUpload(score));
        List<List<UploadWord2>> halfStar = new ArrayList<>();

        // Drains the list from the front: 120 words become batches of 50, 50 and 20, and an empty
        // source gives an empty outer list.
        while (wordsForUploading.size() > 0){
            List<UploadWord2> m = new ArrayList<>(100);
            for (int i = 0; i < 50 && wordsForUploading.size() != 0; i ++){
                // remove(Object) drops the first equal element, which is this same element at
                // index 0.
                UploadWord2 oneStar = wordsForUploading.get(0);
                m.add(oneStar);
                wordsForUploading.remove(oneStar);
            }
            halfStar.add(m);
        }

        return halfStar;
    }

    public static List<List<UploadWord2>> saveWords50ByListID(int listID){
        // Source words are the copies NotMainRealm.getWordsCopy returns for this list id.
        List<UploadWord2> wordsForUploading = ListUploader.wordsToUpload2(NotMainRealm.getWordsCopy(listID));
        List<List<UploadWord2>> halfStar = new ArrayList<>();

        while (wordsForUploading.size() > 0){
            List<UploadWord2> m = new ArrayList<>(100);
            for (int i = 0; i < 50 && wordsForUploading.size() != 0; i ++){
                UploadWord2 oneStar = wordsForUploading.get(0);
                m.add(oneStar);
                wordsForUploading.remove(oneStar);
            }
            halfStar.add(m);
        }

        return halfStar;
    }

    public static List<List<UploadWord2>> saveWords50ByWords(List<Word> words){
        // Source words are the ones passed in.
        List<UploadWord2> wordsForUploading = ListUploader.wordsToUpload2(words);
        List<List<UploadWord2>> halfStar = new ArrayList<>();

        while (wordsForUploading.size() > 0){
            List<UploadWord2> m = new ArrayList<>(100);
            for (int i = 0; i < 50 && wordsForUploading.size() != 0; i ++){
                UploadWord2 oneStar = wordsForUploading.get(0);
                m.add(oneStar);
                wordsForUploading.remove(oneStar);
            }
            halfStar.add(m);
        }

        return halfStar;
    }

    public static List<List<UploadWord2>> saveWords50ByWordsIDs(List<Integer> wordIDs, int listID){
        // Source words are the copies of the given ids within the list listID.
        List<UploadWord2> wordsForUploading = ListUploader.wordsToUpload2(NotMainRealm.getWordsCopyByIds(listID, wordIDs));
        List<List<UploadWord2>> halfStar = new ArrayList<>();

        while (wordsForUploading.size() > 0){
            List<UploadWord2> m = new ArrayList<>(100);
            for (int i = 0; i < 50 && wordsForUploading.size() != 0; i ++){
                UploadWord2 oneStar = wordsForUploading.get(0);
                m.add(oneStar);
                wordsForUploading.remove(oneStar);
            }
            halfStar.add(m);
        }

        return halfStar;
    }

    /**
     * Logs the size of each batch between two marker lines.
     */
    private static void test(List<List<UploadWord2>> mime){
        Log.i(TAG, "test: ==>=>==");
        for (int i = 0; i < mime.size(); i++) {
            Log.i(TAG, "test: " + mime.get(i).size());
        }
        Log.i(TAG, "test: ==-=-==");
    }

}
