/*
 * Reacts to an error captured earlier, on the main activity. An UnauthorizedException wipes the
 * activation and secure stores, launches the analytics enable task on the IO dispatcher, calls
 * refreshServers(false) and shows an expiry hint. Any other error becomes the status hint, plus an
 * unreachable-service error when connecting is true. create copies the three captured fields into
 * a fresh instance, and invoke runs it to completion without suspending.
 */
package app.main;

import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import app.analytics.UnauthorizedException;
import app.storage.ActivationStore;
import app.storage.LocationStore;
import app.encoding.CommonUtils;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

public final class ActivationErrorHandler extends ContinuationImpl implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
  public final Throwable error;
  public final MainActivity activity;
  /**
   * When true, a non-authorization error also triggers showError, not only the status hint.
   */
  public final boolean connecting;

  public ActivationErrorHandler(Throwable th, MainActivity mainActivity, boolean z, Continuation continuation) {
    super(continuation);
    this.error = th;
    this.activity = mainActivity;
    this.connecting = z;
  }

  @Override
  public final Continuation create(Object obj, Continuation<?> continuation) {
    return new ActivationErrorHandler(error, activity, connecting, continuation);
  }

  @Override
  public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
    // invokeSuspend always returns Unit and never suspends, so all UI work is done when invoke
    // returns.
    ActivationErrorHandler activationErrorHandler = (ActivationErrorHandler) create(coroutineScope, continuation);
    activationErrorHandler.invokeSuspend(Unit.INSTANCE);
    return Unit.INSTANCE;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    Object coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
    // Throws if the resume value is a Result.Failure, before any store or UI is touched.
    ResultKt.throwOnFailure(obj);
    Throwable th = error;
    boolean unauthorized = th instanceof UnauthorizedException;
    MainActivity mainActivity = activity;
    if (unauthorized) {
      // activationStore is a late-initialized field; reading it before it is set throws
      // UninitializedPropertyAccessException.
      ActivationStore activationStore = mainActivity.activationStore;
      if (activationStore == null) {
        Intrinsics.throwUninitializedPropertyAccessException("activationStore");
        throw null;
      }
      // Clearing the preferences removes every key the store saved, including the encrypted token
      // and IV written by ActivationSaver.
      activationStore.prefs.edit().clear().apply();
      // The analytics call runs on the IO dispatcher inside the activity's lifecycle scope, so it
      // stays off the main thread.
      CommonUtils.launchInLifecycle(LifecycleOwnerKt.getLifecycleScope(mainActivity), Dispatchers.getIO(), new AnalyticsEnableTask(mainActivity, null));
      LocationStore locationStore = mainActivity.secureStore;
      if (locationStore == null) {
        Intrinsics.throwUninitializedPropertyAccessException("secureStore");
        throw null;
      }
      locationStore.prefs.edit().clear().apply();
      String string = mainActivity.getString(R.string.activation_expired_free);
      Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
      mainActivity.refreshServers(false);
      mainActivity.setStatusHint(string);
    } else {
      String message = th.getMessage();
      // A null message falls back to a fixed text, so the hint is never null.
      String string3 = message == null ? "تعذر تحديث الخوادم" : message;
      int i = MainActivity.defaultPage;
      mainActivity.setStatusHint(string3);
      if (connecting) {
        String string4 = mainActivity.getString(R.string.service_unreachable);
        Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
        mainActivity.showError(string4);
      }
    }
    return Unit.INSTANCE;
  }
}
