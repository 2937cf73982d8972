/*
 * Runs the top screen. onCreate reads an optional image URI from the launching intent, wires up
 * clicks, adds a banner ad, measures the display and stores the derived layout sizes in
 * SharedPreferences. setTopScreenInitialize reads those sizes back to pad and size five horizontal
 * pages, opens on a random page and highlights its selector view. PageTouchListener shares
 * scrollView, screenWidth, pageCount, scrollTarget and pageIndex with this activity and calls
 * viewIdAt and selectPage. setOnClick must run before setTopScreenInitialize because it assigns
 * scrollView.
 */
package jp.co.valdelix.android.app.quick;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class ATop extends Activity implements View.OnClickListener {
	
	private AdView adView;
	/**
	 * Guards the ad creation and each AdView lifecycle call below; if it is false, adView stays
	 * null.
	 */
	private boolean adsEnabled = true;
	
	/**
	 * Stays null unless the launching intent carried an EXTRA_STREAM; openEditor passes it on to
	 * AEdit as "FromGallery".
	 */
	private Uri uriInputFile = null;
	
	@SuppressLint("NewApi")
	@Override protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atop);
        
        // ギャラリーからの場合の読込URI取得
		uriInputFile = null;
		try {
	        // If there are no extras, getExtras() returns null, and a missing stream extra makes
	        // get() return null, so either case throws here; uriInputFile then stays null and
	        // startup continues.
	        uriInputFile = Uri.parse(getIntent().getExtras().get(Intent.EXTRA_STREAM).toString());
		} catch (Exception e) {
			// 取得できない場合は原因を出力
			e.printStackTrace();
		}
        
        // Must come before setTopScreenInitialize, which posts to the scrollView field that this
        // call assigns.
        setOnClick();
        
		FrameLayout layout = (FrameLayout) findViewById(R.id.top_affili_layout);
		
		if (adsEnabled) {
	
			// Kept in a field so onPause, onResume and onDestroy can forward the activity
			// lifecycle to the ad.
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.BANNER);
	
			// AdViewをxmlレイアウトに追加します：
			layout.addView(adView);
			
			// 広告を読込みます。
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			
		}
		
		
		float disp_wx = 0;
		float disp_wy = 0;
		
		try{
		    
		    // Display.getSize is used only above API 13; older devices use getWidth/getHeight, and
		    // the catch repeats that fallback if getSize throws.
		    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2){
		        Display display = this.getWindowManager().getDefaultDisplay();
		        Point size = new Point();
		        display.getSize(size);
		        
		        disp_wx = size.x;
		        disp_wy = size.y;
		        
		    }else{
		        Display disp = this.getWindowManager().getDefaultDisplay();
		        disp_wx = disp.getWidth(); // 画面幅
		        disp_wy = disp.getHeight(); // 画面高さ
		    }
		    
		}catch(Exception e){
		    Display disp= this.getWindowManager().getDefaultDisplay();
		    disp_wx = disp.getWidth(); // 画面幅
		    disp_wy = disp.getHeight(); // 画面高さ
		}
		
		// screenWidth is the width of one page, so page n starts at scroll x = screenWidth * n,
		// for both the runnables and the touch listener.
		screenWidth = disp_wx;
		screenHeight = disp_wy;
		
		
		////
		Resources res = getResources();
		
		// getDimension returns pixels already scaled for the device density, so every derived size
		// below is in pixels.
		float fltStandard = res.getDimension(R.dimen.standard);
		
		float fltAppIconEditSize = res.getDimension(R.dimen.top_app_icon);
		float fltAddBannerWidth = res.getDimension(R.dimen.banner_width);
		
		int intAddPaddingV = (int)res.getDimension(R.dimen.top_app_padding);
		
		int intDispWidth = (int)disp_wx;
		int intDispHeight = (int)disp_wy;
		
		// == ベースレイアウト ==
		
		// 画面幅
		float fltBodyWidth;
		
		// 画面高さ
		float fltBodyHeight = 600;
		
		// MaxBodyHeight
		float fltMaxBodyHeight = 0;
		try {
			// The body height is the display height minus the top, bottom and button dimensions.
			// If any lookup throws, the width falls back to 500, the height keeps 600 and the max
			// height stays 0.
			fltMaxBodyHeight = disp_wy - ( res.getDimension(R.dimen.top) + res.getDimension(R.dimen.bottom) + res.getDimension(R.dimen.btn_n_size) );
			fltBodyWidth = disp_wx;
			fltBodyHeight = fltMaxBodyHeight;
		} catch ( Exception ex ) {
			fltBodyWidth = 500;
		}
		
		
		// アプリアイコンの配置
		
		// Stand. * 10
		float fltDummyWidth = fltStandard * 10;
		
		// 広告分の確保
		int intAddWidth = (int)( disp_wx - fltAddBannerWidth );
		
		// 中央位置
		float fltCenterPos = intAddWidth / 2.0F;
		// Worked example with display 1080, banner 640, standard 10 and icon 100: intAddWidth 440,
		// centre 220, dummy width 320. That gives left padding 320, right padding 320 - 160 = 160,
		// and text width 1080 - (320 + 320 - 160 + 200) = 400.
		if ( intAddWidth == 0 ) {
			fltDummyWidth = fltStandard * 10;
		} else {
			fltDummyWidth = fltCenterPos + (fltStandard * 10);
		}
		
		
		// マージン配置
		int intViewPaddingSettingL = (int)fltDummyWidth;
		// The right padding is 16 standard units less than the left, so it goes negative when
		// fltDummyWidth is under 16 units, e.g. 10 - 16 = -6 units when intAddWidth is 0.
		int intViewPaddingSettingR = (int)( fltDummyWidth - fltStandard * 16 );
		
		// アプリ名の表示幅
		int intAddAppTxtWidth = (int)( disp_wx - ( fltDummyWidth + fltDummyWidth - fltStandard * 16 + fltAppIconEditSize * 2 ) );
		
		try {
			
			// The keys come from string resources, and setTopScreenInitialize reads them back
			// under the same resource IDs. Any exception is swallowed, so the reader falls back to
			// its defaults of 0.
			SharedPreferences pref = getSharedPreferences( res.getString(R.string.setting_file), MODE_PRIVATE);
			
			SharedPreferences.Editor editor = pref.edit();
			
			editor.putInt( res.getString(R.string.set_disp_width), intDispWidth);
			editor.putInt( res.getString(R.string.set_disp_height), intDispHeight);
			editor.putInt( res.getString(R.string.set_max_height), (int)fltMaxBodyHeight);
			
			editor.putInt( res.getString(R.string.set_view_width), (int)fltBodyWidth);
			editor.putInt( res.getString(R.string.set_view_height), (int)fltBodyHeight);
			
			editor.putInt( res.getString(R.string.set_add_padding_left), intViewPaddingSettingL);
			editor.putInt( res.getString(R.string.set_add_padding_right), intViewPaddingSettingR);
			
			editor.putInt( res.getString(R.string.set_add_padding_top), intAddPaddingV);
			editor.putInt( res.getString(R.string.set_add_padding_bottom), intAddPaddingV);
			
			editor.putInt( res.getString(R.string.set_add_txt_width), intAddAppTxtWidth);
			
			// commit() writes synchronously and finishes before setTopScreenInitialize reads the
			// same preferences file a few lines later.
			editor.commit();
		
		} catch ( Exception ex ) {
		}
		
		
		
		//// for Top Screen
		setTopScreenInitialize();
		
    }
	
	public void setTopScreenInitialize() {

		Resources res = getResources();
		
		int intPadding_L = 0;
		int intPadding_R = 0;
		int intPadding_T = 0;
		int intPadding_B = 0;
		
		int intAddAppTxtWidth = 0;
		
		try {
			
			SharedPreferences pref = getSharedPreferences( res.getString(R.string.setting_file), MODE_PRIVATE);
			
			// A missing key defaults to 0, which leaves the pages unpadded and the name and note
			// text views 0 pixels wide.
			intPadding_L = pref.getInt( res.getString(R.string.set_add_padding_left), 0);
			intPadding_T = pref.getInt( res.getString(R.string.set_add_padding_top), 0);
			intPadding_R = pref.getInt( res.getString(R.string.set_add_padding_right), 0);
			intPadding_B = pref.getInt( res.getString(R.string.set_add_padding_bottom), 0);
			
			intAddAppTxtWidth = pref.getInt( res.getString(R.string.set_add_txt_width), 0);
			
		} catch ( Exception ex ) {
			intAddAppTxtWidth = 0;
		}
		
		Log.e("sidth", "width : " + screenWidth);
		
		RelativeLayout aApp01 = (RelativeLayout)findViewById( R.id.addapp_layout01 );
		
		RelativeLayout aApp02 = (RelativeLayout)findViewById( R.id.addapp_layout02 );
		RelativeLayout aApp03 = (RelativeLayout)findViewById( R.id.addapp_layout03 );
		RelativeLayout aApp04 = (RelativeLayout)findViewById( R.id.addapp_layout04 );
		RelativeLayout aApp05 = (RelativeLayout)findViewById( R.id.addapp_layout05 );
		
		ViewGroup.LayoutParams layoutParams;
		
		// == Padding ==
		aApp01.setPadding(intPadding_L, intPadding_T, intPadding_R, intPadding_B);
		layoutParams = aApp01.getLayoutParams();
    	// Each page is made exactly one screen wide, so scrolling by screenWidth moves exactly one
    	// page.
    	layoutParams.width = (int)screenWidth;
		
		aApp02.setPadding(intPadding_L, intPadding_T, intPadding_R, intPadding_B);
		layoutParams = aApp02.getLayoutParams();
    	layoutParams.width = (int)screenWidth;
    	
    	aApp03.setPadding(intPadding_L, intPadding_T, intPadding_R, intPadding_B);
		layoutParams = aApp03.getLayoutParams();
    	layoutParams.width = (int)screenWidth;
    	
    	aApp04.setPadding(intPadding_L, intPadding_T, intPadding_R, intPadding_B);
		layoutParams = aApp04.getLayoutParams();
    	layoutParams.width = (int)screenWidth;
    	
    	aApp05.setPadding(intPadding_L, intPadding_T, intPadding_R, intPadding_B);
		layoutParams = aApp05.getLayoutParams();
    	layoutParams.width = (int)screenWidth;
		
		setViewWidth(R.id.addapp_txt_name01, intAddAppTxtWidth);
		setViewWidth(R.id.addapp_txt_note01, intAddAppTxtWidth);
		
		setViewWidth(R.id.addapp_txt_name02, intAddAppTxtWidth);
		setViewWidth(R.id.addapp_txt_note02, intAddAppTxtWidth);
		
		setViewWidth(R.id.addapp_txt_name03, intAddAppTxtWidth);
		setViewWidth(R.id.addapp_txt_note03, intAddAppTxtWidth);
		
		setViewWidth(R.id.addapp_txt_name04, intAddAppTxtWidth);
		setViewWidth(R.id.addapp_txt_note04, intAddAppTxtWidth);
		
		setViewWidth(R.id.addapp_txt_name05, intAddAppTxtWidth);
		setViewWidth(R.id.addapp_txt_note05, intAddAppTxtWidth);
		
		Log.e("sidth", "txtW : " + intAddAppTxtWidth);
		
		// 初期表示ページをランダムに選択
		Random rdm = new Random();
		
		// Picks a page from 0 to pageCount - 1, i.e. 0 to 4.
		int intSelectView = rdm.nextInt(pageCount);

		// scrollTarget records the x offset of the current page. On finger-up, PageTouchListener
		// compares it with the live scroll position to decide whether the swipe went forward or
		// back.
		scrollTarget = screenWidth * intSelectView;
		
		pageIndex = intSelectView;
		
		// Posted instead of scrolling directly, so the jump runs on the UI thread after the
		// current onCreate work has finished.
		scrollView.post(new ScrollToPageRunnable(this, intSelectView));
		
		// selectIndex holds a view ID from viewIdAt, not a page number, because setViewHighlight
		// passes it to findViewById.
		selectIndex = viewIdAt(intSelectView);
		
		setViewHighlight(true, selectIndex);
		
		scrollView.setOnTouchListener(new PageTouchListener(this));
		
		return;
	}
	
	HorizontalScrollView scrollView;
	float screenWidth;
	float screenHeight;
	
	/**
	 * Must match the five pages, the five cases of viewIdAt and the four non-default cases of
	 * viewIndexOf.
	 */
	int pageCount = 5;
	float scrollTarget = 0;
	int pageIndex = 0;
	
	/**
	 * Inverse of viewIdAt: maps a selector view ID back to its page number. view01 and any unknown
	 * ID give 0.
	 */
	private int viewIndexOf ( int viewId ) {
		switch ( viewId ) {
			case R.id.view02: return 1;
			case R.id.view03: return 2;
			case R.id.view04: return 3;
			case R.id.view05: return 4;
		}
		return 0;
	}
	
	private int selectIndex = 0;
	
	/**
	 * intIndex is a view ID. The new background is white when boolSel is true and the white55
	 * colour otherwise.
	 */
	private void setViewHighlight ( Boolean boolSel, int intIndex ) {
		
		// 色の取得
		Resources res = getResources();
		int intColorNormal = res.getColor(R.color.white55);
		int intColorHilight = res.getColor(R.color.white);
		
		if ( boolSel ) {
			findViewById( intIndex ).setBackgroundColor( intColorHilight );
		} else {
			findViewById( intIndex ).setBackgroundColor( intColorNormal );
		}
		
		return;
	}
	
	/**
	 * setLayoutParams is called again after changing the width, so the text view gets the new size
	 * on its next layout.
	 */
	private void setViewWidth ( int intViewID, int intWidth ) {
		ViewGroup.LayoutParams layoutParams;
		layoutParams = ((TextView)findViewById( intViewID )).getLayoutParams();
    	layoutParams.width = intWidth;
    	((TextView)findViewById( intViewID )).setLayoutParams( layoutParams );
    	
	}
	
	/**
	 * Maps page 0..4 to its selector view; any other value falls back to view01.
	 */
	final int viewIdAt(int p) {
		switch ( p ){
			case 0 : return R.id.view01;
			case 1 : return R.id.view02;
			case 2 : return R.id.view03;
			case 3 : return R.id.view04;
			case 4 : return R.id.view05;
		}
		return R.id.view01;
	}
	
	/**
	 * p is a selector view ID. The old highlight is cleared before the new one is set, so
	 * re-selecting the same view leaves it highlighted. The ID is then turned into a page number
	 * for the smooth scroll.
	 */
	final void selectPage(int p) {

		setViewHighlight( false,  selectIndex);

		setViewHighlight( true,  p );
		
		selectIndex = p;
		
		int page = viewIndexOf( p );
		
		scrollView.post( new SmoothScrollRunnable( this, page ) );
		
	}
	
	/**
	 * Registers this activity as the click listener for the top buttons, page selectors and page
	 * items, and assigns scrollView for later use.
	 */
	private void setOnClick() {

		((TextView)findViewById( R.id.top_toshaer )).setOnClickListener( this );
		((TextView)findViewById( R.id.top_tomore )).setOnClickListener( this );
		
		((ImageView)findViewById( R.id.top_toedit )).setOnClickListener( this );
		((TextView)findViewById( R.id.top_txt_edit )).setOnClickListener( this );

		//// for Top Screen
		scrollView = (HorizontalScrollView)findViewById( R.id.app_add_sc );
		
		// レイアウトTouch部分
		findViewById( R.id.view01 ).setOnClickListener(this);
		findViewById( R.id.view02 ).setOnClickListener(this);
		findViewById( R.id.view03 ).setOnClickListener(this);
		findViewById( R.id.view04 ).setOnClickListener(this);
		findViewById( R.id.view05 ).setOnClickListener(this);
		
		((ImageView)findViewById( R.id.addapp_icon01 )).setOnClickListener( this );
		((ImageView)findViewById( R.id.addapp_img_start01 )).setOnClickListener( this );
		((TextView)findViewById( R.id.addapp_txt_name01 )).setOnClickListener( this );
		((TextView)findViewById( R.id.addapp_txt_note01 )).setOnClickListener( this );
		
		((ImageView)findViewById( R.id.addapp_icon02 )).setOnClickListener( this );
		((ImageView)findViewById( R.id.addapp_img_start02 )).setOnClickListener( this );
		((TextView)findViewById( R.id.addapp_txt_name02 )).setOnClickListener( this );
		((TextView)findViewById( R.id.addapp_txt_note02 )).setOnClickListener( this );
		
		((ImageView)findViewById( R.id.addapp_icon03 )).setOnClickListener( this );
		((ImageView)findViewById( R.id.addapp_img_start03 )).setOnClickListener( this );
		((TextView)findViewById( R.id.addapp_txt_name03 )).setOnClickListener( this );
		((TextView)findViewById( R.id.addapp_txt_note03 )).setOnClickListener( this );
		
		((ImageView)findViewById( R.id.addapp_icon04 )).setOnClickListener( this );
		((ImageView)findViewById( R.id.addapp_img_start04 )).setOnClickListener( this );
		((TextView)findViewById( R.id.addapp_txt_name04 )).setOnClickListener( this );
		((TextView)findViewById( R.id.addapp_txt_note04 )).setOnClickListener( this );
		
		((ImageView)findViewById( R.id.addapp_icon05 )).setOnClickListener( this );
		((ImageView)findViewById( R.id.addapp_img_start05 )).setOnClickListener( this );
		((TextView)findViewById( R.id.addapp_txt_name05 )).setOnClickListener( this );
		((TextView)findViewById( R.id.addapp_txt_note05 )).setOnClickListener( this );
		
		((ImageView)findViewById( R.id.top_to_addquick )).setOnClickListener( this );
		
		return;
	}
	
	/**
	 * Sends the app name and a store link as plain text through ACTION_SEND so the user can pick a
	 * target app.
	 */
	private void shareApp() {
		
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		
		String strText = getString( R.string.app_name_to_send ) + " " + "(Android App)" + "\n";
		
		strText += "https://play.google.com/store/apps/details?id=jp.co.valdelix.android.app.quick";
		
		i.putExtra(Intent.EXTRA_TEXT, strText);
		
		i.setType("text/plain");
		
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// startActivity throws when no app can handle the intent; the error is shown as a long
		// toast instead.
		try {
			startActivity(i);
		} catch ( Exception ex ) {
			int intTime = Toast.LENGTH_LONG;
			String strMes = getString(R.string.sendError);
			Toast.makeText(this, strMes, intTime).show();
		}
		
		return;
	}

	/**
	 * 加工画面へ遷移
	 * 
	 * @param boolEdit 加工画面へ渡すフラグ
	 */
	private void openEditor( boolean boolEdit ) {
		// Hands the full-edit flag and the possibly null gallery URI to AEdit, then finishes, so
		// Back from the editor does not return here.
		Intent intent = new Intent();
		
		intent.setClass(this, AEdit.class);
		
		intent.putExtra("Flag_Full", boolEdit );
		intent.putExtra("FromGallery", uriInputFile );
		
		// 加工画面へ遷移
		startActivity( intent );
		
		// このActivityをfinishする。
		finish();
		return;
	}

	@Override
	public void onClick(View v) {
		// Only the edit, share and more buttons have cases; every other registered view reaches
		// the switch and does nothing.
		switch ( v.getId() ){
			case R.id.top_toedit :
			case R.id.top_txt_edit :
				// 加工画面へ遷移
				openEditor( true );
				break;
			case R.id.top_toshaer :
				// シェア
				shareApp();
				break;
			case R.id.top_tomore :
				// リンクへ遷移
				Uri uri = Uri.parse(getString(R.string.addquick_url));
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				break;
		}
	}
	
	// when a view destroy
	@Override protected void onDestroy() {
		// Destroy the AdView.
		if (adsEnabled) {
			// adView is null when no ad was created, so each lifecycle hook checks it before
			// forwarding.
			if (adView != null) {
				adView.destroy();
			}
		}
		super.onDestroy();
	}
	
	// when a view pause
	@Override protected void onPause() {
		// Pause AdView, if it is necessary
		if (adsEnabled) {
			if (adView != null) {
				adView.pause();
			}
		}
		super.onPause();
	}
	
	// when a view resume
	@Override protected void onResume() {
		// super runs first here, but last in onPause and onDestroy, so the ad resumes after the
		// activity and pauses or is destroyed before it.
		super.onResume();
		// Resume AdView, if it is necessary
		if (adsEnabled) {
			if (adView != null) {
				adView.resume();
			}
		}
	}
	
}
