/*
 * Lists the user's account history from app.account_historys, which MainActivity's load and
 * MoneyActivity's refresh fill. The adapter is built once in onCreate, so new entries appear only
 * when the screen is opened again.
 */
package com.talnovio.chuxing.baima;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.talnovio.chuxing.adapter.MoneyDetaileAdapter;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataAccountHistorys;

public class MoneyDetailedActivity extends AppActivity implements View.OnClickListener {

    private ListView listDetailed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_detailed);

        listDetailed = (ListView) this.findViewById(R.id.list_detailed);

        loadDetailed();
    }

    private void loadDetailed() {
        MoneyDetaileAdapter adapter = new MoneyDetaileAdapter(this);
        // Copies items into a new adapter in list order; an empty list gives an empty view.
        for (DataAccountHistorys item : app.account_historys.get()) {
            adapter.add(item);
        }
        listDetailed.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_return:
                this.finish();
                break;
        }
    }
}
