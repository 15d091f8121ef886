/*
 * Shows a referral screen with the user's promo code, total earned and referral count, and lets
 * the user copy the code or share it in a prepared message. onCreate binds views, preferences and
 * listeners in initialize, then styles the screen and reads the bonus and app link from the
 * settings preferences in initializeLogic. Each onStart shows a loader and sends a GET probe whose
 * listener closes it. If vpn finds no tunnel-like interface, onStart also POSTs the stored email
 * and session to the stored Api base URL, and the reply fills the code, earned and referred
 * fields.
 */
package GARRORIA.XyZ;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xw.repo.widget.BounceScrollView;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Code's text is shared state: the copy and share handlers both read whatever the last successful
 * user response put there.
 */
public class ShuvoReferActivity extends AppCompatActivity {
	
	private LinearLayout TopBar;
	private BounceScrollView BounceScroll;
	private ImageView Arrow;
	private TextView Tv1;
	private LinearLayout BG;
	private CardView Card1;
	private LinearLayout Bg5;
	private LinearLayout Bg7;
	private LinearLayout Bg1;
	private LinearLayout Bg2;
	private LinearLayout Bg3;
	private TextView Tv6;
	private TextView Tv7;
	private LinearLayout Bg4;
	private ImageView Img1;
	private TextView Tv2;
	private TextView Tv3;
	private TextView Tv8;
	private LinearLayout Bg6;
	private LinearLayout Share;
	private TextView Code;
	private TextView Copy;
	private ImageView Img2;
	private TextView Tv9;
	private LinearLayout Bg10;
	private LinearLayout Dev1;
	private LinearLayout Bg9;
	private LinearLayout Bg12;
	private TextView Earned;
	private TextView Tv11;
	private ImageView Img4;
	private LinearLayout Bg13;
	private TextView Refered;
	private TextView Tv10;
	private ImageView Img5;
	
	private HashMap<String, Object> Data = new HashMap<>();
	private String Email = "";
	/**
	 * Rebuilt on every share tap; it holds the whole message text, not only a link.
	 */
	private String ShareUrl = "";
	/**
	 * APP_NAME, Bonus and APP_LINK are set in initializeLogic and read only when the share message
	 * is built.
	 */
	private String APP_NAME = "";
	private String PromoCode = "";
	private String Bonus = "";
	private String APP_LINK = "";
	
	/**
	 * Request headers for the user POST; rebuilt in each onStart and cleared once that request has
	 * been started.
	 */
	private HashMap<String, Object> IM_PRANTO = new HashMap<>();
	/**
	 * Request parameters (type, email, session_id) for the user POST, with the same lifetime as
	 * the headers.
	 */
	private HashMap<String, Object> SHUVO_USERS = new HashMap<>();
	/**
	 * Last parsed user response, replaced on each successful parse.
	 */
	private HashMap<String, Object> userData = new HashMap<>();
	private ArrayList<HashMap<String, Object>> Json = new ArrayList<>();
	
	private RequestNetwork WiFi;
	private RequestNetwork User;
	
	private RequestNetwork.RequestListener _WiFi_request_listener;
	private RequestNetwork.RequestListener _User_request_listener;
	/**
	 * APP_USER preferences, the source of the Email and Session values sent to the server.
	 */
	private SharedPreferences SHUVO_USER;
	/**
	 * Its "Api" key holds the base URL that devusers.php is appended to; with the key missing, the
	 * empty default leaves just "devusers.php" as the URL.
	 */
	private SharedPreferences Api;
	/**
	 * APP_ANIMATION preferences; Slide is set to "True" on both ways out of this screen, the Arrow
	 * tap and the back press.
	 */
	private SharedPreferences SHUVO_ANIMATION;
	/**
	 * APP_SETTING preferences, supplying refer_bonus_used and app_link for the share text.
	 */
	private SharedPreferences PRANTO_SETTING;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.shuvo_refer);
		// initialize must run after setContentView, because it looks up views in that layout, and
		// before initializeLogic, which styles those views.
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		initializeLogic();
	}
	
	/**
	 * Looks up every view by id, opens the preference files, creates both request clients and
	 * attaches the click and response listeners. The listeners only run later, on taps or replies,
	 * so everything here is in place before onStart sends any request.
	 */
	private void initialize(Bundle _savedInstanceState) {
		TopBar = (LinearLayout) findViewById(R.id.TopBar);
		BounceScroll = (BounceScrollView) findViewById(R.id.BounceScroll);
		Arrow = (ImageView) findViewById(R.id.Arrow);
		Tv1 = (TextView) findViewById(R.id.Tv1);
		BG = (LinearLayout) findViewById(R.id.BG);
		Card1 = (CardView) findViewById(R.id.Card1);
		Bg5 = (LinearLayout) findViewById(R.id.Bg5);
		Bg7 = (LinearLayout) findViewById(R.id.Bg7);
		Bg1 = (LinearLayout) findViewById(R.id.Bg1);
		Bg2 = (LinearLayout) findViewById(R.id.Bg2);
		Bg3 = (LinearLayout) findViewById(R.id.Bg3);
		Tv6 = (TextView) findViewById(R.id.Tv6);
		Tv7 = (TextView) findViewById(R.id.Tv7);
		Bg4 = (LinearLayout) findViewById(R.id.Bg4);
		Img1 = (ImageView) findViewById(R.id.Img1);
		Tv2 = (TextView) findViewById(R.id.Tv2);
		Tv3 = (TextView) findViewById(R.id.Tv3);
		Tv8 = (TextView) findViewById(R.id.Tv8);
		Bg6 = (LinearLayout) findViewById(R.id.Bg6);
		Share = (LinearLayout) findViewById(R.id.Share);
		Code = (TextView) findViewById(R.id.Code);
		Copy = (TextView) findViewById(R.id.Copy);
		Img2 = (ImageView) findViewById(R.id.Img2);
		Tv9 = (TextView) findViewById(R.id.Tv9);
		Bg10 = (LinearLayout) findViewById(R.id.Bg10);
		Dev1 = (LinearLayout) findViewById(R.id.Dev1);
		Bg9 = (LinearLayout) findViewById(R.id.Bg9);
		Bg12 = (LinearLayout) findViewById(R.id.Bg12);
		Earned = (TextView) findViewById(R.id.Earned);
		Tv11 = (TextView) findViewById(R.id.Tv11);
		Img4 = (ImageView) findViewById(R.id.Img4);
		Bg13 = (LinearLayout) findViewById(R.id.Bg13);
		Refered = (TextView) findViewById(R.id.Refered);
		Tv10 = (TextView) findViewById(R.id.Tv10);
		Img5 = (ImageView) findViewById(R.id.Img5);
		SHUVO_ANIMATION = getSharedPreferences("APP_ANIMATION", Activity.MODE_PRIVATE);
		WiFi = new RequestNetwork(this);
		User = new RequestNetwork(this);
		SHUVO_USER = getSharedPreferences("APP_USER", Activity.MODE_PRIVATE);
		Api = getSharedPreferences("Api", Activity.MODE_PRIVATE);
		PRANTO_SETTING = getSharedPreferences("APP_SETTING", Activity.MODE_PRIVATE);
		
		Arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// commit writes synchronously, so the Slide flag is stored before finish closes
				// the screen.
				SHUVO_ANIMATION.edit().putString("Slide", "True").commit();
				finish();
			}
		});
		
		Share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Joins APP_NAME, the code now shown, Bonus and APP_LINK into a Bengali message.
				// Before the user reply arrives, Code still holds its layout text. Bonus and
				// APP_LINK are empty strings when their settings keys are missing.
				ShareUrl = "ফ্রি ফায়ার খেলুন এবং প্রতিদিন জিতুন ২০০০-৩০০০ টাকা ! Download ".concat(APP_NAME.concat(" এবং আমার প্রমোকোড : ".concat(Code.getText().toString().concat(" ব্যবহার করলেই পাবেন ".concat(Bonus.concat(" টাকা বোনাস 🙀 তাই দেরি না করে এখনি ডাউনলোড করুন এবং উপার্জন শুরু করুন 🙂‍↕️\n\nDownload Link : ".concat(APP_LINK)))))));
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_TEXT, ShareUrl);
				intent.setType("text/plain");
				// With a null title the system chooser uses its default heading, and the user
				// picks the target app on every share.
				Intent chooser = Intent.createChooser(intent, null);
				startActivity(chooser);
			}
		});
		
		Copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// Copies the code as displayed, so it is the layout's initial text until a user
				// reply has been shown.
				ClipData clip = ClipData.newPlainText("clipboard", Code.getText().toString());
				clipboard.setPrimaryClip(clip);
				SketchwareUtil.showMessage(getApplicationContext(), "Referral code copied to clipboard");
			}
		});
		
		_WiFi_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				// The probe's body is ignored. A response of any kind, or a failure below, closes
				// the loader opened in onStart.
				CustomLoader.getInstance(ShuvoReferActivity.this).dismiss();
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				CustomLoader.getInstance(ShuvoReferActivity.this).dismiss();
			}
		};
		
		_User_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _tag, String _response, HashMap<String, Object> _responseHeaders) {
				try {
					userData.clear();
					// Gson parses untyped JSON numbers as Double, so the counts arrive as values
					// like 150.0. They are turned into text, parsed, then cast to long, which
					// truncates (12.9 becomes 12). A missing key or non-numeric value throws and
					// the user is told below. Fields set earlier in this block keep their new text
					// and the rest keep their old text.
					userData = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
					// Gson turns a numeric promo_code into a Double, so a code of 1234 would show
					// as "1234.0". A missing key makes get return null, and toString then throws
					// into the catch.
					Code.setText(userData.get("promo_code").toString());
					Earned.setText(String.valueOf((long)(Double.parseDouble(userData.get("total_earn").toString()))));
					Refered.setText(String.valueOf((long)(Double.parseDouble(userData.get("total_refer").toString()))));
				} catch(Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), "Could not load your referral data");
				}
			}
			
			@Override
			public void onErrorResponse(String _tag, String _message) {
				// A network failure shows the same message as a parse failure, and all three
				// fields keep their previous text.
				SketchwareUtil.showMessage(getApplicationContext(), "Could not load your referral data");
			}
		};
	}
	
	/**
	 * Styles the status bar and several backgrounds, then loads the share values. The status bar
	 * color only shows with translucency cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, which
	 * is why both flags are changed first.
	 */
	private void initializeLogic() {
		Window w = getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.setStatusBarColor(0xFF21293C);
		// Each anonymous GradientDrawable subclass lets the setters chain in one expression; a 360
		// px radius turns short views into pills or circles.
		Bg12.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(360, 0xFF162828));
		Bg13.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(360, 0xFF132539));
		Copy.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(14, 0xFFA84C4F));
		// Here the four values are a 22 px corner radius, a 2 px stroke, the stroke color and the
		// fill color, in that order.
		Bg7.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) { setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(22, 2, 0xFF353945, 0xFF0F1521));
		// Share gets a yellow rounded background that fades to the pressed shade on touch.
		_RippleRound(Share, "#FFEB3C", "#E2CF33", 20, 0, "#FFFFFF");
		int[] colors = new int[]{Color.parseColor("#4E5B54"),Color.parseColor("#47625D")};
		
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BR_TL, colors);
		
		// Eight values form four x/y radius pairs, one per corner, starting top-left and going
		// clockwise.
		gd.setCornerRadii(new float[]{360, 360,360, 360,360, 360,360, 360});
		gd.setStroke(2, Color.parseColor("#98A07B"));
		Bg2.setElevation(0);
		Bg2.setBackground(gd);
		
		int[] colors2 = new int[]{Color.parseColor("#A72527"),Color.parseColor("#901F23")};
		
		GradientDrawable gd2 = new GradientDrawable(GradientDrawable.Orientation.BL_TR, colors2);
		
		gd2.setCornerRadii(new float[]{20, 20,20, 20,20, 20,20, 20});
		// A zero stroke width draws no border, so the white color has no effect.
		gd2.setStroke(0, Color.parseColor("#FFFFFF"));
		Bg6.setElevation(0);
		Bg6.setBackground(gd2);
		// These defaults are replaced a few steps later; the settings lookups default to an empty
		// string, so a missing key leaves Bonus or APP_LINK empty rather than "0" or this link.
		Bonus = "0";
		APP_LINK = "https:/appname.com/";
		// The application label as set in the manifest, used as the app name in the share text.
		APP_NAME = getApplicationInfo().loadLabel(getPackageManager()).toString();
		Bonus = PRANTO_SETTING.getString("refer_bonus_used", "");
		APP_LINK = PRANTO_SETTING.getString("app_link", "");
	}
	
	@Override
	public void onBackPressed() {
		SHUVO_ANIMATION.edit().putString("Slide", "True").commit();
		finish();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible, so both requests repeat and the
		// fields refresh when the user returns.
		CustomLoader.getInstance(this).show();
		// The listener ignores the tag argument and the body; only the arrival of a reply or an
		// error matters.
		WiFi.startRequestNetwork("GET", "https://www.google.com/", "69x", _WiFi_request_listener);
		// The user request goes out only when no tunnel-like interface is found. The loader shown
		// above is dismissed only by the probe listener, whatever this branch does.
		if (!vpn()) {
			// Fresh maps each time, since the previous ones were cleared after the last request.
			IM_PRANTO = new HashMap<>();
			SHUVO_USERS = new HashMap<>();
			SHUVO_USERS.put("type", "get");
			SHUVO_USERS.put("email", SHUVO_USER.getString("Email", ""));
			SHUVO_USERS.put("session_id", SHUVO_USER.getString("Session", ""));
			// Header value assembled from shifted integer constants
			IM_PRANTO.put("DEV_ABBA", new Object(){int t;public String toString() {t=40387015;return new java.lang.String(new byte[]{(byte)(7618571>>>12),(byte)(138739760>>>16),(byte)(4894805>>>11),(byte)(5437562>>>11),(byte)(23055>>>3),(byte)(1606852>>>9),(byte)(6789>>>1),(byte)(1090519310>>>24),(byte)(64471347>>>14),(byte)(33304>>>3),(byte)(290193789>>>16),(byte)(153780642>>>15),(byte)(40387015>>>13)});}}.toString());
			User.setHeaders(IM_PRANTO);
			User.setParams(SHUVO_USERS, 0);
			// The base URL and "devusers.php" are joined with no separator, so the stored base
			// must end with its own slash.
			User.startRequestNetwork("POST", Api.getString("Api", "").concat("devusers.php"), "", _User_request_listener);
			SHUVO_USERS.clear();
			IM_PRANTO.clear();
		}
	}
	
	
	/**
	 * Gives a view a rounded solid background with a stroke, and fades its fill between the focus
	 * and pressed colors on touch. Each color string goes through Color.parseColor, so an invalid
	 * one such as "yellow1" throws IllegalArgumentException. _round is the corner radius in
	 * pixels.
	 */
	public void _RippleRound(final View _view, final String _focus, final String _pressed, final double _round, final double _stroke, final String _strokeColor) {
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.RECTANGLE); background.setColor(Color.parseColor(_focus)); background.setCornerRadius((float) _round); background.setStroke((int) _stroke,Color.parseColor(_strokeColor));_view.setBackground(background);
		_view.setClickable(true);
		_view.setFocusable(true);
		
		// Returning false leaves the touch to the view's own handling, so Share's click listener
		// still fires after the animation starts.
		_view.setOnTouchListener(new View.OnTouchListener() {      
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Starting from the current fill, not from _focus, lets a fade that is cut
					// short pick up from whatever color is showing now.
					ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), background.getColor().getDefaultColor(), Color.parseColor(_pressed)); 
					colorAnimation.setDuration(400); // milliseconds 
					colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { 
						@Override 
						public void onAnimationUpdate(ValueAnimator anim) { 
							background.setColor(((Integer) anim.getAnimatedValue()).intValue()); 
							
						} 
					});
					
					colorAnimation.start();
				}
				
				else
				if (event.getAction() == MotionEvent.ACTION_CANCEL ||event.getAction() == MotionEvent.ACTION_UP){
					ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), background.getColor().getDefaultColor(), Color.parseColor(_focus)); 
					colorAnimation.setDuration(400); // milliseconds 
					colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() { 
						@Override
						public void onAnimationUpdate(ValueAnimator anim) {
							background.setColor(((Integer) anim.getAnimatedValue()).intValue());
						}
					});
					colorAnimation.start();
				}
				return false;
			}
		});
		
	}
	/**
	 * Walks the network interfaces and returns true on the first match for tun, ppp or pptp in
	 * iface. iface keeps the name of the last interface that was up, so a down interface is judged
	 * by the previous up one, and if the first ones are down the empty name matches nothing.
	 * Example: lo up, then tun0 up gives true at tun0. Any exception, including a null interface
	 * list, gives false.
	 */
	public boolean vpn() {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			String iface = "";
			for (NetworkInterface intf : interfaces) {
				if (intf.isUp()) {
					iface = intf.getName();
				}
				Log.d("DEBUG", "IFACE NAME: " + iface);
				if ( iface.contains("tun") || iface.contains("ppp") || iface.contains("pptp")) {
					return true;
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return false;
	}
	public void _vpn() {
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		// Coordinates are relative to the window, not the screen.
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		// Scales dp by the display density; at density 2.0, 16 dp gives 32.0 pixels.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
	
}
