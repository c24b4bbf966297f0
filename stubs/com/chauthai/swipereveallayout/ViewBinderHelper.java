// Stands in for swipe-reveal-layout (not served here): keeps each bound row's open state by id
// across rebinding, and with setOpenOnlyOne(true) closes the others when one opens.
package com.chauthai.swipereveallayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private final Set<String> openIds = new HashSet<>();
    private boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    /** A reused layout leaves its old id and takes the state kept for the new one. */
    public void bind(SwipeRevealLayout layout, String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.helper = this;
        layout.boundId = id;
        layout.apply(openIds.contains(id));
    }

    public void closeLayout(String id) {
        openIds.remove(id);
        SwipeRevealLayout layout = layouts.get(id);
        if (layout != null) layout.apply(false);
    }

    void onStateChanged(SwipeRevealLayout layout, boolean open) {
        if (!open) {
            openIds.remove(layout.boundId);
            return;
        }
        if (openOnlyOne) {
            for (String id : new ArrayList<>(openIds)) {
                if (!id.equals(layout.boundId)) closeLayout(id);
            }
        }
        openIds.add(layout.boundId);
    }
}
