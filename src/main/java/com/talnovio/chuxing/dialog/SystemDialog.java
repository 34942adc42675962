/*
 * Shows a prompt with either a single OK button or a Yes/No pair and reports the choice through
 * the abstract onClick(Return). The constructor fixes the style. onCreate inflates the layout,
 * shows the button row for that style, hides the other and copies in the cached title and message.
 * Each button press, and the back key, dismisses the dialog before onClick is called.
 */
package com.talnovio.chuxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnovio.chuxing.baima.R;

/**
 *
 * 用于提示消息的Dialog
 *
 * Ok 或者 YesNo
 * */
public abstract class SystemDialog extends Dialog
									implements View.OnClickListener,DialogInterface.OnKeyListener{
	public enum Style{
		Ok,
		YesNo
	}
	protected LinearLayout layoutOk;
	protected LinearLayout layoutYesNo;
	private final Style style;
	/**
	 * Cached so that setTitle and setMessage work before onCreate has found the text views;
	 * onCreate applies them.
	 */
	private String title = "";
	private String message = "";

	protected TextView textTitle;
	protected TextView textMessage;
	protected Button buttonNo;
	protected Button buttonYes;
	protected Button buttonOk;
	protected Context content;
	
	public SystemDialog(Context context, Style style) {
		super(context, R.style.AppDialog);
		this.content = context;
		this.style = style;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_system);

		layoutOk = (LinearLayout) findViewById(R.id.layout_ok);
		layoutYesNo = (LinearLayout) findViewById(R.id.layout_yes_no);

		textTitle = (TextView) findViewById(R.id.text_title);
		textMessage = (TextView) findViewById(R.id.text_message);

		buttonNo = (Button) findViewById(R.id.button_no);
		buttonYes = (Button) findViewById(R.id.button_yes);
		buttonOk = (Button) findViewById(R.id.button_ok);
		buttonNo.setOnClickListener(this);
		buttonYes.setOnClickListener(this);
		buttonOk.setOnClickListener(this);

        if (Style.Ok == style){
            layoutOk.setVisibility(View.VISIBLE);
			layoutYesNo.setVisibility(View.GONE);
        }else if (Style.YesNo == style){
            layoutYesNo.setVisibility(View.VISIBLE);
			layoutOk.setVisibility(View.GONE);
			// Only the Yes/No style blocks closing by an outside touch, which would close the
			// dialog without reporting any answer.
			this.setCanceledOnTouchOutside(false);
        }

		Window win = getWindow();
		win.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		win.setBackgroundDrawableResource(R.color.colorLucency);
		this.setOnKeyListener(this);
		textTitle.setText(title);
		textMessage.setText(message);

		// Subclass hook, run after every view is bound and the text is set.
		init();
	}

	public void init(){}

	public enum Return{
		No,
		Yes,
		OK
	}

	/**
	 * 点击事件处理函数
	 * */
	public abstract void onClick(Return ret);

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.button_yes == id){
			dismiss();
			onClick(Return.Yes);
		}else if (R.id.button_no == id){
			dismiss();
			onClick(Return.No);
		}else if (R.id.button_ok == id){
			dismiss();
			onClick(Return.OK);
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Any back key event counts as a No answer, for the Ok style as well.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			dismiss();
			onClick(Return.No);
		}
		// Returning false leaves the key unconsumed, so the default dialog handling still runs
		// after the No callback.
		return false;
	}
	/**
	 * 制定标题
	 * @param title
	 */
	public void setTitle(String title){
		if (textTitle != null)
			textTitle.setText(title);
		this.title = title;
	}
	/**
	 * 制定内容
	 * @param message
	 */
	public void setMessage(String message){
		if (textMessage != null)
			textMessage.setText(message);
		this.message = message;
	}
}
