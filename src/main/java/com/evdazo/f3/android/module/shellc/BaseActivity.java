/*
 * Adds shared UI plumbing to every activity. onCreate reads the screen size and sets up the title
 * bar according to a stack level carried in the launching intent: level 0 marks a first-level
 * page, whose back button is hidden and whose back key goes to the app's activity manager.
 * startActivity stamps level 2 on any intent without a level, so pages opened from here count as
 * deeper. It also provides reusable toasts, a top progress bar toggled around requests, loading
 * and message dialogs built in onCreateDialog, dp/px conversion, and a head icon that loads the
 * user's avatar and picks which screen a tap opens.
 */
package com.evdazo.f3.android.module.shellc;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.personalcentre.APIClient;
import com.evdazo.f3.android.corea.personalcentre.CentreUI;
import com.evdazo.f3.android.corea.personalcentre.InCheckPassword;
import com.evdazo.f3.android.corea.personalcentre.InGetUserInfo;
import com.evdazo.f3.android.corea.personalcentre.OldUserTipsToSetPassword;
import com.evdazo.f3.android.corea.personalcentre.OutCheckPassword;
import com.evdazo.f3.android.corea.personalcentre.OutGetUserInfo;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.async_http.AsyncHttpResponseHandler;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec608181.android.R;

public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Only an explicit value of 0 makes a page first-level; any other value, or no value at all,
	 * counts as deeper.
	 */
	public static final String ACTIVITYLEVEL = "activity_level"; // 当前栈，0表示第一层
	private ImageView entre_personal_centre;
	private PreferencesManager manager;
	public static final int REQUEST_CODE_LOGIN = 1001; // 普通登录页面跳转码
	public static final int REQUEST_CODE_SMS = 1002; // 短信登录页面跳转码

	protected PreferencesManager preManager;
	public LayoutInflater inflater;
	public int screenWidth;
	public int screenHeight;

	/**
	 * Looked up lazily from R.id.top_progressbar by showLoading and hideLoading.
	 */
	View loadingView;

	/**
	 * Set from the intent extra in initUIResource and read by onKeyDown.
	 */
	private boolean isFirstLevel = false;
	/**
	 * Both toasts are built once and reused, so each call only replaces their text.
	 */
	private Toast mMessageToast;
	private Toast mCommonToast;

	/**
	 * Set by showMsg; onCreateDialog reads it when building DIALOG_MESSAGE.
	 */
	private String mMessageDialogText;
	/**
	 * Must be set before showDialog(DIALOG_LOADING), as showOperationLoading does, because
	 * onCreateDialog reads them.
	 */
	private String mLoadingDialogPrompt, mLoadingDialogContent;

	private Handler mHandler = new Handler();

	/**
	 * Ids handled in onCreateDialog; any other id falls through to the superclass.
	 */
	private final int DIALOG_MESSAGE = -101;
	private final int DIALOG_LOADING = -102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initScreenSize();
		// initUIResource finds title-bar views, so it only affects views set as content before
		// this point; if none are found, its title-bar steps are skipped.
		this.initUIResource();
	}

	/**
	 * Fetches the profile by the stored phone and user id, showing the top progress bar during the
	 * request. A successful response loads the icon URL into imageView; a network failure shows a
	 * toast; a parse error is ignored and leaves the default head image.
	 */
	private void getUserInfo(PreferencesManager manager, final ImageView imageView) {
		InGetUserInfo in = new InGetUserInfo();
		in.setECID("YOUR_ECID");
		in.setMsisdn(manager.getUserNewPhone());
		in.setPlatform(5);
		in.setUserId(manager.getUserNewId());

		APIClient.post("app/app_terminal_user!getUserInfo.action", in, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				showLoading();
			}

			public void onFinish() {
				super.onFinish();
				hideLoading();
			};

			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					OutGetUserInfo out = JSON.parseObject(content, OutGetUserInfo.class);
					if (out.isSuccess()) {
						ImageLoader.getInstance().displayImage(out.getBean().getIcon(), imageView);
					}
				} catch (Exception e) {
				}
			};

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				showToast(R.string.loading_server_failure);
			}
		});
	}

	// ---------------打开个人中心入口
	public void initPersonalCentreEntre(final Context context) {
		// Needs the content view already set, since it looks up R.id.headPhoto_entre; without that
		// view nothing happens.
		manager = new PreferencesManager(context);
		entre_personal_centre = (ImageView) findViewById(R.id.headPhoto_entre);
		if (entre_personal_centre != null) {
			entre_personal_centre.setVisibility(View.VISIBLE);
			entre_personal_centre.setImageResource(R.drawable.framework_usercentre_main_default_head);
			// Only a logged-in user, meaning a non-empty stored user id, fetches an avatar;
			// otherwise the default image stays.
			if (!TextUtils.isEmpty(manager.getUserNewId())) {
				getUserInfo(manager, entre_personal_centre);
			}
			entre_personal_centre.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Not logged in: open the centre directly. Logged in: ask the server whether a
					// password is set. Status 1 while the old-user tip is not yet marked opens the
					// set-password tip. Any other status, or a network failure, opens the centre.
					// A parse error only logs, and nothing opens.
					if (TextUtils.isEmpty(manager.getUserNewId())) {

						CentreUI.goCentreUI(context);

					} else {

						hasPassword(manager, context, new AsyncHttpResponseHandler() {

							public void onSuccess(int statusCode, String content) {
								try {
									OutCheckPassword out = JSON.parseObject(content, OutCheckPassword.class);
									if (1 == out.getStatus() && !manager.getOldUserTips()) {
										OldUserTipsToSetPassword.goTips(context);
									} else {
										CentreUI.goCentreUI(context);
									}
								} catch (Exception e) {
									LogUtil.d("e--->" + e.getMessage());
								}
							};

							public void onFailure(Throwable error, String content) {
								CentreUI.goCentreUI(context);
							}
						});

					}
				}
			});
		}
	}

	// 密码
	public void hasPassword(PreferencesManager manager, Context context, AsyncHttpResponseHandler mAsyncHttpResponseHandler) {
		// Only builds and posts the request; the caller's handler decides what each response leads
		// to.
		InCheckPassword in = new InCheckPassword();
		in.setECID("YOUR_ECID");
		in.setIMEI(Engine.getIMEI(context));
		in.setMsisdn(manager.getUserNewPhone());
		in.setUserId(manager.getUserNewId());
		APIClient.post("app/app_terminal_login!hasPwd.action", in, mAsyncHttpResponseHandler);
	}

	@Override
	// 所有从activity打别的Activity都要调用这个方法
	public void startActivity(Intent intent) {
		Bundle b = intent.getExtras();

		// getExtras returns null when the intent has no extras, so a fresh bundle carries the
		// level.
		if (b == null) {
			b = new Bundle();
			b.putInt(ACTIVITYLEVEL, 2);
			intent.putExtras(b);
		} else if (!b.containsKey(ACTIVITYLEVEL)) {
			intent.putExtra(ACTIVITYLEVEL, 2);
		}

		super.startActivity(intent);
	}

	public boolean isFirstLevel() {
		return isFirstLevel;
	}

	/**
	 * Hides the logo and sets the title; returns false when the layout has no title TextView.
	 */
	public boolean tbSetBarTitleText(String value) {
		boolean result = false;

		// logo
		View img = findViewById(R.id.content_title_img);
		if (img != null) {
			img.setVisibility(View.GONE);
		}
		// end

		TextView tv = (TextView) findViewById(R.id.content_tv_title);
		if (tv != null) {
			tv.setText(value);
			result = true;
		}

		return result;
	}

	/**
	 * 获取左侧按钮控件
	 */
	public ImageView tbGetButtonLeft() {
		return (ImageView) findViewById(R.id.btn_exit);
	}

	/**
	 * 显示顶部左侧的按钮
	 */
	public void tbShowButtonLeft(boolean visible) {
		View v = tbGetButtonLeft();
		if (v != null) {
			if (!visible) {
				// INVISIBLE keeps the button's space in the layout, unlike the GONE used for
				// first-level pages.
				v.setVisibility(View.INVISIBLE);
			} else {
				v.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 显示顶部右侧的按钮
	 */
	public void tbShowButtonRight(boolean visible) {
		Button btn = tbGetButtonRight();
		if (btn != null) {
			if (!visible) {
				btn.setVisibility(View.INVISIBLE);
			} else {
				btn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 获取右侧按钮控件
	 */
	public Button tbGetButtonRight() {
		return (Button) findViewById(R.id.btn_top_right);
	}

	protected void initUIResource() {
		try {
			if (inflater == null) {
				inflater = LayoutInflater.from(this);
			}

			Bundle extras = this.getIntent().getExtras();
			// 计算第几层
			if (extras != null && extras.containsKey(ACTIVITYLEVEL) && extras.getInt(ACTIVITYLEVEL) == 0) {
				isFirstLevel = true;
			} else {
				isFirstLevel = false;
			}

			// Without a title bar in the layout, none of the remaining setup runs.
			View v = this.findViewById(R.id.title_bar);
			if (v != null) {
				if (isFirstLevel) { // 一级页面隐藏返回键，主页
					if (findViewById(R.id.btn_exit) != null)
						findViewById(R.id.btn_exit).setVisibility(View.GONE);
				} else {
					// 显示TitleBar
					v.setVisibility(View.VISIBLE);
					View bLeft = v.findViewById(R.id.btn_exit);
					if (bLeft != null) {
						bLeft.setOnClickListener(backClick);
					}

					// A "title" extra replaces the logo with text; if either view is missing, the
					// exception is caught and printed below.
					if (extras != null && extras.containsKey("title")) {
						// logo
						findViewById(R.id.content_title_img).setVisibility(View.GONE);
						((TextView) findViewById(R.id.content_tv_title)).setText(extras.getString("title"));
						// end
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showMsg(int resId) {
		showMsg(getString(resId));
	}

	public void showMsg(String message) {
		mMessageDialogText = message;

		// Built once with a custom, centred layout; later calls only swap its text.
		if (mMessageToast == null) {
			mMessageToast = new Toast(this);
			View view = LayoutInflater.from(this).inflate(R.layout.framework_message, null);
			mMessageToast.setView(view);
			mMessageToast.setDuration(Toast.LENGTH_SHORT);
			mMessageToast.setGravity(Gravity.CENTER, 0, 0);
		}

		TextView tv = (TextView) mMessageToast.getView().findViewById(R.id.framework_message_tv);
		tv.setText(message);
		mMessageToast.show();

	}

	// 点击变化
	public StateListDrawable getSelector(int resIdNormal, int resIdPressed) {
		StateListDrawable states = new StateListDrawable();
		// A StateListDrawable uses the first entry that matches, so the pressed, focused and
		// selected entries come before the enabled fallback; reordering them would hide the
		// pressed image.
		states.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(resIdPressed));
		states.addState(new int[] { android.R.attr.state_focused }, getResources().getDrawable(resIdPressed));
		states.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(resIdPressed));
		states.addState(new int[] { android.R.attr.state_enabled }, getResources().getDrawable(resIdNormal));
		return states;
	}

	public void showLoading() {
		try {
			// If the layout has no top_progressbar, the null view throws and the trace is printed,
			// so the call has no other effect.
			if (loadingView == null) {
				loadingView = findViewById(R.id.top_progressbar);
			}
			loadingView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected ProgressDialog onCreateDialogByResId(int resId, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getText(resId));
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	public void showOperationLoading(String prompt, String content) {
		try {
			mLoadingDialogPrompt = prompt;
			mLoadingDialogContent = content;
			// showDialog calls onCreateDialog only when no instance exists; dismissal and
			// hideOperationLoading both call removeDialog, so each new show is rebuilt with the
			// current text.
			showDialog(DIALOG_LOADING);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showOperationLoading(String content) {
		// The content doubles as the prompt; LoadingDialog displays only the content.
		showOperationLoading(content, content);
	}

	public void showOperationLoading(int resId) {
		showOperationLoading(getString(resId));
	}

	public void showToast(String message) {
		if (mCommonToast == null) {
			mCommonToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		}
		mCommonToast.setText(message);
		mCommonToast.show();
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	public void hideOperationLoading() {
		removeDialog(DIALOG_LOADING);
	}

	public void hideLoading() {
		try {
			if (loadingView == null) {
				loadingView = findViewById(R.id.top_progressbar);
			}
			loadingView.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int dip2px(int dip_value) {
		int px_value = dip_value;
		try {
			float scale = getResources().getDisplayMetrics().density;
			// Adding 0.5 rounds to nearest: 11 dp at density 1.5 gives 16.5 + 0.5 = 17 px. On an
			// exception the dip value is returned unchanged.
			px_value = (int) (dip_value * scale + 0.5);
		} catch (Exception e) {
		}
		return px_value;
	}

	public int px2dip(int pxValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Rounds half away from zero: 15 px at density 2 gives 7.5 + 0.5 = 8, and -15 px gives -8.
		return (int) (pxValue / scale + (pxValue >= 0 ? 0.5f : -0.5f));
	}

	@Override
	public void onBackPressed() {
		// When hosted inside a parent activity, back is handed to the parent.
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	private void initScreenSize() {
		try {
			Display display = this.getWindowManager().getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LOADING:
			// Cancelable; any dismissal removes it, so the next showDialog builds it again.
			dialog = new LoadingDialog(this, mLoadingDialogPrompt, mLoadingDialogContent);
			dialog.setCancelable(true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_LOADING);
				}
			});
			break;
		case DIALOG_MESSAGE:
			dialog = new MessageDesDialog(this, mMessageDialogText);
			dialog.setCancelable(true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					removeDialog(DIALOG_MESSAGE);
				}
			});
			// The message dialog removes itself after 2000 ms, whether or not the user dismissed
			// it.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					removeDialog(DIALOG_MESSAGE);
				}
			}, 2000);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * 返回上个页面
	 */
	View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onClick(View v) {
	}

	/**
	 * Shows module_shellc_loading, making the message line visible only when content is non-empty.
	 */
	class LoadingDialog extends Dialog {

		Context context;
		String prompt = "";
		String content = "";

		public LoadingDialog(Context context, String prompt, String content) {
			super(context, R.style.MsgDialog);
			this.context = context;
			this.prompt = prompt;
			this.content = content;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.module_shellc_loading);
			TextView msg_des = (TextView) findViewById(R.id.loading_message);
			if (!StringUtil.isNullOrEmpty(content)) {
				msg_des.setVisibility(View.VISIBLE);
				msg_des.setText(content);
			}
		}

	}

	class MessageDesDialog extends Dialog {

		Context context;
		String msg = "";

		public MessageDesDialog(Context context, String msg) {
			super(context, R.style.MsgDialog);
			this.context = context;
			this.msg = msg;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.framework_message);
			// An empty message leaves the layout's own text in place.
			if (!StringUtil.isNullOrEmpty(msg)) {
				TextView msg_des = (TextView) findViewById(R.id.framework_message_tv);
				msg_des.setText(msg);
			}
		}

		public String toString() {
			return "EditTitDesDialog";
		}
	}

	public interface DialCallBack {
		public void dialPhone();

		public void dialCancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here: first-level pages go back through the app's
		// activity manager, and any other page finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFirstLevel()) {
				Engine.getInstance().getActivityManager().goBack();
				return true;
			} else {
				this.finish();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

}
