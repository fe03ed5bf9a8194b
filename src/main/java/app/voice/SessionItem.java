/*
 * Comparator that orders AndroidEngine objects by getLabel using compareValues, which puts null
 * labels first; any other element type fails the cast.
 */
package app.voice;

import java.util.Comparator;

public final class SessionItem implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return kotlin.comparisons.ComparisonsKt.compareValues(((AndroidEngine) first).getLabel(), ((AndroidEngine) second).getLabel());
    }
}
