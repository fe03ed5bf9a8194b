/*
 * Compares several kinds of records; kind, fixed at construction, picks both the expected argument
 * type and the ordering. Kinds 0 and 4 compare left against right on a key. Kinds 1, 2, 3 and any
 * other value pass right first, so their order is reversed. The session kinds use the updated time
 * and fall back to created when updated is null.
 */
package app.session4;

import andcode.support.SessionEntry;
import andcode.support.SessionView;
import app.settings3.Comparisons;
import com.dalvaro.andcode.core.api.OpenCodeSession;
import schedule.Schedule;

import java.util.Comparator;
import java.util.Map;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int i) {
        this.kind = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object left, Object right) {
        // A kind that does not match the element type fails with ClassCastException at the first
        // cast.
        switch (this.kind) {
            case 0:
                // Orders map entries by their String keys; a key that is not a String fails the
                // cast.
                return Comparisons.compareValues((String) ((Map.Entry) left).getKey(), (String) ((Map.Entry) right).getKey());
            case 1:
                // Example: left updated 100 and right updated 200 call compareValues(200, 100),
                // the reverse of comparing left to right, so later times sort first if
                // compareValues orders ascending.
                RuntimeSessionRef sessionItem = (RuntimeSessionRef) right;
                Long updated = sessionItem.session.getTime().getUpdated();
                if (updated == null) {
                    updated = sessionItem.session.getTime().getCreated();
                }
                RuntimeSessionRef sessionItem2 = (RuntimeSessionRef) left;
                Long updated2 = sessionItem2.session.getTime().getUpdated();
                if (updated2 == null) {
                    updated2 = sessionItem2.session.getTime().getCreated();
                }
                // If both updated and created are null for a session, null reaches compareValues.
                return Comparisons.compareValues(updated, updated2);
            case 2:
                // Schedules compare by updatedAt with right first, which again reverses the order.
                return Comparisons.compareValues(((Schedule) right).updatedAt, ((Schedule) left).updatedAt);
            case 3:
                OpenCodeSession openCodeSession = (OpenCodeSession) right;
                Long updated3 = openCodeSession.getTime().getUpdated();
                if (updated3 == null) {
                    updated3 = openCodeSession.getTime().getCreated();
                }
                OpenCodeSession openCodeSession2 = (OpenCodeSession) left;
                Long updated4 = openCodeSession2.getTime().getUpdated();
                if (updated4 == null) {
                    updated4 = openCodeSession2.getTime().getCreated();
                }
                return Comparisons.compareValues(updated3, updated4);
            case 4:
                // Each SessionView must also be a SessionEntry for the cast to succeed.
                return Comparisons.compareValues(((SessionEntry) ((SessionView) left)).info().sortKey, ((SessionEntry) ((SessionView) right)).info().sortKey);
            default:
                // Kind 3 and every value outside 0 to 4 share the same swapped updated-or-created
                // rule.
                OpenCodeSession openCodeSession3 = (OpenCodeSession) right;
                Long updated5 = openCodeSession3.getTime().getUpdated();
                if (updated5 == null) {
                    updated5 = openCodeSession3.getTime().getCreated();
                }
                OpenCodeSession openCodeSession4 = (OpenCodeSession) left;
                Long updated6 = openCodeSession4.getTime().getUpdated();
                if (updated6 == null) {
                    updated6 = openCodeSession4.getTime().getCreated();
                }
                return Comparisons.compareValues(updated5, updated6);
        }
    }
}
