/*
 * Deprecated holder of a Student list, created empty by the constructor.
 */
package su.priritia.linguacloud.test;

import java.util.ArrayList;
import java.util.List;

import su.priritia.linguacloud.R;

@Deprecated
public class StudentsListData {

    public List<Student> list;

    public StudentsListData() {
        list = new ArrayList<>();
    }

    /**
     * Appends count students, each filled by Student.getDefault. The list is not cleared first,
     * and count 0 or less adds nothing.
     */
    public void getDefault(int count){
        for (int i = 0; i < count; i++) {
            Student student = new Student();
            student.getDefault();
            list.add(student);
        }
    }

    /**
     * Inner class, so each new Student() here is bound to this StudentsListData.
     */
    public class Student {
        public String name;
        public int target;
        public int curTarget;
        public int photo;

        public Student() {
        }

        public void getDefault(){
            photo = R.drawable.my_profile_example;
            name = "Александр Друзь";
            target = 150;
            curTarget = 120;
        }
    }
}
