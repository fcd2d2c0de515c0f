/*
 * Holds a StandardCharsets constant, so no lookup by name can fail at run time.
 */
package com.lorlarex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The one charset LineReader accepts: a disk cache journal is US-ASCII.
 */
class CharsetUtil {
    static final Charset SUPPORTED_CHARSET = StandardCharsets.US_ASCII;
}
