package su.priritia.linguacloud;

/**
 * App-wide constants. Enums that carry an int code expose it as getT(); item type codes are
 * unique and never 0 (rows such as Lists report 0 to mean "no type of its own").
 */
public class Consts {

    public enum ItemType {
        WORDLIST(1), FOLDER(2), HEADER(3), CHECKABLE_ITEM(4), NEW_WORD(5), OLD_WORD(6), DESC(7),
        WORD_WITH_TRANSLATE(8), SIMPLE_TEXT(9), LOADING(10), STUDENT_LIST(11), LIKEAPP(12),
        FOOTER(13), OTHER_ADD(14), OTHER_LINK(15), OTHER_HEADER(16), PREMIUM_SUB(17),
        PREMIUM_SUB_DESC(18), SUB_EXPIRE(19), GROUP(20), WORDS_IN_LIST(21), VIDEO_ITEM(22),
        AS_USER(23), GROUP_RES(24), GROUPLIST(25), STUDENT_COUNT(26), USER_PROFILE(27),
        GROUP_LEGEND(28), PORTION_DESC(29), SIMPLE_DESC(30), VIDEO_HEADER(31);

        private final int t;

        ItemType(int t) {
            this.t = t;
        }

        public int getT() {
            return t;
        }
    }

    /** getT() is the value stored in WordList.type and sent as the search "type". */
    public enum WordListType {
        FILM("film"), SERIES("series"), SONG("song"), BOOK("book");

        private final String t;

        WordListType(String t) {
            this.t = t;
        }

        public String getT() {
            return t;
        }
    }

    /**
     * getT() indexes CoupleItemView.states {green, blue, light, white, red}. DISABLED shares the
     * light background that setDisabledState uses.
     */
    public enum GameCardState {
        RIGHT(0), SELECTED(1), DEFAULT(2), DEFAULT_TRANSLATE(3), ERROR(4), DISABLED(2);

        private final int t;

        GameCardState(int t) {
            this.t = t;
        }

        public int getT() {
            return t;
        }
    }

    /** getType() is the game code stored in scores and champs (2..7). */
    public enum GameType {
        PAIR(2, R.drawable.consts_game_pair, "Пары"),
        CHOOSE(3, R.drawable.consts_game_choose, "Выбор перевода"),
        COLLECT(4, R.drawable.consts_game_collect, "Собери слово"),
        COMPLETE(5, R.drawable.consts_game_complete, "Допиши слово"),
        SAY(6, R.drawable.consts_game_say, "Напиши слово"),
        HEAR(7, R.drawable.consts_game_hear, "Аудирование");

        private final int type;
        private final int icon;
        private final String name;

        GameType(int type, int icon, String name) {
            this.type = type;
            this.icon = icon;
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public int getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }
    }

    /** The media editor's tabs, getType() being the tab position. */
    public enum ContentType {
        FILM(0, "Список слов из фильма", "Название фильма", "Описание"),
        SERIES(1, "Список слов из сериала", "Название сериала", "Название эпизода"),
        SONG(2, "Список слов из песни", "Название песни", "Исполнитель"),
        BOOK(3, "Список слов из книги", "Название книги", "Автор");

        private final int type;
        private final String mainDesc;
        private final String name;
        private final String desc;

        ContentType(int type, String mainDesc, String name, String desc) {
            this.type = type;
            this.mainDesc = mainDesc;
            this.name = name;
            this.desc = desc;
        }

        public int getType() {
            return type;
        }

        public String getMainDesc() {
            return mainDesc;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }
    }

    /** Link kinds of the media editor; getN() is the title shown for them. */
    public enum MELink {
        BOOKS("Книги"), NETFLIX("Netflix"), AMEDIATEKA("Амедиатека"), GOOGLE("Google"),
        LYRICS("Тексты песен"), SCENARIOS("Сценарии"), SHEETS("Ноты и аккорды");

        private final String n;

        MELink(String n) {
            this.n = n;
        }

        public String getN() {
            return n;
        }
    }

    /** Play subscriptions: SKU, months paid, and the texts of the plan card. */
    public enum Subscription {
        SUBSCRIPTION_30("subscription_30", 1, "1 месяц за", "Ежемесячная оплата"),
        SUBSCRIPTION_180("subscription_180", 6, "в месяц", "за 6 месяцев"),
        SUBSCRIPTION_365("subscription_365", 12, "в месяц", "за 12 месяцев");

        private final String subName;
        private final int monthCount;
        private final String perMonth;
        private final String paymentTime;

        Subscription(String subName, int monthCount, String perMonth, String paymentTime) {
            this.subName = subName;
            this.monthCount = monthCount;
            this.perMonth = perMonth;
            this.paymentTime = paymentTime;
        }

        public String getSubName() {
            return subName;
        }

        public int getMonthCount() {
            return monthCount;
        }

        public String getPerMonth() {
            return perMonth;
        }

        public String getPaymentTime() {
            return paymentTime;
        }
    }

    /** getDesc() is the social network name sent to set_bonus and kept as the login type. */
    public enum SocialBonuses {
        FB("facebook"), VK("vk"), TW("twitter");

        private final String desc;

        SocialBonuses(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    public enum Lang {
        EN("en"), RU("ru");

        private final String locale;

        Lang(String locale) {
            this.locale = locale;
        }

        public String getLocale() {
            return locale;
        }
    }

    /** Media-link row codes: 10100..10104 are taken by the other row kinds. */
    public enum LinkEnum {
        LINK(10105);

        private final int t;

        LinkEnum(int t) {
            this.t = t;
        }

        public int getT() {
            return t;
        }
    }

    /** YouTube thumbnail file names. */
    public enum YoutubeQuality {
        HQ("hqdefault.jpg");

        private final String q;

        YoutubeQuality(String q) {
            this.q = q;
        }

        public String getQ() {
            return q;
        }
    }

    /** One entry of an actions dialog. */
    public static class Action {
        private final String text;

        public Action(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Backend addresses. Everything lives on one host, given by the system property
     * linguacloud.baseUrl as http://host:port/ (no path: OfflineInterceptor strips its length).
     */
    public static class Network {
        public static final String RESTORE_PASS_URL = getBaseUrl();
        public static final String BATCH_DATA_URL = getBaseUrl();

        public static String getBaseUrl() {
            return System.getProperty("linguacloud.baseUrl", "http://localhost:8080/");
        }

        public static String getPremiumUrl() {
            return getBaseUrl();
        }
    }
}
