/*
 * Acts on the result of fetching a connection config for a chosen server. On success it connects
 * at once if VpnService.prepare reports consent, otherwise it parks the config in
 * pendingConnection and launches the system permission screen. On an UnauthorizedException it
 * clears both stores and reports the expiry; any other failure shows its message. Every failure
 * also logs the server in the background and resets the connecting state.
 */
package app.main;

import android.content.Intent;
import android.net.VpnService;

import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import app.analytics.ConnectionInfo;
import app.analytics.UnauthorizedException;
import app.model.LocationInfo;
import app.storage.ActivationStore;
import app.storage.LocationStore;
import app.encoding.CommonUtils;
import app.results.Outcome;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

public final class ConfigResultCoroutine extends ContinuationImpl implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
  /**
   * Holds either a ConnectionInfo or a Result.Failure.
   */
  public final Object result;

  public final MainActivity activity;

  /**
   * The server the config was requested for; it is used only by the failure log task.
   */
  public final LocationInfo server;

  public ConfigResultCoroutine(Object result, MainActivity mainActivity, LocationInfo serverInfo, Continuation continuation) {
    super(continuation);
    this.result = result;
    this.activity = mainActivity;
    this.server = serverInfo;
  }

  @Override
  public final Continuation create(Object obj, Continuation<?> continuation) {
    return new ConfigResultCoroutine(this.result, activity, server, continuation);
  }

  @Override
  public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
    ((ConfigResultCoroutine) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    return Unit.INSTANCE;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    ResultKt.throwOnFailure(obj);
    boolean isSuccess = !(result instanceof Result.Failure);
    MainActivity mainActivity = activity;
    if (isSuccess) {
      ConnectionInfo connectionInfo = (ConnectionInfo) result;
      // prepare returns null when this app already holds VPN consent, and an Intent that asks the
      // user otherwise.
      Intent prepare = VpnService.prepare(mainActivity);
      if (prepare == null) {
        mainActivity.connectWithConfig(connectionInfo);
      } else {
        // The config is kept on the activity while the permission screen is shown.
        mainActivity.pendingConnection = connectionInfo;
        mainActivity.vpnPermissionLauncher.launch(prepare);
      }
    }
    Throwable exceptionOrNull = Outcome.exceptionOrNull(result);
    if (exceptionOrNull != null) {
      if (exceptionOrNull instanceof UnauthorizedException) {
        ActivationStore activationStore = mainActivity.activationStore;
        if (activationStore == null) {
          Intrinsics.throwUninitializedPropertyAccessException("activationStore");
          throw null;
        }
        // On an authorization failure the saved activation and secure data are wiped before the
        // locked-expiry message is shown.
        activationStore.prefs.edit().clear().apply();
        // The analytics task runs on the IO dispatcher in the activity's lifecycle scope.
        CommonUtils.launchInLifecycle(LifecycleOwnerKt.getLifecycleScope(mainActivity), Dispatchers.getIO(), new EnableAnalyticsCoroutine(mainActivity, null));
        LocationStore locationStore = mainActivity.secureStore;
        if (locationStore == null) {
          Intrinsics.throwUninitializedPropertyAccessException("secureStore");
          throw null;
        }
        locationStore.prefs.edit().clear().apply();
        String string = mainActivity.getString(R.string.activation_expired_locked);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        mainActivity.showError(string);
        mainActivity.refreshServers(false);
      } else {
        String message = exceptionOrNull.getMessage();
        if (message == null) {
          // Falls back to a generic preparing-failed text when the exception has no message.
          message = mainActivity.getString(R.string.preparing_failed);
          Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
        }
        mainActivity.showError(message);
      }
      // Runs for both kinds of failure, after the message has been shown.
      CommonUtils.launchInLifecycle(LifecycleOwnerKt.getLifecycleScope(mainActivity), Dispatchers.getIO(), new LogConfigFailureCoroutine(mainActivity, server, null));
      // Called with null and false on every failure path.
      mainActivity.setConnecting(null, false);
    }
    return Unit.INSTANCE;
  }
}
