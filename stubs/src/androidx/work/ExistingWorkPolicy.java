// Stand-in for androidx.work.ExistingWorkPolicy (1.0.0-alpha): KEEP leaves an unfinished unique chain of the same name in place.
package androidx.work;

/**
 * Only KEEP here; the library also has REPLACE and APPEND.
 */
public enum ExistingWorkPolicy { KEEP }
