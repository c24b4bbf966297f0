/*
 * Turns a list of game scores into per-day or per-month chart entries, with each bucket measured
 * by summed points. The constructor runs make(), which puts each score into a bucket: either its
 * UTC day number or its Calendar month. get() then walks the buckets from the highest key down and
 * emits one AchievementData per bucket. It gives every entry the largest bucket as its total, so
 * all bars share one scale. totalGreen and totalAll are filled only inside get(), so read them
 * after calling it.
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
import su.priritia.linguacloud.database.model.GameScore;
import su.priritia.linguacloud.fragments.MyAchievementsFragment;
import su.priritia.linguacloud.helper.Utils;

/**
 * Date to score mapping
 */

public class DateToScore {
    private static final String TAG = "DateToScore";
    private List<GameScore> list;
    private MyAchievementsFragment.Period2 period;
    /**
     * Key is days since the Unix epoch in UTC; value is the summed points of every score from that
     * day. Filled only in DAYS mode.
     */
    private Map<Integer, Integer> mapDays = new HashMap<>();
    /**
     * Key is Calendar.MONTH (0 for January to 11 for December) with no year, so scores from the
     * same month of different years share one list. Filled only in MONTH mode.
     */
    private Map<Integer, List<GameScore>> mapMonth = new HashMap<>();
    /**
     * Filled by get() and never cleared, as are both totals, so call get() once per instance.
     */
    private List<AchievementData> res = new ArrayList<>();
    private AchievementData.PointType type;
    private int totalGreen;
    private int totalAll;

    /**
     * Buckets the input right away. A period other than DAYS or MONTH leaves both maps empty, and
     * get() then returns an empty list.
     */
    public DateToScore(List<GameScore> list, MyAchievementsFragment.Period2 p, AchievementData.PointType type) {
        this.list = list;
        this.period = p;
        this.type = type;
        make();
    }

    private void make() {
        if (period == MyAchievementsFragment.Period2.DAYS) {
            for (int i = 0; i < list.size(); i++) {
                GameScore value = list.get(i);
                // creation_date is in seconds (the MONTH branch multiplies it by 1000 to get
                // milliseconds), so integer division by 86400 gives the UTC day. For example,
                // 172800 and 259199 both give day 2, and their point sums are added together.
                putDays(value.getCreation_date() / 86400, parseScores(value.getScores()));
            }
        }
        if (period == MyAchievementsFragment.Period2.MONTH) {
            for (int i = 0; i < list.size(); i++) {
                GameScore value = list.get(i);
                // GMT keeps the month on the same UTC basis as the day buckets. The long cast
                // applies before the multiplication, so seconds times 1000 cannot overflow int.
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                c.setTimeInMillis((long) value.getCreation_date() * 1000);
                putMonth(c.get(Calendar.MONTH), value);
            }
        }
    }

    /**
     * Appends the score to its month's list and creates the list on first use. Order inside a list
     * follows the input list.
     */
    private void putMonth(int key, GameScore score) {
        if (mapMonth.containsKey(key)) {
            mapMonth.get(key).add(score);
        } else {
            List<GameScore> list = new ArrayList<>();
            list.add(score);
            mapMonth.put(key, list);
        }
    }

    /**
     * Adds the value into the day's running sum; the first score of a day starts the sum.
     */
    private void putDays(int key, int value) {
        if (mapDays.containsKey(key))
            mapDays.put(key, mapDays.get(key) + value);
        else
            mapDays.put(key, value);
    }

    /**
     * DAYS entries use the sums already built in make(); MONTH entries parse each score string
     * here.
     */
    public List<AchievementData> get() {
        if (period == MyAchievementsFragment.Period2.DAYS) {
            Set<Integer> setList = new HashSet<>();
            // Collecting ids in a set means a word list with several scores is counted once in
            // totalAll. For example, scores from lists 4, 4 and 7 cause two database lookups.
            for (int i = 0; i < list.size(); i++) {
                setList.add(list.get(i).getList_id());
            }
            for (Integer id : setList) {
                totalAll += DBController.getInstance().getAllScoresCountFromWordList(id);
            }
            // Descending day numbers put the newest day first in res.
            mapDays = sortByDate(mapDays);
            int max = 0;
            for (Map.Entry<Integer, Integer> e : mapDays.entrySet()) {
                AchievementData data = new AchievementData(type);
                data.green = e.getValue();
                totalGreen += e.getValue();
                data.totalTitle = e.getValue();
                data.title = makeDaysName(e.getKey());
                // max ends as the largest day sum. For example, days with 5, 12 and 3 points give
                // 12.
                if (e.getValue() > max) {
                    max = e.getValue();
                }
                res.add(data);
            }
            // Runs after the loop because max is known only once every bucket has been seen. Every
            // entry then gets that value as its total.
            for (int i = 0; i < res.size(); i++) {
                res.get(i).total = max;
            }
        }

        if (period == MyAchievementsFragment.Period2.MONTH) {
            Set<Integer> setList = new HashSet<>();
            // Month keys carry no year, so descending order puts December (11) first and January
            // (0) last.
            mapMonth = sortByDate(mapMonth);
            int max = 0;
            for (Map.Entry<Integer, List<GameScore>> entry : mapMonth.entrySet()) {
                AchievementData data = new AchievementData(type);
                for (int i = 0; i < entry.getValue().size(); i++) {
                    // Wraps the single score string in a list for parseScoresFromList. Each of the
                    // three calls below returns that score's sum, which is added to the entry, to
                    // the running totalGreen and to the label value.
                    List<String> l = new ArrayList<>();
                    setList.add(entry.getValue().get(i).getList_id());
                    l.add(entry.getValue().get(i).getScores());
                    data.green += parseScoresFromList(l);
                    totalGreen += parseScoresFromList(l);
                    data.totalTitle += parseScoresFromList(l);
                }
                // max is compared per month, so bars are scaled against the biggest month.
                if (data.green > max) {
                    max = data.green;
                }
                data.title = getMonthExt(entry.getKey());
                res.add(data);
            }
            // Database point counts are added after the month loop, once for each distinct list id
            // collected there.
            for (Integer id : setList) {
                totalAll += DBController.getInstance().getAllScoresCountFromWordList(id);
            }
            for (int i = 0; i < res.size(); i++) {
                res.get(i).total = max;
            }
        }
        return res;
    }

    /**
     * Copies entries into a LinkedHashMap in descending key order, because a HashMap keeps no
     * order. Returns a new map and leaves the input unchanged.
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
     * Splits the string from Utils.convertToTimeMyAchievs on '-', uses part 1 as a two-digit month
     * and appends part 2 unchanged. Fewer than three parts throws ArrayIndexOutOfBoundsException.
     */
    private String makeDaysName(Integer key) {
        String f1 = Utils.convertToTimeMyAchievs(key);
        String[] split = f1.split("-");
        return getMonth(split[1]) + " " + split[2];
    }

    /**
     * Sums a comma-separated list of integers; for example, "3,0,2" gives 5. null gives 0, and any
     * part that Integer.parseInt rejects throws NumberFormatException.
     */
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

    private int parseScoresFromList(List<String> list) {
        int sum = 0;
        for (int i = 0; i < list.size(); i++) {
            sum += parseScores(list.get(i));
        }
        return sum;
    }

    /**
     * Maps "01" to "12" to a short month label. Any other string returns null, which the
     * concatenation in makeDaysName prints as "null".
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
     * Maps a zero-based Calendar.MONTH value to a full month name; a value outside 0 to 11 returns
     * null.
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
     * Meaningful only after get(): the sum of all points placed into entries.
     */
    public int getTotalGreen() {
        return totalGreen;
    }

    /**
     * Meaningful only after get(): the sum of database point counts for the distinct word lists in
     * the input.
     */
    public int getTotalAll() {
        return totalAll;
    }

}
