package viewmodel

/** The monitor that CloseableHolder synchronizes on. */
class LockObject
