/*
 * Runs a card and carrier payment flow through static shared state. startPayment wraps a request
 * in a PayOrder, picks a paytype from the command, queues the order in pendingRequests and fires
 * event 5 on resultHandler, which hands control to PayDispatcher while payInProgress is set. Later
 * events go through PayCallback.onExecuted, which either queries the order or calls
 * handleCallback. handleCallback builds a PayResult, reports selected error codes, and posts a
 * result dialog and the listener call to the UI thread. When a card payment has no card, a
 * card-entry dialog collects one and calls startPayment again with command 3.
 */
package com.lanrevan.payment.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevan.core.common.ConfigStore;
import com.lanrevan.core.common.PayLogger;
import com.lanrevan.core.error.PayException;
import com.lanrevan.core.util.PayUtils;
import com.lanrevan.data.ApiUrlProvider;
import com.lanrevan.data.PayCode;
import com.lanrevan.data.PayOrder;
import com.lanrevan.data.PayRequest;
import com.lanrevan.data.PayText;
import com.lanrevan.data.StatUrlProvider;
import com.lanrevan.event.PayEventListener;
import com.lanrevan.sdk.DeviceInfo;
import com.lanrevan.sdk.PayConfig2;
import com.lanrevan.sdk.PayListener;
import com.lanrevan.sdk.PayResult;
import com.lanrevan.sdk.TimeUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class PayController {
	/**
	 * Receives every final PayResult from ResultTask; while null, results are still shown but
	 * delivered to nobody.
	 */
	static PayListener callback;
	/**
	 * Set by startPayment and cleared by events 2 and 3 and by a failed event. Events 2, 3 and 5
	 * act only while it is set, so a repeated completion event is ignored.
	 */
	static boolean payInProgress = false;
	public static boolean enabled = false;
	public static boolean logEnabled = false;

	/**
	 * Filled by initConfig and set to null when loading fails; saveConfig checks statUrl before
	 * writing anything.
	 */
	public static String apiUrl = null;
	public static String statUrl = null;

	public static String lastMessage = null;
	public static String lastPhone = null;
	/**
	 * Time of the last saved URL config, in TimeUtils.getCurrentTime units; 0 when nothing is
	 * stored or the stored value was too old.
	 */
	public static int configVersionTime = 0;
	public static String lastCardNo = null;

	public static Map pendingOrders = null;
	/**
	 * startPayment appends each order whose command it recognises.
	 */
	public static Vector pendingRequests = new Vector();
	/**
	 * Maps an order TID to its request. putOrder adds only new keys, handleCallback removes the
	 * entry when it delivers the result, and getOrderPrice reads it.
	 */
	static HashMap ordersByTid = new HashMap();
	public static int[] bankCodes = null;

	public static int retryCount = 0;
	/**
	 * The single event sink shared by startPayment, the card dialog listeners and the dispatcher.
	 */
	public static PayCallback resultHandler = new PayCallback();

	/**
	 * Routes events by type: 5 runs the dispatcher, 0 starts a payment, 2 ends sending and queries
	 * the order, and 3 and 14 deliver a result. Any other type does nothing.
	 */
	public static class PayCallback implements PayEventListener {
		@Override
		public void onExecuted(int type, int commandId, int resultCode, PayRequest payReq) {
			try {
				// Every event needs a PayOrder. A plain PayRequest throws ClassCastException here,
				// which the catch below turns into PAY_FAIL.
				PayOrder order = (PayOrder) payReq;
				switch (type) {
				case 5:
					PayLogger.debug("onExecuted:SHOW_LOGIC");
					// Acts only while a payment is running, so a SHOW_LOGIC event after the flag
					// is cleared is dropped.
					if (isPayInProgress()) {
						PayDispatcher.execute(resultHandler);
					}
					break;
				case 0:
					PayLogger.debug("onExecuted:SHOW_SEND_CHECK_SAFE");

					startPayment(commandId, resultCode, order);
					break;

				case 2:
					if (isPayInProgress()) {
						PayLogger.debug("onExecuted:SHOW_SMS_SEND_FINISH");
						// Cleared before the query so a second 2 or 3 event for the same payment
						// is ignored.
						payInProgress = false;

						if (payReq.getShowUI()) {
							PayUtils.showProgressDialog(payReq.getActivity(), "",
									PayText.formatText((byte) 10, new Object[] { 4 }));
						}
						PayUtils.queryOrder(order, order.getTransactionId(), order.getCheckNum());
					}
					break;
				case 3:
					if (isPayInProgress()) {
						PayLogger.debug("onExecuted:SHOW_SMS_SEND_SUCCESS");
						payInProgress = false;

						handleCallback(commandId, order);
					}
					break;
				case 14:
					// Unlike type 3, this does not check payInProgress, so cancels and card-dialog
					// errors are delivered even when no payment is running.
					handleCallback(commandId, order);
					break;

				}

			} catch (Exception e) {
				payInProgress = false;
				e.printStackTrace();

				// Builds a fresh PayOrder from the request because the cast above may be what
				// failed.
				PayOrder order = new PayOrder(payReq);
				handleCallback(PayCode.PAY_FAIL, order);
			}

		}

	}

	/**
	 * Returns the price of the stored request for this TID, or defaultPrice when none is stored;
	 * for example, an unknown TID with default 500 gives 500.
	 */
	public static int getOrderPrice(String orderTID, int defaultPrice) {
		if (ordersByTid.containsKey(orderTID)) {
			return ((PayRequest) ordersByTid.get(orderTID)).getPrice();
		} else {
			return defaultPrice;
		}
	}

	public static PayListener getCallback() {
		return callback;
	}

	public static void startPayment(int commandId, int showCount, PayRequest payReq) {
		PayLogger.debug("checkPreState");
		try {

			PayOrder order = new PayOrder(payReq);
			// The TID is copied into orderTID so handleCallback can find and remove the
			// ordersByTid entry.
			order.setOrderTID(payReq.getTransactionId());

			// Set before anything else so the event 5 fired at the end passes the isPayInProgress
			// check.
			payInProgress = true;

			if (payReq.getShowUI()) {
				PayUtils.showProgressDialog(payReq.getActivity(), "", PayText.getText((byte) 6));
			}

			// Maps command to paytype: 0 gives 0, or 1 for operator 3, or 8 for bankcharge; 3
			// gives 5, 5 gives 6, 6 gives 7, 7 gives 9 and 8 gives 11. Other commands queue
			// nothing but still fire event 5.
			switch (commandId) {
			case 0:
				if (payReq.getOperator() == 3) {
					order.setPaytype(1);
				} else {
					order.setPaytype(0);
				}
				// bankcharge overrides the operator-based choice made just above.
				if (payReq.getCPPayType().equals("bankcharge")) {
					order.setPaytype(8);
				}
				pendingRequests.add(order);
				break;
			case 3:
				order.setPaytype(5);
				String cardNo = payReq.getCard();
				// With no card, the card dialog opens and the method returns before event 5.
				// payInProgress stays set while the dialog is open.
				if (cardNo == null || cardNo.trim().length() < 1) {
					payReq.getActivity().runOnUiThread(new CardErrorTask(payReq));
					return;
				} else {
					if (DeviceInfo.isCardLoadingEnabled()) {
						PayUtils.showProgressDialog(payReq.getActivity(), "", PayText.getText((byte) 6));
					}
					pendingRequests.add(order);
				}
				break;
			case 5:
				order.setPaytype(6);
				pendingRequests.add(order);
				break;
			case 6:
				order.setPaytype(7);
				pendingRequests.add(order);
				break;
			case 7:
				order.setPaytype(9);
				pendingRequests.add(order);
				break;
			case 8:
				order.setPaytype(11);
				pendingRequests.add(order);
				break;
			default:
				break;
			}
			// Event 5 passes control to PayDispatcher, since payInProgress is now true.
			resultHandler.onExecuted(5, commandId, 0, order);

		} catch (Exception e) {
			e.printStackTrace();
			PayLogger.error("error:checkPreState():");
			try {
				throw new PayException(PayCode.PRE_STATE_ERROR, "error:checkPreState()", e);
			} catch (PayException payException) {
				payException.printStackTrace();
			}
		}
	}

	/**
	 * Turns a result code and order into a PayResult, resolves its price and description, reports
	 * listed error codes, then posts the result to the UI.
	 */
	public static void handleCallback(int result, PayOrder order) {
		PayLogger.debug("handlerCallback");
		// Posted before ResultTask, so the progress dialog closes before any result dialog
		// appears.
		order.getActivity().runOnUiThread(new PostResultTask());
		PayResult payResult = new PayResult(result, order.getTransactionId(), order.getPropsName(),
				String.valueOf(order.getPrice()), order.getCPPayType());
		payResult.setPaymentCode(order.getPaymentCode());

		if (order.getCPPayType().equals("huawei")) {
			payResult.setPayMethod("SMS");
		}

		// Removing the entry means a second callback for the same TID falls back to the order's
		// own price.
		PayRequest payReq = (PayRequest) ordersByTid.remove(order.getOrderTID());

		// the stored request's price wins unless it is 0
		if (payReq != null) {
			// For example, a stored price of 0 with an order price of 1000 gives "1000", while a
			// stored price of 500 gives "500".
			payResult.setPrice(String.valueOf((payReq.getPrice() == 0) ? order.getPrice() : payReq.getPrice()));
		} else {
			payResult.setPrice(String.valueOf(order.getPrice()));
		}

		// Fail, success and pending keep the order's description. Bank pending replaces it with
		// text 61 plus a fixed bank address and may show a toast. Any other code uses PayCode's
		// message.
		if (result == PayCode.PAY_FAIL) {
			payResult.setDesc(order.desc);
		} else if (result == PayCode.PAY_SUCCESS) {
			payResult.setDesc(order.desc);
		} else if (result == PayCode.PAY_PENDING) {
			payResult.setDesc(order.desc);
		} else if (result == PayCode.BANK_PAY_PENDING) {
			order.desc = PayText.getText((byte) 61);
			order.desc += " " + "http://www.paysite.example/bank/";
			payResult.setDesc(order.desc);
			if (order.getShowUI()) {
				showHintOnUi(order.getActivity());
			}
		} else {
			payResult.setDesc(PayCode.getMessage(result));
		}
		// An empty description from any branch falls back to PayCode's message.
		if (TextUtils.isEmpty(payResult.getDesc())) {
			payResult.setDesc(PayCode.getMessage(result));
		}

		// Only codes in reportCodes are reported. The message is "ER", the code, "|" and the order
		// description, or the result's description when that is empty; for example, code 5 with
		// "timeout" gives "ER5|timeout".
		if (PayConfig2.reportCodes.contains(result)) {
			String ussd = "ER" + payResult.getCode() + "|"
					+ (TextUtils.isEmpty(order.desc) ? payResult.getDesc() : order.desc);

			String softWareID = PayConfig2.sendImsi;
			// On a dual-SIM device, the report id lists both IMSIs and the sending IMSI instead of
			// the sending IMSI alone.
			if (!PayUtils.isSingleSim()) {
				String imsi1 = PayConfig2.imsi1;
				String imsi2 = PayConfig2.imsi2;
				softWareID = "double sim|imsi1:" + imsi1 + "|imsi2:" + imsi2 + "|send_imsi:" + PayConfig2.sendImsi;
			}

			PayUtils.reportError(order.getActivity(), order.getTransactionId(), ussd, softWareID, 13);
		}
		Log.i("LanreVan", order.getOperator() + " result:code" + result + ", msg:" + order.desc + " price :"
				+ order.getPrice());
		showResultOnUi(order.getActivity(), payResult, order.getShowUI());
	}

	/**
	 * Loads the saved URLs, using the provider defaults for any missing key, then discards them
	 * when the saved time is too far from now.
	 */
	public static void initConfig(Activity activity) {
		try {
			ConfigStore.init(activity, "LanreVan");
			statUrl = ConfigStore.getString("LanreVan_statUrl", StatUrlProvider.getDefaultStatUrl());
			apiUrl = ConfigStore.getString("LanreVan_apiUrl", ApiUrlProvider.getDefaultApiUrl());

			configVersionTime = ConfigStore.getInt("LanreVan_verionTime", 0);
			int cur_time = TimeUtils.getCurrentTime();
			// Uses an absolute difference, so a saved time in the future counts as stale too. For
			// example, saved 1000 and now 1600 gives 600, which is over 500, so the defaults are
			// used and the time resets to 0.
			int diffTime = Math.abs(configVersionTime - cur_time);

			// stored URLs are replaced by the defaults once they are too old
			if (diffTime > 500) {
				configVersionTime = 0;
				statUrl = StatUrlProvider.getDefaultStatUrl();
				apiUrl = ApiUrlProvider.getDefaultApiUrl();
			}
		} catch (Exception e) {
			e.printStackTrace();
			statUrl = null;
			apiUrl = null;
		}
	}

	/**
	 * Throws when activity is null; otherwise ResultTask runs on that activity's UI thread.
	 */
	private static void showResultOnUi(Activity activity, PayResult payResult, boolean show) {
		if (activity == null) {
			PayLogger.debug("activity null");
			throw new RuntimeException("run on ui error,activity == null");
		} else {
			activity.runOnUiThread(new ResultTask(payResult, activity));
		}
	}

	/**
	 * Checks the static statUrl loaded by initConfig, not the parameter, so nothing is saved until
	 * a successful initConfig yields a statUrl of at least 3 characters.
	 */
	public static void saveConfig(Activity act, String statUrl, String apiUrl) {
		if (PayController.statUrl == null || PayController.statUrl.length() < 3)
			return;
		act.runOnUiThread(new ConfigSaveTask(act, statUrl, apiUrl));
	}

	public static void setCallback(PayListener callbackListener) {
		callback = callbackListener;
	}

	/**
	 * The first request stored for a TID wins; a duplicate returns false and leaves the earlier
	 * request in place.
	 */
	public static boolean putOrder(String orderTID, PayRequest payReq) {
		boolean added = false;
		if (!ordersByTid.containsKey(orderTID)) {
			ordersByTid.put(orderTID, payReq);
			added = true;
		}
		return added;
	}

	private static void showHintOnUi(Activity activity) {
		activity.runOnUiThread(new HintTask(activity));
	}

	/**
	 * Builds the result dialog: an icon, title and colour from the result code, the price
	 * converted by country, the channel, the description, and an OK button that only dismisses.
	 */
	static void showResultDialog(Activity activity, PayResult payReult) {
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.show();
		Display d = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// Width is 60% of the screen in landscape and 80% in portrait; for example, 1080 px
		// portrait gives 864.
		if (DeviceInfo.isLandscape()) {
			p.width = (int) (d.getWidth() * 0.6);
		} else {
			p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		}
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(p);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View layoutView = inflater.inflate(PayUtils.getResourceId(activity, "layout", "bluep_pay_result"), null);

		ImageView iconView = (ImageView) layoutView.findViewById(PayUtils.getResourceId(activity, "id", "iv_pay_result"));
		TextView titleView = (TextView) layoutView.findViewById(PayUtils.getResourceId(activity, "id", "tv_title"));
		TextView priceLabel = (TextView) layoutView.findViewById(PayUtils.getResourceId(activity, "id", "textView1"));
		TextView channelLabel = (TextView) layoutView.findViewById(PayUtils.getResourceId(activity, "id", "textView2"));
		TextView priceView = (TextView) layoutView.findViewById(PayUtils.getResourceId(activity, "id", "tv_payment_price"));
		TextView channelView = (TextView) layoutView.findViewById(PayUtils.getResourceId(activity, "id", "tv_payment_channel"));
		TextView descView = (TextView) layoutView.findViewById(PayUtils.getResourceId(activity, "id", "tv_payment_desc"));
		Button okButton = (Button) layoutView.findViewById(PayUtils.getResourceId(activity, "id", "btn_ok"));

		String title = "";
		// 86 is kept when the channel matches none of the lists below.
		int channelCountryCode = 86;

		if (payReult.getCode() == PayCode.PAY_SUCCESS) {
			title = PayText.getText((byte) 71);
			iconView.setImageResource(PayUtils.getResourceId(activity, "drawable", "bluep_icon_success"));
			titleView.setTextColor(Color.parseColor("#57DE40"));
		} else if (payReult.getCode() == PayCode.PAY_PENDING) {
			title = PayText.getText((byte) 72);
			iconView.setImageResource(PayUtils.getResourceId(activity, "drawable", "bluep_icon_success"));
			titleView.setTextColor(Color.parseColor("#57DE40"));
		} else if (payReult.getCode() == PayCode.PAY_CANCEL) {
			title = PayText.getText((byte) 24);
			iconView.setImageResource(PayUtils.getResourceId(activity, "drawable", "bluep_icon_fail"));
			titleView.setTextColor(Color.parseColor("#FF7E7E"));
		} else {
			title = PayText.getText((byte) 73);
			iconView.setImageResource(PayUtils.getResourceId(activity, "drawable", "bluep_icon_fail"));
			titleView.setTextColor(Color.parseColor("#FF7E7E"));
		}
		titleView.setText(title);
		priceLabel.setText(PayText.getText((byte) 95));
		channelLabel.setText(PayText.getText((byte) 96));

		String channel = payReult.getCPPayType();

		// Maps known channels to 66, 62 or 84; the first matching list wins.
		if ("12call".equals(channel) || "truemoney".equals(channel) || "happy".equals(channel)
				|| "bluecoins".equals(channel) || "line".equals(channel) || "bankcharge".equals(channel)) {
			channelCountryCode = 66;
		} else if ("indomog".equals(channel) || "lytocard".equals(channel) || "atm".equals(channel)
				|| "otc".equals(channel) || "idbank".equals(channel)) {
			channelCountryCode = 62;
		} else if ("mobifone".equals(channel) || "vinaphone".equals(channel) || "viettel".equals(channel)
				|| "vtc".equals(channel) || "vnbank".equals(channel)) {
			channelCountryCode = 84;
		}

		String priceText = payReult.getPrice();
		String showPriceText;

		// THB prices are divided by 100, IDR and VND prices are shown unchanged
		if (PayConfig2.countryCode == 66 || channelCountryCode == 66 || PayConfig2.countryCode == 86) {
			showPriceText = Integer.parseInt(TextUtils.isEmpty(priceText) ? "0" : priceText) / 100 + "THB";
		} else if (PayConfig2.countryCode == 62 || channelCountryCode == 62) {
			showPriceText = priceText + "IDR";
		} else if (PayConfig2.countryCode == 84 || channelCountryCode == 84) {
			showPriceText = priceText + "VND";
		} else {
			showPriceText = Integer.parseInt(TextUtils.isEmpty(priceText) ? "0" : priceText) / 100 + "THB";
		}
		priceView.setText(showPriceText);
		channelView.setText(payReult.getCPPayType());

		descView.setText(payReult.getDesc());
		dialog.setContentView(layoutView);
		dialog.setCanceledOnTouchOutside(false);
		okButton.setText(PayText.getText((byte) 0));
		okButton.setOnClickListener(new DismissClickListener(dialog));
	}

	public static boolean isPayInProgress() {
		return payInProgress;
	}

	/**
	 * Moves focus from currentInput to nextView when the field reaches its length: 4 for the first
	 * three serial fields, 8 for the fourth, 1 for the first unipin field and 15 for the last.
	 * Other fields never move focus.
	 */
	static class SerialInputWatcher implements TextWatcher {
		TextView nextView;
		EditText currentInput;
		boolean focusMoved = false;
		Context context;

		public SerialInputWatcher(EditText currentInput, TextView nextView, Context context) {
			this.currentInput = currentInput;
			this.nextView = nextView;
			this.context = context;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count) {

			// Ids are looked up by resource name on every change, so the layouts must keep these
			// names.
			if (currentInput != null) {
				// move on to the next field once the current one is full
				if (currentInput.getId() == PayUtils.getResourceId(context, "id", "et_Seral_first")
						&& text.length() == 4 && currentInput != null) {
					focusMoved = true;
				} else if (currentInput.getId() == PayUtils.getResourceId(context, "id", "et_Seral_second")
						&& text.length() == 4 && currentInput != null) {
					focusMoved = true;
				} else if (currentInput.getId() == PayUtils.getResourceId(context, "id", "et_Seral_third")
						&& text.length() == 4 && currentInput != null) {
					focusMoved = true;
				} else if (currentInput.getId() == PayUtils.getResourceId(context, "id", "et_Seral_fourth")
						&& text.length() == 8 && currentInput != null) {
					focusMoved = true;
				} else if (currentInput.getId() == PayUtils.getResourceId(context, "id", "et_unipin_first_input")
						&& text.length() == 1 && currentInput != null) {
					focusMoved = true;
				} else if (currentInput.getId() == PayUtils.getResourceId(context, "id", "et_unipin_last_input")
						&& text.length() == 15 && currentInput != null) {
					focusMoved = true;
				}

				if (focusMoved) {
					currentInput.clearFocus();
					nextView.requestFocus();
				}

				// Reset so each change is judged on its own length.
				focusMoved = false;
			}

		}

	}

	/**
	 * Set by showCardDialog for the current pay type and read by PayClickListener to decide
	 * whether a serial is required. It is static, so the most recently opened dialog's setting
	 * applies.
	 */
	static boolean serialNoHidden = false;

	/**
	 * False for a cancel, for atm and otc, and for pending line results. Those skip the dialog,
	 * but ResultTask still calls the listener.
	 */
	private static boolean isResultDisplayable(PayResult payResult) {
		return (payResult.getCode() != PayCode.PAY_CANCEL) && (!payResult.getCPPayType().equalsIgnoreCase("atm")) && (!payResult.getCPPayType().equalsIgnoreCase("otc"))&&(!(payResult.getCPPayType().equalsIgnoreCase("line")&&payResult.getCode()==PayCode.PAY_PENDING));
	}

	@SuppressLint("DefaultLocale")
	private static void showCardDialog(PayRequest payReq) {
		try {
			// Forced on so later progress dialogs for this request are shown.
			payReq.setShowUI(true);

			final Activity activity = payReq.getActivity();
			final AlertDialog dialog = new AlertDialog.Builder(activity).create();
			dialog.show();
			// Registered now and unregistered by DismissListener, so every way of closing the
			// dialog releases the receiver.
			HomeKeyReceiver homeKeyReceiver = new HomeKeyReceiver(payReq.getActivity(), dialog);
			homeKeyReceiver.register();
			dialog.setOnDismissListener(new DismissListener(homeKeyReceiver));
			// The layout depends on orientation and on whether the pay type is happy.
			if (DeviceInfo.isLandscape()) {
				if (payReq.getCPPayType().equals("happy")) {
					dialog.getWindow().setContentView(
							PayUtils.getResourceId(activity, "layout", "bluep_by_otc_landscape_happy"));
				} else {
					dialog.getWindow().setContentView(PayUtils.getResourceId(activity, "layout", "bluep_by_otc_landscape"));
				}
			} else {
				if (payReq.getCPPayType().equals("happy")) {
					dialog.getWindow().setContentView(
							PayUtils.getResourceId(activity, "layout", "bluep_pay_otc_portrait_happy"));
				} else {
					dialog.getWindow().setContentView(PayUtils.getResourceId(activity, "layout", "bluep_by_otc_portrait"));
				}
			}
			final EditText payEdit = (EditText) dialog.getWindow().findViewById(
					PayUtils.getResourceId(activity, "id", "payEdit"));
			final TextView tipTv = (TextView) dialog.getWindow().findViewById(PayUtils.getResourceId(activity, "id", "payTip"));
			final Button payYes = (Button) dialog.getWindow().findViewById(PayUtils.getResourceId(activity, "id", "paybyYes"));
			final ImageView payNo = (ImageView) dialog.getWindow()
					.findViewById(PayUtils.getResourceId(activity, "id", "paybyNo"));
			final ImageView tipIv = (ImageView) dialog.getWindow().findViewById(PayUtils.getResourceId(activity, "id", "tipIv"));
			final TextView serialNoTip = (TextView) dialog.getWindow().findViewById(
					PayUtils.getResourceId(activity, "id", "Bluep_paySerialNoTip"));
			final EditText serialNoEdit = (EditText) dialog.getWindow().findViewById(
					PayUtils.getResourceId(activity, "id", "Bluep_paySerialNoEdit"));

			LinearLayout cardNoLayout = (LinearLayout) dialog.getWindow().findViewById(
					PayUtils.getResourceId(activity, "id", "rl_CardNo_for_unipin"));
			LinearLayout serialNoLayout = (LinearLayout) dialog.getWindow().findViewById(
					PayUtils.getResourceId(activity, "id", "rl_serialNo_for_unipin"));
			EditText unipin_first = (EditText) dialog.getWindow().findViewById(
					PayUtils.getResourceId(activity, "id", "et_unipin_first_input"));
			EditText unipin_second = (EditText) dialog.getWindow().findViewById(
					PayUtils.getResourceId(activity, "id", "et_unipin_last_input"));

			EditText serial_first = (EditText) dialog.getWindow().findViewById(
					PayUtils.getResourceId(activity, "id", "et_Seral_first"));
			EditText serial_second = (EditText) dialog.getWindow().findViewById(
					PayUtils.getResourceId(activity, "id", "et_Seral_second"));
			EditText serial_third = (EditText) dialog.getWindow().findViewById(
					PayUtils.getResourceId(activity, "id", "et_Seral_third"));
			EditText serial_fourth = (EditText) dialog.getWindow().findViewById(
					PayUtils.getResourceId(activity, "id", "et_Seral_fourth"));

			// The watchers chain focus as serial 1, 2, 3, 4, then unipin first, unipin last, then
			// the pay button.
			unipin_first.addTextChangedListener(new SerialInputWatcher(unipin_first, unipin_second, payReq
					.getActivity()));
			unipin_second
					.addTextChangedListener(new SerialInputWatcher(unipin_second, payYes, payReq.getActivity()));

			serial_first.addTextChangedListener(new SerialInputWatcher(serial_first, serial_second, payReq
					.getActivity()));
			serial_second.addTextChangedListener(new SerialInputWatcher(serial_second, serial_third, payReq
					.getActivity()));
			serial_third.addTextChangedListener(new SerialInputWatcher(serial_third, serial_fourth, payReq
					.getActivity()));

			serial_fourth
					.addTextChangedListener(new SerialInputWatcher(serial_fourth, unipin_first, payReq.getActivity()));

			payYes.setText(PayText.getText((byte) 0));

			// The logo name is built from the lowercased pay type; for example, "TrueMoney" looks
			// up "bluep_logo_truemoney".
			tipIv.setImageResource(PayUtils.getResourceId(activity, "drawable", "bluep_logo_"
					+ payReq.getCPPayType().toLowerCase()));

			// These types take a card number only, so the serial field is hidden and not required.
			if (payReq.getCPPayType().equals("12call") || payReq.getCPPayType().equals("truemoney")
					|| payReq.getCPPayType().equals("indomog") || payReq.getCPPayType().equals("lytocard")) {
				serialNoTip.setVisibility(View.GONE);

				serialNoHidden = true;
				payEdit.setHint(PayText.getText((byte) 33));
				serialNoEdit.setVisibility(View.GONE);
				tipTv.setTextSize(13);
				tipTv.setSingleLine(false);
				tipTv.setTextColor(Color.BLACK);

				if (payReq.getCPPayType().equals("indomog")) {
					tipTv.setVisibility(View.VISIBLE);
					tipTv.setText("Note : Kamu dapat membeli voucher MOGPLAY di Alfamart dan 7-11 (Seven Eleven)");
				} else if (payReq.getCPPayType().equals("lytocard")) {
					tipTv.setVisibility(View.VISIBLE);
					tipTv.setText("Note : Kamu dapat membeli voucher game on melalui warnet dan indomaret terdekat");
				}

			} else if (payReq.getCPPayType().equals("bluecoins")) {
				serialNoTip.setVisibility(View.GONE);
				serialNoHidden = true;
				payEdit.setHint(PayText.getText((byte) 33));
				serialNoEdit.setVisibility(View.GONE);

				// Only a scanEnabled value of 1 shows the clickable note link.
				if (PayConfig2.serverConfig.scanEnabled == 1) {
					tipTv.setVisibility(View.VISIBLE);
					tipTv.setTextColor(Color.BLUE);
					tipTv.setGravity(Gravity.RIGHT);
					tipTv.setText(PayText.getText((byte) 93));
					tipTv.setOnClickListener(new NoteClickListener(tipTv, payReq));
				} else {
					tipTv.setVisibility(View.GONE);
				}
			} else if (payReq.getCPPayType().equals("unipin")) {
				payEdit.setVisibility(View.GONE);
				serialNoEdit.setVisibility(View.GONE);
				serialNoHidden = false;
				cardNoLayout.setVisibility(View.VISIBLE);
				serialNoLayout.setVisibility(View.VISIBLE);
			} else if (payReq.getCPPayType().equals("happy")) {
				serialNoHidden = false;
				serialNoEdit.setVisibility(View.VISIBLE);
			} else {
				serialNoHidden = false;
				payEdit.setHint(PayText.getText((byte) 33));
				serialNoEdit.setHint(PayText.getText((byte) 63));
				serialNoTip.setVisibility(View.VISIBLE);
				serialNoEdit.setVisibility(View.VISIBLE);
			}

			// Clearing these flags lets the dialog's text fields take focus and bring up the input
			// method.
			dialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			// The back key cannot close the dialog, so it ends only through pay, close or the
			// home-key receiver.
			dialog.setCancelable(false);
			payYes.setOnClickListener(new PayClickListener(payReq, serial_first, serial_second, serial_third,
					serial_fourth, payEdit, serialNoEdit, unipin_first, unipin_second, tipTv, tipIv, activity,
					dialog));
			payNo.setOnClickListener(new CloseClickListener(payReq, dialog));
		} catch (Exception e) {
			e.printStackTrace();
			PayOrder order = new PayOrder(payReq);
			order.desc = "showCardDialog error";
			// Passes PAY_FAIL as commandId so event 14 delivers it as the result code.
			resultHandler.onExecuted(14, PayCode.PAY_FAIL, 0, order);
		}
	}

	/**
	 * Closes the card dialog and any progress dialog when the system closes dialogs for the home
	 * key or recent apps; other reasons are ignored.
	 */
	static class HomeKeyReceiver extends BroadcastReceiver {
		private Context context;
		private AlertDialog dialog;

		public HomeKeyReceiver(Context context, AlertDialog dialog) {
			this.context = context;
			this.dialog = dialog;
		}

		public void register() {

			// 注册广播
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			// Registered on the activity that opened the dialog, and must be unregistered there
			// exactly once, which DismissListener does.
			context.registerReceiver(this, filter);
		}

		public void unregister() {
			context.unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				// "reason" is the extra that the system sets on this broadcast.
				String reason = intent.getStringExtra("reason");
				if ("homekey".equals(reason)) {
					Log.i("LanreVan", "home key");
					PayUtils.dismissProgressDialog();
					dialog.dismiss();
				} else if ("recentapps".equals(reason)) {
					PayUtils.dismissProgressDialog();
					dialog.dismiss();
					Log.i("LanreVan", "home key long press");
				}
			}
		}

	}

	/**
	 * Opens the card dialog when startPayment got no card.
	 */
	static class CardErrorTask implements Runnable {
		private PayRequest payReq;

		public CardErrorTask(PayRequest payReq) {
			this.payReq = payReq;
		}

		@Override
		public void run() {
			// Closes the progress dialog that startPayment opened before the card dialog appears.
			PayUtils.dismissProgressDialog();
			showCardDialog(payReq);
		}
	}

	/**
	 * Shows the result dialog when the result is displayable, then hands the result to the listener.
	 */
	static class ResultTask implements Runnable {
		private PayResult payResult;
		private Activity activity;

		public ResultTask(PayResult payResult, Activity activity) {
			this.payResult = payResult;
			this.activity = activity;
		}

		@Override
		public void run() {
			if (isResultDisplayable(payResult)) {
				showResultDialog(activity, payResult);
			}
			// The listener receives every result, whether or not a dialog was shown.
			if (callback != null) {
				callback.onFinished(payResult);
			}
		}
	}

	/**
	 * Dismisses the progress dialog; handleCallback posts it before ResultTask so it runs first.
	 */
	static class PostResultTask implements Runnable {
		@Override
		public void run() {
			PayUtils.dismissProgressDialog();
		}
	}

	/**
	 * Tells the user where to finish a pending bank payment.
	 */
	static class HintTask implements Runnable {
		private Activity activity;

		public HintTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Shows the same hint that handleCallback puts into the bank-pending description.
			Toast.makeText(activity, PayText.getText((byte) 61) + " http://www.paysite.example/bank/",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The OK button of the result dialog only closes it and changes no payment state.
	 */
	static class DismissClickListener implements View.OnClickListener {
		private AlertDialog dialog;

		public DismissClickListener(AlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * Unregisters the card dialog's home key receiver once the dialog is gone.
	 */
	static class DismissListener implements DialogInterface.OnDismissListener {
		private HomeKeyReceiver homeKeyReceiver;

		public DismissListener(HomeKeyReceiver homeKeyReceiver) {
			this.homeKeyReceiver = homeKeyReceiver;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			homeKeyReceiver.unregister();
		}
	}

	/**
	 * Replaces the "where is my card number" link with the note that answers it.
	 */
	static class NoteClickListener implements View.OnClickListener {
		private TextView tipTv;

		public NoteClickListener(TextView tipTv, PayRequest payReq) {
			this.tipTv = tipTv;
		}

		@Override
		public void onClick(View v) {
			// Left alignment and black text turn the link back into plain note text.
			tipTv.setGravity(Gravity.LEFT);
			tipTv.setTextColor(Color.BLACK);
			tipTv.setText(PayText.getText((byte) 94));
		}
	}

	/**
	 * Reads the card (and the serial where the dialog shows one), refuses an empty one with a hint, and
	 * otherwise closes the dialog and pays with it.
	 */
	static class PayClickListener implements View.OnClickListener {
		private PayRequest payReq;
		private EditText[] serialParts;
		private EditText payEdit;
		private EditText serialEdit;
		private EditText unipinFirst;
		private EditText unipinLast;
		private Activity activity;
		private AlertDialog dialog;

		public PayClickListener(PayRequest payReq, EditText serialFirst, EditText serialSecond, EditText serialThird,
				EditText serialFourth, EditText payEdit, EditText serialEdit, EditText unipinFirst, EditText unipinLast,
				TextView tipTv, ImageView tipIv, Activity activity, AlertDialog dialog) {
			this.payReq = payReq;
			// Kept in order so the serial joins as first to fourth.
			this.serialParts = new EditText[] { serialFirst, serialSecond, serialThird, serialFourth };
			this.payEdit = payEdit;
			this.serialEdit = serialEdit;
			this.unipinFirst = unipinFirst;
			this.unipinLast = unipinLast;
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			String card;
			String serial = "";
			if (payReq.getCPPayType().equals("unipin")) {
				// The unipin card joins the two fields; for example, "A" plus 15 characters gives
				// a 16-character card.
				card = unipinFirst.getText().toString().trim() + unipinLast.getText().toString().trim();
				for (EditText part : serialParts) {
					serial += part.getText().toString().trim();
				}
			} else {
				card = payEdit.getText().toString().trim();
				// For other types, the serial is read only when the dialog shows a serial field.
				if (!serialNoHidden) {
					serial = serialEdit.getText().toString().trim();
				}
			}
			// An empty card shows hint 33; otherwise a missing required serial shows hint 63, and
			// the dialog stays open.
			if (card.length() < 1 || (!serialNoHidden && serial.length() < 1)) {
				Toast.makeText(activity, PayText.getText((byte) (card.length() < 1 ? 33 : 63)), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			payReq.setCard(card);
			payReq.setSerial(serial);
			dialog.dismiss();
			// Restarts with command 3, which now finds a card and queues paytype 5.
			startPayment(3, 0, payReq);
		}
	}

	/**
	 * Closes the card dialog and reports the payment as cancelled (603).
	 */
	static class CloseClickListener implements View.OnClickListener {
		private PayRequest payReq;
		private AlertDialog dialog;

		public CloseClickListener(PayRequest payReq, AlertDialog dialog) {
			this.payReq = payReq;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			PayOrder order = new PayOrder(payReq);
			// The TID is copied so handleCallback removes this request's ordersByTid entry.
			order.setOrderTID(payReq.getTransactionId());
			// Passes PAY_CANCEL as the result code. isResultDisplayable hides the dialog for
			// cancels, so only the listener sees it.
			resultHandler.onExecuted(14, PayCode.PAY_CANCEL, 0, order);
		}
	}

}
