// Stands in for the stickyheaders library (not served here): marks a row as a header.
package com.brandongogetap.stickyheaders.exposed;

public interface StickyHeader {
}
