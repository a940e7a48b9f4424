/*
 * Builds its keyword screen in code, as a vertical layout holding an input field, a search button
 * and a result list, with no layout resource or view ids. A click runs search, which asks for
 * results asynchronously; onPoiSearched later refills both mPois and the adapter from one loop, so
 * list position i always means mPois.get(i). Tapping a row hands that place to pick, which sets
 * the result and closes the screen.
 */
package com.jiuqu.netbar.gdapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Searches places by keyword with the AMap POI search. The picked place goes back to ImagePicker as
 * "lat,lon,title" under the extra "qr_scan_result".
 */
public class PoiKeywordSearchActivity extends Activity implements PoiSearch.OnPoiSearchListener {

    private EditText mKeyword;
    private ArrayAdapter<String> mAdapter;
    /**
     * Kept in the same order as the adapter rows so that a tapped position indexes it directly; it
     * starts empty, so no row exists to tap before a search has answered.
     */
    private ArrayList<PoiItem> mPois = new ArrayList<PoiItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mKeyword = new EditText(this);
        mKeyword.setHint("请输入关键字");
        Button search = new Button(this);
        search.setText("搜索");
        search.setOnClickListener(v -> search());
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        // The position is only valid in mPois because onPoiSearched fills mPois and the adapter
        // together.
        list.setOnItemClickListener((parent, view, position, id) -> pick(mPois.get(position)));
        layout.addView(mKeyword);
        layout.addView(search);
        layout.addView(list);
        setContentView(layout);
    }

    private void search() {
        // Trimming makes input of only spaces count as empty, which shows a toast and starts no
        // search.
        String keyword = mKeyword.getText().toString().trim();
        if (keyword.isEmpty()) {
            Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
            return;
        }
        PoiSearch poiSearch = new PoiSearch(this, new PoiSearch.Query(keyword, ""));
        poiSearch.setOnPoiSearchListener(this);
        // Returns at once; the places arrive later through onPoiSearched on this listener.
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only code 1000 with a non-null result counts as success; anything else gives an empty
        // list, which clears the old rows and shows the no-data toast below.
        mPois = rCode == 1000 && result != null ? result.getPois() : new ArrayList<PoiItem>();
        mAdapter.clear();
        for (PoiItem item : mPois) {
            mAdapter.add(item.getTitle() + "\n" + item.getSnippet());
        }
        if (mPois.isEmpty()) {
            Toast.makeText(this, "没有搜索到相关数据", Toast.LENGTH_SHORT).show();
        }
    }

    private void pick(PoiItem item) {
        // Locale.US keeps a decimal point on every device locale, and %f gives six decimals, e.g.
        // 23.106414,113.324553,广州塔.
        String place = String.format(Locale.US, "%f,%f,%s", item.getLatLonPoint().getLatitude(),
                item.getLatLonPoint().getLongitude(), item.getTitle());
        setResult(RESULT_OK, new Intent().putExtra("qr_scan_result", place));
        finish();
    }
}
