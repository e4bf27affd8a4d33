/* Stand-in for the Lancet build-time weaver (me.ele.lancet): its annotations only mark the hooks; nothing is woven. */
package me.ele.lancet.base;

public enum Scope {
    /**
     * Only SELF here; Lancet's Scope also has DIRECT, ALL and LEAF.
     */
    SELF
}
