package com.seldatro.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void launcherStartLoadsCatalogAndListsServers() {
        MainActivity activity = launch().get();
        waitUntil(() -> !activity.servers.isEmpty());
        activity.findViewById(R.id.navServers).performClick();
        LinearLayout list = activity.findViewById(R.id.allLocationList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.itemName);
            if (name != null) names.add(name.getText().toString());
        }
        assertTrue(names.toString(), names.contains("Germany"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.serversPage).getVisibility());
    }
}
