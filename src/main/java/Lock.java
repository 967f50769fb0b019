/**
 * Memberless class; each LoopingPlayer instance creates and holds one.
 */
public final class Lock {}
