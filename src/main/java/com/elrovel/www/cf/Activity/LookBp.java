/*
 * Shows one business plan as a paged book with a page-curl view. The plan text comes from the "bp"
 * preferences when launched with type "edit". Otherwise a worker thread sends a "bp.get" request,
 * and its reply reaches the handler as message 1. In both cases the text is appended to one file
 * in private storage; onCreate deletes that file before either branch writes. BookPageFactory
 * opens the file and draws pages into two bitmaps, which touches hand to PageWidget. The favourite
 * and send buttons post the shared bp_id through Asycn requests.
 */
package com.elrovel.www.cf.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.BookPageFactory;
import com.elrovel.www.cf.PageWidget;
import com.elrovel.www.cf.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class LookBp extends BaseActivity {
    /**
     * Page-curl view sized to the full display; it only shows the bitmaps the factory has drawn
     * into.
     */
    private PageWidget mPageWidget;
    LinearLayout l2, linearLayout;
    /**
     * Two page images, each screen width by screen height minus 50dp: the page being shown and the
     * page being turned to.
     */
    Bitmap mCurPageBitmap, mNextPageBitmap;
    Canvas mCurPageCanvas, mNextPageCanvas;
    /**
     * Splits the page file into pages and draws the current one onto whichever canvas it is given.
     */
    BookPageFactory pagefactory;
    /**
     * bp holds the plan fields used in edit mode; user holds the signed-in user's user_id and
     * user_type.
     */
    SharedPreferences bp,user;
    TextView pager, count,bpname,text1,text2,text3,text4,text5,text6,text7,text8,text9;
    int line = 0;
    ImageButton close,logo,love,send;
    ScrollView scroll;
    Intent intent;
    JSONObject json,jsonObject;
    Asycn asycn;
    /**
     * Plan id sent with the favourite and send requests; in edit mode it comes from the launch
     * intent, otherwise from the fetched plan.
     */
    int bp_id,b;
    int height,height1;
    /**
     * Runs on the main thread. Message 1 carries the plan JSON from load, since views may
     * only be touched here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 1:
                    // The plan's data object as text; if parsing fails, everything below is
                    // skipped by the catch.
                    String str = bundle.getString("bp");
                    try {
                         json= new JSONObject(str);
                        Log.i("bpname","bpname"+bpname);
                        bpname.setText(json.getString("bp_name"));
                        JSONObject detail= json.getJSONObject("detail");
                        detail.getString("note1");

                        // An empty proj_image hides the logo, so a hidden logo can't be tapped and
                        // its listener doesn't fire.
                        if(json.getString("proj_image").length()>0){
                            ImageLoader.getInstance().displayImage(json.getString("proj_image"),logo);
                        }else{
                            logo.setVisibility(View.GONE);
                        }
                        // The listener reads json when clicked. The favourite and send replies
                        // use locals, so the field still holds this plan.
                        logo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent();
                                try {
                                    // Both ids are read when tapped; a missing key throws and the
                                    // tap starts nothing.
                                    intent.putExtra("proj_id",json.getInt("proj_id"));
                                    intent.putExtra("proj_user_id",json.getInt("user_id"));
                                    intent.setAction("android.rioan.cf.toprjdetails");
                                    startActivity(intent);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Outside edit mode bp_id is only set here, so "love" and "send" post 0
                        // until the fetch has finished.
                        bp_id=json.getInt("bp_id");
                        // Laid out like the edit-mode text but with two leading newlines instead
                        // of six, taking the nine sections from detail.note1 through note9 in
                        // order.
                        String
                                str1="\n"+"\n"+json.getString("bp_name")+"\n"+"\n"+"商业计划书"
                                +"\n"+"\n"+"一、问题"+"\n"+"\n"+detail.getString("note1")
                                +"\n"+"\n"+"二、方案"+"\n"+"\n"+detail.getString("note2")
                                +"\n"+"\n"+"三、时机"+"\n"+"\n"+detail.getString("note3")
                                +"\n"+"\n"+"四、规模"+"\n"+"\n"+detail.getString("note4")
                                +"\n"+"\n"+"五、竞争"+"\n"+"\n"+detail.getString("note5")
                                +"\n"+"\n"+"六、计划"+"\n"+"\n"+detail.getString("note6")
                                +"\n"+"\n"+"七、模式"+"\n"+"\n"+detail.getString("note7")
                                +"\n"+"\n"+"八、团队"+"\n"+"\n"+detail.getString("note8")
                                +"\n"+"\n"+"九、财务"+"\n"+"\n"+detail.getString("note9")
                        ;
                        appendToPageFile(str1, pageFile());
                        try {
                            // openbook reads the file just written, so it has to come after the
                            // append; an IOException is reported with a toast instead.
                            pagefactory.openbook(pageFile());
                            // Draws the first page into the current-page bitmap, which the widget
                            // has held since onCreate.
                            pagefactory.onDraw(mCurPageCanvas);

                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(LookBp.this, "奇怪怎么看不了！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };
    Runnable load=new Runnable() {
        @Override
        public void run() {
            try {
                Log.i("bpname123","bpname123");
                // A new task on each run; execute and get are both called on this worker thread,
                // so get blocks this thread and not the UI.
                asycn = new Asycn();
                JSONObject jsonObject = new JSONObject();
                // user_id is null if the preference is missing; bp_id and the owner's user_id come
                // from the launch intent, defaulting to 0.
                jsonObject.put("user_id", user.getString("user_id", null));
                jsonObject.put("bp_id", intent.getIntExtra("bp_id", 0));
                jsonObject.put("bp_user_id", intent.getIntExtra("user_id", 0));
                asycn.request(LookBp.this, jsonObject, "bp.get");
                // Waits here until the request finishes and returns its string, which may be null.
                String result = asycn.execute("").get();
                if (result != null) {
                    // The field briefly holds the whole reply until the handler replaces it with
                    // the data object.
                    json = new JSONObject(result);
                    // Only the success code forwards data. Any other code, a null result or an
                    // exception sends no message, so nothing is drawn.
                    if (json.get("errcode").toString().equals("AAAAAAA")) {
                        Message message = new Message();
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("bp", json.get("data").toString());
                        message.what = 1;
                        message.setData(bundle1);
                        handler.sendMessage(message);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookbp);
        // The page widget is added to l2 in code with fill-parent size and centred gravity.
        l2 = (LinearLayout) findViewById(R.id.l2);
        WindowManager wm = this.getWindowManager();
        // Screen size in pixels: the widget gets the full height, while pages lose 50dp.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        params.gravity = Gravity.CENTER;
        mPageWidget = new PageWidget(this, width, height);
        mPageWidget.setLayoutParams(params);

        l2.addView(mPageWidget);
        scroll = (ScrollView) findViewById(R.id.scroll);
        linearLayout = (LinearLayout) findViewById(R.id.l1);
        bpname= (TextView) findViewById(R.id.bpname);
        pager = (TextView) findViewById(R.id.pager);
        count = (TextView) findViewById(R.id.count);
        close= (ImageButton) findViewById(R.id.close);

        text1= (TextView) findViewById(R.id.text1);
        text2= (TextView) findViewById(R.id.text2);
        text3= (TextView) findViewById(R.id.text3);
        text4= (TextView) findViewById(R.id.text4);
        text5= (TextView) findViewById(R.id.text5);
        text6= (TextView) findViewById(R.id.text6);
        text7= (TextView) findViewById(R.id.text7);
        text8= (TextView) findViewById(R.id.text8);
        text9= (TextView) findViewById(R.id.text9);

        logo=(ImageButton)findViewById(R.id.logo);
        love=(ImageButton)findViewById(R.id.love);
        send=(ImageButton)findViewById(R.id.send);
        bp = getSharedPreferences("bp", MODE_PRIVATE);
        user=getSharedPreferences("user",MODE_PRIVATE);
        intent=getIntent();

        // A user_type of "1" hides the favourite button; go also refuses any type other than "2".
        if (user.getString("user_type",null).equals("1")){
            love.setVisibility(View.GONE);
        }
        // The file is deleted on every open because appendToPageFile appends. Without this the
        // previous plan's text would stay ahead of the new one.
        deletePageFile(new File(pageFile()));

        // Pages are 50dp shorter than the screen. For example, a 1920px-high screen at density 3
        // gives 1920 - 150 = 1770px. The factory below gets the same size, so each page fills one
        // bitmap.
        mCurPageBitmap = Bitmap.createBitmap(width, height-dip2px(LookBp.this, 50), Bitmap.Config.ARGB_8888);
        mNextPageBitmap = Bitmap.createBitmap(width, height-dip2px(LookBp.this, 50), Bitmap.Config.ARGB_8888);

        mCurPageCanvas = new Canvas(mCurPageBitmap);
        mNextPageCanvas = new Canvas(mNextPageBitmap);

        pagefactory = new BookPageFactory(LookBp.this, width,height-dip2px(LookBp.this, 50));

        // Calling equals on the literal copes with a missing type extra, which goes to the fetch
        // branch.
        if("edit".equals(intent.getStringExtra("type"))){
            // Six newlines, then the name, the title and nine numbered sections. A missing section
            // preference gives an empty section, and a missing bp_name gives the text null.
            String   str = "\n"+"\n"+"\n"+"\n"+"\n"+"\n"+bp.getString("bp_name",null)+"\n"+"\n"+"商业计划书"
                +"\n"+"\n"+"一、问题"+"\n"+"\n"+bp.getString("question", "")
                +"\n"+"\n"+"二、方案"+"\n"+"\n"+bp.getString("project", "")
                +"\n"+"\n"+"三、时机"+"\n"+"\n"+bp.getString("opportunity","")
                +"\n"+"\n"+"四、规模"+"\n"+"\n"+bp.getString("scale","")
                +"\n"+"\n"+"五、竞争"+"\n"+"\n"+bp.getString("contend","")
                +"\n"+"\n"+"六、计划"+"\n"+"\n"+bp.getString("plan","")
                +"\n"+"\n"+"七、模式"+"\n"+"\n"+bp.getString("pattern","")
                +"\n"+"\n"+"八、团队"+"\n"+"\n"+bp.getString("team","")
                +"\n"+"\n"+"九、财务"+"\n"+"\n"+bp.getString("finance","")
            ;
            appendToPageFile(str, pageFile());
            bp_id=intent.getIntExtra("bp_id", 0);
            // Without a bp_id extra the send button is hidden, because its request would carry 0.
            if(intent.getIntExtra("bp_id", 0) ==0){
                send.setVisibility(View.GONE);
            }
            try {
                pagefactory.openbook(pageFile());
                pagefactory.onDraw(mCurPageCanvas);

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(LookBp.this, "奇怪怎么看不了！", Toast.LENGTH_SHORT).show();
            }
        }else{
          // The fetch blocks, so it runs on its own thread; the handler draws its result later.
          new Thread(load).start();
        }

        // Both slots show the current page until the first touch supplies a next page.
        mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
        mPageWidget.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                boolean ret = false;
                if (v == mPageWidget) {
                    // Pages are prepared only when a touch starts; moves and the lift go straight
                    // to doTouchEvent.
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        mPageWidget.abortAnimation();
                        // The touch point sets the curl corner, and DragToRight reads the
                        // direction from it.
                        mPageWidget.calcCornerXY(e.getX(), e.getY());

                        // Draws the page still shown before the factory moves, so the current
                        // bitmap keeps the page being left.
                        pagefactory.onDraw(mCurPageCanvas);
                        if (mPageWidget.DragToRight()) {
                            try {
                                // Steps the factory back; the next bitmap then receives that
                                // earlier page.
                                pagefactory.prePage();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            // At the first page no curl starts: returning false skips doTouchEvent
                            // and reports the touch as unhandled.
                            if (pagefactory.isfirstPage())
                                return false;
                            pagefactory.onDraw(mNextPageCanvas);
                        } else {
                            try {
                                // Steps forward; the same check below stops at the last page.
                                pagefactory.nextPage();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }

                            if (pagefactory.islastPage())
                                return false;
                            pagefactory.onDraw(mNextPageCanvas);
                        }
                        // The widget curls from the current bitmap to the next one.
                        mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
                    }
                    ret = mPageWidget.doTouchEvent(e);
                    return ret;
                }
                return false;
            }
        });

    }
    // Deletes the page file that is passed in.
    private static void deletePageFile(File file) {
        try {
            // File.delete returns false rather than throwing when the file is absent, as on a
            // first open.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private String pageFile() {
        // The same path in the app's private files directory is used for every plan, which is why
        // onCreate empties it on each open.
        return new File(getFilesDir(), "test.txt").getPath();
    }
    public static int dip2px(Context context, float dpValue) {
        // Rounds to the nearest pixel: 50dp at density 1.5 is 75 + 0.5 = 75.5, cast to 75; at
        // density 2 it is 100.5, cast to 100.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // Appends the text to the fixed page file in gb2312; the path argument is not used.
    public void appendToPageFile(String str, String path) {
        try {
            // The true flag opens the file in append mode, so repeated calls add to one file.
            FileOutputStream outStream = new FileOutputStream(pageFile(), true);
            // Characters gb2312 can't encode are replaced, not thrown on; any write failure is
            // only logged.
            OutputStreamWriter ow = new OutputStreamWriter(outStream,
                    "gb2312");
            ow.write(str);
            ow.flush();
            ow.close();
            outStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to buttons by view id: close finishes the activity and love posts a favourite.
     */
    public void go(View view) throws JSONException {
        switch (view.getId()){
            case R.id.close:
                this.finish();break;
            case R.id.love:
                // Only user_type "2" can favourite; other types get a toast and no request.
                if(user.getString("user_type",null).equals("2")){
                    // The reply is read in onPostExecute on the main thread, without waiting.
                    asycn=new Asycn(){
                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            try {
                                if(result!=null){
                                    jsonObject=new JSONObject(result);
                                    if(jsonObject.getString("errcode").equals("AAAAAAA")){
                                        com.elrovel.www.cf.help.Toast.toast(LookBp.this,"收藏成功");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // A local, so the plan held in the json field stays for the logo's listener.
                    JSONObject json=new JSONObject();
                    json.put("user_id",user.getString("user_id",null));
                    json.put("bp_id",bp_id);
                    // Posts bp.folw with the user and plan ids; execute returns at once.
                    asycn.request(this,json,"bp.folw");
                    asycn.execute("");
                }else {
                    com.elrovel.www.cf.help.Toast.toast(LookBp.this,"投资人才能收藏");
                }
                  break;

        }
    }
    public void send(View view){
        // Starts the noticeContact action for a result; onActivityResult reads contact_id from the
        // data it returns.
        Intent intent=new Intent();
        intent.setAction("android.rioan.cf.noticeContact");
        intent.putExtra("bp", "bp");
        intent.putExtra("bp_id", bp_id);
        startActivityForResult(intent, 1000);
    }
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        // Switches on resultCode only, so request code 1000 isn't checked.
        switch (resultCode){
            // Any other result sends nothing.
            case RESULT_OK:
                // The reply is read in onPostExecute on the main thread. A null result shows no
                // toast of its own.
                asycn=new Asycn(){
                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        try {
                            if(result!=null){
                                // A local, so the plan held in the json field stays for the
                                // logo's listener.
                                JSONObject json=new JSONObject(result);
                                if(json.get("errcode").toString().equals("AAAAAAA")){
                                    com.elrovel.www.cf.help.Toast.toast(LookBp.this,"BP投递成功");
                                }else {
                                    com.elrovel.www.cf.help.Toast.toast(LookBp.this,"BP投递失败");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The request body reuses the jsonObject field.
                jsonObject=new JSONObject();
                try {
                    jsonObject.put("user_id", user.getString("user_id",null));
                    jsonObject.put("bp_id", bp_id);
                    // The chosen receiver, or 0 if the returned intent has no contact_id.
                    jsonObject.put("recv_user_id",data.getIntExtra("contact_id",0));
                    asycn.request(this,jsonObject,"bp.send");
                    asycn.execute("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
