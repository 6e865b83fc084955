/*
 * Sends one analytics heartbeat with true; ActivationErrorHandler launches it on the IO dispatcher
 * after wiping the stores on an authorization error. Its body matches AnalyticsActivationTask:
 * create copies the activity, and invoke runs invokeSuspend synchronously.
 */
package app.main;

import com.seldatro.vpn.MainActivity;

import app.analytics.VpnAnalytics;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class AnalyticsEnableTask extends ContinuationImpl implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
  public final MainActivity activity;

  public AnalyticsEnableTask(MainActivity mainActivity, Continuation continuation) {
    super(continuation);
    this.activity = mainActivity;
  }

  @Override
  public final Continuation create(Object obj, Continuation<?> continuation) {
    return new AnalyticsEnableTask(this.activity, continuation);
  }

  @Override
  public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
    // A fresh instance is built for every run, so the captured activity is the only state carried
    // over.
    AnalyticsEnableTask analyticsEnableTask = (AnalyticsEnableTask) create(coroutineScope, continuation);
    analyticsEnableTask.invokeSuspend(Unit.INSTANCE);
    return Unit.INSTANCE;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    Object coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
    ResultKt.throwOnFailure(obj);
    // analytics is late-initialized; reading it unset throws UninitializedPropertyAccessException.
    VpnAnalytics vpnAnalytics = activity.analytics;
    if (vpnAnalytics == null) {
      Intrinsics.throwUninitializedPropertyAccessException("analytics");
      throw null;
    }
    vpnAnalytics.sendHeartbeat(true);
    return Unit.INSTANCE;
  }
}
