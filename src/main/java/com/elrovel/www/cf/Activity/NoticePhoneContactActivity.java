/*
 * Loads the phone's contacts that have 11-character numbers, sends them with the saved user id and
 * session to the server, and lists them alphabetically with each contact's account and follow
 * state. A background thread reads the contacts and posts message 1 to mHandler. That message
 * starts a second thread, which uploads the numbers and, on a success reply, posts message 2.
 * Message 2 merges the reply into contactLists by phone, assigns index letters, sorts the list and
 * installs PhoneContactAdapter. The side bar, the search box and the adapter's section methods all
 * read that same sorted list. Leaving through the push button or the back key sends a
 * contacts-update broadcast.
 */
package com.elrovel.www.cf.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovel.www.cf.Asycn;
import com.elrovel.www.cf.Entity.PhoneContacts;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.help.Toast;
import com.elrovel.www.cf.view.RoundedImageView;
import com.elrovel.www.cf.view.myProgressDialog;
import com.elrovel.www.cf.view.sortlistview.CharacterParser;
import com.elrovel.www.cf.view.sortlistview.ClearEditText;
import com.elrovel.www.cf.view.sortlistview.PinyinPhoneComparator;
import com.elrovel.www.cf.view.sortlistview.SideBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机通讯录联系人界面，使用控件和适配器
 *
 */
public class NoticePhoneContactActivity extends BaseActivity {
    private ImageButton search_img1;
    private ImageButton search_img2;
    private LinearLayout contact_search_ly1;
    private LinearLayout contact_search_ly2;
    private TextView search_edit2;
    private EditText search_edit1;
    private ListView lvContact;
    /**
     * Local contacts read from the phone, filled by getPhoneNumber on a background thread; message
     * 2 replaces it with a sorted copy that the adapter also holds.
     */
    List<PhoneContacts> contactLists;
    /**
     * Server reply parsed from its data field; each entry's phone is matched against contactLists
     * to copy account fields.
     */
    List<PhoneContacts> contactLists2;
    private PhoneContactAdapter contactAdapter;
    private SideBar sideBar;
    private TextView textDialog;
    private TextView mDialogText;
    private CharacterParser characterParser;
    private PinyinPhoneComparator pinyinComparator;
    /**
     * Progress dialog shown in findView and dismissed when message 2 is handled or when no
     * contacts were found.
     */
    private Dialog myDialog;
    RelativeLayout notice_search;

    /**
     * Column indexes into PHONES_PROJECTION; each must match the position of its column in that
     * array.
     */
    private final static int PHONES_DISPLAY_NAME_INDEX = 0;
    private final static int PHONES_NUMBER_INDEX = 1;
    private final static int PHONES_PHOTO_ID_INDEX = 2;
    private final static int PHONES_CONTACT_ID_INDEX = 3;
    private static final String[] PHONES_PROJECTION = new String[]{
            Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarTintManager.addbar(this);
        setContentView(R.layout.phone_contact);
        // findView must run before initEvents, which attaches listeners to the views that findView
        // looks up.
        findView();
        initEvents();
    }

    /*
    * 搜索框控制
    * */
    public void onClick(View v) {
        // Tapping the header's search area swaps in the editable search box and focuses it, so
        // typing starts filtering at once.
        if (v.getId() == R.id.notice_search) {
            contact_search_ly1.setVisibility(View.VISIBLE);
            contact_search_ly2.setVisibility(View.GONE);
            search_edit1.setFocusableInTouchMode(true);
            search_edit1.setFocusable(true);
            search_edit1.requestFocus();
            contact_search_ly2.setEnabled(false);
        }
    }

    /*
    * 点击推送发广播通知刷新联系人，并关闭界面
    * */
    public void btn_tui(View view) {
        if (view.getId() == R.id.btn_tui) {
            Intent intent1 = new Intent();
            // Same broadcast as onBackPressed, so receivers refresh contacts whichever way the
            // screen is left.
            intent1.setAction("com.elrovel.contactsUpdateReceiver");
            sendBroadcast(intent1);
            finish();
        }
    }

    /*
    * 初始化控件
    * */
    private void findView() {
        lvContact = (ListView) findViewById(R.id.lvContact);
        textDialog = (TextView) findViewById(R.id.dialog);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        // The side bar shows the touched letter in this overlay text view.
        sideBar.setTextView(textDialog);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinPhoneComparator();
        LayoutInflater inflater = LayoutInflater.from(NoticePhoneContactActivity.this);
        //添加搜索框头部布局
        View view = inflater.inflate(R.layout.notice_phone_headler_layout, lvContact, false);
        contact_search_ly1 = (LinearLayout) view.findViewById(R.id.contact_search_ly1);
        contact_search_ly2 = (LinearLayout) view.findViewById(R.id.contact_search_ly2);
        notice_search = (RelativeLayout) view.findViewById(R.id.notice_search);
        search_edit1 = (ClearEditText) view.findViewById(R.id.search_edit1);
        // The header is added here, before setAdapter runs in message 2; ListView position 0 is
        // this header.
        lvContact.addHeaderView(view);
        // Created here so the background reader can append to it.
        contactLists = new ArrayList<>();
        lvContact.setDividerHeight(0);

        //加载进度条
        myDialog = myProgressDialog.createMyProgressDialog(NoticePhoneContactActivity.this, "加载中...");
        myDialog.show();

        //在后台线程读取通讯录
        new Thread(new Runnable() {
            public void run() {
                // When getPhoneNumber finishes it posts message 1 to mHandler, which moves control
                // back to the main thread.
                getPhoneNumber();
            }
        }).start();
    }

    /*
    * 初始化监听
    * */
    private void initEvents() {
        // Touching a letter jumps to the first row with a matching index letter; the letter's char
        // code is the section number, for example 'B' is 66.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // contactAdapter is created only when message 2 is handled; before the server
                // reply arrives, or with no contacts, no row can be found.
                int position = contactAdapter == null ? -1 : contactAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lvContact.setSelection(position);
                }
            }
        });

        lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            }
        });

        //根据输入框输入值的改变来过滤搜索
        search_edit1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters from the full contactLists, not from the previous
                // result.
                updateListView("" + s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /*
    * 根据输入过滤并刷新列表
    * */
    private void updateListView(String filterStr) {
        // An empty query reuses contactLists itself, so the sort below reorders the full list in
        // place; otherwise a new list collects the matches.
        List<PhoneContacts> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = contactLists;
        } else {
            filterDateList.clear();
            for (PhoneContacts contacts : contactLists) {
                String name = contacts.getLocal_contact_Name();
                // A contact matches when the query appears anywhere in its local name, or when the
                // text from characterParser.getSelling starts with the query.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {

                    filterDateList.add(contacts);
                }
            }
        }
        //根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);

        contactAdapter.updateListView(filterDateList);
    }

    /**
     * Runs on the second thread started by message 1; it blocks on the request result, so it must
     * stay off the main thread.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray();
                // Reads the saved user id and session from the private prefs file named user; they
                // identify the caller to the server.
                SharedPreferences mySharedPreferences = getSharedPreferences("user",
                        Activity.MODE_PRIVATE);
                Asycn asycn = new Asycn();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", mySharedPreferences.getString("user_id", null));
                jsonObject.put("user_session", mySharedPreferences.getString("user_session", null));

                for (int i = 0; i < contactLists.size(); i++) {
                    Log.i("name", contactLists.get(i).getLocal_contact_Name());
                    Log.i("number", contactLists.get(i).getContact_phone().trim());
                    // This repeats the 11-character filter from getPhoneNumber, so every contact
                    // read there is uploaded.
                    if (contactLists.get(i).getContact_phone().trim().length() == 11) {

                        JSONObject phoneObject = new JSONObject();
                        phoneObject.put("phone", contactLists.get(i).getContact_phone().trim());
                        phoneObject.put("name", contactLists.get(i).getLocal_contact_Name());
                        jsonArray.put(phoneObject);
                        Log.i("phoneObject", "" + phoneObject.toString());
                    }
                }
                // The array is sent as a JSON string inside the contacts field, not as a nested
                // array.
                jsonObject.put("contacts", jsonArray.toString());
                Log.i("jsonArray", "jsonArray" + jsonArray.toString());

                // Sent as a POST to the user.contact_vefy method.
                asycn.setPost("post");
                asycn.request(NoticePhoneContactActivity.this, jsonObject, "user.contact_vefy");
                // get() waits on this thread for the request; an interruption or a failure inside
                // the task lands in the catches below.
                String result = asycn.execute("").get();
                if (result != null) {
                    JSONObject json = new JSONObject(result);
                    Log.i("result22", "" + result);
                    // Only a reply whose errcode equals this code parses data and posts message 2;
                    // any other reply posts nothing.
                    if (json.get("errcode").toString().equals("AAAAAAA")) {
                        contactLists2 = new ArrayList<>();
                        Gson gson = new Gson();
                        // TypeToken keeps the generic element type, so Gson builds PhoneContacts
                        // objects rather than maps.
                        Type listType = new TypeToken<ArrayList<PhoneContacts>>() {
                        }.getType();
                        contactLists2 = gson.fromJson(json.getString("data"), listType);
                        Log.i("contactLists2", "" + contactLists2);

                        // The message hands control to mHandler, so views are touched only on the
                        // main thread.
                        Message msg = new Message();
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            } catch (ExecutionException e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Created while the activity is constructed, so it handles messages on the main thread;
     * message 1 means the phone read finished, and message 2 means the server reply was parsed.
     */
    private android.os.Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // With no contacts nothing is uploaded; the dialog closes and a toast reports
                    // that none were found.
                    if (contactLists.size() > 0) {
                        //展示进度条
                        if (myDialog != null) {
                            myDialog.show();
                        }
                        new Thread(runnable).start();
                    } else {
                        myDialog.dismiss();
                        Toast.toast(NoticePhoneContactActivity.this, "没有查到联系人");
                    }
                    break;
                case 2:
                    // Each server entry is matched to every local contact with an equal phone
                    // string, so duplicates of one number all get the same account, nickname,
                    // image and follow state; unmatched contacts keep their defaults.
                    for (int i = 0; i < contactLists2.size(); i++) {
                        for (int j = 0; j < contactLists.size(); j++) {
                            if (contactLists2.get(i).getContact_phone().equals(contactLists.get(j).getContact_phone())) {
                                contactLists.get(j).setContact_nick_name(contactLists2.get(i).getContact_nick_name());
                                contactLists.get(j).setContact_user_id(contactLists2.get(i).getContact_user_id());
                                contactLists.get(j).setContact_user_image(contactLists2.get(i).getContact_user_image());
                                contactLists.get(j).setIs_followed(contactLists2.get(i).getIs_followed());
                            }
                        }
                    }
                    // Copying first gives every contact an index letter before the sort and before
                    // the adapter's section methods read it.
                    contactLists = sortContactList(contactLists);
                    Collections.sort(contactLists, pinyinComparator);
                    // The adapter holds the same list object as contactLists, so the in-place sort
                    // in updateListView for an empty query also reorders what it shows.
                    contactAdapter = new PhoneContactAdapter(NoticePhoneContactActivity.this, contactLists);
                    lvContact.setAdapter(contactAdapter);
                    //去除加载进度
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /*
    * 复制联系人并设置拼音首字母
    * */
    private List<PhoneContacts> sortContactList(List<PhoneContacts> contactsLt) {
        String name;
        String sortString;
        List<PhoneContacts> contactsLists = new ArrayList<>();
        for (int i = 0; i < contactsLt.size(); i++) {
            PhoneContacts contact = new PhoneContacts();
            contact.setContact_user_id(contactsLt.get(i).getContact_user_id());
            contact.setContact_nick_name(contactsLt.get(i).getContact_nick_name());
            contact.setIs_followed(contactsLt.get(i).getIs_followed());
            contact.setContact_user_image(contactsLt.get(i).getContact_user_image());
            contact.setLocal_contact_Name(contactsLt.get(i).getLocal_contact_Name());
            contact.setContact_phone(contactsLt.get(i).getContact_phone());
            // When there is no local name, the text of the user id decides the letter.
            if (!TextUtils.isEmpty(contactsLt.get(i).getLocal_contact_Name())) {
                name = characterParser.getSelling(contactsLt.get(i).getLocal_contact_Name());
            } else {
                name = characterParser.getSelling("" + contactsLt.get(i).getContact_user_id());
            }
            Log.e("namePinyin", "" + name);
            // substring(0, 1) needs a non-empty converted string.
            sortString = name.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                contact.setContact_name_letter(sortString.toUpperCase());
            } else {
                contact.setContact_name_letter("#");
            }
            contactsLists.add(contact);
        }
        return contactsLists;
    }

    /*
    * 得到手机通讯录联系人信息
    * */
    private void getPhoneNumber() {
        // Runs on the background thread started in findView; it reads every phone row and appends
        // each trimmed 11-character number with its display name to contactLists.
        ContentResolver resolver = this.getContentResolver();
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //当手机号码为空时跳过
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                //得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                PhoneContacts contacts = new PhoneContacts();
                // trim only strips the ends, so a number written as groups of 3, 4 and 4 digits
                // with spaces between is 13 characters and is dropped.
                if (phoneNumber.trim().length() == 11) {
                    contacts.setContact_phone(phoneNumber.trim());
                    contacts.setLocal_contact_Name(contactName);
                    contactLists.add(contacts);
                } else {
                    continue;
                }
            }
            // Message 1 is sent only when the query returned a cursor; it carries no data because
            // contactLists is shared.
            phoneCursor.close();
            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    }

    /*
    * 为Listview定制适配器
    * */
    private class PhoneContactAdapter extends BaseAdapter implements SectionIndexer {
        //加载图片
        DisplayImageOptions options;
        /**
         * The list object passed in by the activity; updateListView swaps in the filtered list.
         */
        List<PhoneContacts> contactLists = new ArrayList<>();
        Activity mActivity;
        LayoutInflater mInflater;
        /**
         * Position of the most recent row whose follow request succeeded, or -1 for none; getView
         * forces that row to show as added.
         */
        int itemAdded = -1;

        public PhoneContactAdapter(Activity activity, List<PhoneContacts> contactLists) {

            mActivity = activity;
            this.contactLists = contactLists;
            mInflater = LayoutInflater.from(mActivity);
        }

        //当ListView数据发生变化时,调用此方法来更新ListView
        public void updateListView(List<PhoneContacts> list) {
            this.contactLists = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return contactLists.size();
        }

        @Override
        public Object getItem(int position) {
            return contactLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //加载图片
            options = new DisplayImageOptions.Builder()

                    .showImageOnLoading(R.drawable.loading_image_square)
                    .showImageForEmptyUri(R.drawable.loading_image_square)
                    .showImageOnFail(
                            R.drawable.loading_image_square)
                    .cacheInMemory(true).cacheOnDisc(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();

            final ViewHolder holder;
            final PhoneContacts mContent = contactLists.get(position);
            // Rows are recycled and the holder caches the view lookups; a reused row keeps its
            // last state, so the visibilities below are reset before being set.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.notice_phone_contact_item, null);
                holder.contactitem_catalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
                holder.contact_name = (TextView) convertView.findViewById(R.id.contact_name);
                holder.contact_nick_name = (TextView) convertView.findViewById(R.id.contact_nick_name);
                holder.added = (TextView) convertView.findViewById(R.id.added);
                holder.contactitem_avatar_iv = (RoundedImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
                holder.contact_item_yao = (RoundedImageView) convertView.findViewById(R.id.contact_item_yao);
                holder.contact_item_add = (RoundedImageView) convertView.findViewById(R.id.contact_item_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.contact_item_yao.setTag(position);
            holder.contact_item_add.setTag(position);
            holder.added.setTag(position);

            //根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);
            //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (position == getPositionForSection(section)) {
                holder.contactitem_catalog.setVisibility(View.VISIBLE);
                holder.contactitem_catalog.setText(mContent.getContact_name_letter());
            } else {
                holder.contactitem_catalog.setVisibility(View.GONE);
            }
            // Defaults for a contact with no server data: only the invite button shows and the
            // nickname line is hidden.
            holder.contact_item_yao.setVisibility(View.VISIBLE);
            holder.contact_item_add.setVisibility(View.GONE);
            holder.added.setVisibility(View.GONE);
            holder.contact_nick_name.setVisibility(View.GONE);

            /*是否已关注，是：显示“已添加”，否：显示添加按钮*/
            Boolean is_followed = contactLists.get(position).getIs_followed();
            Log.i("is_followed", "" + is_followed);
            // is_followed is null when the server sent no match for this phone; true shows the
            // added label, and false shows the follow button.
            if (is_followed != null) {
                if (is_followed) {
                    holder.contact_item_yao.setVisibility(View.GONE);
                    holder.contact_item_add.setVisibility(View.GONE);
                    holder.added.setVisibility(View.VISIBLE);
                    holder.added.setText("已添加");
                } else {
                    holder.contact_item_yao.setVisibility(View.GONE);
                    holder.contact_item_add.setVisibility(View.VISIBLE);
                    holder.added.setVisibility(View.GONE);
                }
                holder.contact_nick_name.setVisibility(View.VISIBLE);
            }
            // Overrides is_followed for the row whose follow request just succeeded.
            if (itemAdded == position) {
                holder.contact_item_yao.setVisibility(View.GONE);
                holder.contact_item_add.setVisibility(View.GONE);
                holder.added.setVisibility(View.VISIBLE);
                holder.added.setText("已添加");

            }

            /*加载头像*/
            if (!TextUtils.isEmpty(contactLists.get(position).getContact_user_image())) {
                ImageLoader.getInstance().displayImage(contactLists.get(position).getContact_user_image(), holder.contactitem_avatar_iv, options);
            } else {
                holder.contactitem_avatar_iv.setImageResource(R.drawable.default_portrait);
            }
            if (!TextUtils.isEmpty(contactLists.get(position).getLocal_contact_Name())) {
                holder.contact_name.setText(contactLists.get(position).getLocal_contact_Name());
            }
            if (!TextUtils.isEmpty(contactLists.get(position).getContact_nick_name())) {
                holder.contact_nick_name.setText("创友：" + contactLists.get(position).getContact_nick_name());
            } else {
                // Without a nickname, the line falls back to the user id.
                holder.contact_nick_name.setText("创友：" + contactLists.get(position).getContact_user_id());
            }
            final int contact_user_id = contactLists.get(position).getContact_user_id();

            /*点击头像跳到对应创业者界面*/
            holder.contactitem_avatar_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A user id of 0 is treated as having no account, so tapping the avatar does
                    // nothing.
                    if (contact_user_id != 0) {
                        Intent intent = new Intent();
                        intent.setAction("android.rioan.cf.toentrepreneur");
                        // The id is sent as a long extra under user_id.
                        intent.putExtra("user_id", (long) contact_user_id);
                        mActivity.startActivity(intent);
                    }
                }
            });

            holder.contact_item_yao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the phone to the adapter's handler, which opens the messaging app.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = contactLists.get(position).getContact_phone();
                    handler.sendMessage(msg);
                }
            });

            holder.contact_item_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        SharedPreferences mySharedPreferences = getSharedPreferences("user",
                                Activity.MODE_PRIVATE);
                        // The reply is handled in onPostExecute; on success the row's views switch
                        // to added, and itemAdded records the position so that rebinding keeps it.
                        Asycn asycn = new Asycn() {
                            @Override
                            protected void onPostExecute(String result) {
                                super.onPostExecute(result);
                                try {
                                    if (result != null) {
                                        JSONObject json = new JSONObject(result);
                                        if (json.get("errcode").toString().equals("AAAAAAA")) {
                                            holder.contact_item_yao.setVisibility(View.GONE);
                                            holder.contact_item_add.setVisibility(View.GONE);
                                            holder.added.setVisibility(View.VISIBLE);
                                            holder.added.setText("已添加");
                                            itemAdded = position;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        JSONObject jsonObject = new JSONObject();
                        // The current user's saved id is the follower, and this row's user id is
                        // the account to follow.
                        jsonObject.put("fans_user_id", mySharedPreferences.getString("user_id", null));
                        jsonObject.put("folw_user_id", contact_user_id);
                        Log.i("jsonObject", "jsonObject" + jsonObject.toString());
                        asycn.request(mActivity, jsonObject, "user.interact");
                        // The reply is handled in onPostExecute, so the UI thread does not wait for it.
                        asycn.execute("");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }

        @Override
        public Object[] getSections() {
            return new Object[0];
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int j = 0; j < getCount(); j++) {
                String sortStr = contactLists.get(j).getContact_name_letter();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return j;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // The section number is the char code of the index letter, so "#" is 35 and "A" is 65.
            return contactLists.get(position).getContact_name_letter().charAt(0);
        }

        private class ViewHolder {
            public LinearLayout layoutView;
            public TextView contactitem_catalog;
            public TextView contact_name;
            public TextView contact_nick_name;
            public TextView added;
            public RoundedImageView contactitem_avatar_iv;
            public RoundedImageView contact_item_yao;
            public RoundedImageView contact_item_add;
        }

        //发短信邀请联系人
        private android.os.Handler handler = new android.os.Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 1:
                        String phone = (String) msg.obj;
                        Log.i("phone", phone);
                        // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to that
                        // number, with sms_body prefilled.
                        Uri smsToUri = Uri.parse("smsto:" + phone);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                        intent.putExtra("sms_body", "快来加入创友啊~~");
                        startActivity(intent);
                        break;

                }

            }
        };

    }

    /**
     * Replaces the contents of contactLists with contacts whose display name contains name,
     * keeping only trimmed 11-character numbers; "data1" is the column that Phone.NUMBER names.
     */
    private void getFuzzyQueryByName(String name) {
        contactLists.clear();
        ContentResolver cr = this.getContentResolver();
        String[] PHONES_PROJECTION = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER};
        Cursor cursor = cr.query(Phone.CONTENT_URI, PHONES_PROJECTION,
                "display_name like ?", new String[]{"%" + name + "%"}, null);
        while (cursor.moveToNext()) {
            String contactName = cursor.getString(cursor
                    .getColumnIndex("display_name"));
            String phoneNumber = cursor.getString(cursor.getColumnIndex("data1"));
            PhoneContacts contacts = new PhoneContacts();
            if (phoneNumber.trim().length() == 11) {
                contacts.setContact_phone(phoneNumber.trim());
                contacts.setLocal_contact_Name(contactName);
                contactLists.add(contacts);
            }
        }
        cursor.close();
    }

    /*
    * 当点击手机返回键时发广播通知刷新联系人
    * */
    @Override
    public void onBackPressed() {
        // Tells receivers to refresh contacts before the default back handling closes the screen.
        Intent intent1 = new Intent();
        intent1.setAction("com.elrovel.contactsUpdateReceiver");
        sendBroadcast(intent1);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
