/*
 * Lists bank cards for choosing one. Each row shows the bank name, the card's last four digits, a
 * logo when one is known, and a checkbox ticked only for the card held in selectBank. Rows are
 * clickable through the base EventListener, and setSelectBank moves the tick by redrawing the
 * list.
 */
package com.talnovio.chuxing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.data.DataBankCard;
import com.talnovio.chuxing.other.BankLogo;

public abstract class BankCardAdapter extends Adapter<DataBankCard>
{
	private DataBankCard selectBank = null;

	public BankCardAdapter(Context context)
	{
		super(context);
	}

	@Override
	public View createViewFromResource(int position, View convertView, ViewGroup parent)
	{
		DataBankCard bank = getItem(position);
		View view = getInflater().inflate(R.layout.item_bank_card_select, null);
		((TextView) view.findViewById(R.id.text_bank_name)).setText(bank.bank_name.get());
		// bank_no must have at least four characters or substring throws; for example, a number
		// ending in 7890 shows as 尾号 7890.
		String no = bank.bank_no.get();
		((TextView) view.findViewById(R.id.text_bank_no)).setText("尾号 " + no.substring(no.length() - 4));
		((CheckBox) view.findViewById(R.id.check_select)).setChecked(selectBank == bank);
		Integer logo = BankLogo.getdrawableId(bank.bank_name.get());
		// When BankLogo has no drawable for the name, the image from the layout stays.
		if (logo != null)
			((ImageView) view.findViewById(R.id.image_ico)).setImageResource(logo);
		EventListener event = (EventListener) view.getTag();
		if (event == null)
		{
			event = new EventListener(bank, this);
			view.setTag(event);
			view.setOnClickListener(event);
		}
		return view;
	}

	public void setSelectBank(DataBankCard selectBank)
	{
		this.selectBank = selectBank;
		notifyDataSetInvalidated();
	}

}
