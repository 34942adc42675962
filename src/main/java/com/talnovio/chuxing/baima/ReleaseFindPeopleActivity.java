/*
 * Screen where a driver publishes a trip looking for passengers, from route, departure window,
 * seats, price and note. Values come from the launching intent, the map picker, the saved-line
 * list and dialogs, and every change re-runs showButtonRelase to decide whether the release button
 * shows. Releasing first needs a route line: either the one picked from the list, or a new one
 * sent with NetLine.AddLine. Only once that line has a server id does addTrip/addTriping post the
 * trip. If an invite order was handed over through shared data and the seats suffice, that order
 * is then accepted for the new trip.
 */
package com.talnovio.chuxing.baima;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.talnovio.chuxing.application.AppActivity;
import com.talnovio.chuxing.data.DataFindPeople;
import com.talnovio.chuxing.data.DataLine;
import com.talnovio.chuxing.data.DataTrip;
import com.talnovio.chuxing.database.LineEdit;
import com.talnovio.chuxing.database.TripEdit;
import com.talnovio.chuxing.dialog.FindPeopleDialog;
import com.talnovio.chuxing.dialog.PersonsSetingDialog;
import com.talnovio.chuxing.dialog.ProgressDialog;
import com.talnovio.chuxing.dialog.SystemDialog;
import com.talnovio.chuxing.dialog.TimeSetingDialog;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumTripStatus;
import com.talnovio.chuxing.network.HttpReturn;
import com.talnovio.chuxing.network.NetLine;
import com.talnovio.chuxing.network.NetTrip;
import com.talnovio.chuxing.other.OtherUtil;
import com.tools.typefilter.DateToString;
import com.tools.typefilter.DoubleToString;
import com.tools.typefilter.StringToDate;
import com.tools.typefilter.StringToDouble;

import java.util.Calendar;
import java.util.Date;

/**
 * The TextWatcher half exists so that typing in the price field re-checks the release button
 * through afterTextChanged.
 */
public class ReleaseFindPeopleActivity extends AppActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG = ReleaseFindPeopleActivity.class.getName();

    /**
     * Request codes let onActivityResult tell apart results from the start-map, end-map and
     * line-list screens.
     */
    private final static int REQUESTCODE_SELECT_START_ADDRESS = 1;
    private final static int REQUESTCODE_SELECT_END_ADDRESS = 2;
    private final static int REQUESTCODE_SELECT_LINE = 3;

    private TextView editStart;
    private TextView editEnd;
    private TextView textTimeMin;
    private TextView textTimeMax;
    private TextView textOther;
    private TextView textPersons;
    private EditText editPrice;

    private Button buttonRelease;

    /**
     * Order handed over by the previous screen through the app's shared data. When non-null, a
     * successful release also tries to accept this order for the new trip.
     */
    private DataFindPeople inviteOrder;

    /**
     * Region and address fields are null when the launching intent lacks the extras.
     * showButtonRelase checks only the two province fields for null.
     */
    public String startProvince = "";
    public String startCity = "";
    public String startDistrict = "";
    public String startTownship = "";
    private String startAddress = "";
    /**
     * Defaults to latitude 0, longitude 0 when the intent has no coordinates, because
     * getDoubleExtra falls back to 0.
     */
    private LatLng startPoint = null;
    public String endProvince = "";
    public String endCity = "";
    public String endDistrict = "";
    public String endTownship = "";
    private String endAddress = "";
    private LatLng endPoint = null;
    /**
     * The time dialogs keep minDate no later than maxDate by moving the other bound when they
     * would cross.
     */
    private Date minDate = null;
    /**
     * Stays null until seats are chosen or a saved line supplies them, and the release button
     * stays hidden while it is null.
     */
    private Integer peopleNum = null;
    private Date maxDate = null;
    private String otherValue = "";
    /**
     * Non-null means release() skips creating a line and posts the trip straight away. It is set
     * from the line list or after AddLine succeeds.
     */
    private DataLine selectline = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_find_people);

        buttonRelease = (Button) findViewById(R.id.button_release);
        editStart = (TextView) findViewById(R.id.text_start);
        editEnd = (TextView) findViewById(R.id.text_end);
        textTimeMin = (TextView) findViewById(R.id.text_time_min);
        textTimeMax = (TextView) findViewById(R.id.text_time_max);
        textOther = (TextView) findViewById(R.id.text_other);
        textPersons = (TextView) findViewById(R.id.text_persons);
        editPrice = (EditText) findViewById(R.id.edit_price);
        editPrice.addTextChangedListener(this);
        OtherUtil.setEditPriceFilter(editPrice);

        editStart.setFocusable(true);
        editStart.setFocusableInTouchMode(true);

        // 获取参数
        Intent intent = getIntent();
        startProvince = intent.getStringExtra("start_province");
        startCity = intent.getStringExtra("start_city");
        startDistrict = intent.getStringExtra("start_district");
        startTownship = intent.getStringExtra("start_township");
        startAddress = intent.getStringExtra("start_address");
        // The map type is built even when no coordinates were passed, so startPoint is never null
        // after onCreate.
        startPoint = new LatLng(intent.getDoubleExtra("start_latitude", 0), intent.getDoubleExtra("start_longitude", 0));
        editStart.setText(startAddress);
        endProvince = intent.getStringExtra("end_province");
        endCity = intent.getStringExtra("end_city");
        endDistrict = intent.getStringExtra("end_district");
        endTownship = intent.getStringExtra("end_township");
        endAddress = intent.getStringExtra("end_address");
        endPoint = new LatLng(intent.getDoubleExtra("end_latitude", 0), intent.getDoubleExtra("end_longitude", 0));
        editEnd.setText(endAddress);
        String time = intent.getStringExtra("plan_time_min");
        if (time != null) {
            // Times arrive as "yyyy-MM-dd HH:mm:ss" text and are shown in the shorter
            // month/day/hour:minute form.
            minDate = StringToDate.parse(time, "yyyy-MM-dd HH:mm:ss");
            textTimeMin.setText(DateToString.format(minDate, "MM月dd日 HH:mm"));
        }
        time = intent.getStringExtra("plan_time_max");
        if (time != null) {
            maxDate = StringToDate.parse(time, "yyyy-MM-dd HH:mm:ss");
            textTimeMax.setText(DateToString.format(maxDate, "MM月dd日 HH:mm"));
        }

        // 邀请乘客订单
        inviteOrder = (DataFindPeople) app.getSharedData("invite_order");
        // Removing the entry right after reading it means the invite order is consumed once and
        // not seen by later screens.
        app.removeSharedData("invite_order");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-evaluates the release button on every return to the screen, for example after a
        // picker activity closes.
        showButtonRelase();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_return:
                finish();
                break;

            case R.id.text_start:
                textStart();
                break;

            case R.id.text_end:
                textEnd();
                break;

            case R.id.text_other:
                textOther();
                break;

            case R.id.text_time_min:
                textTimeStart();
                break;

            case R.id.text_time_max:
                textTimeEnd();
                break;

            case R.id.text_persons:
                textPersons();
                break;

            case R.id.button_release:
                release();
                break;

            case R.id.button_line:
                Intent intent = new Intent(ReleaseFindPeopleActivity.this, LineListActivity.class);
                startActivityForResult(intent, REQUESTCODE_SELECT_LINE);
                break;

            default:
                break;
        }
    }

    /**
     * The note dialog opens with the current note. Its callback stores the returned text as both
     * the field and the label, then refreshes the button.
     */
    private void textOther() {
        FindPeopleDialog dialog = new FindPeopleDialog(ReleaseFindPeopleActivity.this) {
            @Override
            public void OnClick(Return ret, String value) {
                otherValue = value;
                textOther.setText(value);
                showButtonRelase();
            }
        };
        dialog.setDefaultValue(otherValue);
        dialog.show();
    }

    /**
     * Seat picker. Only a Yes result stores the number and updates the label.
     */
    private void textPersons() {
        PersonsSetingDialog persons = new PersonsSetingDialog(ReleaseFindPeopleActivity.this) {
            @Override
            public void onResult(Return ret, Integer nums) {
                if (Return.Yes == ret) {
                    peopleNum = nums;
                    textPersons.setText(nums + "人");
                    showButtonRelase();
                }
            }

            @Override
            protected void init() {
                // Six labels give the picker indices 0 to 5, hence the maximum value of
                // labels.length - 1 = 5.
                String[] labels = {"1座", "２座", "３座", "４座", "５座", "６座"};
                numberPersons.setDisplayedValues(labels);
                numberPersons.setMaxValue(labels.length - 1);
                textTitle.setText("选择座位数");
            }
        };
        persons.show();
    }

    /**
     * Latest-departure dialog. The selectable time starts 30 minutes from now, and the default is
     * maxDate clamped up to that limit. maxDate itself is overwritten with the clamped value
     * before the dialog even opens.
     */
    private void textTimeEnd() {
        TimeSetingDialog time = new TimeSetingDialog(ReleaseFindPeopleActivity.this) {
            @Override
            public void onResult(Return ret, Date date) {
                if (Return.Yes == ret) {
                    maxDate = date;
                    textTimeMax.setText(DateToString.format(date, "MM月dd日 HH:mm"));
                    // If the new latest time is earlier than the earliest time, the earliest is
                    // pulled down to match. For example, with min 15:00 and a chosen max of 14:30,
                    // both become 14:30.
                    if (minDate != null)
                        if (minDate.getTime() > maxDate.getTime()) {
                            minDate = date;
                            textTimeMin.setText(DateToString.format(date, "MM月dd日 HH:mm"));
                        }
                    showButtonRelase();
                }
            }

            @Override
            protected void init() {
                textTitle.setText("选择最晚出发时间");
            }
        };
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 30);
        time.setLimitTime(calendar.getTime());
        // Example: with maxDate at 10:00 and now 10:15, the limit is 10:45, so both maxDate and
        // the default become 10:45.
        if (maxDate == null)
            maxDate = calendar.getTime();
        else if (maxDate.getTime() < calendar.getTime().getTime())
            maxDate = calendar.getTime();
        time.setDefulteValue(maxDate);
        time.show();
    }

    /**
     * Mirror of textTimeEnd for the earliest departure, with the same 30-minute lower limit and
     * clamping of minDate.
     */
    private void textTimeStart() {
        TimeSetingDialog time = new TimeSetingDialog(ReleaseFindPeopleActivity.this) {
            @Override
            public void onResult(Return ret, Date date) {
                if (Return.Yes == ret) {
                    minDate = date;
                    textTimeMin.setText(DateToString.format(date, "MM月dd日 HH:mm"));
                    // If the new earliest time is after the latest time, the latest is pushed up
                    // to it, so the window never inverts.
                    if (maxDate != null)
                        if (minDate.getTime() > maxDate.getTime()) {
                            maxDate = date;
                            textTimeMax.setText(DateToString.format(date, "MM月dd日 HH:mm"));
                        }
                    showButtonRelase();
                }
            }

            @Override
            protected void init() {
                textTitle.setText("选择最早出发时间");
            }
        };
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 30);
        time.setLimitTime(calendar.getTime());
        if (minDate == null)
            minDate = calendar.getTime();
        else if (minDate.getTime() < calendar.getTime().getTime())
            minDate = calendar.getTime();
        time.setDefulteValue(minDate);
        time.show();
    }

    private void textEnd() {
        // Opens the map picker for the arrival point. The chosen place comes back through
        // onActivityResult with REQUESTCODE_SELECT_END_ADDRESS.
        Intent intent = new Intent(this, SelectMapActivity.class);
        intent.putExtra("activity_title", "到达位置");
        startActivityForResult(intent, REQUESTCODE_SELECT_END_ADDRESS);
    }

    private void textStart() {
        // Same map picker for the departure point, answered under
        // REQUESTCODE_SELECT_START_ADDRESS.
        Intent intent = new Intent(this, SelectMapActivity.class);
        intent.putExtra("activity_title", "出发位置");
        startActivityForResult(intent, REQUESTCODE_SELECT_START_ADDRESS);
    }

    /**
     * Entry point of publishing. With a saved line it goes straight to addTrip; otherwise it
     * builds a DataLine from the form, sends it, and continues only after the server returns the
     * line id.
     */
    private void release() {

        if (selectline != null)
            addTrip();
        else {
            final ProgressDialog dialog = new ProgressDialog(ReleaseFindPeopleActivity.this) {
                @Override
                protected void init() {
                    text_msg.setText("正在发布．．．");
                }
            };
            dialog.show();
            DataLine line = new DataLine();
            // 行程的开始结束 地区和地址
            line.start_district_a.set(startProvince);
            line.start_district_b.set(startCity);
            line.start_district_c.set(startDistrict);
            line.start_district_d.set(startTownship);
            if (line.start_district_d.isEmpty()) line.start_district_d.set("");
            line.start_address.set(startAddress);
            line.start_pos_lat.set(startPoint.latitude);
            line.start_pos_lng.set(startPoint.longitude);
            line.end_district_a.set(endProvince);
            line.end_district_b.set(endCity);
            line.end_district_c.set(endDistrict);
            line.end_district_d.set(endTownship);
            if (line.end_district_d.isEmpty()) line.end_district_d.set("");
            line.end_address.set(endAddress);
            line.end_pos_lat.set(endPoint.latitude);
            line.end_pos_lng.set(endPoint.longitude);
            line.people_num.set(peopleNum);
            // Price is parsed from the edit text at send time, so whatever is typed at that moment
            // is used.
            line.price_per_people.set(StringToDouble.parseToDouble(editPrice.getText().toString()));
            line.name.set("新建线路");
            line.note.set(otherValue);
            // The line stores the bounding box of its two ends. For example, start (30.0, 120.0)
            // and end (31.0, 119.5) give southwest (30.0, 119.5) and northeast (31.0, 120.0).
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            bounds.include(startPoint);
            bounds.include(endPoint);
            LatLngBounds latLngBounds = bounds.build();
            line.left_bottom_lat.set(latLngBounds.southwest.latitude);
            line.left_bottom_lng.set(latLngBounds.southwest.longitude);
            line.right_top_lat.set(latLngBounds.northeast.latitude);
            line.right_top_lng.set(latLngBounds.northeast.longitude);
            // Anonymous AddLine subclass. Overriding send keeps a reference to the sent line so
            // onReturn can fill in its id and save it.
            new NetLine.AddLine(app) {

                DataLine line;

                @Override
                public void send(DataLine data) {
                    line = data;
                    super.send(data);
                }

                @Override
                public void onReturn(NetLine.AddLineReturn data) {
                    // On success the line becomes selectline, gets the server id and creation
                    // time, and is written to the local line table. Only then is the trip posted,
                    // since the trip needs selectline's id.
                    if (EnumNetworkCode.Return_Success == data.code.get()) {
                        selectline = line;
                        selectline.id.set(data.data.get());
                        line.id.set(data.data.get());
                        line.create_time.set(new Date());
                        LineEdit.insertLine(line);
                        addTrip();
                    } else {
                        Toast.makeText(ReleaseFindPeopleActivity.this, data.code.get().toString(), Toast.LENGTH_SHORT).show();
                    }
                    // The progress dialog is closed on both outcomes. A failure only shows the
                    // network code as a toast and leaves the form as it was.
                    dialog.dismiss();
                }
            }.send(line);
        }
    }

    /**
     * Checks the invite order's passenger count against the offered seats before posting. Example:
     * 2 seats against an order for 3 people asks for confirmation, and 3 or more seats go straight
     * on.
     */
    private void addTrip() {
        // 邀请乘客且座位数不够
        if (inviteOrder != null && peopleNum < inviteOrder.people_num.get()) {
            new SystemDialog(ReleaseFindPeopleActivity.this, SystemDialog.Style.YesNo) {
                @Override
                public void onClick(Return ret) {
                    // Only the "publish trip" button continues. The other button just closes the
                    // dialog so the seats can be changed, and nothing is sent.
                    if (Return.Yes == ret)
                        addTriping();
                }

                @Override
                public void init() {
                    textTitle.setText("提示");
                    textMessage.setText("不能邀请乘客同行，\n您提供的座位数小于乘客人数");
                    buttonNo.setText("修改");
                    buttonYes.setText("发布行程");
                }
            }.show();
        } else addTriping();
    }

    /**
     * Posts the trip for selectline with the current seats, price, time window and note, marked
     * with release status. It requires selectline to already carry a server id.
     */
    private void addTriping() {
        final ProgressDialog dialog = new ProgressDialog(ReleaseFindPeopleActivity.this) {
            @Override
            protected void init() {
                text_msg.setText("正在发布．．．");
            }
        };
        dialog.show();
        DataTrip trip = new DataTrip();
        trip.line_id.set(selectline.id.get());
        trip.people_num.set(peopleNum);
        trip.price_per_people.set(StringToDouble.parseToDouble(editPrice.getText().toString()));
        trip.start_time_min.set(minDate);
        trip.start_time_max.set(maxDate);
        trip.status.set(EnumTripStatus.Release);
        trip.create_time.set(new Date());
        trip.note.set(otherValue);
        // Overriding add keeps the sent trip so onReturn can store the server-assigned trip id on
        // the same object.
        new NetTrip.AddTrip(app) {

            DataTrip trips;

            @Override
            public void onReturn(NetTrip.AddTripReturn data) {
                if (EnumNetworkCode.Return_Success == data.code.get()) {
                    trips.trip_id.set(data.data.get());
                    TripEdit.insertTrip(trips);
                    // The new trip is added to the app's in-memory trip list, and the cached
                    // trip-order list is cleared after the local insert.
                    ReleaseFindPeopleActivity.this.app.tripList.add(trips);
                    ReleaseFindPeopleActivity.this.app.tripOrderList.clear();
                    // Repeats the seat check from addTrip: with an invite order and enough seats
                    // the order is accepted, otherwise the screen moves on to FindPeopleActivity
                    // and closes.
                    if (inviteOrder != null && peopleNum >= inviteOrder.people_num.get()) {
                        accept(trips);
                    } else {
                        startActivity(new Intent(ReleaseFindPeopleActivity.this, FindPeopleActivity.class));
                        finish();
                    }
                } else {
                    Toast.makeText(ReleaseFindPeopleActivity.this, data.code.get().toString(), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }

            @Override
            public void add(DataTrip trip) {
                trips = trip;
                super.add(trip);
            }
        }.add(trip);
    }

    /**
     * The button shows only when both provinces, seats, both times and a non-empty price are
     * present. For example, clearing the price text hides it again.
     */
    private void showButtonRelase() {
        if (startProvince != null && endProvince != null && peopleNum != null && minDate != null && maxDate != null
                && editPrice.getText().length() > 0)
            buttonRelease.setVisibility(View.VISIBLE);
        else
            buttonRelease.setVisibility(View.GONE);
    }

    /**
     * Accepts the invite order for the trip just created, sending the order id and the new trip
     * id. On success it opens FindPeopleActivity and closes this screen.
     */
    private void accept(DataTrip trip) {
        final ProgressDialog dialog = new ProgressDialog(ReleaseFindPeopleActivity.this);
        dialog.show();
        new NetTrip.AcceptOrder(app) {
            @Override
            public void onReturn(HttpReturn data) {
                if (EnumNetworkCode.Return_Success == data.code.get()) {
                    startActivity(new Intent(ReleaseFindPeopleActivity.this, FindPeopleActivity.class));
                    finish();
                } else {
                    Toast.makeText(ReleaseFindPeopleActivity.this, data.code.get().toString(), Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        }.accept(inviteOrder.order_id.get(), trip.trip_id.get());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUESTCODE_SELECT_START_ADDRESS == requestCode) {
            if (resultCode == RESULT_OK) {
                // The map picker returns the region parts, address and coordinates under "return_"
                // keys, with coordinates defaulting to 0.
                startProvince = data.getStringExtra("return_province");
                startCity = data.getStringExtra("return_city");
                startDistrict = data.getStringExtra("return_district");
                startTownship = data.getStringExtra("return_township");
                startAddress = data.getStringExtra("return_address");
                startPoint = new LatLng(data.getDoubleExtra("return_latitude", 0),
                        data.getDoubleExtra("return_longitude", 0));
                editStart.setText(startAddress);
                showButtonRelase();
            }
        } else if (REQUESTCODE_SELECT_END_ADDRESS == requestCode) {
            if (resultCode == RESULT_OK) {
                endProvince = data.getStringExtra("return_province");
                endCity = data.getStringExtra("return_city");
                endDistrict = data.getStringExtra("return_district");
                endTownship = data.getStringExtra("return_township");
                endAddress = data.getStringExtra("return_address");
                endPoint = new LatLng(data.getDoubleExtra("return_latitude", 0),
                        data.getDoubleExtra("return_longitude", 0));
                editEnd.setText(endAddress);
                showButtonRelase();
            }
        } else if (REQUESTCODE_SELECT_LINE == requestCode) {
            if (resultCode == RESULT_OK) {
                String returnName = data.getStringExtra("return_name");
                // The line list passes the chosen line through shared data under the returned key.
                // The entry is removed after reading so it is taken once, and a missing entry
                // leaves selectline null.
                selectline = (DataLine) app.getSharedData(returnName);
                app.removeSharedData(returnName);
                // Addresses, points, provinces, seats, note and price come from the selected line
                // (the provinces so that the release button can show). The city, district and
                // township fields keep their earlier values. The price is shown with 2 decimals,
                // for example 25.0 becomes "25.00".
                if (selectline != null) {
                    startProvince = selectline.start_district_a.get();
                    endProvince = selectline.end_district_a.get();
                    startAddress = selectline.start_address.get();
                    editStart.setText(startAddress);
                    endAddress = selectline.end_address.get();
                    editEnd.setText(endAddress);
                    startPoint = new LatLng(selectline.start_pos_lat.get(), selectline.start_pos_lng.get());
                    endPoint = new LatLng(selectline.end_pos_lat.get(), selectline.end_pos_lng.get());
                    peopleNum = selectline.people_num.get();
                    textPersons.setText(peopleNum + "人");
                    otherValue = selectline.note.get();
                    textOther.setText(selectline.note.get());
                    // Setting the price text triggers afterTextChanged, which refreshes the
                    // release button with the line's values.
                    editPrice.setText(DoubleToString.format(selectline.price_per_people.get(), 2));
                }
            }
        }

        // Passes the result on to the parent class after this screen has handled its own request
        // codes.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit of the price re-checks the release button, since an empty price hides it.
        showButtonRelase();
    }

}
