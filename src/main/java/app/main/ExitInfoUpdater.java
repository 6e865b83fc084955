/*
 * Reads the tunnel state from the WireGuard controller and treats any exception, including an
 * uninitialized controller, as DOWN. The location text joins city and country with a dash,
 * skipping blank parts. It falls back to a generic connected text when both parts are blank, and
 * to a lookup-failed text when the holder has no IpInfo. invoke returns whatever invokeSuspend
 * returns, which is Unit on every path.
 */
package app.main;

import android.widget.TextView;

import com.wireguard.android.backend.Tunnel;
import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import app.analytics.IpInfo;
import app.vpn.WireGuardController;
import java.util.ArrayList;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * Fills the exit IP and exit location views from the lookup held in holder.element. This only
 * happens while the tunnel is UP.
 */
public final class ExitInfoUpdater extends ContinuationImpl implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
  /**
   * The element is an IpInfo or null; null selects the lookup-failed text.
   */
  public final Ref.ObjectRef holder;
  public final MainActivity activity;

  public ExitInfoUpdater(Ref.ObjectRef objectRef, MainActivity mainActivity, Continuation continuation) {
    super(continuation);
    this.holder = objectRef;
    this.activity = mainActivity;
  }

  @Override
  public final Continuation create(Object obj, Continuation<?> continuation) {
    return new ExitInfoUpdater(this.holder, this.activity, continuation);
  }

  @Override
  public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
    return ((ExitInfoUpdater) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    MainActivity mainActivity = activity;
    ResultKt.throwOnFailure(obj);
    Object currentState;
    try {
      WireGuardController wireGuardController = mainActivity.controller;
      if (wireGuardController == null) {
        Intrinsics.throwUninitializedPropertyAccessException("controller");
        throw null;
      }
      // The uninitialized-controller throw is inside the try, so it also ends up as a Failure.
      currentState = wireGuardController.currentState();
    } catch (Throwable th) {
      currentState = ResultKt.createFailure(th);
    }
    Tunnel.State down = Tunnel.State.DOWN;
    // A Failure maps to DOWN, so a controller error skips the update.
    Object state = currentState instanceof Result.Failure ? down : currentState;
    Tunnel.State up = Tunnel.State.UP;
    if (state != up) {
      return Unit.INSTANCE;
    }
    if (holder.element != null) {
      ((TextView) mainActivity.findViewById(R.id.exitIpValue)).setText(((IpInfo) holder.element).ip);
      TextView textView = mainActivity.findViewById(R.id.exitLocationValue);
      String[] parts = new String[2];
      IpInfo ipInfo = (IpInfo) holder.element;
      parts[0] = ipInfo.city;
      parts[1] = ipInfo.country;
      Iterable iterable = CollectionsKt.listOf(parts);
      // Blank parts are dropped so no dangling separator remains. For example, a blank city with
      // country "Germany" gives "Germany", and both parts set gives "Berlin - Germany".
      ArrayList notBlank = new ArrayList<>();
      for (Object part : iterable) {
        if (!StringsKt.isBlank((String) part)) {
          notBlank.add(part);
        }
      }
      // Separator " - ", empty prefix and postfix; limit -1 means no truncation.
      String joined = CollectionsKt.joinToString(notBlank, " - ", "", "", -1, "...", null);
      // When both parts are blank, the joined string is empty and the generic connected text
      // replaces it.
      if (StringsKt.isBlank(joined)) {
        joined = mainActivity.getString(R.string.connected_selected_server);
        Intrinsics.checkNotNullExpressionValue(joined, "getString(...)");
      }
      textView.setText(joined);
    } else {
      ((TextView) mainActivity.findViewById(R.id.exitLocationValue)).setText(R.string.location_lookup_failed);
    }
    return Unit.INSTANCE;
  }
}
