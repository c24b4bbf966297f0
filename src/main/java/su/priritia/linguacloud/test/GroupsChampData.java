/*
 * Holds a ranking of ChampUser rows. getDefault appends ten of them with fixed name, avatar and
 * targets.
 */
package su.priritia.linguacloud.test;

import android.support.annotation.DrawableRes;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.R;

public class GroupsChampData {

    public List<ChampUser> data;


    public GroupsChampData() {
        data = new ArrayList<>();
    }

    /**
     * Appends without clearing data, so a second call adds ten more rows.
     */
    public void getDefault(){
        int maxPlace = 400;
        for (int i = 0; i < 10; i++) {
            ChampUser champUser = new ChampUser();
            champUser.name = "Александр Друзь";
            champUser.avatar = R.drawable.my_profile_example;
            // The ++i then --i leaves the loop counter unchanged, so champPlace is i + 1: places 1
            // to 10.
            champUser.champPlace = ++i;
            --i;
            // Subtracting before assigning gives totals of 370, 340, and so on down to 100.
            maxPlace -= 30;
            champUser.total = maxPlace;
            champUser.curTarget = 12;
            champUser.target = 25;

            data.add(champUser);
        }
    }

    public class ChampUser {
        public String name;
        public int curTarget;
        public int target;
        @DrawableRes
        public int avatar;
        public int champPlace;
        public int total;

        public ChampUser() {
        }
    }

}
