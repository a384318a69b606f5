/*
 * Shows the signed-in user's contacts in a searchable ListView with letter headers and a letter
 * side bar, and routes a tapped contact according to extras on the launching intent. On start a
 * worker thread requests the contact list through Asycn and parses its data array with Gson into
 * contactLists. It then posts message 1 to mHandler. On the main thread the handler writes each
 * contact into DB_Contacts, reloads the user's rows, narrows them by the bp_id or team extra, and
 * builds letter-tagged copies with sortContactList. It sorts those copies and installs a
 * ContactAdapter. The search box and the SideBar both work on contactLists2 through the adapter,
 * and a contacts-update broadcast reruns the same load.
 */
package com.elrovel.www.cf.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.elrovel.www.cf.Entity.Constants;
import com.elrovel.www.cf.Entity.Contacts;
import com.elrovel.www.cf.R;
import com.elrovel.www.cf.db.DB_Contacts;
import com.elrovel.www.cf.db.DB_UserSendId;
import com.elrovel.www.cf.help.BarTintManager;
import com.elrovel.www.cf.help.DateUtils;
import com.elrovel.www.cf.view.RoundedImageView;
import com.elrovel.www.cf.view.myProgressDialog;
import com.elrovel.www.cf.view.sortlistview.CharacterParser;
import com.elrovel.www.cf.view.sortlistview.ClearEditText;
import com.elrovel.www.cf.view.sortlistview.PinyinComparator;
import com.elrovel.www.cf.view.sortlistview.SideBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeContactActivity extends BaseActivity {
    LinearLayout add_phone;
    private ListView lvContact;
    private TextView mDialogText;
    private SideBar sideBar;
    private ContactAdapter contactAdapter;
    SharedPreferences user;
    private Dialog myDialog;
    /**
     * Raw contact list shared between threads: the worker assigns the parsed response, then the
     * handler replaces it with the database rows and narrows it in place.
     */
    List<Contacts> contactLists;
    /**
     * Display list of letter-tagged copies built by sortContactList; search filtering always
     * starts from it, and the adapter holds this same list object until a non-empty query gives it
     * a filtered one.
     */
    List<Contacts> contactLists2;
    /**
     * Launch intent, read for the bp_id, bp, team, share and id extras; the first two item-click
     * branches replace it with their result intent just before finishing.
     */
    Intent intent;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private TextView textDialog;
    private LinearLayout contact_search_ly1;
    private LinearLayout contact_search_ly2;
    RelativeLayout notice_search;
    private WindowManager mWindowManager;
    private ImageButton search_img1;
    private ImageButton search_img2;
    private EditText search_edit1;
    private TextView search_edit2;

    private ContactsUpdateReceiver myContactsUpdateReceiver;

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity and
     * handleMessage runs there; the worker thread only posts to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent only by runnable, after a response whose errcode matched and whose data
                // parsed into contactLists.
                case 1:
                    if (myDialog != null) {
                        myDialog.dismiss();
                    }
                    // With zero contacts nothing is stored and no adapter is set, so
                    // contactAdapter stays null and the search box and side bar do nothing.
                    if (contactLists.size() > 0) {
                        DB_Contacts db_contacts = new DB_Contacts(NoticeContactActivity.this);
                        for (int i = 0; i < contactLists.size(); i++) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("contact_id", contactLists.get(i).getContact_id());
                            contentValues.put("user_id", contactLists.get(i).getUser_id());
                            contentValues.put("contact_user_id", contactLists.get(i).getContact_user_id());
                            contentValues.put("contact_nick_name", contactLists.get(i).getContact_nick_name());
                            contentValues.put("contact_user_image", contactLists.get(i).getContact_user_image());
                            contentValues.put("contact_user_role_text", contactLists.get(i).getContact_user_role_text());
                            contentValues.put("contact_city", contactLists.get(i).getContact_city());
                            contentValues.put("contact_co", contactLists.get(i).getContact_co());
                            contentValues.put("user_type", contactLists.get(i).getUser_type());
                            contentValues.put("verify_status", contactLists.get(i).getVerify_status());
                            contentValues.put("create_time", contactLists.get(i).getCreate_time());
                            Log.i("contactLists_User_type", "" + contactLists.get(i).getUser_type());
                            // Upsert keyed by the stored user_id and the contact's user id, so
                            // reloading the same contacts updates their rows instead of adding
                            // duplicates.
                            if (db_contacts.isHaveSomeOne(user.getString("user_id", null), "" + contactLists.get(i).getContact_user_id())) {
                                db_contacts.UpdateOneContacts(user.getString("user_id", null), "" + contactLists.get(i).getContact_user_id(), contentValues);
                            } else {
                                db_contacts.Insert(contentValues);
                            }
                        }
                        contactLists.clear();
                        // From here on the list shown comes from the database query for this user,
                        // not directly from the response.
                        contactLists = db_contacts.QueryAll(user.getString("user_id", null));
                        // bp_id wins over team: a non-zero bp_id keeps only user_type 2; otherwise
                        // a team extra keeps contact user ids of 200000 and above; with neither,
                        // every row stays.
                        int bp_id = intent.getIntExtra("bp_id", 0);
                        Log.i("contactLists_bp_id", "" + bp_id);
                        contactLists2 = new ArrayList<Contacts>();
                        if (bp_id != 0) {
                            for (int i = 0; i < contactLists.size(); i++) {
                                if (contactLists.get(i).getUser_type() == 2) {
                                    contactLists2.add(contactLists.get(i));
                                }
                            }
                            contactLists.clear();
                            contactLists.addAll(contactLists2);
                        } else if (intent.getStringExtra("team") != null) {
                            for (int i = 0; i < contactLists.size(); i++) {
                                if (contactLists.get(i).getContact_user_id() >= 200000) {
                                    contactLists2.add(contactLists.get(i));
                                }
                            }
                            contactLists.clear();
                            contactLists.addAll(contactLists2);
                        }
                        // The filter scratch list is discarded and contactLists2 becomes the new
                        // list of copies with a name letter set on each.
                        contactLists2.clear();
                        contactLists2 = sortContactList(contactLists);
                        // getView shows a letter header on the first row carrying that letter, so
                        // rows sharing a letter must sit together after this sort for each letter
                        // to get one header.
                        Collections.sort(contactLists2, pinyinComparator);
                        contactAdapter = new ContactAdapter(NoticeContactActivity.this, contactLists2);
                        lvContact.setAdapter(contactAdapter);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before findView looks up views, and findView must
        // run before initEvents attaches listeners to them.
        super.onCreate(savedInstanceState);
        BarTintManager.addbar(this);
        setContentView(R.layout.notice_contact_layout);
        intent = getIntent();
        // Every user_id lookup in this class reads this "user" preferences file and gets null when
        // the key is absent.
        user = getSharedPreferences("user", Context.MODE_PRIVATE);
        //注册动态广播
        myContactsUpdateReceiver = new ContactsUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Registered here and unregistered in onDestroy; each broadcast with this action reruns
        // the network load.
        intentFilter.addAction("com.elrovel.contactsUpdateReceiver");
        //注册广播
        registerReceiver(myContactsUpdateReceiver, intentFilter);
        findView();
        initEvents();
        // The dialog is shown before the worker starts and is dismissed only by message 1 or by a
        // back press, so a failed request leaves it showing.
        myDialog = myProgressDialog.createMyProgressDialog(NoticeContactActivity.this, "加载中...");
        myDialog.show();
        new Thread(runnable).start();
    }

    /**
     * Dispatches clicks by view id: add_phone starts the phone-contact screen by action,
     * notice_search turns the header into an editable search bar, and btn_tui finishes without the
     * broadcast that onBackPressed sends.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.add_phone) {
            Intent intent1 = new Intent();
            intent1.setAction("android.rioan.cf.noticePhoneContact");
            startActivity(intent1);
        } else if (view.getId() == R.id.notice_search) {
            contact_search_ly1.setVisibility(View.VISIBLE);
            contact_search_ly2.setVisibility(View.GONE);
            // Focus must be taken before showSoftInput, because the keyboard attaches only to the
            // focused view.
            search_edit1.setFocusableInTouchMode(true);
            search_edit1.setFocusable(true);
            search_edit1.requestFocus();
            contact_search_ly2.setEnabled(false);
            InputMethodManager imm = (InputMethodManager) search_edit1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(search_edit1, 0);
        } else if (view.getId() == R.id.btn_tui) {
            finish();
        }
    }

    private void findView() {
        lvContact = (ListView) findViewById(R.id.lvContact);
        textDialog = (TextView) findViewById(R.id.dialog);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        sideBar.setTextView(textDialog);
        //汉字转换成拼音的类
        characterParser = CharacterParser.getInstance();
        // 根据a-z进行排序源数据
        pinyinComparator = new PinyinComparator();
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Inflating against lvContact with attachToRoot false gives the header list-suitable
        // layout params while leaving the actual adding to addHeaderView.
        View header = mInflater.inflate(R.layout.notice_contact_headler_layout, lvContact, false);
        contact_search_ly1 = (LinearLayout) header.findViewById(R.id.contact_search_ly1);
        contact_search_ly2 = (LinearLayout) header.findViewById(R.id.contact_search_ly2);
        notice_search = (RelativeLayout) header.findViewById(R.id.notice_search);
        // A ClearEditText kept in an EditText field, so only EditText methods are used on it here.
        search_edit1 = (ClearEditText) header.findViewById(R.id.search_edit1);
        add_phone = (LinearLayout) header.findViewById(R.id.add_phone);
        // 头部不作为可点的行, 只有其中的搜索栏和添加手机联系人可点
        lvContact.addHeaderView(header, null, false);
        lvContact.setDividerHeight(0);
    }

    private void initEvents() {
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(
                new SideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // 列表尚未加载
                        if (contactAdapter == null) {
                            return;
                        }
                        //该字母首次出现的位置
                        int position = contactAdapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            //selection:列表中的行号, 数据行排在搜索头之后
                            lvContact.setSelection(position + lvContact.getHeaderViewsCount());
                        }
                    }
                });
        lvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Branches are tried in order: bp, then team, then share, and finally opening a
                // chat.
                SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
                int bp_id = intent.getIntExtra("bp_id", 0);
                String bp = intent.getStringExtra("bp");
                int id = intent.getIntExtra("id", 0);
                // Positions include the header row; because the ListView wraps its adapter when a
                // header is added, getItem here subtracts the header first, so the data row is the
                // tapped one.
                Contacts contact = (Contacts) adapterView.getAdapter().getItem(position);
                Log.e("position--", position + "");
                if (!TextUtils.isEmpty(bp)) {
                    Log.i("contact_id", "" + contact.getContact_user_id());
                    intent = new Intent();
                    // Returns the picked contact's user id together with the bp_id that came in,
                    // then closes.
                    intent.putExtra("contact_id", contact.getContact_user_id());
                    intent.putExtra("bp_id", bp_id);
                    setResult(Activity.RESULT_OK, intent);
                    NoticeContactActivity.this.finish();
                } else if (!TextUtils.isEmpty(intent.getStringExtra("team"))) {
                    intent = new Intent();
                    // For a team pick, returns the contact's user id and nick name plus the
                    // caller's id extra, which defaults to 0 when missing.
                    intent.putExtra("user_id", contact.getContact_user_id());
                    intent.putExtra("nick_name", contact.getContact_nick_name());
                    intent.putExtra("id", id);
                    Log.e("team_code-contact", "" + contact.getContact_user_id());
                    setResult(Activity.RESULT_OK, intent);
                    NoticeContactActivity.this.finish();
                } else if (!TextUtils.isEmpty(intent.getStringExtra("share")) && "share".equals(intent.getStringExtra("share"))) {
                    Log.e("contact_id", "" + contact.getContact_user_id());
                    intent = new Intent();
                    intent.setAction("android.rioan.cf.tosharedview");
                    intent.putExtra("scence_type", "D");
                    intent.putExtra("contact", "contact");
                    intent.putExtra("contact_name", contact.getContact_nick_name());
                    intent.putExtra("contact_id", contact.getContact_user_id());
                    intent.putExtra("contact_image", contact.getContact_user_image());
                    startActivity(intent);
                    NoticeContactActivity.this.finish();
                } else {
                    // Tapping yourself does nothing; the int id is turned into text to compare
                    // with the stored user_id string.
                    if (!(contact.getContact_user_id() + "").equals(user.getString("user_id", null))) {
                        if (TextUtils.isEmpty(contact.getContact_nick_name())) {
                            // With no nick name, the chat title falls back to the numeric user id,
                            // the same fallback the list rows use.
                            Constants.user_chat_name = contact.getContact_user_id() + "";
                        } else {
                            Constants.user_chat_name = contact.getContact_nick_name();
                        }
                        DB_UserSendId db_sendid = new DB_UserSendId(NoticeContactActivity.this);
                        // Inserts a row with fixed values only when none exists yet for this user
                        // and contact pair, so repeated taps add one row at most.
                        if (!db_sendid.isHaveSomeOne(user.getString("user_id", null), "" + contact.getContact_user_id())) {
                            ContentValues values1 = new ContentValues();
                            values1.put("recv_user_id", user.getString("user_id", null));
                            values1.put("notice_type", "E");
                            values1.put("chat_type", "AA");
                            values1.put("notice_content", "AA");
                            values1.put("notice_url", "AA");
                            values1.put("send_user_id", contact.getContact_user_id());
                            values1.put("send_nick_name", contact.getContact_nick_name());
                            values1.put("send_user_image", contact.getContact_user_image());
                            values1.put("Is_Receive", "true");
                            values1.put("Is_Read", "true");
                            values1.put("Is_Pushed", "true");
                            values1.put("create_time", DateUtils.getLocalDate());
                            values1.put("net_notice_id", "111");
                            values1.put("local_time", DateUtils.getLocalTime());
                            values1.put("is_self", true);
                            db_sendid.Insert(values1);
                        }
                        // This local Intent shadows the field, so the launch intent stays
                        // unchanged on this path.
                        Intent intent = new Intent();
                        intent.setAction("android.rioan.cf.noticeChat");
                        intent.putExtra("notice_type", "E");
                        // The receiver id is the contact record's owner id, while the sender id is
                        // the contact's own user id.
                        intent.putExtra("recv_user_id", contact.getUser_id() + "");
                        intent.putExtra("send_user_id", contact.getContact_user_id() + "");
                        startActivity(intent);
                    }
                }
            }
        });
        search_edit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                updateListView(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Behaves the same as tapping notice_search in onClick.
        search_edit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contact_search_ly1.setVisibility(View.VISIBLE);
                contact_search_ly2.setVisibility(View.GONE);
                search_edit1.setFocusableInTouchMode(true);
                search_edit1.setFocusable(true);
                search_edit1.requestFocus();
                contact_search_ly2.setEnabled(false);
                InputMethodManager imm = (InputMethodManager) search_edit1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(search_edit1, 0);
            }
        });
    }

    /**
     * Rebuilds the adapter's rows from contactLists2 for query s and re-sorts them; it returns at
     * once while no adapter exists yet.
     */
    private void updateListView(String s) {
        // 列表尚未加载
        if (contactAdapter == null) {
            return;
        }
        List<Contacts> filterDateList = new ArrayList<Contacts>();
        if (TextUtils.isEmpty(s)) {
            // An empty query reuses contactLists2 itself, so the sort below reorders that list in
            // place and the adapter keeps sharing it.
            filterDateList = contactLists2;
        } else {
            filterDateList.clear();
            for (Contacts sortModel : contactLists2) {
                String name = sortModel.getContact_nick_name();
                // 无昵称时按显示的用户ID匹配
                if (name == null) {
                    name = "" + sortModel.getContact_user_id();
                }
                // A row matches when the query occurs anywhere in the name or starts its spelling;
                // with no nick name the id is the name, so query "12" matches id 1234.
                if (name.indexOf(s.toString()) != -1 || characterParser.getSelling(name).startsWith(s.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        contactAdapter.updateListView(filterDateList);
    }

    /**
     * 为ListView填充数据
     */
    private List<Contacts> sortContactList(List<Contacts> sortList) {
        List<Contacts> contactsLists = new ArrayList<Contacts>();
        for (int i = 0; i < sortList.size(); i++) {
            Contacts contacts = new Contacts();
            contacts.setContact_id(sortList.get(i).getContact_id());
            contacts.setVerify_status(sortList.get(i).getVerify_status());
            contacts.setContact_city(sortList.get(i).getContact_city());
            contacts.setUser_type(sortList.get(i).getUser_type());
            contacts.setCreate_time(sortList.get(i).getCreate_time());
            contacts.setContact_co(sortList.get(i).getContact_co());
            contacts.setContact_nick_name(sortList.get(i).getContact_nick_name());
            contacts.setContact_user_id(sortList.get(i).getContact_user_id());
            contacts.setContact_user_role_text(sortList.get(i).getContact_user_role_text());
            contacts.setContact_user_image(sortList.get(i).getContact_user_image());
            contacts.setUser_id(sortList.get(i).getUser_id());
            String namePinyin;
            if (!TextUtils.isEmpty(sortList.get(i).getContact_nick_name())) {
                namePinyin = characterParser.getSelling(sortList.get(i).getContact_nick_name());
            } else {
                namePinyin = characterParser.getSelling("" + sortList.get(i).getContact_user_id());
            }
            Log.e("namePinyin", namePinyin + "");
            // Takes the first character of the spelling of the nick name, or of the user id when
            // the nick name is empty, and upper-cases it.
            String sortString = namePinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                contacts.setContact_name_letter(sortString.toUpperCase());
            } else {
                contacts.setContact_name_letter("#");
            }
            contactsLists.add(contacts);
        }
        return contactsLists;
    }

    /**
     * A SectionIndexer whose section index is the char code of a name letter rather than an index
     * into getSections, which is empty.
     */
    private class ContactAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * Shadows the activity's field of the same name; every method of the adapter reads only
         * this one.
         */
        List<Contacts> contactLists = new ArrayList<Contacts>();
        Activity mActivity;
        LayoutInflater mInflater;
        DisplayImageOptions options;

        /**
         * 当ListView数据发生变化时,调用此方法来更新ListView
         */
        public void updateListView(List<Contacts> list) {
            this.contactLists = list;
            notifyDataSetChanged();
        }

        public ContactAdapter(Activity activity, List<Contacts> contactLists) {
            mActivity = activity;
            this.contactLists = contactLists;
            mInflater = LayoutInflater.from(mActivity);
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
            // Row ids are list positions, so an id changes when filtering moves a row.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rebuilt on every bind: the square placeholder covers loading, empty URI and failure,
            // images are kept in memory and on disk, decoded as RGB_565 and the view is cleared
            // before each load.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading_image_square)      //设置图片在下载期间显示的图片
                    .showImageForEmptyUri(R.drawable.loading_image_square)    //设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(R.drawable.loading_image_square)        //设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中
                    .cacheOnDisc(true)                          //设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true)                   //是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .bitmapConfig(Bitmap.Config.RGB_565)         //设置图片的解码类型
                    .resetViewBeforeLoading(true)
                    .build();

            ViewHolder holder;
            final Contacts mContent = contactLists.get(position);
            // Inflates and caches view lookups in a ViewHolder only for a new row; recycled rows
            // reuse the holder from the tag.
            if (view == null) {
                view = mInflater.inflate(R.layout.notice_contact_item, null);
                holder = new ViewHolder();
                holder.contactitem_catalog = (TextView) view.findViewById(R.id.contactitem_catalog);
                holder.contactitem_nick = (TextView) view.findViewById(R.id.contactitem_nick);
                holder.sign = (TextView) view.findViewById(R.id.sign);
                holder.area = (TextView) view.findViewById(R.id.area);
                holder.co_name = (TextView) view.findViewById(R.id.co_name);
                holder.contactitem_tubiao = (ImageView) view.findViewById(R.id.contactitem_tubiao);
                holder.contactitem_avatar_iv = (RoundedImageView) view.findViewById(R.id.contactitem_avatar_iv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            String nickName = contactLists.get(position).getContact_nick_name();
            if (!TextUtils.isEmpty(nickName)) {
                holder.contactitem_nick.setText(nickName);
            } else {
                holder.contactitem_nick.setText(contactLists.get(position).getContact_user_id() + "");
            }
            //根据position获取分类的首字母的char ascii值
            int section = getSectionForPosition(position);
            //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (position == getPositionForSection(section)) {
                holder.contactitem_catalog.setVisibility(View.VISIBLE);
                holder.contactitem_catalog.setText(mContent.getContact_name_letter());
            } else {
                // Hiding must be explicit because a recycled row may still show the header from
                // its last use.
                holder.contactitem_catalog.setVisibility(View.GONE);
            }
            String picUrl = contactLists.get(position).getContact_user_image() + "";
            // A non-empty URL goes to ImageLoader with the options above; an empty one shows the
            // default portrait.
            if (!TextUtils.isEmpty(picUrl)) {
                ImageLoader.getInstance().displayImage(picUrl, holder.contactitem_avatar_iv, options);
            } else {
                holder.contactitem_avatar_iv.setImageResource(R.drawable.default_portrait);
            }
            // The role label and the city with its icon are each shown or hidden on every bind so
            // recycled rows don't keep old values.
            if (!TextUtils.isEmpty(contactLists.get(position).getContact_user_role_text())) {
                holder.sign.setVisibility(View.VISIBLE);
                holder.sign.setText(contactLists.get(position).getContact_user_role_text());
            } else {
                holder.sign.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(contactLists.get(position).getContact_city())) {
                holder.area.setVisibility(View.VISIBLE);
                holder.contactitem_tubiao.setVisibility(View.VISIBLE);
                holder.area.setText(contactLists.get(position).getContact_city());
            } else {
                holder.area.setVisibility(View.GONE);
                holder.contactitem_tubiao.setVisibility(View.GONE);
            }
            holder.co_name.setText(contactLists.get(position).getContact_co());
            // Copied into a final local so the listener, reattached on each bind, opens the
            // contact currently in this row.
            final int Contact_user_id = contactLists.get(position).getContact_user_id();
            holder.contactitem_avatar_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only contact user ids of 200000 and above open the profile screen; for lower
                    // ids a tap on the avatar does nothing.
                    if (Contact_user_id >= 200000) {
                        Intent intent = new Intent();
                        intent.setAction("android.rioan.cf.toentrepreneur");
                        // Put as a long extra, so the receiving screen has to read it with
                        // getLongExtra.
                        intent.putExtra("user_id", (long) Contact_user_id);
                        intent.putExtra("contacts", "contacts");
                        mActivity.startActivity(intent);
                    }
                }
            });
            return view;
        }


        final private class ViewHolder {
            private RoundedImageView contactitem_avatar_iv;
            private TextView contactitem_nick;
            private TextView area;
            private TextView contactitem_catalog;
            private TextView sign;
            private TextView co_name;
            private ImageView contactitem_tubiao;
            private LinearLayout layoutView;
        }

        @Override
        public Object[] getSections() {
            // Returns no sections; the side bar supplies letters itself and looks them up through
            // getPositionForSection.
            return new Object[0];
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < getCount(); i++) {
                String sortStr = contactLists.get(i).getContact_name_letter();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the char code of the row's name letter, for example 35 for "#" or 65 for
            // "A".
            return contactLists.get(position).getContact_name_letter().charAt(0);
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs on a plain Thread started by onCreate or the receiver, so it can block on the
            // request without stalling the screen.
            try {
                SharedPreferences user = getSharedPreferences("user", Context.MODE_PRIVATE);
                Asycn asycn = new Asycn();
                JSONObject jsonObject = new JSONObject();
                // The same stored id is sent as both user_id and viewed_user_id, with since 0 and
                // size 10000, in a single request.
                jsonObject.put("user_id", user.getString("user_id", null));
                jsonObject.put("viewed_user_id", user.getString("user_id", null));
                jsonObject.put("since", 0);
                jsonObject.put("size", 10000);
                Log.i("jsonObject", "jsonObject" + jsonObject.toString());
                asycn.request(NoticeContactActivity.this, jsonObject, "user.contact_list");
                asycn.execute("");
                // Waits here on the worker thread for the request's result; the interrupt and
                // execution failures are caught below.
                String result = asycn.get();
                if (result != null) {
                    JSONObject json = new JSONObject(result);
                    // Only an errcode equal to this fixed string updates the list; a null result
                    // or any other code posts nothing, so the screen and dialog stay as they were.
                    if (json.get("errcode").toString().equals("AAAAAAA")) {
                        // Assigned on the worker thread and read by the handler on the main thread
                        // after the message below is sent.
                        contactLists = new ArrayList<Contacts>();
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<Contacts>>() {
                        }.getType();
                        contactLists = gson.fromJson(json.getString("data"), type);
                        Log.i("contactLists", contactLists.toString());
                        Message message = new Message();
                        message.what = 1;
                        mHandler.sendMessage(message);
                    }
                }
            } catch (JSONException e) {
                // Every failure is only printed; the user sees no message and the progress dialog
                // stays up.
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the field is cleared once the receiver is
        // unregistered.
        unregisterReceiver(myContactsUpdateReceiver);
        myContactsUpdateReceiver = null;
        super.onDestroy();
    }

    //接收联系人更新广播
    private class ContactsUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (myDialog != null) {
                myDialog.show();
            }
            new Thread(runnable).start();
        }
    }

    //返回
    @Override
    public void onBackPressed() {
        // Dismissing first keeps the progress dialog from outliving the activity's window when
        // back is pressed during a load.
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
        // Going back broadcasts "com.elrovel.updateNoticeReceiver" before the activity closes, so
        // listeners refresh even when no contact was picked.
        Intent intent = new Intent();
        intent.setAction("com.elrovel.updateNoticeReceiver");
        sendBroadcast(intent);
        super.onBackPressed();
    }
}
