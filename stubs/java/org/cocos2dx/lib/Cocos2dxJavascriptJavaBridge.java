// Stand-in for the Cocos2d-x engine's JS bridge: there is no script engine here, so each string handed
// to evalString is kept, in order, for a test or a try to read.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    private static final List<String> evaluated = new ArrayList<>();

    public static synchronized int evalString(String js) {
        evaluated.add(js);
        return 0;
    }

    /** The strings handed to evalString so far. */
    public static synchronized List<String> evaluated() {
        return new ArrayList<>(evaluated);
    }
}
