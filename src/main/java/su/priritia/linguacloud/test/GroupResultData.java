/*
 * getDefault builds ten GroupMember rows with fixed photo, name and score fields; only count and
 * percent vary.
 */
package su.priritia.linguacloud.test;

import android.support.annotation.DrawableRes;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.R;

public class GroupResultData {


    public List<GroupMember> members;

    /**
     * Replaces members with a new list, so repeated calls still give ten rows.
     */
    public void getDefault(){
        members = new ArrayList<>();
        int count = 300;
        for (int i = 0; i < 10; i++) {
            GroupMember member = new GroupMember();
            member.photo = R.drawable.my_profile_example;
            member.name = "Александр друзь";

            member.blue = 100;
            member.lightGreen = 120;
            member.green = 250;
            member.total = 300;
            member.count = count;
            // count drops by 30 per row: 300, 270, and so on down to 30 for the tenth.
            count -= 30;

            // Only the third row (i == 2) gets 120 percent; the rest get 80.
            if(i != 2) {
                member.percent = 80;
            } else {
                member.percent = 120;
            }
            member.count2 = 3000;
            member.time = 80;

            members.add(member);
        }
    }

    /**
     * Inner class, so each GroupMember needs an enclosing GroupResultData instance.
     */
    public class GroupMember {
        @DrawableRes
        public int photo;
        public String name;
        public int blue;
        public int lightGreen;
        public int green;
        public int total;
        public int count;
        public int percent;
        public int count2;
        public int time;

        public GroupMember() {

        }
    }

}
