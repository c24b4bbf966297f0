/*
 * Behaviour for a child screen with no button bar and no section: getSection returns null, and
 * both flags are false.
 */
package su.priritia.linguacloud.fragments.properties;

import su.priritia.linguacloud.MainSection;

public class ChildWithoutButtonBar implements FragmentBehavior {

    @Override
    public MainSection getSection() {
        return null;
    }

    @Override
    public boolean withButtonBar() {
        return false;
    }

    @Override
    public boolean isMain() {
        return false;
    }

}
