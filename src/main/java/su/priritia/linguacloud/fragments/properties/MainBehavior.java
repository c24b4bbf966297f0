/*
 * Behaviour for a main screen: it shows the button bar, reports itself as main, and returns the
 * section given to its constructor.
 */
package su.priritia.linguacloud.fragments.properties;

import su.priritia.linguacloud.MainSection;

public class MainBehavior implements FragmentBehavior {

    private MainSection section;

    public MainBehavior(MainSection section) {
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
        return true;
    }
}
