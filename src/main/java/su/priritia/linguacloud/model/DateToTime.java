/*
 * Builds per-day or per-month chart entries from game scores, measuring each bucket by recorded
 * spent time instead of points. The constructor runs make(), which adds spent time into UTC day
 * buckets or gathers scores into Calendar-month lists. get() turns each bucket into an
 * AchievementData, gives every entry the largest bucket as its total and fills the two totals.
 * Neither mode sorts its buckets, so entries come out in HashMap iteration order.
 */
package su.priritia.linguacloud.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import su.priritia.linguacloud.database.DBController;
import su.priritia.linguacloud.database.model.GameScore;
import su.priritia.linguacloud.fragments.MyAchievementsFragment;
import su.priritia.linguacloud.helper.Utils;

/**
 * Date to time mapping
 */

public class DateToTime {
    private static final String TAG = "DateToTime";
    private List<GameScore> list;
    private MyAchievementsFragment.Period2 period;
    /**
     * UTC day number mapped to the total spent time of that day's scores.
     */
    private Map<Integer, Integer> mapDays = new HashMap<>();
    /**
     * Calendar.MONTH (0 to 11, no year) mapped to the scores from that month, so different years
     * share a key.
     */
    private Map<Integer, List<GameScore>> mapMonth = new HashMap<>();
    private List<AchievementData> res = new ArrayList<>();
    private AchievementData.PointType type;
    private int totalGreen;
    private int totalAll;

    /**
     * Buckets the input immediately. A period other than DAYS or MONTH leaves both maps empty, and
     * get() returns an empty list.
     */
    public DateToTime(List<GameScore> list, MyAchievementsFragment.Period2 p, AchievementData.PointType type) {
        this.list = list;
        this.period = p;
        this.type = type;
        make();
    }

    private void make() {
        if (period == MyAchievementsFragment.Period2.DAYS) {
            for (int i = 0; i < list.size(); i++) {
                GameScore value = list.get(i);
                // creation_date seconds divided by 86400 give the UTC day. For example, scores at
                // 90000 s with spent time 40 and at 100000 s with spent time 25 both land on day
                // 1, which totals 65.
                putDays(value.getCreation_date() / 86400, value.getSpent_time());
            }
        }
        if (period == MyAchievementsFragment.Period2.MONTH) {
            for (int i = 0; i < list.size(); i++) {
                GameScore value = list.get(i);
                // GMT keeps months on a UTC basis. The long cast stops seconds times 1000 from
                // overflowing int.
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                c.setTimeInMillis((long) value.getCreation_date() * 1000);
                putMonth(c.get(Calendar.MONTH), value);
            }
        }
    }

    /**
     * Appends the score to its month's list and creates the list on first use.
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
     * Adds to the day's running total; the first score of a day starts it.
     */
    private void putDays(int key, int value) {
        if (mapDays.containsKey(key))
            mapDays.put(key, mapDays.get(key) + value);
        else
            mapDays.put(key, value);
    }

    /**
     * res and both totals only grow, so call this once and then read the totals.
     */
    public List<AchievementData> get() {
        if (period == MyAchievementsFragment.Period2.DAYS) {
            Set<Integer> setList = new HashSet<>();
            for (int i = 0; i < list.size(); i++) {
                setList.add(list.get(i).getList_id());
            }
            // In DAYS mode totalAll is the spent time of the input scores themselves, which is the
            // same sum that the day entries add to totalGreen.
            for (int i = 0; i < list.size(); i++) {
                totalAll += list.get(i).getSpent_time();
            }
            int max = 0;
            // Each entry's green and label value is that day's total spent time.
            for (Map.Entry<Integer, Integer> e : mapDays.entrySet()) {
                AchievementData data = new AchievementData(type);
                data.green = e.getValue();
                totalGreen += e.getValue();
                data.totalTitle = e.getValue();
                data.title = makeDaysName(e.getKey());
                if (e.getValue() > max) {
                    max = e.getValue();
                }
                res.add(data);
            }
            // Every entry shares the largest day total as its scale. For example, days of 30, 90
            // and 45 give total 90 to all three.
            for (int i = 0; i < res.size(); i++) {
                res.get(i).total = max;
            }
        }

        if (period == MyAchievementsFragment.Period2.MONTH) {
            Set<Integer> setList = new HashSet<>();
            int max = 0;
            // Each month's entry sums its scores' spent time into green and totalTitle, while
            // totalGreen grows across all months.
            for (Map.Entry<Integer, List<GameScore>> entry : mapMonth.entrySet()) {
                AchievementData data = new AchievementData(type);
                int monthTime = 0;
                for (int i = 0; i < entry.getValue().size(); i++) {
                    setList.add(entry.getValue().get(i).getList_id());
                    monthTime += entry.getValue().get(i).getSpent_time();
                    data.green += entry.getValue().get(i).getSpent_time();
                    totalGreen += entry.getValue().get(i).getSpent_time();
                    data.totalTitle += entry.getValue().get(i).getSpent_time();
                    // max is taken per month, so every month's green fits within the shared total.
                    if (monthTime > max) {
                        max = monthTime;
                    }
                }
                data.title = getMonthExt(entry.getKey());
                res.add(data);
            }
            // In MONTH mode totalAll comes from the database, once per distinct word list seen in
            // any month, not from the input scores.
            for (Integer id : setList) {
                totalAll += DBController.getInstance().getSpentTimeFromWordList(id);
            }
            for (int i = 0; i < res.size(); i++) {
                res.get(i).total = max;
            }
        }
        return res;
    }

    /**
     * Same split as the day label in the score chart: part 1 of the Utils string is a two-digit
     * month, part 2 is appended unchanged, and fewer than three parts throws.
     */
    private String makeDaysName(Integer key) {
        String f1 = Utils.convertToTimeMyAchievs(key);
        String[] split = f1.split("-");
        return getMonth(split[1]) + " " + split[2];
    }

    /**
     * Maps "01" to "12" to a short label; any other string returns null.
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
     * Meaningful only after get(): the sum of spent time across all entries.
     */
    public int getTotalGreen() {
        return totalGreen;
    }

    /**
     * Meaningful only after get(). Its source depends on the period: the input scores in DAYS
     * mode, the database per word list in MONTH mode.
     */
    public int getTotalAll() {
        return totalAll;
    }

}
