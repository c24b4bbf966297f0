/*
 * Counts words per UTC day or per Calendar month of their known_date and turns the counts into
 * chart entries. The constructor runs make(), which adds 1 to the bucket of each word. For DAYS
 * and MONTH, get() sorts the buckets from the highest key down, emits one AchievementData per
 * bucket with the word count as its value, and gives every entry the largest count as its total.
 * In DAYS mode totalAll is the full size of each distinct word list that supplied a word, fetched
 * from the database.
 */
package su.priritia.linguacloud.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.Word;
import su.priritia.linguacloud.fragments.MyAchievementsFragment;
import su.priritia.linguacloud.helper.Utils;

/**
 * Date to word mapping
 */

public class DateToWord {
    private static final String TAG = "DateToWord";
    private List<Word> list;
    private MyAchievementsFragment.Period2 period;
    private Map<Integer, Integer> mapAll = new HashMap<>();
    /**
     * UTC day number mapped to how many words have a known_date on that day.
     */
    private Map<Integer, Integer> mapDays = new HashMap<>();
    /**
     * Calendar.MONTH (0 to 11, no year) mapped to a word count, so the same month of different
     * years shares one count.
     */
    private Map<Integer, Integer> mapMonth = new HashMap<>();
    /**
     * Filled by get() and never cleared, like the totals, so call get() once per instance.
     */
    private List<AchievementData> res = new ArrayList<>();
    private AchievementData.PointType type;
    private int totalOrange;
    private int totalGreen;
    private int totalAll;

    /**
     * Buckets the words right away according to the period.
     */
    public DateToWord(List<Word> list, MyAchievementsFragment.Period2 p, AchievementData.PointType type) {
        this.list = list;
        this.period = p;
        this.type = type;
        make();
    }

    private void make() {
        if (period == MyAchievementsFragment.Period2.DAYS) {
            for (int i = 0; i < list.size(); i++) {
                Word value = list.get(i);
                // known_date is in seconds, so dividing by 86400 gives the UTC day. Each word adds
                // exactly 1; for example, three words on day 19000 give that day a count of 3.
                putDays(value.getKnown_date() / 86400, 1);
            }
        }
        if (period == MyAchievementsFragment.Period2.MONTH) {
            for (int i = 0; i < list.size(); i++) {
                Word value = list.get(i);
                // GMT keeps months on a UTC basis. The long cast stops seconds times 1000 from
                // overflowing int.
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                c.setTimeInMillis((long) value.getKnown_date() * 1000);
                putMonth(c.get(Calendar.MONTH), 1);
            }
        }
        if (period == MyAchievementsFragment.Period2.ALL) {
            for (int i = 0; i < list.size(); i++) {
                Word value = list.get(i);
                putAll(value.getList_id(), 1);
            }
        }
    }

    public List<AchievementData> get() {
        if (period == MyAchievementsFragment.Period2.DAYS) {
            // The set gives distinct list ids, so each list's size is added once. For example,
            // words from lists 2, 2 and 5 fetch two lists.
            Set<Integer> setList = new HashSet<>();
            for (int i = 0; i < list.size(); i++) {
                setList.add(list.get(i).getList_id());
            }
            for (Integer id : setList) {
                totalAll += DBController.getInstance().getWords(id).size();
                Log.i(TAG, "get: " + totalAll);
            }

            // Descending day numbers put the newest day first.
            mapDays = sortByDate(mapDays);
            int max = 0;
            for (Map.Entry<Integer, Integer> e : mapDays.entrySet()) {
                AchievementData data = new AchievementData(type);
                data.green = e.getValue();
                // Every word adds 1 to exactly one bucket, so in DAYS and MONTH mode totalGreen
                // ends equal to the number of input words.
                totalGreen += e.getValue();
                data.totalTitle = e.getValue();
                data.title = makeDaysName(e.getKey());
                if (e.getValue() > max) {
                    max = e.getValue();
                }
                res.add(data);
            }
            // All entries share the largest count as their total. For example, counts 4, 9 and 1
            // give total 9 to each.
            for (int i = 0; i < res.size(); i++) {
                res.get(i).total = max;
            }

        }

        if (period == MyAchievementsFragment.Period2.MONTH) {
            Set<Integer> setList = new HashSet<>();
            for (int i = 0; i < list.size(); i++) {
                setList.add(list.get(i).getList_id());
            }

            // Month keys carry no year, so December (11) comes first and January (0) last.
            // totalAll stays 0 in this mode.
            mapMonth = sortByDate(mapMonth);
            int max = 0;
            for (Map.Entry<Integer, Integer> e : mapMonth.entrySet()) {
                AchievementData data = new AchievementData(type);
                data.green = e.getValue();
                totalGreen += e.getValue();
                data.totalTitle = e.getValue();
                data.title = getMonthExt(e.getKey());
                if (e.getValue() > max) {
                    max = e.getValue();
                }
                res.add(data);
            }

            // Same shared scale as the day chart: each month entry gets the largest month count as
            // its total.
            for (int i = 0; i < res.size(); i++) {
                res.get(i).total = max;
            }

        }

        if (period == MyAchievementsFragment.Period2.ALL) {
            Set<Integer> setList = new HashSet<>();
            for (int i = 0; i < list.size(); i++) {
                setList.add(list.get(i).getList_id());
            }

            for (Map.Entry<Integer, Integer> e : mapAll.entrySet()) {
                AchievementData data = new AchievementData(type);
            }
        }

        return res;
    }

    /**
     * Copies entries into a LinkedHashMap in descending key order, because a HashMap keeps no
     * order. The input map is left unchanged.
     */
    private <T> Map<Integer, T> sortByDate(Map<Integer, T> map) {
        Map<Integer, T> sorted = new LinkedHashMap<>();
        List<Container2<Integer, T>> list = new ArrayList<>();
        for (Map.Entry<Integer, T> entry : map.entrySet()) {
            Container2<Integer, T> item = new Container2<>();
            item.obj1 = entry.getKey();
            item.obj2 = entry.getValue();
            list.add(item);
        }

        Collections.sort(list, new Comparator<Container2<Integer, T>>() {
            @Override
            public int compare(Container2<Integer, T> o1, Container2<Integer, T> o2) {
                return o2.obj1 - o1.obj1;
            }
        });
        for (int i = 0; i < list.size(); i++) {
            sorted.put(list.get(i).obj1, list.get(i).obj2);
        }
        return sorted;
    }

    /**
     * Adds the value to the day's count; the first word of a day starts it.
     */
    private void putDays(int key, int value) {
        if (mapDays.containsKey(key))
            mapDays.put(key, mapDays.get(key) + value);
        else
            mapDays.put(key, value);
    }

    private void putAll(int key, int value) {
        if (mapAll.containsKey(key))
            mapAll.put(key, mapAll.get(key) + value);
        else
            mapAll.put(key, value);
    }

    /**
     * Adds the value to the month's count; the first word of a month starts it.
     */
    private void putMonth(int key, int value) {
        if (mapMonth.containsKey(key))
            mapMonth.put(key, mapMonth.get(key) + value);
        else
            mapMonth.put(key, value);
    }

    private int parseScores(String scores) {
        if (scores == null) {
            Log.i(TAG, "parseScores: scores null");
            return 0;
        }
        String[] s = scores.split(",");
        int sum = 0;
        for (int i = 0; i < s.length; i++) {
            sum += Integer.parseInt(s[i]);
        }
        return sum;
    }

    /**
     * Splits the Utils string on '-', uses part 1 as a two-digit month and appends part 2
     * unchanged. Fewer than three parts throws ArrayIndexOutOfBoundsException.
     */
    private String makeDaysName(Integer key) {
        String f1 = Utils.convertToTimeMyAchievs(key);
        String[] split = f1.split("-");
        return getMonth(split[1]) + " " + split[2];
    }

    /**
     * Maps "01" to "12" to a short label. Any other string returns null, which the concatenation
     * prints as "null".
     */
    private static String getMonth(String mon) {
        Map<String, String> months = new HashMap<>();
        months.put("01", "Янв.");
        months.put("02", "Фев.");
        months.put("03", "Март");
        months.put("04", "Апр.");
        months.put("05", "Май");
        months.put("06", "Июнь");
        months.put("07", "Июль");
        months.put("08", "Авг.");
        months.put("09", "Сен.");
        months.put("10", "Окт.");
        months.put("11", "Ноя.");
        months.put("12", "Дек.");
        return months.get(mon);
    }

    /**
     * Maps a zero-based Calendar.MONTH value to a full name; values outside 0 to 11 return null.
     */
    private static String getMonthExt(int mon) {
        Map<Integer, String> months = new HashMap<>();
        months.put(0, "Январь");
        months.put(1, "Февраль");
        months.put(2, "Март");
        months.put(3, "Апрель");
        months.put(4, "Май");
        months.put(5, "Июнь");
        months.put(6, "Июль");
        months.put(7, "Август");
        months.put(8, "Сенябрь");
        months.put(9, "Октябрь");
        months.put(10, "Ноября");
        months.put(11, "Декабрь");
        return months.get(mon);
    }

    /**
     * Meaningful only after get(): in DAYS and MONTH mode it equals the number of input words.
     */
    public int getTotalGreen() {
        return totalGreen;
    }

    /**
     * Meaningful only after get(), and only DAYS mode adds to it.
     */
    public int getTotalAll() {
        return totalAll;
    }

    public int getTotalOrange() {
        return totalOrange;
    }
}
