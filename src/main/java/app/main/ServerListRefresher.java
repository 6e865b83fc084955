/*
 * Applies a freshly loaded server catalog to the main activity. It keeps only enabled servers and
 * resolves the saved location preference into a selected server, falling back to the global auto
 * location. It then refreshes the lists and status hint and may show an update dialog and a
 * one-time notice. Finally it tries a tile-triggered connect, optionally shows a toast, starts a
 * fastest-server measurement, and, when auto-connect is on and nothing is pending, connects unless
 * the tunnel is already up.
 */
package app.main;

import android.app.AlertDialog;
import android.widget.Toast;

import com.wireguard.android.backend.Tunnel;
import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import app.model.Catalog;
import app.model.LocationInfo;
import app.model.NoticeInfo;
import app.model.UpdateInfo;
import app.storage.ActivationStore;
import app.storage.AppPreferences;
import app.version.VersionChecks;
import app.vpn.WireGuardController;
import java.util.ArrayList;
import java.util.Iterator;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class ServerListRefresher extends ContinuationImpl implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
  public final MainActivity activity;
  public final Catalog catalog;
  /**
   * Shows the servers-updated toast at the end when true.
   */
  public final boolean showToast;

  public ServerListRefresher(MainActivity mainActivity, Catalog catalog, boolean showToast, Continuation continuation) {
    super(continuation);
    this.activity = mainActivity;
    this.catalog = catalog;
    this.showToast = showToast;
  }

  @Override
  public final Continuation create(Object obj, Continuation<?> continuation) {
    return new ServerListRefresher(activity, catalog, showToast, continuation);
  }

  @Override
  public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
    ((ServerListRefresher) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    return Unit.INSTANCE;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    ResultKt.throwOnFailure(obj);
    Iterable iterable = catalog.servers;
    ArrayList enabledServers = new ArrayList<>();
    for (Object server : iterable) {
      if (((LocationInfo) server).enabled) {
        enabledServers.add(server);
      }
    }
    MainActivity mainActivity = activity;
    // Replaces the activity's list, so every lookup below sees only enabled servers.
    mainActivity.servers = enabledServers;

    // The branches below read location_id as "auto-global", as "auto-" plus a country code, or as
    // a plain server id; it is null when nothing was saved.
    String selectedId = mainActivity.getPrefs().getString("location_id", null);
    boolean manualSelection = mainActivity.getPrefs().getBoolean("manual_server_selection", false);

    LocationInfo selected;
    // Auto ids are checked before the manual flag, so an auto id wins even when
    // manual_server_selection is true.
    if (Intrinsics.areEqual(selectedId, "auto-global")) {
      selected = mainActivity.buildAutoLocation();
    } else if (selectedId != null && selectedId.startsWith("auto-")) {
      // For example, "auto-DE" gives group "DE", which is compared with each server's countryCode.
      String group = StringsKt.removePrefix(selectedId, "auto-");
      ArrayList groupServers = new ArrayList<>();
      for (LocationInfo server : mainActivity.servers) {
        if (Intrinsics.areEqual(server.countryCode, group)) {
          groupServers.add(server);
        }
      }
      // An empty group becomes null, so no auto group is built from zero servers, and selection
      // falls back to the global auto location below.
      if (groupServers.isEmpty()) {
        groupServers = null;
      }
      if (groupServers != null) {
        selected = mainActivity.buildAutoGroup(groupServers);
      } else {
        selected = null;
      }
    } else if (manualSelection) {
      // With manual selection on, a linear search looks for the exact id; no match leaves selected
      // null.
      Iterator it = mainActivity.servers.iterator();
      Object found;
      do {
        if (!it.hasNext()) {
          found = null;
          break;
        }
        found = it.next();
      } while (!Intrinsics.areEqual(((LocationInfo) found).id, selectedId));
      selected = (LocationInfo) found;
    } else if (selectedId != null) {
      // Without manual selection, a saved plain id is widened to an auto group of all servers that
      // share that server's country code.
      Iterator it = mainActivity.servers.iterator();
      Object found;
      do {
        if (!it.hasNext()) {
          found = null;
          break;
        }
        found = it.next();
      } while (!Intrinsics.areEqual(((LocationInfo) found).id, selectedId));
      LocationInfo foundServer = (LocationInfo) found;
      if (foundServer != null) {
        ArrayList groupServers = new ArrayList<>();
        for (LocationInfo server : mainActivity.servers) {
          if (Intrinsics.areEqual(server.countryCode, foundServer.countryCode)) {
            groupServers.add(server);
          }
        }
        selected = mainActivity.buildAutoGroup(groupServers);
      } else {
        selected = null;
      }
    } else {
      selected = null;
    }

    // Any unresolved selection falls back to the global auto location.
    mainActivity.selectedServer = selected == null ? mainActivity.buildAutoLocation() : selected;
    mainActivity.refreshLists();

    // An empty enabled list shows the no-servers hint instead of the choose-then-connect hint.
    String text = mainActivity.getString(mainActivity.servers.isEmpty() ? R.string.no_servers
        : R.string.choose_then_connect);
    Intrinsics.checkNotNull(text);
    mainActivity.setStatusHint(text);
    final UpdateInfo updateInfo = catalog.update;
    // An update is offered only when its versionCode is greater than 18 and the OS version lies
    // within its min and max bounds.
    if (updateInfo != null && updateInfo.versionCode > 18) {
      if (VersionChecks.isOsAtLeast(updateInfo.minVersion) && VersionChecks.isOsAtMost(updateInfo.maxVersion)) {
        StringBuilder sb = new StringBuilder();
        sb.append(mainActivity.getString(R.string.update_available, updateInfo.versionName));
        String notes = updateInfo.notes;
        if (!StringsKt.isBlank(notes)) {
          // Non-blank notes follow the headline after a blank line.
          sb.append("\n\n".concat(notes));
        }
        String message = sb.toString();
        Intrinsics.checkNotNullExpressionValue(message, "toString(...)");
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity).setTitle(R.string.update_title).setMessage(message)
            .setPositiveButton(R.string.update_now, new DialogClickHandler(2, mainActivity, updateInfo));
        boolean mandatory = updateInfo.mandatory;
        // A mandatory update gets no Later button and cannot be cancelled.
        if (!mandatory) {
          builder.setNegativeButton(R.string.later, null);
        }
        builder.setCancelable(!mandatory).show();
      }
    }
    NoticeInfo noticeInfo = catalog.notice;
    if (noticeInfo != null && noticeInfo.active && !StringsKt.isBlank(noticeInfo.id)) {
      // notice_seen holds the last shown notice id, so a given notice id is shown at most once.
      String seenNoticeId = mainActivity.getPrefs().getString("notice_seen", "");
      String noticeId = noticeInfo.id;
      if (!Intrinsics.areEqual(seenNoticeId, noticeId)) {
        AppPreferences appPreferences = mainActivity.appPreferences;
        if (appPreferences == null) {
          Intrinsics.throwUninitializedPropertyAccessException("appPreferences");
          throw null;
        }
        // When the language is "en", the English title and message fields are used.
        boolean english = Intrinsics.areEqual(appPreferences.getLanguage(), "en");
        String title;
        if (english) {
          title = noticeInfo.titleEn;
        } else {
          title = noticeInfo.title;
        }
        if (StringsKt.isBlank(title)) {
          // A blank title falls back to a generic maintenance title.
          title = mainActivity.getString(R.string.maintenance_notice);
          Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        }
        String message;
        if (english) {
          message = noticeInfo.messageEn;
        } else {
          message = noticeInfo.message;
        }
        // The notice is marked seen only when it has a message to show; a blank message leaves it
        // unmarked, so it is checked again on the next refresh.
        if (!StringsKt.isBlank(message)) {
          mainActivity.getPrefs().edit().putString("notice_seen", noticeId).apply();
          new AlertDialog.Builder(mainActivity).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, null).show();
        }
      }
    }
    mainActivity.connectFromTileIfReady();
    if (showToast) {
      Toast.makeText(mainActivity, R.string.servers_updated, Toast.LENGTH_SHORT).show();
    }
    // Called on every refresh, regardless of the auto-connect setting.
    mainActivity.measureFastest(false);
    // pendingConnect is set before the tunnel check, so a later refresh does not start
    // auto-connect a second time.
    if (!mainActivity.pendingConnect) {
      AppPreferences appPreferences = mainActivity.appPreferences;
      if (appPreferences == null) {
        Intrinsics.throwUninitializedPropertyAccessException("appPreferences");
        throw null;
      }
      if (appPreferences.prefs.getBoolean("auto_connect", false) && !mainActivity.servers.isEmpty()) {
        mainActivity.pendingConnect = true;
        Object currentState;
        try {
          WireGuardController wireGuardController = mainActivity.controller;
          if (wireGuardController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("controller");
            throw null;
          }
          currentState = wireGuardController.currentState();
        } catch (Throwable th) {
          // A controller failure counts as DOWN here, so auto-connect still proceeds.
          currentState = ResultKt.createFailure(th);
        }
        Tunnel.State down = Tunnel.State.DOWN;
        if ((currentState instanceof Result.Failure ? down : currentState) != Tunnel.State.UP) {
          LocationInfo server = mainActivity.selectedServer;
          if (server != null) {
            // A server that needs activation is replaced by the auto location when no token is
            // stored.
            if (server.requiresActivation) {
              ActivationStore activationStore = mainActivity.activationStore;
              if (activationStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("activationStore");
                throw null;
              }
              if (activationStore.readToken() == null) {
                server = mainActivity.buildAutoLocation();
              }
            }
          } else {
            // With no selection, the auto location is used.
            server = mainActivity.buildAutoLocation();
          }
          mainActivity.selectedServer = server;
          // toggleConnection runs only when a server has been resolved.
          if (server != null) {
            Toast.makeText(mainActivity, R.string.auto_connect_started, Toast.LENGTH_SHORT).show();
            mainActivity.toggleConnection();
          }
        }
      }
    }
    return Unit.INSTANCE;
  }
}
