/*
 * Hosts each tab's pages as child activities inside one window, with a per-tab stack standing in
 * for the task back stack. onCreate first shows an optional cover module, then an optional help
 * page, and only then calls initHome, which builds the tab bar and slide menu from the shell
 * configuration. Each tab owns a FrameLayout in frameTab and a Stack in activityStack at the same
 * index, and currentTabId picks which pair startNewActivity, backToIndex and getCurrentStack work
 * on. Pages are started through the LocalActivityManager under a random UUID, and their decor
 * views are stacked in the tab frame with only the top one visible. The stacks are written to the
 * saved-state Bundle and rebuilt from it by restarting every page.
 */
package com.evdazo.f3.android.module.shellc;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.f3.android.corea.manager.Constants;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.ModuleController;
import com.evdazo.f3.android.corea.manager.ShellController;
import com.evdazo.f3.android.corea.manager.TTModule;
import com.evdazo.f3.android.corea.manager.TTShellItem;
import com.evdazo.f3.android.corea.personalcentre.LoginUI;
import com.evdazo.f3.android.corea.ui.IActivtyManager;
import com.evdazo.f3.android.corea.ui.SettingHelpUI;
import com.evdazo.f3.android.corea.ui.WebViewUI;
import com.evdazo.f3.android.corea.ui.WelcomeUI;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.PreferencesManager;
import com.evdazo.f3.android.util.ResponseJsonClient;
import com.evdazo.f3.android.util.ScreenManager;
import com.evdazo.f3.android.util.async_http.JsonHttpResponseHandler;
import com.evdazo.f3.android.util.base.LogUtil;
import com.evdazo.f3.android.util.base.StringUtil;
import com.evdazo.f3.ec608181.android.R;

import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 主UI，管理页面栈
 */
public class HomeUI extends ActivityGroup implements IActivtyManager, View.OnClickListener {
	
	/**
	 * Bundle key under which onSaveInstanceState stores the visible tab, read back by
	 * onRestoreInstanceState.
	 */
	protected static final String CURRENT_TAB_ID = "current_tab_id";
	/**
	 * Request code of the login screen opened by the two-argument isLogin; its RESULT_OK retries
	 * the tab held in terminalTab.
	 */
	private static final int REQUESTLOGIN = 100;
	
	public static  int ENUM_HOME_TAB_INBOX = -1;
	public static  int ENUM_HOME_TAB_COMPANYAPP = 1;
	public static  int ENUM_HOME_TAB_GROUP = 2;
	public static  int ENUM_HOME_TAB_SETTING = 3;
	/**
	 * Overwritten in initUIResource with the size of the shell list, and used by onTabChanged and
	 * onNewIntent as the tab count.
	 */
	public static  int ENUM_COUNT_HOME_TAB = 5; // 默认为5个，下面在动态判断
	/**
	 * One-based tab number taken from the tab_index extra in initUIResource; onTabChanged receives
	 * this value minus one.
	 */
	public static  int DEFAULT_TAB_INDEX = 1;
	/**
	 * Static so the static getter can be read without an instance; initHome sets it to 0 when the
	 * shell list has a single entry.
	 */
	private static int bottomBarHeight=0;
	
	/**
	 * One frame per tab, all added to flPanel; onTabChanged shows the current tab's frame and sets
	 * every other frame to GONE.
	 */
	protected FrameLayout[] frameTab; // 窗口FrameLayout
	/**
	 * Parallel to frameTab: index i holds the pages of tab i, bottom first. A slot stays null
	 * until the tab is first opened or restored.
	 */
	protected Stack<ViewClassData>[] activityStack;
	/**
	 * Set by startForwardActivity so that onActivityResult can route the result of that request
	 * code back to the page that asked for it.
	 */
	protected ForwarderData forwardActivity;
	protected boolean isRestored;
	protected Hashtable<String, Integer> barMap = new Hashtable<String, Integer>();
	protected int currentTabId;
	
	private BroadcastReceiver bReceiver;
	ProgressDialog loadingDialog = null;
	ProgressBar homeProgres = null;
	FrameLayout flPanel = null;
	private boolean hasLoadTab = false;
	Handler mHandler = new Handler();
	private List<TTShellItem> listTabShell;
	private LinearLayout[] tabItem;
	/**
	 * The tag is the tab index that initUIResource stored with setTag on each tab view.
	 */
	View.OnClickListener tabClick = new View.OnClickListener() {
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			onTabChanged(tag);
		}
	};
	
	public static int getBottomBarHeight(){
		return bottomBarHeight;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Engine and Constants are set up before anything reads the shell or module configuration
		// below.
		Engine.init(this);
		Constants.InitValue(this);
		Constants.hasUpdateModuleList.clear();
		isRestored = false;

		pManager = new PreferencesManager(getApplicationContext());
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getResources().getText(R.string.loadingui));
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		String coverId = ShellController.getCoverIDByShellConfig(getApplicationContext());
		
		// A cover id that is missing or not numeric leaves moduleId at 0, so no cover is shown.
		int moduleId = 0;
		try {
			moduleId = Integer.parseInt(coverId);
		} catch (Exception e) {}
		
		// A cover is shown only if its id names a module known to ModuleController; its entry
		// class is then started by name.
		if( moduleId != 0 && ModuleController.getModule(getApplicationContext()).containsKey(moduleId)) {
			// 启动封面
			Intent intent = new Intent();
			intent.setClassName(getApplicationContext(), ModuleController.getModule(getApplicationContext()).get(moduleId).getModuleEnter());
			// The rest of the start-up continues in onActivityResult when the cover returns,
			// whatever its result code.
			this.startActivityForResult(intent,REQUEST_INIT_COVER);
		}else {
			if (ShellController.isShowHelpByShellConfig(getApplicationContext()))
				showHelp();
			else
				initHome();
		}

		ScreenManager.getScreenManager().pushActivity(this);
	}
	
	private void showHelp() {
		Intent intent = new Intent();
		intent.setClass(this, SettingHelpUI.class);
		this.startActivityForResult(intent, REQUEST_INIT_HELP);
		// 为了保证下次启动客户端的时候不用显示help, 因此对sharepreference里面的版本值进行匹配
		pManager.savePreference("SHELL_SHOWHELP_VERSIONCODE", Engine.getVersionCode(HomeUI.this));
	}

	private static final int REQUEST_INIT_COVER = 1; 
	private static final int REQUEST_INIT_HELP = 2; 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Start-up runs as a chain: cover, then help if the shell config asks for it, then
		// initHome. A help page returning always leads to initHome.
		switch (requestCode) {
		case REQUEST_INIT_COVER:
			if (ShellController.isShowHelpByShellConfig(getApplicationContext())) 
				showHelp();
			else
				initHome();
			break;
			
		case REQUEST_INIT_HELP:
			initHome();
			break;
			
		// Only a successful login reopens the tab that needed it; any other result leaves the
		// current tab as it is.
		case REQUESTLOGIN:
			if (resultCode==RESULT_OK) {
				onTabChanged(terminalTab);
			}break;

		default:
			// Any other request code is passed on only when it matches the pending forward
			// request.
			if (forwardActivity != null && forwardActivity.requestCode == requestCode)
				forwardActivity.forwarder.onActivityResult(requestCode, resultCode, data);
			break;
		}
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// tab_index is one-based and defaults to 1. A value above the tab count falls back to 1.
		// For example, 3 opens tab index 2, while 0 becomes -1, and onTabChanged swallows the
		// resulting exception.
		int index = intent.getIntExtra("tab_index", 1);
		if (index>ENUM_COUNT_HOME_TAB) {
			index = 1;
		}
		
		onTabChanged(index-1);
		
		super.onNewIntent(intent);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		LogManager.d("home onPostCreate");
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		LogManager.d("home onPause");
		super.onPause();
	}

  /**
   * Reopens HomeUI with a one-based tab number, which arrives through onNewIntent when this
   * activity is already running.
   */
  public static void start(Activity context, int tab)
  {
    Intent intent = new Intent();
    intent.setClass(context, HomeUI.class);
    intent.putExtra("tab_index", tab);
    context.startActivity(intent);
  }
	
	@Override
	protected void onResume() {
		LogManager.d("home onResume");
		super.onResume();
		
        NotificationManager nm = (NotificationManager) this.getSystemService(
    			Context.NOTIFICATION_SERVICE);
    	// Notification id 0 is cleared every time the home screen comes back to the front.
    	if (nm!=null) {
    		nm.cancel(0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		try {
			LogManager.d("home onSaveInstanceState");
			if (activityStack != null) {
				// Nothing is saved before initUIResource has created the stacks.
				outState.putInt(CURRENT_TAB_ID, currentTabId);

				for (int i = 0; i < activityStack.length; i++) {
					// Keys are built per tab and per depth. For example, the bottom page of tab 1
					// is stored under stack_1_0_class and stack_1_0_extra, beside stack_1_depth.
					String sKey = "stack_" + i;
					Stack<ViewClassData> stack = activityStack[i];
					if (stack != null) {
						int depth = stack.size();
						// A null stack writes no depth key, so restore reads 0 and starts no pages
						// for that tab.
						outState.putInt(sKey + "_depth", depth);
						for (int j = 0; j < depth; j++) {
							String aKey = sKey + "_" + j + "_";
							ViewClassData data = stack.get(j);
							// classType is null for pages started by class name;
							// onRestoreInstanceState then recovers the class from the saved
							// intent's component.
							outState.putSerializable(aKey + "class", data.classType);
							outState.putParcelable(aKey + "extra", data.intent);
						}
					}

					// Written once per loop pass under the same keys, so the result is the same as
					// writing it once.
					if (forwardActivity != null) {
						outState.putInt("prc", forwardActivity.requestCode);
						outState.putParcelable("pri",forwardActivity.intent);
					}
				}
			}
		} catch (Exception e) {
			LogManager.logEx(e);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			LogManager.d("home onRestoreInstanceState");
			super.onRestoreInstanceState(savedInstanceState);

			// Does nothing while activityStack is null, which is the case when onCreate handed off
			// to a cover or help page instead of reaching initHome.
			if (activityStack != null) {
				isRestored = true;
				// the saved pages replace the entry page that initHome has posted
				mHandler.removeCallbacksAndMessages(null);

				for (int i = 0; i < activityStack.length; i++) {
					String sKey = "stack_" + i;
					int depth = savedInstanceState.getInt(sKey + "_depth");
					// each tab's pages go back onto that tab's stack and frame
					currentTabId = i;
					if (activityStack[i] == null) {
						activityStack[i] = new Stack<ViewClassData>();
					}
					for (int j = 0; j < depth; j++) {
						String aKey = sKey + "_" + j + "_";
						Class<?> clazz = (Class<?>) savedInstanceState.getSerializable(aKey + "class");
						Intent intent = (Intent) savedInstanceState.getParcelable(aKey + "extra");
						// a page started by class name saved no class: its intent names it
						if (clazz == null) {
							clazz = Class.forName(intent.getComponent().getClassName());
						}

						// Restarting each saved page in order pushes it back onto tab i's stack,
						// so the original order is rebuilt bottom first.
						startNewActivity(clazz, intent);
					}
				}

				// The pending forward request is tied back to a page only when the restored top
				// page of the last rebuilt tab implements IActivityForwarder.
				Activity current = getCurrentActivity();
				if (current instanceof IActivityForwarder) {
					Intent intent = savedInstanceState.getParcelable("pri");
					if (intent != null) {
						int requestCode = savedInstanceState.getInt("prc");
						forwardActivity = new ForwarderData();
						forwardActivity.intent = intent;
						forwardActivity.requestCode = requestCode;
						forwardActivity.forwarder = (IActivityForwarder) current;
					}
				}

				// Restore leaves currentTabId at the last tab index, so the saved tab is selected
				// afterwards through the normal tab switch.
				int saveStateTabId = savedInstanceState.getInt(CURRENT_TAB_ID);
				onTabChanged(saveStateTabId);
			}
		} catch (Exception e) {
			// If restore fails, the app starts over at WelcomeUI and this instance finishes.
			e.printStackTrace();
			startActivity(new Intent(this, WelcomeUI.class));
			finish();
		}
	}

	@Override
	protected void onStart() {
		LogManager.d("home on start");
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		try {
			// Teardown runs in one try block, so a failure in any step skips the steps after it.
			unregisterReceiver(bReceiver);
			for (Stack<ViewClassData> stack : activityStack) {
				if (stack != null) {
					stack.clear();
				}
			}

			activityStack = null;
			forwardActivity = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	private void checkVersion() {

		try {
			ContentValues cValues = new ContentValues();
			cValues.put("appchannelid", "APP_CHANNEL_ID");
			cValues.put("version", Engine.getVersionCode(getApplicationContext()));
			cValues.put("platform", "android");
			// Sends the channel, version code and platform to the central server's check-version
			// address, without waiting for the result.
			ResponseJsonClient.post(Constants.getCentralInterfaceServer(getApplicationContext()) + "more/checkversion", cValues, false, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					if (response != null) {
						LogManager.d(response.toString());
						final String enable = response.optString("enable");
						final String url = response.optString("verurl");
						String remark = response.optString("remark");
						// An upgrade dialog appears only when enable is "true" (in any case) and
						// verurl is non-empty; Upgrade opens that address with ACTION_VIEW.
						if ("true".equalsIgnoreCase(enable) &&
								url != null && !"".equalsIgnoreCase(url)) {
							new AlertDialog.Builder(HomeUI.this).setTitle("提示").setMessage("已有新版本可用,是否升级?\n" + remark).setPositiveButton("升级",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											Uri uri = Uri.parse(url);
											Intent it = new Intent(Intent.ACTION_VIEW, uri);
											startActivity(it);
										}
									}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create().show();
						}
					}
					super.onSuccess(response);
				}

				@Override
				public void onFailure(Throwable error, JSONObject response) {
					LogManager.d("检查更新失败");
					super.onFailure(error, response);
				}

			});

		} catch (Exception e) {
			LogManager.logEx(e);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back pops one page while the current tab holds more than one; for example, a depth of 3
		// calls backToIndex(2), which removes only the top page.
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Stack<ViewClassData> stack = getCurrentStack();
			if (stack.size() > 1) {
				backToIndex(stack.size() - 1);
				return result;
			}
		}

		// At the bottom page, and for every other key, the default ActivityGroup handling applies.
		result = super.onKeyDown(keyCode, event);

		return result;
	}
	
	@Override
	public void onClick(View v) {}

	private void initHome() {
		// hasLoadTab keeps the tab UI from being built twice when initHome is reached again.
		if (!hasLoadTab) {
			hasLoadTab = true;
			initUIResource();
		}
		
		// Storage and network warnings are shown each time initHome runs.
		exceptionTest();
		// The version check runs only when the int read from the preferences here is 0.
		int intValue = pManager.getInt("");
		if (intValue==0) {
			this.checkVersion();
		}
		// After 100 ms, a shell list that holds only the cover shell appended by getShellList sets
		// the bar height to 0.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				if (listTabShell.size()==1) {
					bottomBarHeight = 0;
				}
			}}, 100);
		
	}
	
	private LayoutInflater mInflater;
	private SlidingMenuView slidingMenuView;
	public PreferencesManager pManager;

	private List<TTShellItem> slideShellList;
	
	public int screenWidth;

	
	public int screenHeight;

	/**
	 * 初始化UI资源
	 */
	private void initUIResource() {
		try {
			setContentView(R.layout.module_shellc_framelayout);
			mInflater = LayoutInflater.from(this);
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			flPanel = (FrameLayout) findViewById(R.id.sliding_content);
			slidingMenuView = (SlidingMenuView) findViewById(R.id.sliding_menu_view);
			
			// The configured tabs plus one appended cover shell; its size sets the tab count and
			// the size of frameTab and activityStack.
			listTabShell = getShellList();
			ENUM_COUNT_HOME_TAB = listTabShell.size();
			
			frameTab = new FrameLayout[ENUM_COUNT_HOME_TAB];
			activityStack = new Stack[ENUM_COUNT_HOME_TAB];
			
			tabItem = new LinearLayout[ENUM_COUNT_HOME_TAB];
			if (listTabShell != null) {
				// There are only five tab views in the layout, matched to shell items by position;
				// a shell item with no matching view fails inside its own try, and the loop goes
				// on.
				tabItem = new LinearLayout[] {
						(LinearLayout)findViewById(R.id.framework_main_bottomicon_home),
						(LinearLayout)findViewById(R.id.framework_main_bottomicon_rank),
						(LinearLayout)findViewById(R.id.framework_main_bottomicon_competition),
						(LinearLayout)findViewById(R.id.framework_main_bottomicon_more),
						(LinearLayout)findViewById(R.id.framework_main_bottomicon_sing)
						};
				for (int i = 0; i < listTabShell.size(); i++) {
					try {
						frameTab[i] = new FrameLayout(getApplicationContext());
						flPanel.addView(frameTab[i], ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						
						// The index stored here is what tabClick passes to onTabChanged.
						tabItem[i].setTag(i);
						TextView tv = new TextView(getApplicationContext());
						tv.setGravity(Gravity.CENTER_HORIZONTAL);
						tv.setText(listTabShell.get(i).getTabbarName());
						int textColor = listTabShell.get(i).getTextColor();
						LogUtil.d(HomeUI.class,"textcolor--->"+textColor);
						tv.setTextColor(textColor);
						tv.setTextSize(12);
						tabItem[i].addView(tv);
						tabItem[i].setOnClickListener(tabClick);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Engine.getInstance().isFullScreen()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		FrameLayout frameLayout = (FrameLayout) findViewById(android.R.id.content);
		if (frameLayout != null) {
			frameLayout.setForeground(null);
		}

		try {
			// A missing extra gives 1, the first tab.
			DEFAULT_TAB_INDEX = getIntent().getIntExtra("tab_index", 1);
		} catch (Exception e) {
			DEFAULT_TAB_INDEX = ENUM_HOME_TAB_INBOX + 1;
		}

        Intent intent = getIntent();
        if (intent != null) {
			Bundle bundle = intent.getExtras();

			// showtab set to inbox sets the index to ENUM_HOME_TAB_INBOX + 1, which is 0.
			if (bundle != null && bundle.containsKey("showtab")) {
				String value = bundle.getString("showtab");
				if (value.equalsIgnoreCase("inbox")) {
					DEFAULT_TAB_INDEX= ENUM_HOME_TAB_INBOX + 1;
				}
			}
		}
        // The slider receiver is registered here and unregistered in onDestroy.
        setBroadCast();
        
		initSlideMenu();
		// Opens the tab that tab_index asks for, else the cover shell that getShellList appends last.
		onTabChanged(getIntent().hasExtra("tab_index") ? DEFAULT_TAB_INDEX - 1 : listTabShell.size() - 1);
        // From here on the Engine routes page navigation to this group through IActivtyManager.
        Engine.getInstance().setActivityManager(this);
		// The slide menu is built but locked, so it cannot be opened by swiping.
		slidingMenuView.lockSlide(true);
	}
	
	private void setBroadCast() {
		
		// An ACTION_SLIDER broadcast toggles the menu: it hides the menu when mCurrentScreen is 0
		// and shows it otherwise.
		IntentFilter intentFilter = new IntentFilter("ACTION_SLIDER");
		//实例化broadcastReceiver对象
		bReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context cx, Intent it) {
				String action = it.getAction();
				if ("ACTION_SLIDER".equals(action)) {
					Log.d("TT", slidingMenuView.mCurrentScreen + "");
					if (slidingMenuView.mCurrentScreen == 0) {
						hideMenu(null);
					} else {
						showMenu(null);
					}
				}
			}
		};
		registerReceiver(bReceiver, intentFilter);
		
	}

	/**
	 * 初始化侧滑菜单
	 * 
	 */
	private void initSlideMenu() {
		
		// The slide menu lists every shell item, not only the tab bar items, and its positions are
		// the tags read by iconClickListener.
		slideShellList = ShellController.getShellItemList(getApplicationContext());

		LinearLayout menuRootLayout = (LinearLayout)slidingMenuView.findViewById(R.id.slidemenu_root);
		
		setSlideMenuIcon(slideShellList, menuRootLayout);
		
	}
	/**
	 * 设置侧滑菜单中的windows数据
	 */
	private void setSlideMenuIcon(List<TTShellItem> data,LinearLayout menuRootLayout) {
		int dataCount = data.size();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < dataCount; i++) {
			View view = inflater.inflate(
					R.layout.module_shellc_slidemenu_item, null
			);
			    ImageView icon = (ImageView) view.findViewById(R.id.module_shellc_img_home_item_icon);
					// Icon resources are looked up by one-based position, so item i uses the names
					// with i+1 and the suffixes _n and _p.
					int normal = Engine.getDrawableResourceIdByName("module_shellc_left_icon"+ (i+1) +"_n");
					int selector = Engine.getDrawableResourceIdByName("module_shellc_left_icon"+ (i+1) +"_p");
					// A result below 1 means no resource was found, and the first icon is used
					// instead.
					if(normal <1){
						normal= R.drawable.module_shellc_left_icon1_n;
					}
					if(selector <1){
						selector=R.drawable.module_shellc_left_icon1_p;
					}
				icon.setBackgroundDrawable(getSelector(normal, selector));
				icon.setTag(i);
				icon.setOnClickListener(iconClickListener);
				TextView name = (TextView) view.findViewById(R.id.module_shellc_img_home_item_name);
				name.setText(data.get(i).getTabbarName());
				name.setTextColor(data.get(i).getTextColor());
				menuRootLayout.addView(view);	
		}
	}
	
	View.OnClickListener iconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// The tag is the position in slideShellList; a tag that cannot be converted
				// becomes 0.
				int tag = StringUtil.convertToInt(v.getTag().toString(),0);
				int moduleId = slideShellList.get(tag).getPlugId();
				String className = ModuleController.getModule(HomeUI.this.getApplicationContext()).get(moduleId).getModuleEnter();
				// When login is needed but missing, the login screen is opened with this class
				// name, and nothing more is done here.
				boolean isLogin = isLogin(HomeUI.this, moduleId,className);
				if(!isLogin) return ;
				if (ModuleController.getModule(HomeUI.this.getApplicationContext()).containsKey(moduleId)) {
					Intent intent = new Intent();
					String ac = ModuleController.getModule(HomeUI.this.getApplicationContext()).get(moduleId).getModuleEnter();
					intent.setClassName(HomeUI.this, ac);
					intent.putExtra("title", slideShellList.get(tag).getTabbarName()); 
					intent.putExtra("module_type", slideShellList.get(tag).getModuleType());
					// Only entries whose class name contains WebViewUI, compared without case, get
					// the url with screen size parameters added.
					if (ModuleController.getModule(HomeUI.this.getApplicationContext()).get(moduleId).getModuleEnter().toLowerCase().contains("WebViewUI".toLowerCase())) {
						intent.putExtra("url", Engine.getUrlWithClientPar(slideShellList.get(tag).getInterfaceUrl(),screenWidth,screenHeight));
					}
					Engine.startSecondActivity(HomeUI.this, intent);
				}
			} catch (Exception e) {
				LogManager.logEx(e);
			}
		}
	};
	
	/**
	 * icon着色器：通过普通/按下两种资源来切换
	 * @param resIdNormal   普通状态显示的资源
	 * @param resIdPressed  按下、获得焦点、选中时显示的资源
	 */
	public StateListDrawable getSelector(int resIdNormal,int resIdPressed){
		// A StateListDrawable uses the first state set that matches, so the pressed, focused and
		// selected images come before the enabled one, which acts as the normal image.
		StateListDrawable iconSelector = new StateListDrawable();
		iconSelector.addState(new int[]{android.R.attr.state_pressed},getResources().getDrawable(resIdPressed));
		iconSelector.addState(new int[]{android.R.attr.state_focused},getResources().getDrawable(resIdPressed));
		iconSelector.addState(new int[]{android.R.attr.state_selected},getResources().getDrawable(resIdPressed));
		iconSelector.addState(new int[]{android.R.attr.state_enabled},getResources().getDrawable(resIdNormal));
		return iconSelector;
	}
	
	/**
	 * 判断是否已登陆
	 * 
	 * @param iPlugId 用于判断模块是否需要登陆才能用
	 * @param sModuleEnter 登陆成功后要进入的界面类名
	 */
	public boolean isLogin(Context context,int iPlugId,String  sModuleEnter){
		boolean flag = true;
		// Plug ids 22, 2, 8, 4 and 6 need a user; the user counts as logged in when getUserNewId
		// is not empty, and all other ids pass.
		if(iPlugId==22 ||
				iPlugId==2 ||
				iPlugId==8 ||
				iPlugId==4 ||
				iPlugId==6){
			flag = (TextUtils.isEmpty(new PreferencesManager(context).getUserNewId()) ? false : true);
		}
		if(flag==false){
			// This overload hands the target class to LoginUI and does not wait for a result.
			LoginUI.goToLoginWithClassName(context, sModuleEnter);
		}
		return flag;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
	
	/** 隐藏菜单 */
	public void hideMenu(View v) {
		slidingMenuView.scrollRight();
	}

	/** 显示菜单 */
	public void showMenu(View v) {
		slidingMenuView.scrollLeft();
	}
	
	/**
	 * 取配置的Tabbar列表，并在最后添加一个封面shell
	 */
	private List<TTShellItem> getShellList() {
		// The cover shell is appended last, with plug id and module type -4 and empty names and
		// url, so its tab index is the list size minus one.
		List<TTShellItem> tabList = ShellController.getShellTabbarList(this.getApplicationContext());
		TTShellItem item = new TTShellItem(this.getApplicationContext());
		item.setTabbarName("");
		item.setModuleType(-4);
		item.setInterfaceUrl("");
		item.setSettingName("");
		ContentValues cv = new ContentValues();
		item.setPlugId(-4);
		item.setCvPlugParam(cv);
		tabList.add(item);
		return tabList;
	}

	/**
	 * Tab index waiting on a login; the REQUESTLOGIN result in onActivityResult reopens it.
	 */
	private int terminalTab;
	public boolean isLogin(Context context,int iPlugId){
		boolean flag = true;
		if (iPlugId==22 ||
				iPlugId==2 ||
				iPlugId==8 ||
				iPlugId==4 ||
				iPlugId==6) {
			flag = (TextUtils.isEmpty(new PreferencesManager(context).getUserNewId()) ? false : true);
		}
		if(flag==false){
			Intent intent = new Intent(context, LoginUI.class);
			// Unlike the three-argument overload, this one waits for the login result, and
			// onActivityResult then retries terminalTab.
			intent.putExtra("notloginfalg", "login");
			this.startActivityForResult(intent, REQUESTLOGIN);
		}
		return flag;
	}
	
	/**
	 * Ignores a call for the tab that is already current and opened; currentTabId starts at 0, so a
	 * call with 0 before any other switch opens tab 0. A tab whose plug id needs login stores its
	 * index in terminalTab and returns without switching; a later RESULT_OK for REQUESTLOGIN retries
	 * it.
	 * Any exception, such as an index past the shell list, is swallowed.
	 */
	private void onTabChanged(final int tabId) {
		try {
			// A null stack at the current index counts as not yet opened, so that the first call
			// for tab 0 still goes through.
			if (this.currentTabId != tabId || activityStack[tabId] == null) {
				int plugId = listTabShell.get(tabId).getPlugId();
				
				if(!isLogin(this,plugId)){
					terminalTab = tabId;
					return;
				}
				
				currentTabId = tabId;
				
				if (activityStack[currentTabId] == null) {
					activityStack[currentTabId] = new Stack<ViewClassData>();
				}

				Stack<ViewClassData> stack = activityStack[currentTabId];
				
				// The entry page is started only on the first visit; later visits keep the stack,
				// except plug 12, which reloads its bottom WebViewUI page.
				if (ModuleController.getModule(getApplicationContext()).containsKey(plugId)) {
					if (stack.isEmpty()) {
						startNewActivityWithLoading(ModuleController.getModule(getApplicationContext()).get(plugId).getModuleEnter(), listTabShell.get(currentTabId).getModuleType(), listTabShell.get(currentTabId).getInterfaceUrl());
					} else if (plugId == 12) {
						// 该模块的页面为WebViewUI，切回时刷新
						ViewClassData data = stack.get(0);
						WebViewUI ui = (WebViewUI) getLocalActivityManager().getActivity(data.uUId);
						ui.refreshActivity();
					}
				}
				
				// The loop walks the tab count, so every frame and tab view other than the chosen
				// one is hidden and unselected.
				for (int i=0;i<ENUM_COUNT_HOME_TAB;i++) {
					if (i==tabId) {
						tabItem[i].setSelected(true);
						frameTab[i].setVisibility(View.VISIBLE);
					}else {
						tabItem[i].setSelected(false);
						frameTab[i].setVisibility(View.GONE);
					}					
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startNewActivityWithLoading(final Class<?> clazz) {		
		// Posted to mHandler after 10 ms instead of started at once; onRestoreInstanceState
		// removes these pending posts on mHandler.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				startNewActivity(clazz, null);
			}
		}, 10);
	}

	public void startNewActivityWithLoading(final String className) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				startNewActivity(className, null);
			}
		}, 10);
	}
	
	public void startNewActivityWithLoading(final String className,final int moduleType,final   String sUrl) {
		final Intent intent = new Intent();
		intent.putExtra("module_type",moduleType);
		String url = className.toLowerCase().contains("WebViewUI".toLowerCase()) ? 
				Engine.getUrlWithClientPar(sUrl, screenWidth,screenHeight)
				:sUrl;
		intent.putExtra("url", url);
		// The url has already been worked out above, and the intent is built before posting, so
		// the runnable only starts the page.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startNewActivity(className, intent);
			}
		}, 10);
	}

	public void startNewActivity(String className, Intent extras) {
		if (extras == null) {
			extras = new Intent();
		}

		extras.setClassName(this, className);
		Bundle bundle = new Bundle();
		// ACTIVITYLEVEL 0 and a fresh uuid are added to the caller's extras; the same uuid is the
		// LocalActivityManager id, later used to destroy the page.
		bundle.putInt(BaseActivity.ACTIVITYLEVEL,0);
		extras.putExtras(bundle);
		String uuid = UUID.randomUUID().toString();
		extras.putExtra("uuid", uuid);

		// A page whose window or content frame is missing is still started but is not pushed or
		// shown.
		Window childActivityWindow = getLocalActivityManager().startActivity(uuid, extras);
		View view = (childActivityWindow != null) ? childActivityWindow.getDecorView() : null;

		if (view != null) {
			FrameLayout frameLayout = (FrameLayout) view.findViewById(android.R.id.content);
			
			if (frameLayout != null) {
				frameLayout.setForeground(null);
				Context context = (childActivityWindow != null) ? childActivityWindow.getContext() : null;
				CharSequence titleCharSqc = null;
				if (context instanceof Activity) {
					titleCharSqc = ((Activity) context).getTitle();
				}

				Stack<ViewClassData> stack = getCurrentStack();
				// The previous top page is kept so that it can be hidden after the new one is
				// pushed.
				ViewClassData oldActivity = stack.isEmpty() ? null : stack.peek();

				ViewClassData newActivity = new ViewClassData();
				newActivity.uUId = uuid;
				newActivity.intent = extras;
				newActivity.view = view;
				newActivity.titleCharSqc = titleCharSqc;

				// Pushes onto getCurrentStack, so the page goes to whatever tab currentTabId names
				// when this runs, and its view is added to that tab's frame.
				stack.push(newActivity);

				if (newActivity.view != null) {
					newActivity.view.setVisibility(View.VISIBLE);
					newActivity.view.setFocusableInTouchMode(true);
					((ViewGroup) newActivity.view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				}

				if (oldActivity != null) {
					oldActivity.view.setVisibility(View.GONE);
				}
		        
		        // Views are added on top of the frame; earlier pages remain in it but are hidden,
		        // until backToIndex removes them.
		        frameTab[currentTabId].addView(newActivity.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				newActivity.view.requestFocus();
			}
		}	
	}

	@Override
	public void startNewActivity(Class<?> clazz, Intent extras) {
		if (extras == null) {
			extras = new Intent();
		}
		// Unlike the class-name overload, this one keeps the extras already in the intent, records
		// classType for saving, and adds FLAG_ACTIVITY_CLEAR_TOP.
		extras.setClass(this, clazz);
		Bundle bundle = extras.getExtras() != null ? extras.getExtras() : new Bundle();

		bundle.putInt(BaseActivity.ACTIVITYLEVEL, 0);
		extras.putExtras(bundle);
		String uuid = UUID.randomUUID().toString();
		extras.putExtra("uuid", uuid);

		extras.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Window childActivityWindow = getLocalActivityManager().startActivity(uuid, extras);

		View view = (childActivityWindow != null) ? childActivityWindow.getDecorView() : null;

		if (view != null) {
			FrameLayout frameLayout = (FrameLayout) view.findViewById(android.R.id.content);
			
			if (frameLayout != null) {
				frameLayout.setForeground(null);
				Context context = (childActivityWindow != null) ? childActivityWindow.getContext() : null;
				CharSequence titleCharSqc = null;
				if (context instanceof Activity) {
					titleCharSqc = ((Activity) context).getTitle();
				}

				Stack<ViewClassData> stack = getCurrentStack();
				ViewClassData oldActivity = stack.isEmpty() ? null : stack.peek();

				ViewClassData newActivity = new ViewClassData();
				newActivity.uUId = uuid;
				newActivity.classType = clazz;
				newActivity.intent = extras;
				newActivity.view = view;
				newActivity.titleCharSqc = titleCharSqc;

				stack.push(newActivity);

				if (newActivity.view != null) {
					newActivity.view.setVisibility(View.VISIBLE);
					newActivity.view.setFocusableInTouchMode(true);
					((ViewGroup) newActivity.view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				}

				if (oldActivity != null) {
					oldActivity.view.setVisibility(View.GONE);
				}
		        
		        frameTab[currentTabId].addView(newActivity.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				newActivity.view.requestFocus();
			}
		}
	}

	/**
	 * Has an empty body: calling it starts nothing.
	 */
	@Override
	public void startNewActivity(Class<?> clazz, Intent extras, int requestCode) {
	}

	/**
	 * Starts a real activity, not a child page, and remembers the forwarder so that
	 * onActivityResult can pass the result back to it.
	 */
	public void startForwardActivity(IActivityForwarder forwarder,
			Intent extras, int requestCode) {
		ForwarderData data = new ForwarderData();
		data.forwarder = forwarder;
		data.intent = extras;
		data.requestCode = requestCode;
		// Only one forward request is held; a second call replaces the first before its result
		// arrives.
		forwardActivity = data;

		startActivityForResult(extras, requestCode);
	}

	/**
	 * The IActivtyManager version that takes the corea forwarder type has an empty body.
	 */
	@Override
	public void startForwardActivity(com.evdazo.f3.android.corea.ui.IActivityForwarder forwarder,
			Intent extras, int requestCode) {
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void goBack() {
		try {
			int depth = 0;
			Stack<ViewClassData> stack = getCurrentStack();

			if (stack != null) {
				depth = stack.size();
			}

			// With one page or none, back asks whether to exit instead of removing the tab's root
			// page.
			if (depth > 1) {
				backToIndex(depth - 1);
			} else {
				showExitPanel();
			}
		} catch (Exception e) {
			LogManager.logEx(e);
		}

	}

	@Override
	public void goHome() {
		// Keeps only the bottom page; for example, a depth of 4 pops the entries at positions 3, 2
		// and 1.
		backToIndex(1);
	}

	private void backToIndex(int index) {
		Stack<ViewClassData> stack = getCurrentStack();
		if (stack != null) {
			// Pops every entry at position index and above, top first. Each is destroyed in the
			// LocalActivityManager and its view is removed from the current tab frame.
			for (int i = stack.size() - 1; i >= index; i--) {
				ViewClassData removedActivity = stack.pop();
				getLocalActivityManager().destroyActivity(removedActivity.uUId,true);
				frameTab[currentTabId].removeView(removedActivity.view);
			}

			// The new top page had been set to GONE when a page was pushed over it, so it is shown
			// again and gets focus.
			ViewClassData topActivity = stack.isEmpty() ? null : stack.peek();
			if (topActivity != null) {
				topActivity.view.setVisibility(View.VISIBLE);
				topActivity.view.requestFocus();
			}
		}
	}

	/**
	 * Confirming finishes the whole group with all of its tabs; Cancel does nothing.
	 */
	private void showExitPanel() {
        new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle("提示").setMessage("确定退出？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                    	finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                    }
                }).create().show();
    }

	/**
	 * One page on a tab stack: its class (null when started by name), the intent used to start it,
	 * its decor view, its title and its LocalActivityManager id.
	 */
	protected static final class ViewClassData {

		Class<?> classType;
		Intent intent;
		View view;
		CharSequence titleCharSqc;
		String uUId;
	}

	/**
	 * The pending startForwardActivity request, matched on requestCode in onActivityResult.
	 */
	protected static final class ForwarderData {

		Intent intent;
		IActivityForwarder forwarder;
		int requestCode;
	}

	protected Stack<ViewClassData> getCurrentStack() {
		// A null slot yields a new empty stack that is not stored in activityStack, so callers see
		// a depth of 0, and anything pushed onto it is not kept.
		Stack<ViewClassData> stack = activityStack[currentTabId];
		if (stack == null) {
			stack = new Stack<ViewClassData>();
		}

		return stack;
	}

	/**
	 * The new page becomes the only entry of the current stack, so back from it goes to the exit
	 * dialog. The cleared pages are destroyed and their views removed.
	 */
	@Override
	public void startTopActivity(Class<?> clazz, Intent extras) {
		backToIndex(0);
		startNewActivity(clazz, extras);
	}
	
	/**
	 * TT 基本的异常测试
	 */
	public void exceptionTest(){
		//判断是否存在SD卡及剩余空间
		if(!Engine.IsCanUseSdCard()){
			// A missing SD card only shows a toast, and the space check below is then skipped.
			Toast.makeText(this, getResources().getText(R.string.msg_no_sdcard),Toast.LENGTH_LONG).show();
		}else if(Engine.getAvailableSize()<20971520L){
			new AlertDialog.Builder(this).setTitle("").setMessage(getResources().getText(R.string.msg_no_space)).setPositiveButton(R.string.ok, null).show();
		}
		// The network check runs whether or not the storage checks warned.
		if(!Engine.hasInternet(this)){
			Toast.makeText(this, getResources().getText(R.string.msg_no_network),Toast.LENGTH_LONG).show();
		}
	}
	
}
