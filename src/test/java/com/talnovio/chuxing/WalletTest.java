/*
 * Exercises the wallet: balance, money history, coupons, adding and choosing bank cards, and
 * withdrawing. wallet() logs a user in through Host, adds any cards straight through the backend's
 * add_bank endpoint, and opens MoneyActivity from the user info screen. It then waits until no
 * dialog shows. The expected balances depend on the mobile number: 500.00 for one and 200.00 for
 * another. host.api calls endpoints directly, as a second client would, to read what the server
 * holds and to check that it refuses bad requests.
 */
package com.talnovio.chuxing;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talnovio.chuxing.application.App;
import com.talnovio.chuxing.baima.BankCardAddActivity;
import com.talnovio.chuxing.baima.BankCardSelectActivity;
import com.talnovio.chuxing.baima.MoneyActivity;
import com.talnovio.chuxing.baima.MoneyCouponActivity;
import com.talnovio.chuxing.baima.MoneyDetailedActivity;
import com.talnovio.chuxing.baima.MoneyExtractActivity;
import com.talnovio.chuxing.baima.MoneyExtractFinishActivity;
import com.talnovio.chuxing.baima.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 9: the wallet's balance, history, coupons, bank cards and withdrawing. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    private static String text(View root, int id) {
        // Used for list rows, which are not part of the activity's window.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Looks up the view in the window's decor view.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Row i of the list on the top screen, once the screen has it. */
    private View row(int listId, int i) {
        ListView list = host.top().findViewById(listId);
        // Waits until the adapter exists and holds more than i items, e.g. at least one item for
        // row 0.
        host.until("row " + i, () -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        // Builds the row with getView and no view to reuse, so the row can be read even when the
        // list does not show it.
        return list.getAdapter().getView(i, null, list);
    }

    /** Logs in, gives the user the cards (bank name, holder, number each) through the backend, opens the wallet. */
    private Activity wallet(String mobile, String... cards) {
        host.login(mobile);
        host.click(R.id.button_return); // closes the campaigns the home screen shows
        App app = (App) Host.app();
        // Cards come in threes of bank name, holder and number: six strings give cards at i = 0
        // and 3, and a count that is not a multiple of three runs past the array's end.
        for (int i = 0; i < cards.length; i += 3) {
            host.api("user/add_bank.php", "user_id", app.user_id.get(), "token", app.token.get(),
                    "bank_name", cards[i], "user_name", cards[i + 1], "bank_no", cards[i + 2]);
        }
        host.click(R.id.button_user_info);
        host.click(R.id.button_money);
        Activity money = host.until(MoneyActivity.class);
        // A dialog covers the screen while the account loads; once none shows, the balance text
        // can be read.
        host.until("the account", () -> Host.dialog() == null);
        return money;
    }

    private void typeAndCheck(String amount, boolean enabled, String message) {
        host.type(R.id.edit_nomey, amount);
        Activity extract = host.top();
        // The amount is the assertion message, so a failure names the input that failed.
        assertEquals(amount, enabled, extract.findViewById(R.id.button_extract).isEnabled());
        // A null message means text_msg must be hidden, so its text is read only when it is
        // visible.
        assertEquals(amount, message, extract.findViewById(R.id.text_msg).getVisibility() == View.VISIBLE ? text(extract, R.id.text_msg) : null);
    }

    @Test
    public void walletShowsBalanceHistoryAndCoupons() {
        Activity money = wallet("13800000001");
        // The balance is shown with two decimals.
        assertEquals("500.00", text(money, R.id.text_price));
        host.click(R.id.button_detaile);
        host.until(MoneyDetailedActivity.class);
        View line = row(R.id.list_detailed, 0);
        assertEquals("开户余额", text(line, R.id.text_type));
        // The newest history row is the opening balance, shown with a sign.
        assertEquals("+500.00", text(line, R.id.text_money));
        host.click(R.id.button_return);
        host.until(MoneyActivity.class);
        host.click(R.id.button_coupon);
        host.until(MoneyCouponActivity.class);
        View coupon = row(R.id.list_coupon, 0);
        assertEquals("立减券", text(coupon, R.id.text_name));
        assertEquals("5", text(coupon, R.id.text_money));
    }

    @Test
    public void aCouponGivenForDaysShowsItsDatesFromTheDayItWasGot() {
        wallet("13800000002");
        host.click(R.id.button_coupon);
        host.until(MoneyCouponActivity.class);
        View coupon = row(R.id.list_coupon, 0);
        assertEquals("九折券", text(coupon, R.id.text_name));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        // 30 * 86400000L is 2,592,000,000 ms, more than an int can hold, hence the long; the
        // expected range runs from today to thirty days on.
        assertEquals(day.format(new Date(now)) + "至" + day.format(new Date(now + 30 * 86400000L)), text(coupon, R.id.text_time));
    }

    @Test
    public void addCardEnablesOnlyWithAllThreeFieldsAndListsIt() {
        wallet("13800000001");
        host.click(R.id.button_extract);
        host.until(MoneyExtractActivity.class);
        // With no card, the extract screen shows a placeholder instead of a bank name.
        assertEquals("暂无银行卡", text(host.top(), R.id.text_bank_name));
        host.click(R.id.layout_select);
        host.until(BankCardSelectActivity.class);
        host.click(R.id.button_add);
        Activity add = host.until(BankCardAddActivity.class);
        View button = add.findViewById(R.id.button_add);
        host.click(R.id.text_bank_name);
        // Opening the bank picker and confirming takes whichever bank it offers first, so the test
        // reads the name back instead of fixing it.
        host.click(R.id.button_ok);
        String bank = text(add, R.id.text_bank_name);
        assertFalse(bank.isEmpty());
        // A bank alone and then a bank with a holder keep the button disabled; only the card
        // number completes it.
        assertFalse(button.isEnabled());
        host.type(R.id.edit_name, "张三");
        assertFalse(button.isEnabled());
        host.type(R.id.edit_bank_no, "6222000011112222");
        assertTrue(button.isEnabled());
        host.click(R.id.button_add);
        host.until(BankCardSelectActivity.class);
        View card = row(R.id.list_bank_card, 0);
        assertEquals(bank, text(card, R.id.text_bank_name));
        // Only the last four digits of 6222000011112222 are shown.
        assertEquals("尾号 2222", text(card, R.id.text_bank_no));
    }

    @Test
    public void tappingACardMakesItTheDefault() {
        wallet("13800000001", "中国银行", "张三", "6222000011111111", "招商银行", "张三", "6222000022222222");
        host.click(R.id.button_extract);
        Activity extract = host.until(MoneyExtractActivity.class);
        // Of the two cards added, the first is on the extract screen as it opens.
        assertEquals("中国银行", text(extract, R.id.text_bank_name));
        host.click(R.id.layout_select);
        host.until(BankCardSelectActivity.class);
        ListView list = host.top().findViewById(R.id.list_bank_card);
        // Waits for two shown children, because the click below goes to a shown row view and not
        // to one built by the adapter.
        host.until("the cards", () -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        host.until(MoneyExtractActivity.class);
        assertEquals("招商银行", text(extract, R.id.text_bank_name));
        assertEquals("尾号 2222", text(extract, R.id.text_bank_no));
        // Opened again, the list checks the new default.
        host.click(R.id.layout_select);
        host.until(BankCardSelectActivity.class);
        // row builds a fresh view from the adapter, so the checked box reflects the data and not a
        // leftover view state.
        assertTrue(((CheckBox) row(R.id.list_bank_card, 1).findViewById(R.id.check_select)).isChecked());
        App app = (App) Host.app();
        JsonObject account = host.api("user/get_user_account.php", "user_id", app.user_id.get(), "token", app.token.get())
                .getAsJsonObject("data").getAsJsonObject("account");
        // The server's default is the id at index 1 of the app's card list, so that list keeps the
        // order the screen shows.
        assertEquals(app.banks.get(1).id.get(), account.get("default_bank_id").getAsString());
    }

    @Test
    public void withdrawingLowersTheBalanceAndShowsTheReceipt() {
        wallet("13800000001", "中国银行", "张三", "6222000011112222");
        host.click(R.id.button_extract);
        host.until(MoneyExtractActivity.class);
        host.type(R.id.edit_nomey, "150");
        host.click(R.id.button_extract);
        Activity receipt = host.until(MoneyExtractFinishActivity.class);
        assertEquals("已提交", text(receipt, R.id.text_msg));
        assertEquals("150.00", text(receipt, R.id.text_amount));
        // The fee on 150.00 is 1.50, one percent here.
        assertEquals("1.50", text(receipt, R.id.text_fee));
        // The brand text is the bank, the holder's first character and the card's last four
        // digits.
        assertEquals("中国银行(张) 2222", text(receipt, R.id.text_brand));
        host.click(R.id.button_return);
        Activity money = host.until(MoneyActivity.class);
        // 500.00 minus 150.00 is 350.00, reached once the wallet reloads the account.
        host.until("the new balance", () -> text(money, R.id.text_price).equals("350.00"));
        host.click(R.id.button_detaile);
        host.until(MoneyDetailedActivity.class);
        // The withdrawal is the newest history row, shown negative.
        assertEquals("-150.00", text(row(R.id.list_detailed, 0), R.id.text_money));
    }

    @Test
    public void withdrawingRefusesEmptyTooSmallAndTooLargeAmounts() {
        // 13800000002 opens with 200.00; its card is the default, so the screen starts with it.
        wallet("13800000002", "中国银行", "李四", "6222000011112222");
        host.click(R.id.button_extract);
        Activity extract = host.until(MoneyExtractActivity.class);
        assertFalse(extract.findViewById(R.id.button_extract).isEnabled());
        // 50 is below the 100 minimum, and 250 is above the 200.00 balance.
        typeAndCheck("50", false, "余额不能低于100元！");
        typeAndCheck("250", false, "可提现余额不足！");
        // Clearing the field disables the button and hides the message.
        typeAndCheck("", false, null);
        typeAndCheck("100", true, null);

        App app = (App) Host.app();
        String bank = app.banks.get(0).id.get();
        JsonObject over = host.api("user/apply_cash.php", "user_id", app.user_id.get(), "token", app.token.get(), "bank_id", bank, "amount", 250);
        // The server itself refuses 250, whatever the screen allows; a nonzero code means refusal.
        assertTrue(over.get("code").getAsInt() != 0);
        // The accepted 150 leaves 50.00 of the 200.00 balance.
        assertEquals(0, host.api("user/apply_cash.php", "user_id", app.user_id.get(), "token", app.token.get(), "bank_id", bank, "amount", 150)
                .get("code").getAsInt());
        // Another user's card can be neither the default nor paid to.
        String[] other = host.apiLogin("13900000077");
        String theirs = host.api("user/add_bank.php", "user_id", other[0], "token", other[1],
                "bank_name", "中国银行", "user_name", "王五", "bank_no", "6222000033333333").get("data").getAsString();
        assertTrue(host.api("user/set_bank_default.php", "user_id", app.user_id.get(), "token", app.token.get(), "bank_id", theirs)
                .get("code").getAsInt() != 0);
        assertTrue(host.api("user/apply_cash.php", "user_id", other[0], "token", other[1], "bank_id", bank, "amount", 100)
                .get("code").getAsInt() != 0);

        // Back on the wallet with 50.00 left, withdrawing is refused there.
        host.click(R.id.button_return);
        Activity money = host.until(MoneyActivity.class);
        host.until("the new balance", () -> text(money, R.id.text_price).equals("50.00"));
        host.click(R.id.button_extract);
        // With 50.00 left, tapping withdraw only shows a toast and stays on MoneyActivity.
        assertEquals("提现金额需要大于100元", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof MoneyActivity);
    }
}
