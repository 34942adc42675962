/*
 * Displays the user's coupons with name, validity range, amount and a type marker. Rows get no
 * listener and onClick is empty, so the list is display-only.
 */
package com.talnovio.chuxing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.data.DataDiscounts;
import com.talnovio.chuxing.enums.EnumCouponType;
import com.tools.typefilter.DateToString;
import com.tools.typefilter.DoubleToString;

public class MoneyCouponAdapter extends Adapter<DataDiscounts>
{
  private View selectView = null;

  public MoneyCouponAdapter(Context context)
  {
    super(context);
  }

  @Override
  public View createViewFromResource(int position, View convertView, ViewGroup parent)
  {
    DataDiscounts coupon = getItem(position);
    View view = getInflater().inflate(R.layout.item_money_coupon, null);
    ((TextView)view.findViewById(R.id.text_name)).setText(coupon.name.get());
    ((TextView)view.findViewById(R.id.text_time)).setText(DateToString.format(coupon.start_time.get(),"yyyy-MM-dd")+
            "至"+DateToString.format(coupon.end_time.get(),"yyyy-MM-dd"));

    // A Discount coupon shows the discount marker and a Voucher shows the money icon; any other
    // type shows neither.
    view.findViewById(R.id.text_discount).setVisibility(coupon.type.get() == EnumCouponType.Discount? View.VISIBLE : View.GONE);
    view.findViewById(R.id.image_money).setVisibility(coupon.type.get() == EnumCouponType.Voucher? View.VISIBLE : View.GONE);
    ((TextView)view.findViewById(R.id.text_money)).setText(DoubleToString.format(coupon.amount.get(),coupon.type.get()!= EnumCouponType.Voucher? 1:0));
    ((TextView)view.findViewById(R.id.text_description)).setText(coupon.description.get());
    return view;
  }

  /**
   * Left empty, so taps on coupons trigger nothing in this adapter.
   */
  @Override
  protected void onClick(View v, DataDiscounts item) {

  }
}
