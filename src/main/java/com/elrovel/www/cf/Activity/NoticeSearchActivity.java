/*
 * Shows the search layout and closes the screen when the view with the cancel id is passed to on.
 */
package com.elrovel.www.cf.Activity;

import android.os.Bundle;
import android.view.View;

import com.elrovel.www.cf.R;

public class NoticeSearchActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_search_layout);

    }
    public void on(View view){
        if (view.getId()==R.id.cancel){
             finish();
        }
    }
}
