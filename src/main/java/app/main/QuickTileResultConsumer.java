package app.main;

import android.app.StatusBarManager;
import android.widget.Toast;

import com.seldatro.vpn.MainActivity;
import com.seldatro.vpn.R;

import java.util.function.Consumer;

import kotlin.jvm.internal.Intrinsics;

/**
 * Receives the result code of a quick-tile add request. It reports that code only when showResult
 * is set and stays silent otherwise.
 */
public final class QuickTileResultConsumer implements Consumer {
    public final boolean showResult;
    public final MainActivity activity;

    public QuickTileResultConsumer(MainActivity mainActivity, boolean showResult) {
        this.showResult = showResult;
        this.activity = mainActivity;
    }

    @Override
    public final void accept(Object obj) {
        Integer num = (Integer) obj;
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        if (showResult) {
            // StatusBarManager codes: 2 means added, 1 means already added. null or any other
            // value is reported as not added.
            if (num != null && num.intValue() == StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ADDED) {
                Toast.makeText(mainActivity, R.string.quick_tile_added, Toast.LENGTH_LONG).show();
            } else if (num != null && num.intValue() == StatusBarManager.TILE_ADD_REQUEST_RESULT_TILE_ALREADY_ADDED) {
                Toast.makeText(mainActivity, R.string.quick_tile_already_added, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mainActivity, R.string.quick_tile_not_added, Toast.LENGTH_LONG).show();
            }
        }
    }
}
