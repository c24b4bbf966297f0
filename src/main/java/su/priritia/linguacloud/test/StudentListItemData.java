/*
 * Deprecated holder of a cover drawable, an author, a play percent, a word count, a place and a
 * list name, filled with fixed values by getDefault.
 */
package su.priritia.linguacloud.test;

import android.support.annotation.DrawableRes;

import su.priritia.linguacloud.R;

@Deprecated
public class StudentListItemData {
    @DrawableRes
    public int cover;
    public ListAuthor author;
    public int playPercent;
    public int wordsCount;
    public int champ_place;
    public String listName;


    public StudentListItemData(){

    }

    public void getDefault(){
        // Creates the inner ListAuthor first and fills it through its own getDefault; a new author
        // has a null name and a zero avatar.
        author = new ListAuthor();
        author.getDefault();
        wordsCount = 80;
        playPercent = 70;
        champ_place = 5;
        listName = "Never-Ending Cycle of Atonement";
        cover = R.drawable.example_list_item;
    }

    public class ListAuthor {
        public String name;
        @DrawableRes
        public int avatar;

        public ListAuthor() {
        }

        public void getDefault(){
            name = "Александр друзь";
            avatar = R.drawable.my_profile_example;
        }
    }
}
