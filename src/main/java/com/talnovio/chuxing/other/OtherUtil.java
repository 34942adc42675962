/*
 * Static helpers that turn dates, counts, prices, names and addresses into display text or colored
 * spans, fit input filters to EditText fields, show or hide views, post network error codes to a
 * Handler and resolve content URIs to file paths. The methods share no state. formatDate compares
 * calendar days through dayNumber, and formatBrief builds on formatBirthday. sendNetworkHandler
 * puts an error code in msg.arg1, which NetworkErrorToast later maps back to a message.
 */
package com.talnovio.chuxing.other;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnovio.chuxing.baima.R;
import com.talnovio.chuxing.enums.EnumNetworkCode;
import com.talnovio.chuxing.enums.EnumPublic;
import com.talnovio.chuxing.enums.EnumSex;
import com.talnovio.chuxing.network.HttpReturn;
import com.tools.typefilter.DateToString;
import com.tools.typefilter.DoubleToString;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class OtherUtil {
    /**
     * Matches an 11-digit number that starts with 1 and has 3, 4, 5, 7 or 8 second; formatName
     * masks only strings that match.
     */
    private final static String REGEX_MOBILE = "^1[34578]\\d{9}$";

    /**
     * 返回一个时刻
     *
     * @param minDate
     * @param maxDate
     * @return
     */
    public static String formatDate(Date minDate, Date maxDate) {
        // Stays empty when either date is null.
        String str = "";
        if (minDate != null && maxDate != null) {
            Calendar cal = Calendar.getInstance();
            // Today's day number comes first, because the same Calendar is then reused for both
            // dates.
            long day = dayNumber(cal);

            cal.setTime(minDate);
            long minDay = dayNumber(cal);

            cal.setTime(maxDate);
            long maxDay = dayNumber(cal);

            // Picks the label from how many days the start lies after today: 0 gives 今天, 1 gives
            // 明天, anything else a full month and day. The end is labeled by its distance from the
            // start, e.g. a start today at 09:00 and an end tomorrow at 10:00 give "今天 09:00-明天
            // 10:00".
            if (minDay - day == 0) {
                if (maxDay - minDay == 0) {
                    str = DateToString.format(minDate, "今天 |HH:mm")
                            + DateToString.format(maxDate, "-HH:mm");
                } else if (1 == maxDay - minDay) {
                    str = DateToString.format(minDate, "今天 HH:mm")
                            + DateToString.format(maxDate, "-明天 HH:mm");
                } else {
                    str = DateToString.format(minDate, "今天 HH:mm")
                            + DateToString.format(maxDate, "-MM月dd日 HH:mm");
                }
            } else if (1 == minDay - day) {
                if (maxDay - minDay == 0) {
                    str = DateToString.format(minDate, "明天 |HH:mm")
                            + DateToString.format(maxDate, "-HH:mm");
                } else if (1 == maxDay - minDay) {
                    // A start tomorrow with an end one day later is the day after tomorrow, hence
                    // 后天.
                    str = DateToString.format(minDate, "明天 HH:mm")
                            + DateToString.format(maxDate, "-后天 HH:mm");
                } else {
                    str = DateToString.format(minDate, "明天 HH:mm")
                            + DateToString.format(maxDate, "-MM月dd日 HH:mm");
                }
            } else {
                // Covers past days and days two or more ahead, and also any end that falls before
                // the start day.
                if (maxDay - minDay == 0) {
                    str = DateToString.format(minDate, "MM月dd日 HH:mm")
                            + DateToString.format(maxDate, "-HH:mm");
                } else {
                    str = DateToString.format(minDate, "MM月dd日 HH:mm")
                            + DateToString.format(maxDate, "-MM月dd日 HH:mm");
                }
            }
        }
        return str;
    }

    /** The local calendar day as a count of days, so that days in different months compare. */
    public static long dayNumber(Calendar cal) {
        // Adding the zone and DST offsets to the UTC millis makes the division by 86,400,000 roll
        // over at local midnight, so at +8h, 23:00 and the next day's 01:00 differ by one.
        return (cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / (24 * 60 * 60 * 1000L);
    }

    public static String formatBirthday(Date date) {
        String str = "";
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int year = cal.get(Calendar.YEAR);
            // Tens digit of the year, then the units rounded down to 0 or 5: 1987 gives 8 and 5,
            // so "85后"; 1992 gives "90后"; 2003 gives "00后".
            str += (year % 100) / 10;
            str += (year % 10) / 5 * 5;
            str += "后";
        }

        return str;
    }

    /**
     * 配置人数格式
     *
     * @param count
     * @param textColor
     * @return
     */
    public static SpannableStringBuilder fromatPeopleCount(int count, int textColor) {
        SpannableStringBuilder style = new SpannableStringBuilder(count + "人");
        // The span stops one short of the end, so the digits are colored but the trailing 人 is
        // not.
        style.setSpan(new ForegroundColorSpan(textColor), 0, style.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * 配置价格格式
     *
     * @param str
     * @param price
     * @param textColor
     * @return
     */
    public static SpannableStringBuilder fromatPeoplePrice(String str, Double price, int textColor) {
        SpannableStringBuilder style = new SpannableStringBuilder(str + DoubleToString.format(price, 2));
        // Only the formatted price after the prefix is colored; str must be non-null, since its
        // length sets where the span starts.
        style.setSpan(new ForegroundColorSpan(textColor), str.length(), style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * Joins the last "·" segment of home, the birthday label and the last "·" segment of work with
     * "·", skipping null or blank parts; "A·B", a 1990 date and "C·D" give "B·90后·D".
     */
    public static String formatBrief(String home, Date date, String work) {
        StringBuffer msg = new StringBuffer();
        boolean hasPart = false;
        if (home != null && home.trim().length() > 0) {
            String[] parts = home.split("·");
            msg.append(parts[parts.length - 1]);
            hasPart = true;
        }
        if (date != null) {
            if (hasPart) {
                msg.append("·");
            }
            msg.append(formatBirthday(date));
            hasPart = true;
        }
        if (work != null && work.trim().length() > 0) {
            if (hasPart) {
                msg.append("·");
            }
            String[] parts = work.split("·");
            msg.append(parts[parts.length - 1]);
        }

        return msg.toString();
    }

    /**
     * The two sexes differ only in the view's enabled state; any other value, or null, hides the
     * view.
     */
    public static void showSex(ImageView imageSex, EnumSex sex) {
        if (sex != null) {
            if (EnumSex.Man == sex) {
                imageSex.setEnabled(true);
                imageSex.setVisibility(View.VISIBLE);
            } else if (EnumSex.WoMan == sex) {
                imageSex.setEnabled(false);
                imageSex.setVisibility(View.VISIBLE);
            } else {
                imageSex.setVisibility(View.GONE);
            }
        } else {
            imageSex.setVisibility(View.GONE);
        }
    }

    /**
     * 找到搜索字符，并变色
     *
     * @param search
     * @param text
     * @param textColor
     * @return
     */
    public static SpannableStringBuilder getSearchStyle(String search, String text, int textColor) {
        SpannableStringBuilder style;
        if (text == null) {
            style = null;
        } else if (search == null) {
            style = new SpannableStringBuilder(text);
        } else {
            style = new SpannableStringBuilder(text);
            if (text.contains(search)) {
                // Only the first occurrence is colored. EXCLUSIVE_INCLUSIVE lets text later
                // inserted right after the match join the span.
                style.setSpan(new ForegroundColorSpan(textColor), text.indexOf(search.toString()), text.indexOf(search.toString()) + search.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return style;
    }

    public static void setNumberCount(TextView textCount, Integer count) {
        if (count != null && count > 0) {
            // Counts above 99 show "99+"; null, zero or negative counts hide the view.
            if (99 < count) {
                textCount.setText("99+");
            } else {
                textCount.setText(count + "");
            }
            textCount.setVisibility(View.VISIBLE);
        } else {
            textCount.setVisibility(View.GONE);
        }
    }

    /**
     * 限定价格小数点后两位过滤器
     *
     * @param edit
     */
    public static void setEditPriceFilter(EditText edit) {
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        InputFilter priceFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String str = null;
                // A null return keeps the typed input and "" drops it; a lone dot typed into an
                // empty field becomes "0.".
                if (source.equals(".") && dest.toString().length() == 0) {
                    return "0.";
                }
                if (dest.toString().contains(".")) {
                    int index = dest.toString().indexOf(".");
                    // The length counts the dot plus its decimals, so 3 means two decimals exist.
                    // Further typing after the dot is then refused, e.g. "12.34" takes no more
                    // decimals, while digits before the dot are still accepted.
                    int mlength = dest.toString().substring(index).length();
                    if (mlength == 3 && dstart > index) {
                        return "";
                    }
                }
                return str;
            }
        };
        // setFilters replaces any filters the field already had.
        edit.setFilters(new InputFilter[]{priceFilter});
    }

    /**
     * 身份证号过滤器：只收数字，第18位可为X，最多18位
     *
     * @param edit
     */
    public static void setEditIdCardFilter(EditText edit) {
        InputFilter idCardFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Builds the text as it would be after this edit by splicing the new characters
                // into the replaced range of the current text.
                String str = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
                // Accepts up to 18 digits, or 17 digits followed by X or x; a partial entry such
                // as "12X" is refused because X may only be the 18th character.
                if (str.matches("\\d{0,18}|\\d{17}[Xx]")) {
                    return null;
                }
                return "";
            }
        };
        edit.setFilters(new InputFilter[]{idCardFilter});
    }

    /**
     * what is the NetworkError ordinal, arg1 the code value carried by data and arg2 the caller's
     * extra. A null handler sends nothing, but data must be non-null.
     */
    public static void sendNetworkHandler(Handler handler, HttpReturn data, int other) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = EnumPublic.NetworkError.ordinal();
            msg.arg1 = data.code.get().getValue();
            msg.arg2 = other;
            handler.sendMessage(msg);
        }
    }

    /**
     * Same message, with arg2 set to 0.
     */
    public static void sendNetworkHandler(Handler handler, HttpReturn data) {
        sendNetworkHandler(handler, data, 0);
    }

    public static void sendHandlerEmptyMessage(Handler handler, int ordinal) {
        if (handler != null) {
            handler.sendEmptyMessage(ordinal);
        }
    }

    public static void NetworkErrorToast(Context context, Message msg) {
        // Reads back the arg1 that sendNetworkHandler stored and maps it through EnumNetworkCode
        // to the toast text.
        Toast.makeText(context, EnumNetworkCode.getEnum(msg.arg1).toString(), Toast.LENGTH_SHORT).show();
    }

    public static void showCarInfo(TextView textView, String brand, String serial_fullname) {
        String showCar = "";
        // The dash is added only when brand is non-null: "A" and "B" give "A-B", "A" and null give
        // "A-", and two nulls hide the view.
        showCar += brand == null ? "" : brand;
        showCar += brand == null ? "" : "-";
        showCar += serial_fullname == null ? "" : serial_fullname;
        if (showCar.length() > 0) {
            textView.setText(showCar);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * 视图入场动画
     *
     * @param view
     */
    public static void inAnimation(View view, int id) {
        if (view != null) {
            // Made visible before starting, so the entering animation can be seen.
            view.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), id);
            view.startAnimation(animation);
        }
    }

    /**
     * 视图出场动画
     *
     * @param view
     */
    public static void outAnimation(View view, int id) {
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), id);
            // The listener hides the view with GONE once the animation ends, so the view is
            // removed from layout only after it has played.
            animation.setAnimationListener(new Animation.AnimationListener() {

                private View view;

                // Returns the listener itself, so the view can be handed over inline within the
                // setAnimationListener call.
                public Animation.AnimationListener setView(View view) {
                    this.view = view;
                    return this;
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            }.setView(view));
            view.startAnimation(animation);
        }
    }

    /**
     * 图片跟路径
     *
     * @param context
     * @param contentUri
     * @return
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        // Null or file schemes give the URI's path part. A content scheme queries the first row's
        // MediaStore DATA column. Other schemes, a null cursor, no rows or a missing column give
        // null.
        if (contentUri == null) {
            return null;
        }
        String scheme = contentUri.getScheme();
        if (scheme == null)
            return contentUri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return contentUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }
            String path = null;
            if (cursor.moveToFirst()) {
                int columns_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (columns_index > -1) {
                    path = cursor.getString(columns_index);
                }
            }
            // The cursor is closed on every path that opened it before the result is returned.
            cursor.close();
            return path;
        }
        return null;
    }

    /**
     * 展示地址
     *
     * @param district_a
     * @param district_b
     * @param district_c
     * @param address
     * @param textLine
     * @return
     */
    public static SpannableStringBuilder showAddress(String district_a, String district_b, String district_c, String address, int textLine) {
        // With a non-empty district_c, shows district_b·district_c, otherwise
        // district_a·district_b; only that prefix is colored, so "X·Y Z" colors "X·Y".
        String str = "";
        if (district_c != null && district_c.length() > 0) {
            str = district_b + "·" + district_c;
        } else {
            str = district_a + "·" + district_b;
        }
        SpannableStringBuilder style = new SpannableStringBuilder(str + " " + address);
        style.setSpan(new ForegroundColorSpan(textLine), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    /**
     * 格式化距开始时间的剩余时长
     *
     * @param starttime
     */
    public static String formatTimeQuantum(Date starttime) {
        Date now = new Date();
        // The millisecond gap is split by successive division and remainder into days, hours and
        // minutes, and seconds are dropped. starttime must be non-null, and a past start gives
        // negative parts because Java division truncates toward zero.
        long time = starttime.getTime() - now.getTime();
        long day = time / (1000 * 60 * 60 * 24);
        time = time % (1000 * 60 * 60 * 24);
        long hour = time / (1000 * 60 * 60);
        time = time % (1000 * 60 * 60);
        long minute = time / (1000 * 60);

        String times = "";
        times += 0 == day ? "" : day + "天";
        // Hours appear whenever hours or minutes are nonzero: 1 day 30 minutes gives "1天0小时30分",
        // exactly 2 days gives "2天", and under a minute gives "".
        times += 0 == hour && 0 == minute ? "" : hour + "小时";
        times += 0 == minute ? "" : minute + "分";
        return times;
    }

    public static int getRandomHead() {
        int head;
        Random r = new Random();
        // nextInt(4) yields 0 to 3, so each of the four head images is equally likely; default
        // handles 3.
        switch (r.nextInt(4)){
            case 0:
                head = R.mipmap.ic_head_1;
                break;
            case 1:
                head = R.mipmap.ic_head_2;
                break;
            case 2:
                head = R.mipmap.ic_head_3;
                break;
            default:
                head = R.mipmap.ic_head_4;
                break;
        }
        return head;
    }

    /**
     * 用户名封装
     *
     * @param name
     * @return
     */
    public static String formatName(String name) {
        if (name == null) {
            name = "";
        } else if (name.matches(REGEX_MOBILE)) {
            // A match always has 11 characters, so this keeps 3 and 4 digits around the mask:
            // "13812345678" becomes "138****5678".
            name = name.substring(0, 3) + "****" + name.substring(7, 11);
        }
        return name;
    }

    /**
     * 格式化地址
     *
     * @param city
     * @param district_a
     * @param district_b
     * @return
     */
    public static String formatAddress(String city, String district_a, String district_b) {
        // Prefers district_a·district_b when district_b has non-blank text, else city·district_a.
        if (district_b != null && district_b.trim().length() > 0) {
            return district_a + "·" + district_b;
        } else {
            return city + "·" + district_a;
        }
    }
}
