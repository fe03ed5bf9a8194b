/*
 * Runs as a coroutine body that asks for the notification permission when it is missing. On API 33
 * or later it checks POST_NOTIFICATIONS and, if that is not granted, passes the permission name to
 * the launcher; on older versions it does nothing. create copies the context and launcher into a
 * new instance, and invoke runs that copy's body once without suspending.
 */
package app.navigation;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;

import android.content.Context;
import android.os.Build;

public final class NotificationPermissionEffect extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final Context context;
    public final ActivityResultLauncher launcher;

    public NotificationPermissionEffect(Context context, ActivityResultLauncher launcher, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.launcher = launcher;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new NotificationPermissionEffect(this.context, this.launcher, continuation);
    }

    @Override
    public final Object invoke(CoroutineScope obj, Continuation<? super Unit> obj2) {
        NotificationPermissionEffect effect = (NotificationPermissionEffect) create(obj, obj2);
        Unit unit = Unit.INSTANCE;
        // invokeSuspend never suspends and always returns Unit, so invoke can return Unit directly
        // instead of passing on its result.
        effect.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so earlier devices skip the
        // check entirely.
        if (Build.VERSION.SDK_INT >= 33) {
            Context context = this.context;
            // 0 is PERMISSION_GRANTED; any other result, such as a denial, leads to the launch.
            if (ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") != 0) {
                this.launcher.launch("android.permission.POST_NOTIFICATIONS");
            }
        }
        return Unit.INSTANCE;
    }
}
