// Stands in for the stickyheaders library (not served here): the adapter that hands over its rows.
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {
    List<?> getAdapterData();
}
