/*
 * Applies the outcome of an activation request to the activation dialog. On success it encrypts
 * the token with AES-GCM under the store's key and writes the token, IV, customer name, expiry and
 * optional days remaining to the activation store. It then starts an analytics heartbeat task,
 * clears the secure store, closes the dialog, reloads servers and may ask for notification
 * permission. On failure it puts the error on the input field and enables the dialog's positive
 * button so the user can retry.
 */
package app.main;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import javax.crypto.Cipher;

import app.model.ActivationResult;
import app.storage.ActivationStore;
import app.storage.LocationStore;
import app.encoding.CommonUtils;
import app.results.Outcome;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

public final class ActivationSaver extends ContinuationImpl implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
  /**
   * Holds either an ActivationResult or a kotlin Result.Failure; invokeSuspend tests which one.
   */
  public final Object result;
  public final MainActivity activity;
  public final AlertDialog dialog;
  public final EditText input;

  public ActivationSaver(Object t, MainActivity mainActivity, AlertDialog alertDialog, EditText editText, Continuation continuation) {
    super(continuation);
    this.result = t;
    this.activity = mainActivity;
    this.dialog = alertDialog;
    this.input = editText;
  }

  @Override
  public final Continuation create(Object obj, Continuation<?> continuation) {
    return new ActivationSaver(result, activity, dialog, input, continuation);
  }

  @Override
  public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
    ActivationSaver activationSaver = (ActivationSaver) create(coroutineScope, continuation);
    activationSaver.invokeSuspend(Unit.INSTANCE);
    return Unit.INSTANCE;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    // Every throwable, including checked cipher exceptions, leaves through rethrow unchanged.
    try {
      Object coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(obj);
      Object result = this.result;
      boolean isSuccess = !(result instanceof Result.Failure);
      AlertDialog dialog = this.dialog;
      MainActivity activity = this.activity;
      if (isSuccess) {
        ActivationResult activationResult = (ActivationResult) result;
        ActivationStore activationStore = activity.activationStore;
        if (activationStore == null) {
          Intrinsics.throwUninitializedPropertyAccessException("activationStore");
          throw null;
        }
        String token = activationResult.token;
        Intrinsics.checkNotNullParameter(token, "token");
        String customerName = activationResult.customerName;
        Intrinsics.checkNotNullParameter(customerName, "customerName");
        String expiresAt = activationResult.expiresAt;
        Intrinsics.checkNotNullParameter(expiresAt, "expiresAt");
        // init gets no IV parameter, so the IV comes from the cipher and must be stored next to
        // the ciphertext for later decryption.
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Mode 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, ActivationStore.getSecretKey());
        byte[] bytes = token.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        byte[] encrypted = cipher.doFinal(bytes);
        // Base64 flag 2 is NO_WRAP, which gives single-line strings for the preferences.
        SharedPreferences.Editor editor = activationStore.prefs.edit().putString("token", Base64.encodeToString(encrypted, 2))
            .putString("token_iv", Base64.encodeToString(cipher.getIV(), 2)).putString("customer_name", customerName)
            .putString("expires_at", expiresAt);
        Integer daysRemaining = activationResult.daysRemaining;
        // A missing days count removes any earlier value instead of leaving it stale.
        if (daysRemaining == null) {
          editor.remove("days_remaining");
        } else {
          editor.putInt("days_remaining", daysRemaining);
        }
        // All puts and the remove are applied together in one asynchronous write.
        editor.apply();
        CommonUtils.launchInLifecycle(LifecycleOwnerKt.getLifecycleScope(activity), Dispatchers.getIO(), new AnalyticsActivationTask(activity, null));
        LocationStore locationStore = activity.secureStore;
        if (locationStore == null) {
          Intrinsics.throwUninitializedPropertyAccessException("secureStore");
          throw null;
        }
        // The secure store is wiped after every successful activation.
        locationStore.prefs.edit().clear().apply();
        Toast.makeText(activity, R.string.activation_success, 0).show();
        dialog.dismiss();
        activity.refreshServers(false);
        // On API 33 and later, notifications need a runtime permission. It is requested only when
        // the check does not return 0 (PERMISSION_GRANTED).
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != 0) {
          activity.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        }
      }
      // A non-null exception means the request failed; the success branch above ran only for
      // non-Failure values.
      Throwable exceptionOrNull = Outcome.exceptionOrNull(result);
      if (exceptionOrNull != null) {
        String message = exceptionOrNull.getMessage();
        // Falls back to a generic activation-failed text when the exception has no message.
        String error = message == null ? activity.getString(R.string.activation_failed) : message;
        input.setError(error);
        // -1 is DialogInterface.BUTTON_POSITIVE; enabling it lets the user submit the code again.
        dialog.getButton(-1).setEnabled(true);
      }
      return Unit.INSTANCE;
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // Rethrows checked cipher exceptions without declaring them.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The unchecked cast to T lets any Throwable be thrown without a throws clause; the
    // RuntimeException return type exists only so callers can write throw rethrow(...).
    throw (T) thrown;
  }
}
