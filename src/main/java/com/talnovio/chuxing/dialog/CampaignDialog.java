/*
 * Shows campaign images in an auto-scrolling pager with a row of indicator dots, and reports
 * either a close or a tap on a campaign through the abstract OnClick. Images load asynchronously
 * in showPage, and each finished load adds a page and a dot, so pages appear in the order their
 * loads complete. The dots follow the selected page through onPageSelected. onStop clears the page
 * list so that loads finishing after the dialog stops add nothing.
 */
package com.talnovio.chuxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.network.NetGetConfig;
import com.tools.image.BitmapUtils;
import com.tools.image.LoadImage;
import com.widget.autoViewPager.AutoViewPager;
import com.widget.autoViewPager.ViewPageImageData;
import com.widget.autoViewPager.ViewPagerData;

import java.util.ArrayList;
import java.util.List;

public abstract class CampaignDialog extends Dialog implements View.OnClickListener, ViewPager.OnPageChangeListener {

    public enum Return {
        Close, Campaign
    }

    private ArrayList<NetGetConfig.DataActivities> dataActivities = null;
    private Context context = null;
    private App app = null;

    private AutoViewPager page;
    private RadioGroup radioCampaign;
    private List<ViewPagerData> pages = new ArrayList<>();


    /**
     * A pager page that shows one loaded image. When tapped, it dismisses the dialog and reports
     * Campaign with the activity the image belongs to.
     */
    private class ViewPageImage extends ViewPageImageData implements View.OnClickListener {
        private Drawable image = null;
        private NetGetConfig.DataActivities activities = null;

        public ViewPageImage(Drawable drawable, NetGetConfig.DataActivities dataActivities) {
            super(0);
            image = drawable;
            activities = dataActivities;
        }

        @Override
        public View getView(Context context) {
            ImageView v = (ImageView)super.getView(context);
            v.setClickable(true);
            v.setImageDrawable(image);
            v.setOnClickListener(this);
            return v;
        }

        @Override
        public void onClick(View v) {
            dismiss();
            OnClick(Return.Campaign, activities);
        }
    }

    public CampaignDialog(Context context, ArrayList<NetGetConfig.DataActivities> dataActivities) {
        super(context, R.style.AppDialog);
        this.context = context;
        this.app = (App) context.getApplicationContext();
        this.dataActivities = dataActivities;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);;
        setContentView(R.layout.dialog_campaign);

        Window win = getWindow();
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setBackgroundDrawableResource(R.color.colorLucency);

        radioCampaign = (RadioGroup) findViewById(R.id.radio_campaign);
        findViewById(R.id.button_return).setOnClickListener(this);
        page = (AutoViewPager) findViewById(R.id.page_campaign);
        page.addOnPageChangeListener(this);
        // The pager starts with the still-empty list, and pages are added to it as images arrive.
        page.setPages(pages);
        showPage();
    }

    private void showPage() {
        // The constructor's list only decides whether anything is loaded; the items iterated come
        // from app.activity.activities.
        if(dataActivities == null || dataActivities.size() == 0)
            return;
        for (NetGetConfig.DataActivities item : app.activity.activities.get()) {
            // Items whose shown flag is absent or 0 are skipped.
            if (item.shown.isEmpty() || item.shown.get() == 0)
                continue;
            LoadImage.get().load(item.app_show_pic_url.get(), new LoadImage.LoadingListener<NetGetConfig.DataActivities>(item) {
                @Override
                protected void onLoadingFinish(String url, Drawable drawable, NetGetConfig.DataActivities obj) {
                    if (pages != null) {
                        // The pager is detached from the list while it changes and then set again,
                        // so it rebuilds with the new page.
                        page.setPages(null);
                        pages.add(new ViewPageImage(drawable, obj));
                        page.setPages(pages);
                        addRadioButton();
                    }
                }
            });
        }
    }

    private RadioButton button;

    private void addRadioButton() {
        int val = BitmapUtils.dipToPx(context, 8);
        // Only the first dot created in a dialog instance starts checked, which matches the
        // pager's initial page 0.
        if (button == null) {
            button = new RadioButton(context);
            button.setChecked(true);
        } else {
            button = new RadioButton(context);
        }

        // Each dot is 8 dp square, with 4 dp margins on its left and right.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(val, val);
        val = BitmapUtils.dipToPx(context, 4);
        params.setMargins(val, 0, val, 0);
        button.setBackgroundResource(R.drawable.zbu_whitle_circle);
        // The default radio drawable is replaced with a transparent one so only the circle
        // background shows. The dot is disabled so it cannot be tapped to change pages.
        button.setButtonDrawable(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        button.setEnabled(false);
        radioCampaign.addView(button, params);
    }

    @Override
    protected void onStop() {
        pages = null;
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_return:
                dismiss();
                OnClick(Return.Close, null);
                break;
        }
    }

    abstract public void OnClick(Return bReturn, NetGetConfig.DataActivities data);

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // This relies on the dots having been added in the same order as the pages, so child j
        // stands for page j.
        for (int j = 0; j < radioCampaign.getChildCount(); j++) {
            if (j == position) {
                ((RadioButton)radioCampaign.getChildAt(j)).setChecked(true);
            } else {
                ((RadioButton) radioCampaign.getChildAt(j)).setChecked(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
