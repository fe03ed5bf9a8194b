/*
 * Launcher tied to one key and contract in an ActivityResultRegistry. launch looks the key up in
 * keyToRc to get its request code, adds the key to launchedKeys, and passes code, contract and
 * input to onLaunch. If onLaunch throws, the key is removed from launchedKeys and the exception is
 * rethrown. A key with no entry fails with IllegalStateException before launchedKeys changes.
 * unregister removes the key from the registry. Both branches of each switch on mode run the same
 * steps, so every mode value gives the same behaviour.
 */
package app.launch;

import app.activity.ActivityResultRegistry;
import app.activityresult.ActivityResultContract;
import app.activityresult.ActivityResultLauncher;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class RegistryLaunchTask extends ActivityResultLauncher {
    /**
     * Set by the constructor; both methods take identical steps for any value.
     */
    public final int mode;

    public final ActivityResultRegistry registry;
    public final String key;
    public final ActivityResultContract contract;

    public RegistryLaunchTask(ActivityResultRegistry registry, String key, ActivityResultContract contract, int i) {
        super();
        this.mode = i;
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }

    @Override
    public final void unregister() {
        switch (mode) {
            case 0:
                this.registry.unregister(this.key);
                return;
            default:
                this.registry.unregister(this.key);
                return;
        }
    }

    @Override
    public final void launch(Object obj) {
        switch (mode) {
            case 0:
                ActivityResultRegistry registry = this.registry;
                LinkedHashMap linkedHashMap = registry.keyToRc;
                String str = this.key;
                Object obj2 = linkedHashMap.get(str);
                ActivityResultContract contract = this.contract;
                // No request code for this key, so launch stops here and launchedKeys is left
                // untouched.
                if (obj2 == null) {
                    StringBuilder sb = new StringBuilder("Attempting to launch an unregistered ActivityResultLauncher with contract ");
                    sb.append(contract);
                    sb.append(" and input ");
                    sb.append(obj);
                    sb.append(". You must ensure the ActivityResultLauncher is registered before calling launch().");
                    throw new IllegalStateException(sb.toString().toString());
                }
                // Request codes are stored boxed and unboxed here; an entry of 5 gives request
                // code 5.
                int intValue = ((Number) obj2).intValue();
                ArrayList arrayList = registry.launchedKeys;
                // Added before onLaunch so the key is listed as launched while the launch runs;
                // the catch undoes this on failure.
                arrayList.add(str);
                try {
                    registry.onLaunch(intValue, contract, obj);
                    return;
                } catch (Exception e) {
                    // remove(Object) drops only the first equal entry, so a key added twice before
                    // a failed launch keeps one copy.
                    arrayList.remove(str);
                    throw e;
                }
            default:
                // Same steps as case 0.
                ActivityResultRegistry registry2 = this.registry;
                LinkedHashMap linkedHashMap2 = registry2.keyToRc;
                String str2 = this.key;
                Object obj3 = linkedHashMap2.get(str2);
                ActivityResultContract contract2 = this.contract;
                if (obj3 == null) {
                    StringBuilder sb2 = new StringBuilder("Attempting to launch an unregistered ActivityResultLauncher with contract ");
                    sb2.append(contract2);
                    sb2.append(" and input ");
                    sb2.append(obj);
                    sb2.append(". You must ensure the ActivityResultLauncher is registered before calling launch().");
                    throw new IllegalStateException(sb2.toString().toString());
                }
                int intValue2 = ((Number) obj3).intValue();
                ArrayList arrayList2 = registry2.launchedKeys;
                arrayList2.add(str2);
                try {
                    registry2.onLaunch(intValue2, contract2, obj);
                    return;
                } catch (Exception e2) {
                    arrayList2.remove(str2);
                    throw e2;
                }
        }
    }
}
