package app.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import app.model.DeviceInfo;
import kotlin.text.StringsKt;

/**
 * One listener type for two dialog steps, chosen by the constructor. The (activity, list) order
 * opens the device list (action 0). The (list, activity) order confirms revoking the picked device
 * (action 1).
 */
public final class DeviceListClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final List devices;

    public DeviceListClickListener(MainActivity mainActivity, ArrayList arrayList) {
        this.action = 0;
        this.activity = mainActivity;
        this.devices = arrayList;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int action = this.action;
        List list = this.devices;
        MainActivity mainActivity = this.activity;
        switch (action) {
            case 0: {
                int page = mainActivity.defaultPage;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(list, "$otherDevices");
                // An empty list shows a toast instead of an empty dialog.
                if (list.isEmpty()) {
                    Toast.makeText(mainActivity, R.string.no_other_devices, 0).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity).setTitle(R.string.manage_devices);
                ArrayList arrayList = new ArrayList(list.size());
                for (DeviceInfo deviceInfo : (List<DeviceInfo>) list) {
                    // Each row is the name, a newline, then at most the first 10 characters of the
                    // id. A 32-character id shows only its first 10.
                    arrayList.add(deviceInfo.name + "\n" + StringsKt.take(deviceInfo.deviceId, 10));
                }
                builder.setItems((CharSequence[]) arrayList.toArray(new String[0]), new DeviceListClickListener(list, mainActivity)).setNegativeButton(R.string.close, null).show();
                return;
            }
            default: {
                int page = mainActivity.defaultPage;
                Intrinsics.checkNotNullParameter(list, "$devices");
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // which is the row position from setItems. It indexes this list because the rows
                // were built from it in the same order.
                DeviceInfo device = (DeviceInfo) list.get(which);
                new AlertDialog.Builder(mainActivity).setMessage(mainActivity.getString(R.string.revoke_device_confirm, device.name)).setPositiveButton(R.string.manage_devices, new DialogClickHandler(0, mainActivity, device)).setNegativeButton(R.string.cancel, null).show();
                return;
            }
        }
    }

    public DeviceListClickListener(List list, MainActivity mainActivity) {
        this.action = 1;
        this.devices = list;
        this.activity = mainActivity;
    }
}
