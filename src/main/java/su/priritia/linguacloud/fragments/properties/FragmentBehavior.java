/*
 * Describes a fragment's section, whether it shows a button bar, and whether it is main.
 */
package su.priritia.linguacloud.fragments.properties;

import su.priritia.linguacloud.MainSection;

public interface FragmentBehavior {

    MainSection getSection();

    boolean withButtonBar();

    boolean isMain();
}
