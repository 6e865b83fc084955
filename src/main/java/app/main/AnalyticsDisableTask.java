/*
 * Sends one analytics heartbeat with false for the main activity, the opposite flag to the enable
 * and activation tasks. It follows the same pattern: create copies the activity into a new
 * instance, invoke runs invokeSuspend synchronously, and Unit is returned.
 */
package app.main;

import com.seldatro.vpn.MainActivity;

import app.analytics.VpnAnalytics;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlinx.coroutines.CoroutineScope;

public final class AnalyticsDisableTask extends ContinuationImpl implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
  public final MainActivity activity;

  public AnalyticsDisableTask(MainActivity mainActivity, Continuation continuation) {
    super(continuation);
    this.activity = mainActivity;
  }

  @Override
  public final Continuation create(Object obj, Continuation<?> continuation) {
    return new AnalyticsDisableTask(this.activity, continuation);
  }

  @Override
  public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
    ((AnalyticsDisableTask) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    return Unit.INSTANCE;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    // Throws if resumed with a Result.Failure, before analytics is touched.
    ResultKt.throwOnFailure(obj);
    // analytics is late-initialized; reading it unset throws UninitializedPropertyAccessException.
    VpnAnalytics vpnAnalytics = activity.analytics;
    if (vpnAnalytics == null) {
      Intrinsics.throwUninitializedPropertyAccessException("analytics");
      throw null;
    }
    Regex idPattern = VpnAnalytics.ID_PATTERN;
    // Passes false, where the enable and activation tasks pass true.
    vpnAnalytics.sendHeartbeat(false);
    return Unit.INSTANCE;
  }
}
