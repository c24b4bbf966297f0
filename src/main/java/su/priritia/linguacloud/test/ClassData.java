/*
 * Holds a drawable photo id, a name and a class name. The constructor leaves them unset;
 * getDefault fills them with fixed values.
 */
package su.priritia.linguacloud.test;

import android.support.annotation.DrawableRes;

import su.priritia.linguacloud.R;

public class ClassData {
    @DrawableRes
    public int photo;
    public String name;
    public String className;

    public ClassData() {

    }

    public void getDefault(){
        photo = R.drawable.my_profile_example;
        name = "Василий Иванов";
        className = "1А класс 272 школы г. Москвы";
    }
}
