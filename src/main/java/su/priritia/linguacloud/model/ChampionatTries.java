/*
 * Counts attempts per championship for one user, nested as user, then list id, then championship
 * id with its try count. Callers add entries through the live lists that getList returns.
 */
package su.priritia.linguacloud.model;

import java.util.ArrayList;
import java.util.List;

public class ChampionatTries {
    private int userID;
    private List<Champlist> list;

    public static class Champlist {
        private int listID;
        /**
         * Inside Champlist the name Champ means the nested counter class below, not the model
         * Champ.
         */
        private List<Champ> list;
        public Champlist(int listID) {
            this.listID = listID;
            list = new ArrayList<>();
        }

        public static class Champ {
            private int id;
            /**
             * Starts at 0 and rises by one for each addTry call.
             */
            private int tries;
            public Champ(int id) {
                this.id = id;
            }

            public int getTries() {
                return tries;
            }

            public void addTry() {
                tries++;
            }

            public int getId() {
                return id;
            }
        }

        public List<Champ> getList() {
            return list;
        }

        public int getListID() {
            return listID;
        }
    }

    public int getUserID() {
        return userID;
    }

    public List<Champlist> getList() {
        return list;
    }

    public ChampionatTries(int userID) {
        this.userID = userID;
        list = new ArrayList<>();
    }
}
