/*
 * Lists saved lines from the local `line_list` table and lets the user pick one. Each row click
 * from the adapter is routed to onLineListClick. Picking a line stores the DataLine in the app's
 * shared data and returns its key as the "return_name" extra with RESULT_OK. The list is reloaded
 * on every onStart, and the return button finishes with RESULT_CANCELED.
 */
package com.talnovio.chuxing.baima;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.talnovio.chuxing.adapter.LineListAdapter;
import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataLine;
import com.tools.database.Database;
import com.tools.database.Sql;
import com.tools.type.TypeArray;

public class LineListActivity extends AppActivity implements View.OnClickListener{
    private static final String TAG = LineListActivity.class.getName();

    /**
     * Created once in onCreate and refilled by loadLineList.
     */
    protected LineListAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_list);
        findViewById(R.id.button_return).setOnClickListener(this);

        // This anonymous subclass passes each row click, together with that row's data, to
        // onLineListClick.
        adapter = new LineListAdapter(this) {
            @Override
            public void onClick(View view, DataLine data) {
                onLineListClick(view, data);
            }
        };
        ListView listView = (ListView) findViewById(R.id.list_line);
        listView.setAdapter(adapter);
    }

    /**
     * Only the select button acts. The caller reads the key from the "return_name" extra and then
     * fetches the DataLine from shared data.
     */
    private void onLineListClick(View view, DataLine data) {
        int id = view.getId();
        if (R.id.button_select == id) {
            Intent intent = new Intent();
            app.putSharedData("LineListActivity_Return", data);
            intent.putExtra("return_name", "LineListActivity_Return");
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.button_return == id) {
            setResult(Activity.RESULT_CANCELED, null);
            finish();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading here refreshes the list every time the screen becomes visible again, not just
        // when it is first created.
        loadLineList();
    }

    private void loadLineList() {
        Database data = App.getData();
        try {
            // If the database does not open, the list is left as it was.
            if (data.open()) {
                TypeArray<DataLine> orderList = new TypeArray<DataLine>(DataLine.class);

                Sql sql = new Sql("Select `line_id`,`start_pos_lng`,`start_pos_lat`,`start_district_a`,`start_district_b`,`start_district_c`,`start_district_d`,`start_address`,`end_pos_lng`,`end_pos_lat`,`end_district_a`,`end_district_b`,`end_district_c`,`end_district_d`,`end_address`,`people_num`,`price_per_people`,`name`,`create_time`,`note` from `line_list`");
                // The adapter is cleared only when rows come back, so a query that returns no rows
                // keeps the previous entries.
                if (data.exeSql(sql, orderList) > 0) {
                    adapter.clear();
                    for (DataLine d : orderList.get()) {
                        adapter.add(d);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown, so the screen stays open with whatever it
            // already showed.
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // Closing in finally runs whether the query succeeded, failed or never ran.
            if (data != null) {
                data.close();
            }
        }
    }
}
