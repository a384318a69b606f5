/*
 * Shows a picker screen whose rows come from the launching intent and returns the user's choice
 * through that same intent. The "type" extra picks the mode: three types give a multi-select list
 * with a save button, "城市" lists City objects, "工龄" lists ten built-in seniority labels, and any
 * other type lists Config objects. In single-select modes a row tap writes "name" and "who" and
 * finishes at once. In multi-select mode taps toggle a tick, and save joins every ticked label
 * with commas. The incoming "name" extra marks the current choice, and matching rows are drawn
 * with a tick.
 */
package com.elrovel.www.cf.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrovel.www.cf.Entity.City;
import com.elrovel.www.cf.Entity.Config;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;

import java.util.ArrayList;

public class Choose  extends BaseActivity {
    LinearLayout choose;
    TextView save;
    /**
     * Filled from the "list" extra only in the Config-based and multi-select modes; the City and
     * seniority modes leave it null.
     */
    ArrayList<Config> configs;
    TextView title;
    /**
     * Read once in onCreate and shared by every click listener created below.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popuwindow_choose);
        title= (TextView) findViewById(R.id.title);
        BarTintManager.addbar(this);
        save= (TextView) findViewById(R.id.save);
        intent=getIntent();
        // The "type" extra must be present, because it is read here and compared below without a
        // null check.
        title.setText("请选择"+intent.getStringExtra("type"));
        choose= (LinearLayout) findViewById(R.id.choose);
        // Row layout: full width, height wrapped to the text, with a 10dp margin on each side set
        // just below. One instance is shared by all rows.
        final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Tick layout, pinned to the right edge of its RelativeLayout row by the rule added below.
        final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Divider layout: full width and 1dp tall, converted to pixels for the screen density, so
        // a density-3 screen gets a 3px line.
        final LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        // 10dp in pixels, e.g. 30px at density 3; the int cast drops any fraction.
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        params1.setMargins(w, w, w, w);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The split only matters in multi-select mode, where "A,C" becomes {"A","C"}.
        // Single-select modes compare the whole "name" string instead. The extra must be non-null
        // or split throws.
        String[] name=intent.getStringExtra("name").split(",");
        // Empties the container so it holds only the rows built below.
        choose.removeAllViews();

       // Any type other than these three gets a single-select picker.
       if(!intent.getStringExtra("type").equals("提供支持")&&!intent.getStringExtra("type").equals("偏好领域")&&!intent.getStringExtra("type").equals("偏好阶段")){
               if (intent.getStringExtra("type").equals("城市")) {
                    final
                    ArrayList<City> citys = (ArrayList<City>) intent.getSerializableExtra("list");
                    // Final so that each click listener can read its own row's label through the
                    // array.
                    final TextView text[] = new TextView[citys.size()];
                    for (int i = 0; i < citys.size(); i++) {
                        text[i] = new TextView(this);
                        text[i].setText(citys.get(i).getCity_name());
                        text[i].setLayoutParams(params1);
                        text[i].setGravity(Gravity.LEFT);
                        TextView line = new TextView(this);
                        line.setLayoutParams(params3);
                        line.setBackgroundColor(Color.argb(255, 220, 220, 220));
                        // Only the row equal to the whole "name" extra is wrapped in a
                        // RelativeLayout, so the tick can sit at the right edge beside the label.
                        // Other rows are added bare.
                        if(citys.get(i).getCity_name().equals(intent.getStringExtra("name"))){
                            RelativeLayout r=new RelativeLayout(this);
                            r.setLayoutParams(params1);
                            r.addView(text[i]);
                            ImageView tick=new ImageView(this);
                            tick.setImageResource(R.drawable.sign_tick);
                            tick.setLayoutParams(params2);
                            r.addView(tick);
                            choose.addView(r);
                            // Each row, ticked or not, is followed by a 1dp light-grey divider.
                            choose.addView(line);
                        }
                        else {
                            choose.addView(text[i]);
                            choose.addView(line);
                        }



                    }
                // Listeners are attached in a second pass over the finished array. finalI copies
                // the loop index because the anonymous class can only capture final locals.
                for (int i=0;i<=text.length-1;i++) {
                    text[i].setTag(i);
                    final int finalI = i;
                    text[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The result is written into the launching intent, so its "type"
                                // and "list" extras are sent back too. "who" echoes the
                                // type so the caller can tell which picker answered.
                                intent.putExtra("name", text[finalI].getText().toString());
                                intent.putExtra("who", intent.getStringExtra("type"));
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    }
            
               }
           else  if (intent.getStringExtra("type").equals("工龄")) {
               // Fixed seniority labels. The returned "name" is one of these strings, exactly as
               // listed.
               ArrayList<String> list = new ArrayList<>();
               list.add("一年以下");
               list.add("1年");
               list.add("2年");
               list.add("3年");
               list.add("4年");
               list.add("5年");
               list.add("6年");
               list.add("7年");
               list.add("8年");
               list.add("8年以上");
               final TextView text[] = new TextView[list.size()];
               for (int i = 0; i < list.size(); i++) {
                   text[i] = new TextView(this);
                   text[i].setText(list.get(i));
                   text[i].setLayoutParams(params1);
                   text[i].setGravity(Gravity.LEFT);
                   TextView line = new TextView(this);
                   line.setLayoutParams(params3);
                   line.setBackgroundColor(Color.argb(255, 220, 220, 220));
                   // Exact match against the whole "name" extra, so a value not in this list
                   // leaves no row ticked.
                   if(list.get(i).equals(intent.getStringExtra("name"))){
                       RelativeLayout r=new RelativeLayout(this);
                       r.setLayoutParams(params1);
                       r.addView(text[i]);
                       ImageView tick=new ImageView(this);
                       tick.setImageResource(R.drawable.sign_tick);
                       tick.setLayoutParams(params2);
                       r.addView(tick);
                       choose.addView(r);
                       choose.addView(line);
                   }
                   else {
                       choose.addView(text[i]);
                       choose.addView(line);
                   }



               }
               for (int i=0;i<=text.length-1;i++) {
                   text[i].setTag(i);
                   final int finalI = i;
                   text[i].setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           intent.putExtra("name", text[finalI].getText().toString());
                           intent.putExtra("who", intent.getStringExtra("type"));
                           setResult(RESULT_OK, intent);
                           finish();
                       }
                   });
               }

           }

           else {
                
               // configs is the "list" extra, which must be present or configs.size() throws.
               configs= (ArrayList<Config>) intent.getSerializableExtra("list");
               // Config rows show getName(), and that same name is what gets returned.
               final TextView text[] = new TextView[configs.size()];
               for (int i = 0; i < configs.size(); i++) {
                   text[i] = new TextView(this);
                   text[i].setText(configs.get(i).getName());
                   text[i].setLayoutParams(params1);
                   text[i].setGravity(Gravity.LEFT);
                   TextView line = new TextView(this);
                   line.setLayoutParams(params3);
                   line.setBackgroundColor(Color.argb(255, 220, 220, 220));
                   // Each row is compared on its own, so if several configs share the incoming
                   // name, every one of them gets a tick.
                   if(configs.get(i).getName().equals(intent.getStringExtra("name"))){
                       RelativeLayout r=new RelativeLayout(this);
                       r.setLayoutParams(params1);
                       r.addView(text[i]);
                       ImageView tick=new ImageView(this);
                       tick.setImageResource(R.drawable.sign_tick);
                       tick.setLayoutParams(params2);
                       r.addView(tick);
                       choose.addView(r);
                       choose.addView(line);
                   }
                   else {
                       choose.addView(text[i]);
                       choose.addView(line);
                   }



               }
               for (int i=0;i<=text.length-1;i++) {
                   text[i].setTag(i);
                   final int finalI = i;
                   text[i].setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           intent.putExtra("name", text[finalI].getText().toString());
                           intent.putExtra("who", intent.getStringExtra("type"));
                           setResult(RESULT_OK, intent);
                           finish();
                       }
                   });
               }

           }
        }
        else {
               // The save button appears only in multi-select mode, since single-select rows
               // finish on tap.
               save.setVisibility(View.VISIBLE);
               configs= (ArrayList<Config>) intent.getSerializableExtra("list");
               final TextView text[] = new TextView[configs.size()];
               for (int i = 0; i < configs.size(); i++) {
                   text[i] = new TextView(this);
                   text[i].setText(configs.get(i).getName());
                   Log.i("text[i]","text[i]"+text[i].getText().toString()+","+i);
                   text[i].setLayoutParams(params1);
                   text[i].setGravity(Gravity.LEFT);
                   // tag 1 = selected, 0 = not selected
                   text[i].setTag(0);
                   TextView line = new TextView(this);
                   line.setLayoutParams(params3);
                   line.setBackgroundColor(Color.argb(255, 220, 220, 220));
                   // Every row gets its own RelativeLayout, selected or not, because the click
                   // handler casts the label's parent to RelativeLayout to add or remove the tick.
                   RelativeLayout r=new RelativeLayout(this);
                   r.setLayoutParams(params1);
                   // A row starts selected when its name equals any comma-separated part of the
                   // incoming "name". For example, name "A,C" ticks rows A and C.
                   for(int j=0;j<name.length;j++){
                       if(configs.get(i).getName().equals(name[j])){
                           r.addView(text[i]);
                           text[i].setTag(1);
                           ImageView tick=new ImageView(this);
                           tick.setImageResource(R.drawable.sign_tick);
                           tick.setLayoutParams(params2);
                           r.addView(tick);
                           choose.addView(r);
                           choose.addView(line);
                       }

                   }
                   // Rows not matched above are still wrapped and added here, without a tick. The
                   // tag is an Integer, unboxed by the cast.
                   if((int)text[i].getTag()!=1) {
                       r.addView(text[i]);
                       choose.addView(r);
                       choose.addView(line);
                   }



               }
               for (int i=0;i<=text.length-1;i++) {
                   final int finalI = i;
                   text[i].setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           // Tag 0 appends a tick to the row's RelativeLayout and marks the row
                           // selected. Otherwise the row is cleared and only the label is
                           // re-added, which drops the tick.
                           if((int)text[finalI].getTag()==0){
                           ImageView tick=new ImageView(Choose.this);
                           tick.setImageResource(R.drawable.sign_tick);
                           tick.setLayoutParams(params2);
                           RelativeLayout r = (RelativeLayout) text[finalI].getParent();
                           r.addView(tick);
                           text[finalI].setTag(1);
                           }
                           else {
                               RelativeLayout r = (RelativeLayout) text[finalI].getParent();
                               r.removeAllViews();
                               r.addView(text[finalI]);
                               text[finalI].setTag(0);
                           }
                       }
                   });
                   // Save reads the tags rather than the layout, so labels come back in list
                   // order, not in the order they were tapped.
                   save.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           // Starts as null so the first ticked label is taken as is and later
                           // ones get a comma prefix. Ticking rows 0 and 2, labelled A and C,
                           // yields "A,C". With nothing ticked, "name" is put as null.
                           String back=null;
                           for(int i=0;i<=text.length-1;i++) {
                               if( (int)text[i].getTag()==1){
                                   if(back==null){
                                       back=text[i].getText().toString();
                                   }
                                       else {
                                       back+=","+text[i].getText().toString();
                                   }
                               }
                           }
                           intent.putExtra("name", back);
                           intent.putExtra("who", intent.getStringExtra("type"));
                           setResult(RESULT_OK, intent);
                           finish();
                       }
                   });
               }
       }

    }
    /**
     * Only the goback id is handled. It closes the screen without calling setResult, so the caller
     * receives RESULT_CANCELED.
     */
    public void go(View v){
        switch (v.getId()){
            case R.id.goback:
                finish();
                break;
        }
    }

}
