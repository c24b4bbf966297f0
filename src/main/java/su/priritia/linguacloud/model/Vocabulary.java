/*
 * Gson model for a vocabulary entry with an Id, a Title and its list of TranslationByWord items.
 * The static sort method ranks entries against a prefix: exact title matches first, then titles
 * starting with the prefix, then the rest. Each group is ordered by title length and then
 * alphabetically.
 */
package su.priritia.linguacloud.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Vocabulary {
    @Expose
    @SerializedName("Id")
    public String id;

    @Expose
    @SerializedName("Title")
    public String title;

    @Expose
    @SerializedName("Translates")
    public List<TranslationByWord> translates;

    /**
     * Sorts the caller's list in place and removes the matched entries from it, so afterwards
     * words holds only titles that neither equal nor start with the prefix. A null title throws.
     * Example: prefix "cat" with titles category, cat, act and cats sorts to act, cat, cats,
     * category and returns cat, cats, category, act.
     */
    public static List<Vocabulary> sort(List<Vocabulary> words, String prefix) {
        List<Vocabulary> resultList = new ArrayList<>(words.size() * 2);
        Collections.sort(words, new Comparator<Vocabulary>() {
            @Override
            public int compare(Vocabulary vocabulary, Vocabulary t1) {
                // Shorter titles come first; titles of equal length fall back to String.compareTo.
                if (vocabulary.title.length() - t1.title.length() == 0)
                    return vocabulary.title.compareTo(t1.title);
                else
                    return vocabulary.title.length() - t1.title.length();
            }
        });

        // exact matches first; the index only advances when nothing was removed
        int i = 0;
        while (i < words.size()) {
            if (words.get(i).title.equals(prefix)) {
                resultList.add(words.get(i));
                words.remove(i);
                continue;
            }
            i++;
        }

        // then titles starting with the prefix
        int j = 0;
        while (j < words.size()) {
            if (words.get(j).title.startsWith(prefix)) {
                resultList.add(words.get(j));
                words.remove(j);
                continue;
            }
            j++;
        }

        // Entries left in words keep the length-then-alphabetical order from the sort.
        resultList.addAll(words);
        return resultList;
    }
}
