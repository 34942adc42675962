/*
 * Shows the user's order history read from local storage. Each onResume clears the adapter,
 * reloads the orders through OrderEdit.loadOrderHistoryList, and shows either the list or the hint
 * text depending on whether any orders came back.
 */
package com.talnovio.chuxing.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovio.chuxing.adapter.OrderListAdapter;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.data.DataOrder;
import com.talnovio.chuxing.database.OrderEdit;
import com.tools.type.TypeArray;

public class HistoryOrderFragment extends Fragment {

    private final static String TAG = HistoryOrderFragment.class.getName();

    private ListView listOrder;
    private TextView textHint;
    /**
     * Created in onCreateView; onResume relies on it, and the lifecycle runs onCreateView before
     * onResume.
     */
    protected OrderListAdapter adapter = null;
    private TypeArray<DataOrder> userOrderList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_history_order, container, false);

        // 提示
        textHint = (TextView) view.findViewById(R.id.text_hint);

        // 创建订单适配器对象
        adapter = new OrderListAdapter(getActivity()) {
            @Override
            protected void onClick(View v, DataOrder order) {
                onOrderListClick(order);
            }
        };

        // 订单列表
        listOrder = (ListView) view.findViewById(R.id.list_order);
        listOrder.setAdapter(adapter);

        return view;
    }

    /**
     * 历史订单列表点击
     * @param order     : 订单信息
     */
    private void onOrderListClick(DataOrder order) {
    }

    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message message) {
            super.dispatchMessage(message);

            switch (message.what) {
                case 11 : {
                    adapter.clear();

                    if(userOrderList != null && userOrderList.size() > 0) {
                        for (DataOrder item : userOrderList.get()) {
                            adapter.add(item);
                        }

                        listOrder.setVisibility(View.VISIBLE);
                        textHint.setVisibility(View.GONE);
                    } else {
                        listOrder.setVisibility(View.GONE);
                        textHint.setVisibility(View.VISIBLE);
                    }
                } break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Clearing first keeps rows from piling up each time the fragment resumes.
        adapter.clear();

        TypeArray<DataOrder> ordres = OrderEdit.loadOrderHistoryList();
        // With no stored orders, the hint replaces the list.
        if(0 < ordres.size()) {
            for(DataOrder item : ordres.get()) {
                adapter.add(item);
            }

            // List and hint are shown one at a time, never both.
            textHint.setVisibility(View.GONE);
            listOrder.setVisibility(View.VISIBLE);
        } else {
            textHint.setVisibility(View.VISIBLE);
            listOrder.setVisibility(View.GONE);
        }
    }
}
