/*
 * Shows the driver's past trips from local storage. Each onResume clears the adapter, reloads
 * through TripEdit.loadTripList, and shows either the list or the hint depending on whether any
 * trips were found.
 */
package com.talnovio.chuxing.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovio.chuxing.adapter.TripListAdapter;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.data.DataTrip;
import com.talnovio.chuxing.database.TripEdit;
import com.tools.type.TypeArray;

public class HistoryTripFragment extends Fragment {

    private final static String TAG = HistoryTripFragment.class.getName();

    private TripListAdapter adapter;
    private ListView listTrip;
    private TextView textHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_history_trip, container, false);

        // 提示
        textHint = (TextView) view.findViewById(R.id.text_hint);

        // 历史车主行程列表
        adapter = new TripListAdapter(getActivity()) {
            @Override
            protected void onClick(View v, DataTrip item) {
                onTripListClick(item);
            }
        };

        listTrip = (ListView) view.findViewById(R.id.list_trip);
        listTrip.setAdapter(adapter);

        return view;
    }

    /**
     * 历史车主行程点击
     * @param item      : 行程信息
     */
    private void onTripListClick(DataTrip item) {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing avoids duplicate rows when the fragment resumes again.
        adapter.clear();

        // 获取车主招募数据
        TypeArray<DataTrip> trips = TripEdit.loadTripList();
        // An empty result hides the list and shows the hint text instead.
        if(0 < trips.size()) {
            for (DataTrip item : trips.get()) {
                adapter.add(item);
            }

            textHint.setVisibility(View.GONE);
            listTrip.setVisibility(View.VISIBLE);
        } else {
            textHint.setVisibility(View.VISIBLE);
            listTrip.setVisibility(View.GONE);
        }
    }
}
