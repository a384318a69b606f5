/*
 * Shows a text file as full-screen pages that turn under the finger. onCreate sizes a PageWidget
 * and two screen-sized bitmaps, writes the plan from the bp preferences to an app-private test.txt
 * when the intent's type extra is edit, opens that file in BookPageFactory and draws its first
 * page. On each ACTION_DOWN the listener redraws the current page, moves the factory back or
 * forward by drag direction, draws the target page into the second bitmap and hands both bitmaps
 * to the widget, which runs the turn through doTouchEvent.
 */
package com.elrovel.www.cf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class turntest extends Activity{
	
	/**
	 * prePage and nextPage move the factory and each onDraw paints its current page, so the
	 * current page is drawn before moving and the target page after.
	 */
	BookPageFactory pagefactory;
	SharedPreferences bookPrefs;
	SharedPreferences user;
	private PageWidget mPageWidget;
	/**
	 * Each ARGB_8888 bitmap takes 4 bytes a pixel, so on a 1080x1920 screen the pair holds about
	 * 16.6 MB.
	 */
	Bitmap mCurPageBitmap, mNextPageBitmap;
	Canvas mCurPageCanvas, mNextPageCanvas;
	Intent intent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowManager wm = (WindowManager) this
		.getSystemService(Context.WINDOW_SERVICE);

		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();
		mPageWidget = new PageWidget(this, screenWidth, screenHeight);
		setContentView(mPageWidget);
		bookPrefs=getSharedPreferences("bp", MODE_PRIVATE);
		user=getSharedPreferences("user", MODE_PRIVATE);
		intent=getIntent();
		// Used as is when there is no edit extra; otherwise replaced by the private file written
		// below.
		String bookPath = "/sdcard/test.txt";
        if ("edit".equals(intent.getStringExtra("type"))) {
        	// Nine headed sections, each followed by its bp value; a key never saved appears as
        	// the word null.
        	String plan="一、问题"+"\n"+bookPrefs.getString("question", null)+"\n"
        			+"二、方案"+"\n"+bookPrefs.getString("project", null)+"\n"
        			+"三、时机"+"\n"+bookPrefs.getString("opportunity", null)+"\n"
        			+"四、规模"+"\n"+bookPrefs.getString("scale", null)+"\n"
        			+"五、竞争"+"\n"+bookPrefs.getString("contend", null)+"\n"
        			+"六、计划"+"\n"+bookPrefs.getString("plan", null)+"\n"
        			+"七、模式"+"\n"+bookPrefs.getString("pattern", null)+"\n"
        			+"八、团队"+"\n"+bookPrefs.getString("team", null)+"\n"
        			+"九、财务"+"\n"+bookPrefs.getString("finance", null);
        	// writeText overwrites this file, so each edit visit shows the plan once.
        	bookPath = new File(getFilesDir(), "test.txt").getPath();
        	writeText(plan, bookPath);
		}
		mCurPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		mNextPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);

		mCurPageCanvas = new Canvas(mCurPageBitmap);
		mNextPageCanvas = new Canvas(mNextPageBitmap);

		pagefactory = new BookPageFactory(this, screenWidth, screenHeight);
		try {
			pagefactory.openbook(bookPath);
			pagefactory.onDraw(mCurPageCanvas);
		} catch (IOException e1) {
			e1.printStackTrace();

			Toast.makeText(this,
					"电子书不存在,请将《test.txt》放在SD卡根目录下",
					Toast.LENGTH_SHORT).show();
		}

		// Both sides start as the current page, so nothing turns until the first touch draws a
		// target.
		mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);

		mPageWidget.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {

				boolean ret = false;
				if (v == mPageWidget) {
					// Only ACTION_DOWN prepares a turn; move and up events go straight to
					// doTouchEvent.
					if (e.getAction() == MotionEvent.ACTION_DOWN) {
						mPageWidget.abortAnimation();
						mPageWidget.calcCornerXY(e.getX(), e.getY());

						pagefactory.onDraw(mCurPageCanvas);
						if (mPageWidget.DragToRight()) {

							try {
								pagefactory.prePage();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							// At the first page the listener returns false before doTouchEvent, so
							// this press starts no turn.
							if (pagefactory.isfirstPage())
								return false;
							pagefactory.onDraw(mNextPageCanvas);
						} else {
							try {
								pagefactory.nextPage();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							if (pagefactory.islastPage())
								return false;
							pagefactory.onDraw(mNextPageCanvas);
						}
						mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
					}

					ret = mPageWidget.doTouchEvent(e);
					return ret;
				}

				return false;
			}
		});
		
	
	}
	 /**
	  * Writes the text to outputFile in GB2312, replacing what it held; errors are only logged.
	  */
	 public void writeText(String text, String outputFile) {   
	     try {   
	       		FileOutputStream os= new FileOutputStream(outputFile,false);
   
	         OutputStreamWriter out = new OutputStreamWriter(os, "gb2312");  
	     	 out.write(text);
	     	 out.write("/n");
	         out.flush();  
	         out.close();  
	         os.close();   
	     } catch (Exception e) {   
	         e.printStackTrace();   
	     }   
	 }   
}
