/*
 * Bundles three unrelated one-argument callbacks into one class, chosen by kind: a QR scan handler
 * for the main activity, an element-to-text renderer for a collection, and a helper that copies an
 * exception. The constructor stores kind and payload once, and invoke casts both the argument and
 * the payload according to kind. Callers must pair kind, payload and argument types correctly, or
 * a ClassCastException is thrown.
 */
package app.main;

import android.widget.Toast;

import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import app.scan.ScanResult;
import app.storage.ActivationStore;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ActionDispatcher extends Lambda<Object> implements Function1<Object, Object> {
  /**
   * Selects the branch in invoke: 0 handles a scan result, 1 renders an element, and any other
   * value runs the exception-copy path.
   */
  public final int kind;

  public final Object payload;

  public ActionDispatcher(int kind, Object payload) {
    super(1);
    this.kind = kind;
    this.payload = payload;
  }

  @Override
  public final Object invoke(Object obj) {
    int i = kind;
    Object it = this.payload;
    switch (i) {
      case 0: {
        ScanResult scanResult = (ScanResult) obj;
        MainActivity activity = (MainActivity) it;
        String str = scanResult.result.data.text;
        // A scan with no text becomes an empty string, so extractActivationCode always receives a
        // non-null argument.
        if (str == null) {
          str = "";
        }
        String extractActivationCode = activity.extractActivationCode(str);
        if (extractActivationCode == null) {
          Toast.makeText(activity, R.string.invalid_qr, Toast.LENGTH_LONG).show();
        } else {
          ActivationStore activationStore = activity.activationStore;
          if (activationStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("activationStore");
            throw null;
          }
          // The second argument tells the dialog whether a token is already stored.
          activity.showActivationDialog(extractActivationCode, activationStore.readToken() != null);
        }
        return Unit.INSTANCE;
      }

      case 1:
        // An element that is the collection itself gets a fixed placeholder instead of its own
        // string form.
        return obj == it ? "(this Collection)" : String.valueOf(obj);

      default: {
        // If transform throws, the exception becomes a Failure and the method returns null. For
        // example, with original message "timeout", a copy with message "timeout" is returned, and
        // a copy with message "other" gives null.
        Throwable original = (Throwable) obj;
        Function1 transform = (Function1) it;
        Object result;
        try {
          Throwable copy = (Throwable) transform.invoke(original);
          result = copy;
          // Keep the copy only when it still carries the original message
          if (!Intrinsics.areEqual(original.getMessage(), copy.getMessage()) && !Intrinsics.areEqual(copy.getMessage(), original.toString())) {
            result = null;
          }
        } catch (Throwable thr) {
          result = ResultKt.createFailure(thr);
        }
        return !(result instanceof Result.Failure) ? result : null;
      }
    }
  }
}
