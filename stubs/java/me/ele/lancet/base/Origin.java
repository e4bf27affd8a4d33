/* Stand-in for the Lancet build-time weaver (me.ele.lancet): nothing is woven, so no hooked call has an original to run. */
package me.ele.lancet.base;

public final class Origin {
    private Origin() {
    }

    /** In a woven hook this runs the original call; unwoven, there is none. */
    public static Object call() {
        throw new UnsupportedOperationException("Lancet hooks are not woven in this build");
    }
}
