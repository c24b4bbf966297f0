/*
 * Behaviour for a child screen that shows the button bar, reports the section given at
 * construction, and is never main.
 */
package su.priritia.linguacloud.fragments.properties;

import su.priritia.linguacloud.MainSection;

public class ChildWithButtonBar implements FragmentBehavior {

    private MainSection section;

    public ChildWithButtonBar(MainSection section) {
        this.section = section;
    }

    @Override
    public MainSection getSection() {
        return section;
    }

    @Override
    public boolean withButtonBar() {
        return true;
    }

    @Override
    public boolean isMain() {
        return false;
    }


}
