/* Stand-in for the DU Ad Platform SDK (com.duapps.ad): only the members the code calls. Fills are made from the request (pid/slot), images at the ad stub host (api.ads.example/creative/du/...). */
package com.duapps.ad.offerwall.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duapps.ad.d.b_2;
import com.duapps.ad.entity.AdData;

import java.util.List;

/** The offer wall screen: lists the offers of the pid given as extra "pid" (preloaded, else fetched now). */
public class OfferWallAct extends Activity {
    private static final SparseArray<List<AdData>> offers = new SparseArray<List<AdData>>();

    public static synchronized void store(int pid, List<AdData> list) {
        offers.put(pid, list);
    }

    public static synchronized List<AdData> offersFor(int pid) {
        return offers.get(pid);
    }

    protected int pid;
    protected LinearLayout listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pid = getIntent().getIntExtra("pid", 0);
        List<AdData> list = offersFor(pid);
        if (list == null && pid > 0) {
            new b_2(this, pid, 10).a();
            list = offersFor(pid);
        }
        listView = new LinearLayout(this);
        listView.setOrientation(LinearLayout.VERTICAL);
        if (list == null || list.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("No offers");
            listView.addView(empty);
        } else {
            for (AdData d : list) {
                TextView row = new TextView(this);
                row.setText(d.title + "\n" + d.description);
                row.setTag(d);
                listView.addView(row);
            }
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(listView);
        setContentView(scroll);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
