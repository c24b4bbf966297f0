/*
 * Supplies the offline vocabulary list from a JSON file in the app's files directory. tryCheck
 * starts a download of that file when it is missing, and getOffline parses it into a Vocabulary
 * list that is stored in Controller, so later calls reuse the stored list instead of reading the
 * file again. A missing, unreadable or empty file yields an empty list.
 */
package su.priritia.linguacloud.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

import su.priritia.linguacloud.Controller;
import su.priritia.linguacloud.model.Vocabulary;

public class OfflineVocabularyHelper {
    private final static String FILENAME = "offlineVocabulary.json";

    public static boolean check(Context context) {
        File file = new File(FileSystem.getFilesDir(context) + "/" + FILENAME);
        if (file.exists()) return true;
        return false;
    }

    /**
     * Returns false whenever the file was absent at the moment of the check, after starting a
     * download; a later call sees the file once it is saved.
     */
    public static boolean tryCheck(Context context) {
        if (check(context)) return true;
        download(context);
        return false;
    }

    private static void download(Context context) {
        new FileDownloader("https://vocabulary-host.example/files/vocabulary.json",
                FileSystem.getFilesDir(context),
                FILENAME).execute();
    }

    /**
     * makeOfflineList runs as soon as this method is called, on the caller's thread, not when the
     * Observable is subscribed; the result is stored in Controller only inside map, i.e. on
     * subscription.
     */
    public static Observable<List<Vocabulary>> getOffline(Context context) {
        if (Controller.getInstance().getOfflineVocabulary() == null) {
            return Observable.from(makeOfflineList(context)).toList().map(new Func1<List<Vocabulary>, List<Vocabulary>>() {
                @Override
                public List<Vocabulary> call(List<Vocabulary> list) {
                    Controller.getInstance().setOfflineVocabulary(list);
                    return Controller.getInstance().getOfflineVocabulary();
                }
            });
        } else return Observable.from(Controller.getInstance().getOfflineVocabulary()).toList();
    }

    private static List<Vocabulary> makeOfflineList(Context context) {
        File file = new File(FileSystem.getFilesDir(context) + "/" + FILENAME);
        String content = getJsonText(file);
        if (content == null) return new ArrayList<>();
        // Gson can return null for content that parses to JSON null, hence the fallback below.
        List<Vocabulary> list = new Gson().fromJson(content, getTypeToken());
        return list != null ? list : new ArrayList<Vocabulary>();
    }

    private static Type getTypeToken() {
        return new TypeToken<List<Vocabulary>>(){}.getType();
    }

    /**
     * Lines are joined without separators, which keeps JSON valid since newlines there are only
     * whitespace; any failure returns null, which makeOfflineList turns into an empty list.
     */
    private static String getJsonText(File localFile) {
        try {
            FileInputStream fis = new FileInputStream(localFile);
            try {
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader bufferedReader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) sb.append(line);
                return sb.toString();
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
