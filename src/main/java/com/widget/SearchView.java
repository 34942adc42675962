/*
 * A search box that combines a text field, a clear icon, a search button and a suggestion list,
 * all inflated from one layout into this LinearLayout. Each text change is passed to the listener,
 * which returns the adapter for the suggestion list; the list and the clear icon are shown only
 * while the text is non-empty. Submitting with the button or the keyboard action reports the
 * current text and hides the list. Tapping a suggestion asks the listener for the text to put in
 * the field, and isLockText stops that write from starting a new query.
 */
package com.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovio.chuxing.baima.R;

/**
 * 可输入的搜索框
 */
public class SearchView extends LinearLayout implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

	/**
	 * onSearchTextChanged returns the adapter for the list, and onSearchListClick returns the text
	 * to write into the field, where null becomes an empty string.
	 */
	public interface OnSearchListener {
		ListAdapter onSearchTextChanged(String text);
		void onSearchClick(String text);
		String onSearchListClick(AdapterView<?> parent, View view, int position, long id); // 返回文字
	}

	protected final EditText editInput;
	protected final ImageView imageDelete;
	protected final Button buttonSearch;
	protected final ListView listSearch;
	
	/**
	 * While this is null, text changes do nothing, so the list and the clear icon keep whatever
	 * visibility they had.
	 */
	protected OnSearchListener onSearchListener = null;
	protected ListAdapter adapter = null;
	/**
	 * Set around calls that change the text themselves, so the TextWatcher callback those calls
	 * fire synchronously skips the query.
	 */
	protected boolean isLockText = false;
	/**
	 * 1 means always shown, 0 means hidden, and 2 means shown only while the field has text.
	 */
	private int shownButton = 0; // 按钮的状态
	

	public SearchView(Context context){
		this(context, null);
	}
	
	public SearchView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}
	
	public SearchView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

		// 获取xml中的属性
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SearchView);
		// Defaults to 0, so the button is hidden when the attribute is absent.
		shownButton = ta.getInt(17, 0);
		ta.recycle();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is attached to this view, so findViewById on this finds its children.
		View v = inflater.inflate(R.layout.layout_search_view, this);
		
		editInput = (EditText)v.findViewById(R.id.edit_input);
		imageDelete = (ImageView)findViewById(R.id.image_delete);
		buttonSearch = (Button)findViewById(R.id.button_search);
		listSearch = (ListView)findViewById(R.id.list_search);
		
		editInput.addTextChangedListener(this);
		editInput.setOnEditorActionListener(this);
		editInput.setOnClickListener(this);
		editInput.setOnEditorActionListener(this);
		// Makes the keyboard show a search key, which reaches onEditorAction.
		editInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editInput.setSingleLine(true);
		imageDelete.setOnClickListener(this);
		buttonSearch.setOnClickListener(this);
		listSearch.setOnItemClickListener(this);
		
		if(1 == shownButton){ // 常显
			buttonSearch.setVisibility(View.VISIBLE);
		}else{ // 不显示, 和有文字要显示, 这里处理成不显示
			// Mode 2 starts hidden because the field starts empty.
			buttonSearch.setVisibility(View.GONE);
		}
		imageDelete.setVisibility(View.GONE); // 这个按钮同上
	}

	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		if(onSearchListener != null && !isLockText){
			isLockText = true;
			// The adapter is stored even for empty text, so a later tap on the field can show the
			// list again.
			this.adapter = onSearchListener.onSearchTextChanged(s.toString());
			// 列表显示
			if(!"".equals(s.toString())){
				listSearch.setVisibility(View.VISIBLE);
				imageDelete.setVisibility(View.VISIBLE);
				
				if(2 == shownButton){ // 仅在有文字时显示
					buttonSearch.setVisibility(View.VISIBLE);
				}
			}else{ // 无文字
				imageDelete.setVisibility(View.GONE);
				listSearch.setVisibility(View.GONE);
				
				if(2 == shownButton){ // 仅在有文字时显示
					buttonSearch.setVisibility(View.GONE);
				}
			}
			listSearch.setAdapter(this.adapter);
			isLockText = false;
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void onClick(View v) {
		
		int id = v.getId();

		if(R.id.button_search == id){
			if(this.onSearchListener != null){
				this.onSearchListener.onSearchClick(editInput.getText().toString());
			}
			listSearch.setVisibility(View.GONE);
		}else if(R.id.edit_input == id){
			// The list is shown again only if some adapter has been set.
			if(adapter != null){
				listSearch.setVisibility(View.VISIBLE);
			}
		}else if(R.id.image_delete == id){
			// With a listener set, the empty text also runs onTextChanged, which hides the list
			// and refreshes the adapter.
			editInput.setText("");
			imageDelete.setVisibility(View.GONE);
		}
		
	}

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // This runs for any action id from the field, not only the search action.
        if(R.id.edit_input == v.getId()){
            if(this.onSearchListener != null){
                this.onSearchListener.onSearchClick(editInput.getText().toString());
            }
            listSearch.setVisibility(View.GONE);
        }
        // Returning false leaves the default handling of the action in place.
        return false;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

		if(parent.getId() == R.id.list_search){
			if(this.onSearchListener != null){

				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm != null){
					// Shows the soft keyboard before the field is filled from the chosen item.
					imm.showSoftInput(editInput, InputMethodManager.SHOW_FORCED);
				}


				// 锁住文本改变事件
				isLockText = true;

				// The lock is already set, so the setText below keeps the current adapter, and the
				// list is hidden by hand.
				String text = this.onSearchListener.onSearchListClick(parent, view, position, id);
				editInput.setText( (text==null ? "" : text) );
				listSearch.setVisibility(View.GONE);

				// 还原文本改变事件
				isLockText = false;
			}
		}
	}


	/**
	 * 设置是否显示列表
	 */
	public void showSearchList(boolean show){
		if(show){
			listSearch.setVisibility(View.VISIBLE);
		}else{
			listSearch.setVisibility(View.GONE);
		}
	}

	/**
	 * 当前的搜索列表是否显示
	 */
	public boolean isShowSearchList(){
		return listSearch.getVisibility() == View.VISIBLE;
	}

	/**
	 * 设置事件监听器
	 */
	public void setOnSearchListener(OnSearchListener onSearchListener) {
		this.onSearchListener = onSearchListener;
	}

	/**
	 * 设置适配器
	 */
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		listSearch.setAdapter(this.adapter);
		// A null adapter hides the list, and any other adapter shows it whatever the text is.
		listSearch.setVisibility( (adapter==null ? GONE : VISIBLE) );
	}

	public int getShownButton() {
		return shownButton;
	}

	public void setShownButton(int shownButton) {
		this.shownButton = shownButton;

		if(1 == shownButton) { // 常显
			buttonSearch.setVisibility(View.VISIBLE);
		}else if(0 == shownButton) { // 不显示
			buttonSearch.setVisibility(View.GONE);
		}else{ // 有文字时显示
			if(editInput.getText().length() > 0){
				buttonSearch.setVisibility(View.VISIBLE);
			}else{
				buttonSearch.setVisibility(View.GONE);
			}
		}
	}
}
