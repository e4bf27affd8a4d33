/*
 * Stand-in for the Cocos2d-x engine's Java-to-JavaScript bridge (org.cocos2dx.lib): there is no
 * script engine here, so evalString keeps each script it was asked to evaluate.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public final class Cocos2dxJavascriptJavaBridge {
    private static final List<String> EVALUATED = new ArrayList<>();

    private Cocos2dxJavascriptJavaBridge() {
    }

    public static synchronized void evalString(String script) {
        EVALUATED.add(script);
    }

    /** The scripts asked for so far, in order. */
    public static synchronized List<String> evaluated() {
        return new ArrayList<>(EVALUATED);
    }
}
