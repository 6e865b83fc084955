/*
 * Acts on a tap in one of the activity's option dialogs, with the action fixed by the kind given
 * at construction rather than by the button pressed. Kind 0 builds a ScannerClient, checks the
 * installed Google Play services version, and asks the ModuleInstaller whether the scanner module
 * is available. It then chains a ScanStarter onto that answer, ending with one PendingTask whose
 * success goes to an ActionDispatcher and whose failure goes to a QrScanCallback. Each other kind
 * hands straight off to MainActivity: the activation dialog, openWebsite, or the system VPN
 * settings screen.
 */
package app.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.seldatro.vpn.MainActivity;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import app.apicall.ApiCallBuilder;
import app.barcode.ScannerOptions;
import kotlin.jvm.internal.Intrinsics;
import app.encoding.RequiredFeatures;
import app.listeners.ScanSuccessListener;
import app.moduleapi.ModuleApi;
import app.moduleinstall.ModuleInstaller;
import app.modulerequest.FeatureRequest;
import app.modulerequest.FeatureRequestCall;
import app.moduleresponse.AvailabilityResponse;
import app.playservices.PlayFeature;
import app.playservices.PlayServicesAvailability;
import app.playservices.PlayServicesUtil;
import app.scanerrors.ScannerException;
import app.scanflow.ScanStarter;
import app.scanner.ScannerClient;
import app.scanner.ScannerModuleApi;
import app.tasks.PendingTask;
import app.tasks.SuccessContinuationListener;
import app.tasks.TaskExecutor;
import app.tasks.TaskExecutors;

/** Kind 0: scan a code · 1: activation dialog · 2, 3, 5: openWebsite · 4: activation dialog (second mode) · other: VPN system settings. */
public final class DialogOptionsClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick. Values below 0 or above 5 all take the VPN settings branch.
     */
    public final int kind;
    public final MainActivity activity;

    /**
     * kind is not checked here, so any int is accepted and unknown values fall to the default
     * branch.
     */
    public DialogOptionsClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PendingTask task;
        // Which option is handled depends only on kind. The clicked button, which, is ignored.
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ScannerOptions scannerOptions = new ScannerOptions(256, false, true);
                ScannerClient scannerClient = new ScannerClient(activity, scannerOptions);
                PlayServicesAvailability availability = PlayServicesAvailability.INSTANCE;
                Context context = scannerClient.context;
                availability.getClass();
                AtomicBoolean playServicesFlag = PlayServicesUtil.flag;
                int versionCode;
                try {
                    // Looks up Play services by package name. When it is not installed, the catch
                    // sets the version to 0, which is below the threshold and so ends in the
                    // unsupported-version failure.
                    versionCode = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w("GooglePlayServicesUtil", "Google Play services is missing.");
                    versionCode = 0;
                }
                // Example: a version code of 221400000 takes this branch, while 221500000 or
                // higher goes on to the module availability check.
                if (versionCode < 221500000) {
                    // The result is recorded with both a monotonic and a wall-clock timestamp
                    // before the failed task is built. The listener wiring after the if/else
                    // therefore applies to this already-failed task too.
                    scannerClient.recordResult(207, SystemClock.elapsedRealtime(), System.currentTimeMillis());
                    ScannerException scannerException = new ScannerException("Code scanner module is not supported on current Google Play Services version, please upgrade.", 207);
                    task = new PendingTask();
                    task.setException(scannerException);
                } else {
                    ModuleInstaller moduleInstaller = new ModuleInstaller(context);
                    FeatureRequest featureRequest = FeatureRequest.of(Arrays.asList(new ModuleApi[]{ScannerModuleApi.INSTANCE}), false);
                    PendingTask availabilityTask;
                    // When the request holds no features, availability is answered at once with a
                    // completed task, and the installer is not called.
                    if (featureRequest.features.isEmpty()) {
                        AvailabilityResponse availabilityResponse = new AvailabilityResponse(0, true);
                        availabilityTask = new PendingTask();
                        availabilityTask.setResult(availabilityResponse);
                    } else {
                        // Otherwise the availability check goes through the installer as an API
                        // call carrying RequiredFeatures.FEATURE and a FeatureRequestCall, with
                        // missing features not resolved automatically.
                        ApiCallBuilder apiCallBuilder = new ApiCallBuilder();
                        apiCallBuilder.features = new PlayFeature[]{RequiredFeatures.FEATURE};
                        apiCallBuilder.methodKey = 27301;
                        apiCallBuilder.autoResolveMissingFeatures = false;
                        apiCallBuilder.call = new FeatureRequestCall(moduleInstaller, featureRequest, 1);
                        availabilityTask = moduleInstaller.runTask(0, apiCallBuilder.build());
                    }
                    ScanStarter scanStarter = new ScanStarter(scannerClient);
                    availabilityTask.getClass();
                    TaskExecutor executor = TaskExecutors.MAIN_THREAD;
                    // task is the PendingTask the code after the if/else listens on. The
                    // SuccessContinuationListener links availabilityTask to it through scanStarter
                    // on the main-thread executor.
                    task = new PendingTask();
                    SuccessContinuationListener continuationListener = new SuccessContinuationListener(executor, scanStarter, task);
                    availabilityTask.listeners.add(continuationListener);
                    // The listener is registered first, so it is already in the list when
                    // dispatchIfComplete runs.
                    availabilityTask.dispatchIfComplete();
                }
                // Both branches above leave task set. A successful result goes to ActionDispatcher
                // kind 0 on the main thread, and any failure, including code 207, goes to
                // QrScanCallback.
                ActionDispatcher actionDispatcher = new ActionDispatcher(0, activity);
                ScanSuccessListener scanSuccessListener = new ScanSuccessListener(actionDispatcher);
                task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, scanSuccessListener);
                task.addOnFailureListener(new QrScanCallback(activity));
                break;
            case 1:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showActivationDialog("", false);
                break;
            case 2:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.openWebsite();
                break;
            case 3:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.openWebsite();
                break;
            case 4:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.showActivationDialog("", true);
                break;
            case 5:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.openWebsite();
                break;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent(Settings.ACTION_VPN_SETTINGS));
                break;
        }
    }
}
