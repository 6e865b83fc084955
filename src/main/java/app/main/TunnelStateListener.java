/*
 * A Kotlin function reference whose metadata names MainActivity.onTunnelState. invoke does not
 * call that method directly: it posts an ActionRunnable with kind 3 and the new state to the
 * activity's UI thread and returns at once. The state is therefore handled on the UI thread even
 * when the backend reports it from another thread.
 */
package app.main;

import com.wireguard.android.backend.Tunnel;
import com.seldatro.vpn.MainActivity;

import app.vpn.ActionRunnable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class TunnelStateListener extends FunctionReferenceImpl implements Function1 {
  public TunnelStateListener(Object receiver) {
    super(1, receiver, MainActivity.class, "onTunnelState", "onTunnelState(Lcom/wireguard/android/backend/Tunnel$State;)V", 0);
  }

  @Override
  public final Object invoke(final Object state) {
    // A null state throws here, before anything is posted.
    Intrinsics.checkNotNullParameter(state, "p0");
    final MainActivity receiver = (MainActivity) this.receiver;
    receiver.runOnUiThread(new ActionRunnable(receiver, 3, state));
    return Unit.INSTANCE;
  }
}
