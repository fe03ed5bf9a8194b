/*
 * Switch table indexed by MessageKind ordinal: PERMISSION holds 1, every other kind stays 0, and a
 * missing constant is ignored.
 */
package app.runtime;

public abstract class PermissionKindMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] iArr = new int[MessageKind.values().length];
        try {
            iArr[MessageKind.PERMISSION.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        $EnumSwitchMapping$0 = iArr;
    }
}
