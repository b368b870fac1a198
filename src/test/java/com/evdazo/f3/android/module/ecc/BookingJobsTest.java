/*
 * Drives the booking screens under Robolectric against the test HTTP server: reserving a seat
 * through ShopCenterUI's form, and ordering dishes through FoodListUI and OrderConfirmUI up to the
 * payment page. setUp clears the server and serves the init answer ShopCenterUI shows, with two
 * time ranges, a party limit of six and the salutation and table-type options. Screens are opened
 * with TestSupport.open and results are handed back by hand with receiveResult, so each screen
 * runs alone.
 */
package com.evdazo.f3.android.module.ecc;

import static com.evdazo.f3.android.TestSupport.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdazo.f3.android.TestSupport;
import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.personalcentre.LoginUI;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.udview.TimePicker;
import com.evdazo.f3.ec608181.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {
	/**
	 * Common path prefix of the order endpoints; server keys are this prefix plus the action name.
	 */
	static final String ORDER = "mealorderclient/meal_orderclient!";

	@Before
	public void setUp() {
		TestSupport.reset();
		// The ranges 11:00-13:00 and 17:00-18:00 become the five hours the time picker offers, and
		// yyrsCount 6 becomes the people picker's maximum.
		TestSupport.serve(ORDER + "getInitOrderInfo", "{\"result\":true,\"message\":\"\",\"data\":{\"yysjList\":[\"11:00-13:00\",\"17:00-18:00\"],"
				+ "\"bzcList\":[],\"yyrsCount\":6,\"yyrlxList\":[{\"0\":\"先生\",\"1\":\"女士\"}],\"czlxList\":[{\"0\":\"大厅\",\"1\":\"包房\"}]}}");
	}

	/**
	 * Toasts can follow a network answer, so this pumps the main looper until the newest toast has
	 * exactly this text, failing after ten seconds.
	 */
	static void waitToast(final String text) {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Returns once the table-type group holds the two options of the init answer, so the form is
	 * filled in before a test uses it.
	 */
	private ShopCenterUI openShop() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShopCenterUI.class);
		i.putExtra("shop_name", "川味馆").putExtra("shop_id", "7").putExtra("shop_address", "人民路1号");
		final ShopCenterUI shop = open(ShopCenterUI.class, i);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View rg = shop.findViewById(R.id.sit_type_rg);
				return rg != null && ((ViewGroup) rg).getChildCount() == 2;
			}
		});
		return shop;
	}

	private static String text(ViewGroup g, int i) {
		return ((RadioButton) g.getChildAt(i)).getText().toString();
	}

	/**
	 * Presses the positive button of the newest AlertDialog, then runs ten ms of looper for posted
	 * work.
	 */
	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle(10);
	}

	@Test
	public void reserveSeatChecksFormSignsInAndSaves() throws Exception {
		ShopCenterUI shop = openShop();
		RadioGroup gender = (RadioGroup) shop.findViewById(R.id.gender_rg);
		RadioGroup room = (RadioGroup) shop.findViewById(R.id.sit_type_rg);
		assertEquals("先生女士大厅包房", text(gender, 0) + text(gender, 1) + text(room, 0) + text(room, 1));
		assertEquals(gender.getChildAt(0).getId(), gender.getCheckedRadioButtonId());
		View send = shop.findViewById(R.id.order_sit_btn);
		send.performClick();
		// With nothing chosen, the time is the first check to fail, before name or phone.
		assertEquals(shop.getString(R.string.pls_select_time_first), ShadowToast.getTextOfLatestToast());

		shop.findViewById(R.id.reservea_order_time_rl).performClick();
		// The dialog's view is the TimePicker; its second child is the hour picker, the first the
		// day picker.
		TimePicker time = (TimePicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		NumberPicker hours = (NumberPicker) time.getChildAt(1);
		assertArrayEquals(new String[] { "11:00", "12:00", "13:00", "17:00", "18:00" }, hours.getDisplayedValues());
		// Index 4 is 18:00, and the day picker stays on index 0, today, so the field reads today's
		// date at 18:00.
		hours.setValue(4);
		ok();
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		assertEquals(day + " 18:00", ((TextView) shop.findViewById(R.id.reservea_order_time_tv)).getText().toString());

		send.performClick();
		assertEquals(shop.getString(R.string.pls_input_name_first), ShadowToast.getTextOfLatestToast());
		((TextView) shop.findViewById(R.id.name_et)).setText("张三");
		((TextView) shop.findViewById(R.id.phone_et)).setText("23800138000");
		send.performClick();
		// Both numbers have eleven digits, yet 23800138000 is refused and 13800138000 passes, so
		// the check looks at more than length.
		assertEquals(shop.getString(R.string.pls_input_phone_first), ShadowToast.getTextOfLatestToast());
		((TextView) shop.findViewById(R.id.phone_et)).setText("13800138000");

		shop.findViewById(R.id.reservea_order_people_count_rl).performClick();
		NumberPicker people = (NumberPicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(1, people.getMinValue());
		assertEquals(6, people.getMaxValue());
		people.setValue(4);
		ok();
		// Checking the second table type is what sends tableType 1 below.
		room.check(room.getChildAt(1).getId());

		send.performClick();
		// With no user id saved, the send opens LoginUI for a result instead of posting.
		Intent login = shadowOf(shop).getNextStartedActivityForResult().intent;
		assertEquals(LoginUI.class.getName(), login.getComponent().getClassName());
		// The user id saved before the login result arrives is sent as userId u9.
		new PreferencesManager(shop).savePreference(PreferencesManager.USER_NEW_ID, "u9");
		TestSupport.serve(ORDER + "saveOrderSeat", "{\"result\":true,\"message\":\"预约成功\"}");
		// RESULT_OK from login makes the screen post saveOrderSeat and toast the answer's message.
		shadowOf(shop).receiveResult(login, Activity.RESULT_OK, null);
		waitToast("预约成功");
		String sent = TestSupport.SENT.get(ORDER + "saveOrderSeat");
		// Only fragments are checked, so other fields and their order may vary.
		for (String s : new String[] { "\"shopId\":\"7\"", "\"userId\":\"u9\"", "\"bespeakTime\":\"" + day + " 18:00\"",
				"\"bespeakPersonCount\":\"4\"", "\"contactName\":\"张三\"", "\"tableType\":\"1\"" }) {
			assertTrue(sent, sent.contains(s));
		}
		// After a successful save the screen starts OrderCenterUI and finishes.
		assertEquals(OrderCenterUI.class.getName(), TestSupport.next().getComponent().getClassName());
		assertTrue(shop.isFinishing());
	}

	@Test
	public void orderDishesConfirmPayAndClose() throws Exception {
		ShopCenterUI shop = openShop();
		((TextView) shop.findViewById(R.id.reservea_order_time_tv)).setText("2026-12-20 12:00");
		((TextView) shop.findViewById(R.id.name_et)).setText("李四");
		((TextView) shop.findViewById(R.id.phone_et)).setText("13900139000");
		// Fields are typed straight into the views, skipping the pickers. The menu holds two
		// dishes of category 3: id 5 at 12.5 and id 9 at 8.
		TestSupport.serve("mealshopclient/meal_shopclient!listDishes", "{\"result\":true,\"message\":\"\",\"data\":{\"dataList\":["
				+ "{\"dishId\":\"5\",\"cateId\":\"3\",\"dishesName\":\"鱼香肉丝\",\"price\":12.5},{\"dishId\":\"9\",\"cateId\":\"3\",\"dishesName\":\"米饭\",\"price\":8}]}}");
		shop.findViewById(R.id.order_food_btn).performClick();
		// The order button starts FoodListUI for a result; the test opens that intent itself.
		Intent foodIntent = shadowOf(shop).getNextStartedActivityForResult().intent;
		final FoodListUI food = open(FoodListUI.class, foodIntent);
		final ListView menu = (ListView) food.findViewById(R.id.food_lv);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return menu.getAdapter().getCount() == 2;
			}
		});
		food.findViewById(R.id.confirm_btn).performClick();
		// Confirming an empty cart only shows a toast and starts nothing.
		assertEquals("请先选择菜品", ShadowToast.getTextOfLatestToast());
		// Rows are built from the adapter directly; their plus buttons still change the cart list
		// shown in cart_lv.
		View fish = menu.getAdapter().getView(0, null, menu);
		View rice = menu.getAdapter().getView(1, null, menu);
		fish.findViewById(R.id.plus_btn).performClick();
		fish.findViewById(R.id.plus_btn).performClick();
		rice.findViewById(R.id.plus_btn).performClick();
		ListView cart = (ListView) food.findViewById(R.id.cart_lv);
		// Minus on cart row 1, the rice, takes it to zero and drops its row, leaving 2 × 12.5 =
		// 25.00.
		cart.getAdapter().getView(1, null, cart).findViewById(R.id.minus_btn).performClick();
		assertEquals(1, cart.getAdapter().getCount());
		TextView total = (TextView) food.findViewById(R.id.total_money_tv);
		assertEquals("¥25.00", total.getText().toString());
		// One more rice: 25 + 8 = 33.00 over two rows.
		rice.findViewById(R.id.plus_btn).performClick();
		assertEquals(2, cart.getAdapter().getCount());
		assertEquals("¥33.00", total.getText().toString());

		food.findViewById(R.id.confirm_btn).performClick();
		Intent confirmIntent = shadowOf(food).getNextStartedActivityForResult().intent;
		// The confirm screen shows the shop, time, dishes and total carried in FoodListUI's
		// intent.
		OrderConfirmUI confirm = open(OrderConfirmUI.class, confirmIntent);
		TestSupport.idle(100);
		List<String> shown = TestSupport.texts(confirm.getWindow().getDecorView());
		for (String s : new String[] { "川味馆", "人民路1号", "2026-12-20 12:00", "鱼香肉丝", "米饭", "¥33.00" }) {
			assertTrue(shown.toString(), shown.contains(s));
		}
		// The order code holds a space, so the pay URL shows its form encoding: C+1.
		TestSupport.serve(ORDER + "saveOrderSeatMeal", "{\"result\":true,\"message\":\"下单成功\",\"data\":{\"orderCode\":\"C 1\"}}");
		confirm.findViewById(R.id.order_submit_btn).performClick();
		waitToast("下单成功");
		String sent = TestSupport.SENT.get(ORDER + "saveOrderSeatMeal");
		// Ids, categories and counts go as parallel comma lists in cart order: dish 5 twice, dish
		// 9 once, both in category 3.
		assertTrue(sent, sent.contains("\"dishesIds\":\"5,9\",\"cateIds\":\"3,3\",\"dishesCounts\":\"2,1\""));
		assertTrue(sent.contains("\"contactName\":\"李四\""));
		// A successful order opens the pay page for a result, its url carrying the server's order
		// code.
		Intent payIntent = shadowOf(confirm).getNextStartedActivityForResult().intent;
		assertEquals(Constants.SERVER_URL + ORDER + "pay?orderCode=C+1", payIntent.getStringExtra("url"));
		// Even a cancelled payment leads to OrderCenterUI, and the confirm screen finishes with
		// RESULT_OK.
		shadowOf(confirm).receiveResult(payIntent, Activity.RESULT_CANCELED, null);
		assertEquals(OrderCenterUI.class.getName(), TestSupport.next().getComponent().getClassName());
		assertTrue(confirm.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		// Each OK is passed up the chain by hand: FoodListUI, then ShopCenterUI, finish on OK from
		// the screen they started.
		shadowOf(food).receiveResult(confirmIntent, Activity.RESULT_OK, null);
		assertTrue(food.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(food).getResultCode());
		shadowOf(shop).receiveResult(foodIntent, Activity.RESULT_OK, null);
		assertTrue(shop.isFinishing());
	}
}
