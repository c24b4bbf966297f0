/*
 * Immutable wrapper for one boolean flag, fixed at construction and read through
 * isWithStudentTeacherGroup.
 */
package su.priritia.linguacloud.event;

public class OnLoginEvent {
    private boolean withStudentTeacherGroup;

    public boolean isWithStudentTeacherGroup() {
        return withStudentTeacherGroup;
    }

    public OnLoginEvent(boolean withStudentTeacherGroup) {
        this.withStudentTeacherGroup = withStudentTeacherGroup;
    }
}
