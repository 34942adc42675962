/*
 * First login step: checks the entered mobile number, stores it on the app and opens
 * LoginPassActivity. If the number fails the check, an error hint is shown; the hint is hidden
 * again as soon as the text is edited.
 */
package com.talnovio.chuxing.baima;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talnovio.chuxing.application.AppActivity;

public class LoginActivity extends AppActivity implements View.OnClickListener {
    /**
     * Accepts exactly 11 digits where the first is 1 and the second is 3, 4, 5, 7 or 8. For
     * example, 13812345678 passes, while 16812345678 and 1381234567 fail.
     */
    private static final String REGEX_MOBILE = "^1[34578]\\d{9}$";

    /**
     * Static field set to this instance only after a number is accepted.
     */
    public static LoginActivity login = null;

    EditText editMobile;
    TextView textHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        findViewById(R.id.button_next).setOnClickListener(this);
        editMobile = (EditText)findViewById(R.id.edit_mobile);
        editMobile.addTextChangedListener(mobileChange);
        textHint = (TextView)findViewById(R.id.text_hint);
    }

    TextWatcher mobileChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit clears the error shown by the last failed check.
            if (textHint.getVisibility() == View.VISIBLE) {
                textHint.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_next) {
            String mobile = editMobile.getText().toString();
            // matches() tests the whole string, so spaces or a leading +86 make the check fail.
            if (mobile.matches(REGEX_MOBILE)) {
                // The number is saved on the app before LoginPassActivity starts.
                app.mobile.set(mobile);
                login = this;
                Intent intent = new Intent(this, LoginPassActivity.class);
                startActivity(intent);
            } else {
                textHint.setText("手机号格式错误！");
                textHint.setVisibility(View.VISIBLE);
            }
        }
    }
}
