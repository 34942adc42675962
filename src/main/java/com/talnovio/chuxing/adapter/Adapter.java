package com.talnovio.chuxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Base of the app's list adapters. The list operations (add, clear, remove, sort, getItem, ...)
 * come from ArrayAdapter, which tells the attached list itself after each change. Each row is
 * built by the subclass's createViewFromResource, and a tap on a row part goes through an
 * EventListener to onClick(View, T).
 */
public abstract class Adapter<T> extends ArrayAdapter<T>
{
	private final LayoutInflater inflater;

	public Adapter(Context context)
	{
		super(context, 0);
		inflater = LayoutInflater.from(context);
	}

	protected LayoutInflater getInflater()
	{
		return inflater;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return createViewFromResource(position, convertView, parent);
	}

	/**
	 * Builds the row for position.
	 */
	public abstract View createViewFromResource(int position, View convertView, ViewGroup parent);

	/**
	 * Called with the item of the row whose view was tapped.
	 */
	protected abstract void onClick(View v, T item);

	/**
	 * Click listener that carries one row's item and hands taps to the adapter's onClick.
	 */
	public class EventListener implements View.OnClickListener
	{
		protected T data;
		protected Adapter<T> adapter;

		public EventListener(T data, Adapter adapter)
		{
			this.data = data;
			this.adapter = adapter;
		}

		@Override
		public void onClick(View v)
		{
			adapter.onClick(v, data);
		}
	}
}
