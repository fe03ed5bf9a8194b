/*
 * Static helpers that ask a RoleManager about the assistant role, looked up by its platform role
 * name, and that move the wake-word service into the foreground.
 */
package app.voice;

import android.app.Notification;
import android.app.role.RoleManager;

import com.dalvaro.andcode.feature.wakeword.WakeWordService;

public abstract class AssistantRoleUtils {
    private static final String ROLE_ASSISTANT = "android.app.role.ASSISTANT";

    public static boolean isAssistantRoleHeld(RoleManager $this$isAssistantRoleHeld) {
        return $this$isAssistantRoleHeld.isRoleHeld(ROLE_ASSISTANT);
    }

    public static boolean isAssistantRoleAvailable(RoleManager $this$isAssistantRoleAvailable) {
        return $this$isAssistantRoleAvailable.isRoleAvailable(ROLE_ASSISTANT);
    }

    public static void startWakeWordForeground(WakeWordService $this$startWakeWordForeground, Notification notification) {
        // 9001 is the notification id used for the foreground notification; 128 is passed as the
        // service-type argument of the three-argument startForeground.
        $this$startWakeWordForeground.startForeground(9001, notification, 128);
    }
}
