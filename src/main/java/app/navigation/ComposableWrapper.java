/*
 * Holds every argument of FileNodeMapper.SessionList so the call can be replayed later from a
 * two-argument invoke. invoke casts its first argument to R.q_2 and checks that the second is an
 * Integer. It then forwards the stored list, id, sets, flag and four callbacks in constructor
 * order. kind is stored, but all three branches do the same thing.
 */
package app.navigation;

import app.settings3.FileNodeMapper;
import java.util.List;
import java.util.Set;

public final class ComposableWrapper implements D3.e_2 {
    public final int kind;
    public final List items;
    public final String currentId;
    public final Set selection;
    public final boolean selecting;
    public final Set pinned;
    public final D3.c_2 onOpen;
    public final D3.c_2 onDelete;
    public final D3.c_2 onSelect;
    public final D3.c_2 onToggle;
    /**
     * Bit set received at construction; each replay sends changed | 1 through R.d_2.g0 rather than
     * the raw value.
     */
    public final int changed;

    public ComposableWrapper(List list, String str, Set set, boolean z, Set set2, D3.c_2 callback1, D3.c_2 callback12, D3.c_2 callback13, D3.c_2 callback14, int changed, int kind) {
        this.kind = kind;
        this.items = list;
        this.currentId = str;
        this.selection = set;
        this.selecting = z;
        this.pinned = set2;
        this.onOpen = callback1;
        this.onDelete = callback12;
        this.onSelect = callback13;
        this.onToggle = callback14;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                R.q_2 composer = (R.q_2) obj;
                ((Integer) obj2).intValue();
                // Example: changed 6 becomes 7 before R.d_2.g0, while a value whose bit 0 is
                // already set reaches it unchanged.
                int flags = R.d_2.g0(this.changed | 1);
                FileNodeMapper.SessionList(this.items, this.currentId, this.selection, this.selecting, this.pinned, this.onOpen, this.onDelete, this.onSelect, this.onToggle, composer, flags);
                return q3.y_2.a;
            }
            case 1: {
                R.q_2 composer = (R.q_2) obj;
                ((Integer) obj2).intValue();
                int flags = R.d_2.g0(this.changed | 1);
                FileNodeMapper.SessionList(this.items, this.currentId, this.selection, this.selecting, this.pinned, this.onOpen, this.onDelete, this.onSelect, this.onToggle, composer, flags);
                return q3.y_2.a;
            }
            default: {
                R.q_2 composer = (R.q_2) obj;
                ((Integer) obj2).intValue();
                int flags = R.d_2.g0(this.changed | 1);
                FileNodeMapper.SessionList(this.items, this.currentId, this.selection, this.selecting, this.pinned, this.onOpen, this.onDelete, this.onSelect, this.onToggle, composer, flags);
                return q3.y_2.a;
            }
        }
    }
}
