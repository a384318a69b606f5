/*
 * Runs the app's messaging screens under Robolectric against a shared store and push server, with
 * two users, a and b, created before each test. Each test writes users, follows, notices or chat
 * messages into the store while holding its lock, then logs a user in and builds MainActivity or
 * another screen. It waits until the app's local tables (DB_SystemNotice, DB_UserChat) or a list
 * adapter have filled, then taps rows through the row, rowCount and position helpers and checks
 * the intents that get started. Static state in Constants and PhoneBook.rows outlives each test,
 * which is why the setup resets the Constants fields. A user must be logged in before their
 * screens are built.
 */
package com.elrovel.www.cf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrovel.www.cf.Activity.MainActivity;
import com.elrovel.www.cf.Activity.NoticeActiveActivity;
import com.elrovel.www.cf.Activity.NoticeBpActivity;
import com.elrovel.www.cf.Activity.NoticeChatActivity;
import com.elrovel.www.cf.Activity.NoticeCommentActivity;
import com.elrovel.www.cf.Activity.NoticeContactActivity;
import com.elrovel.www.cf.Activity.NoticePhoneContactActivity;
import com.elrovel.www.cf.Activity.NoticeSearchActivity;
import com.elrovel.www.cf.Activity.NoticeZanActivity;
import com.elrovel.www.cf.Entity.ChatMessages;
import com.elrovel.www.cf.Entity.Contacts;
import com.elrovel.www.cf.Entity.Constants;
import com.elrovel.www.cf.Entity.PhoneContacts;
import com.elrovel.www.cf.Receiver.SocketOnlineService;
import com.elrovel.www.cf.db.DB_SystemNotice;
import com.elrovel.www.cf.db.DB_UserChat;
import com.elrovel.www.cf.db.DB_UserSendId;
import com.elrovel.www.cf.help.DateUtils;
import com.elrovel.www.cf.view.sortlistview.PinyinComparator;
import com.elrovel.www.cf.view.sortlistview.PinyinPhoneComparator;
import com.elrovel.www.cf.view.sortlistview.SideBar;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.PushServer;
import standin.Store;

/** The message jobs: notices, the message tab, contacts, phone contacts and chat, between two users a and b. */
public class MessageTest extends AppTest {
    /**
     * Taken from the server in twoUsers; users, notices and follows are written while holding its
     * monitor.
     */
    private Store store;
    /**
     * User ids that the store assigns: a is created with type 1 and b with type 2.
     */
    private int a, b;

    @Before
    public void twoUsers() {
        // The store is fetched again for each test, so every test sees the server's current store.
        store = server.store();
        a = user("13800000001", "阿明", 1);
        b = user("13800000002", "小红", 2);
        // commit() writes the session synchronously, so it is in place before any activity reads
        // the "session" preferences.
        app().getSharedPreferences("session", 0).edit().putString("app_session", store.newSession()).commit();
        // These Constants fields are static and survive from one test to the next, so each test
        // starts offline and with no unread total.
        Constants.isActive = false;
        Constants.tagUnReadCounts = 0;
    }

    /** Whatever is still online goes to the background, which closes the push socket. */
    @After
    public void offline() {
        // Any screen can be stopped to go offline, so a fresh NoticeSearchActivity is set up only
        // to have something to send to the background.
        if (Constants.isActive) {
            background(Robolectric.buildActivity(NoticeSearchActivity.class).setup());
        }
    }

    @Test
    public void noticeScreensListTheirTypeAndOpenWhatARowPointsAt() throws Exception {
        // While b is away: a sends b (an investor) a BP, an activity is published, a comments on
        // b's recruitment and praises b's tweet.
        synchronized (store) {
            // Writing all four notices under one lock means b finds all of them in the store when
            // b comes online, and none arrives by itself while b is already online.
            store.notify(b, "A", a, values("notice_content", "给你发送了BP", "related1", 31, "related2", "阿明", "related6", a));
            JsonObject act = values("act_id", 5, "act_subject", "创业沙龙", "act_position", "北京", "start_time", "5月1日",
                    "act_image", "");
            // Publishing the activity gives b a fourth notice, of type B: the table check waits
            // for four rows although notify is called only three times, and the B screen expects
            // act_id 5 from this object.
            store.publishAct(act);
            store.notify(b, "C", a, values("notice_content", "说得好", "related1", 9, "related2", "阿明", "related4", "招募",
                    "trend_type", "B"));
            store.notify(b, "D", a, values("notice_content", "赞了你", "related1", 12, "related2", "阿明", "trend_type", "C"));
        }
        start(b);
        // DB_SystemNotice is the app's local table, so this waits until the app has saved what it
        // fetched, not just until the server has sent it.
        waitFor(() -> new DB_SystemNotice(app()).QueryAll().size() == 4);

        // Each row holds the notice type, the screen class, its list id, the view inside a row
        // that takes the tap, the action expected from that tap, and the extra's key and int
        // value. For example, the A notice has related1 31, so tapping bp_item_layout on
        // NoticeBpActivity must start the action with bp_id 31. The C notice's related1 of 9
        // becomes trend_id 9 in the same way.
        Object[][] screens = {
                {"A", NoticeBpActivity.class, R.id.notice_bp_listView, R.id.bp_item_layout, "android.rioan.cf.tolookbp", "bp_id", 31},
                {"B", NoticeActiveActivity.class, R.id.notice_active_listView, R.id.notice_active_listView_layout,
                        "android.rioan.cf.actionDetails", "act_id", 5},
                {"C", NoticeCommentActivity.class, R.id.notice_comment_listView, R.id.comment_item_layout,
                        "android.rioan.cf.totrendcomt", "trend_id", 9},
                {"D", NoticeZanActivity.class, R.id.notice_zan_listView, R.id.zan_item_layout,
                        "android.rioan.cf.totrendcomt", "trend_id", 12}};
        for (Object[] s : screens) {
            // The cast is unchecked because the table holds its classes as Object, and each one is
            // an Activity subclass.
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) s[1],
                    new Intent().putExtra("notice_type", (String) s[0])).setup().get();
            ListView list = screen.findViewById((Integer) s[2]);
            // The adapter is set once the screen's load finishes, so the count is read only after
            // it exists.
            waitFor(() -> list.getAdapter() != null && rowCount(list) > 0);
            assertEquals(1, rowCount(list));
            // The click goes to an inner layout of the row, not to the ListView item, because that
            // inner view is the one whose handler starts the next screen.
            row(list, 0).findViewById((Integer) s[3]).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(s[4], next.getAction());
            assertEquals(s[6], next.getIntExtra((String) s[5], 0));
        }
    }

    @Test
    public void aNoticeIsPushedWhileOnlineElseKeptAndDeliveredOnce() throws Exception {
        // Written before b starts, so this notice can only reach b by being fetched when b logs
        // in.
        noticeFromA(b, "C", values("notice_content", "说得好", "trend_type", "C"));
        ActivityController<MainActivity> main = start(b);
        // Waiting for b to be online too means the next notice is sent while the socket is up, so
        // it must arrive as a push.
        waitFor(() -> notices("C") == 1 && store.push.isOnline(b));

        noticeFromA(b, "D", values("notice_content", "赞了你", "trend_type", "C"));
        waitFor(() -> notices("D") == 1);
        TextView badge = main.get().findViewById(R.id.unread_count);
        // The badge adds up both notices: 1 C plus 1 D makes 2.
        waitFor(() -> "2".equals(badge.getText().toString()));

        // background empties the process list before the screen stops, which the app reads as
        // having left the foreground and so it logs off.
        background(main);
        waitFor(() -> !store.push.isOnline(b));
        noticeFromA(b, "A", values("notice_content", "看了你的BP"));
        main.start().resume();
        // The resume must both fetch the notice kept while b was away and reconnect the socket.
        waitFor(() -> notices("A") == 1 && store.push.isOnline(b));
        // C and D still have one row each, so coming back online does not deliver again what was
        // already stored; with the new A the badge is 3.
        assertEquals(1, notices("C"));
        assertEquals(1, notices("D"));
        waitFor(() -> "3".equals(badge.getText().toString()));
    }

    @Test
    public void theSocketConnectsOnTheResumeAfterAFailedTryAndKeepsEveryLineOfItsReads() throws Exception {
        // With the push server stopped, the app's first connect fails and it stays inactive.
        store.push.stop();
        ActivityController<MainActivity> main = start(b);
        waitFor(() -> !Constants.isActive);
        String lines = "";
        synchronized (store) {
            for (String type : new String[] {"C", "D", "A"}) {
                // Each pushed line wraps a notice, as notify returns it, in a "data" object and
                // ends with a newline, so the app can split its reads on line ends.
                lines += "{\"data\":" + store.notify(b, type, a, values("notice_content", type, "delivered", "")) + "}\n";
            }
        }
        // The test binds the push port itself and plays the server by hand, accepting on the
        // loopback only; the 15-second timeout turns a connect that never comes into an exception
        // instead of a hang.
        try (ServerSocket push = new ServerSocket(PushServer.PORT, 50, InetAddress.getLoopbackAddress())) {
            push.setSoTimeout(15000);
            // The pause and resume after the failed connect is what must make the app try the
            // socket again.
            main.pause().resume();
            try (Socket app = push.accept()) {
                assertEquals("login.online user_id " + b,
                        new BufferedReader(new InputStreamReader(app.getInputStream())).readLine());
                // Two whole pushes and the start of a third in one read, the rest of it in the next.
                OutputStream out = app.getOutputStream();
                // Holding back the last 20 characters cuts the third line short, because each line
                // is longer than 20 characters, so the app's reader has to keep the partial line
                // and finish it with the next read.
                out.write(lines.substring(0, lines.length() - 20).getBytes(StandardCharsets.UTF_8));
                out.flush();
                // The sleeps and the idle of the main looper give the app time to read and handle
                // the first chunk on its own before the rest is written.
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(300);
                out.write(lines.substring(lines.length() - 20).getBytes(StandardCharsets.UTF_8));
                out.flush();
                // Each of the three types must be stored exactly once: a line lost across the
                // split would leave a 0.
                waitFor(() -> notices("C") == 1 && notices("D") == 1 && notices("A") == 1);
            }
        }
    }

    @Test
    public void theSocketServiceReportsOfflineWhileTheAppIsInTheBackground() throws Exception {
        logIn(b);
        // The app's own process is reported with IMPORTANCE_SERVICE rather than foreground, which
        // is what the service checks to decide the app is in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        // startCommand runs onStartCommand directly, with no flags and start id 1.
        Robolectric.buildService(SocketOnlineService.class).create().startCommand(0, 1);
        waitFor(() -> "serviceoffline\n".equals(ShadowToast.getTextOfLatestToast()));
        // The offline line has to reach the push server as well as raise the toast.
        assertTrue(store.push.lines.contains("login.offline user_id " + b));
    }

    @Test
    public void aTimeOverAnHourAgoReadsAsHoursYesterdayDaysMonthsOrYears() {
        // Each offset is a whole number of units plus a little, so the text shows the whole part.
        // For example, 5 hours and 1 minute reads as 5 hours, 30 hours as yesterday, 3 days and 1
        // hour as 3 days, 65 days as 2 months and 800 days as 2 years.
        long now = System.currentTimeMillis(), hour = 3600 * 1000L, day = 24 * hour;
        assertEquals("5小时前", DateUtils.getTimeIntervalSinceNow(now - 5 * hour - 60000));
        assertEquals("昨天", DateUtils.getTimeIntervalSinceNow(now - 30 * hour));
        assertEquals("3天前", DateUtils.getTimeIntervalSinceNow(now - 3 * day - hour));
        assertEquals("2个月前", DateUtils.getTimeIntervalSinceNow(now - 65 * day));
        assertEquals("2年前", DateUtils.getTimeIntervalSinceNow(now - 800 * day));
    }

    @Test
    public void messageTabHasARowPerNoticeTypeAndConversationWithTheUnreadTotal() throws Exception {
        // One D notice and one E chat message give b two unread items across two kinds.
        noticeFromA(b, "D", values("notice_content", "关注了你"));
        noticeFromA(b, "E", values("chat_type", "A", "notice_content", "你好"));
        MainActivity main = start(b).get();
        ListView list = main.findViewById(R.id.message_listView);
        // Five rows are expected: the two that have content, plus three fixed rows for the other
        // notice types.
        waitFor(() -> rowCount(list) == 5);

        List<String> titles = new ArrayList<>();
        List<String> counts = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            View row = row(list, i);
            titles.add(text(row, R.id.id_notice_username_tv));
            // The unread number sits in id_notice_receive_img, and a hidden view counts as "" so
            // that rows with nothing unread can be compared.
            counts.add(row.findViewById(R.id.id_notice_receive_img).getVisibility() == View.VISIBLE
                    ? text(row, R.id.id_notice_receive_img) : "");
        }
        // The first two rows hold the two items with content, in no fixed order, so only their
        // membership is checked.
        assertTrue(titles.subList(0, 2).containsAll(List.of("关注了你", "阿明")));
        assertEquals("1", counts.get(titles.indexOf("关注了你")));
        assertEquals("1", counts.get(titles.indexOf("阿明")));
        assertEquals("你好", text(row(list, titles.indexOf("阿明")), R.id.id_notice_content_tv));
        // The fixed rows come after them in a set order, and none of them shows a count.
        assertEquals(List.of("BP通知", "活动通知", "评论通知"), titles.subList(2, 5));
        assertEquals(List.of("", "", ""), counts.subList(2, 5));
        TextView badge = main.findViewById(R.id.unread_count);
        // The badge adds up all unread items across rows: 1 notice plus 1 chat message makes 2.
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        main.findViewById(R.id.message_search).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen is built from the intent the tap started, so its cancel button is
        // tested on the screen that was really asked for.
        NoticeSearchActivity searchScreen = Robolectric.buildActivity(NoticeSearchActivity.class, search).setup().get();
        searchScreen.findViewById(R.id.cancel).performClick();
        assertTrue(searchScreen.isFinishing());

        main.findViewById(R.id.message_contact).performClick();
        assertEquals("android.rioan.cf.noticeContact", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void openingANoticeTypeMarksItReadAndDeletingAConversationDropsIt() throws Exception {
        noticeFromA(b, "D", values("notice_content", "关注了你"));
        noticeFromA(b, "E", values("chat_type", "A", "notice_content", "你好"));
        ActivityController<MainActivity> main = start(b);
        ListView list = main.get().findViewById(R.id.message_listView);
        TextView badge = main.get().findViewById(R.id.unread_count);
        waitFor(() -> "2".equals(badge.getText().toString()));

        // position returns a data index, and the list's header takes adapter position 0, so the
        // click position is the index plus 1.
        int zan = position(list, "D");
        list.performItemClick(row(list, zan), zan + 1, zan + 1);
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("android.rioan.cf.noticeZan", open.getAction());
        assertEquals("D", open.getStringExtra("notice_type"));
        // The read state is shown again only when the tab reloads, which the pause and resume
        // trigger.
        main.pause().resume();
        waitFor(() -> "1".equals(badge.getText().toString()));
        assertEquals(View.GONE, row(list, position(list, "D")).findViewById(R.id.id_notice_receive_img).getVisibility());

        // The row view is drawn fresh at adapter position index plus 1, and the first child of its
        // second child is the control that deletes the conversation.
        ViewGroup conversation = (ViewGroup) list.getAdapter().getView(position(list, "E") + 1, null, list);
        ((ViewGroup) conversation.getChildAt(1)).getChildAt(0).performClick();
        // Only the conversation row goes; the four rows left are the notice type rows.
        assertEquals(4, rowCount(list));
        assertEquals(-1, position(list, "E"));
        assertEquals(View.GONE, badge.getVisibility());
        // Deleting the conversation also clears its unread count from the shared total, which
        // drops it to 0 and hides the badge.
        assertEquals(0, Constants.tagUnReadCounts);
        assertTrue(new DB_UserChat(app()).FindOneKindNoticeDistinct("" + b, "" + a).isEmpty());
    }

    @Test
    public void contactsAreTheFollowedUsersSortedByPinyinFilteredAndOpenAChat() throws Exception {
        // These four extra users, with b, give a five followed users whose names start with A, W,
        // X and Z.
        int wang = user("13800000003", "王五", 1), alice = user("13800000004", "Alice", 1);
        int zhang = user("13800000005", "张三", 1), zhao = user("13800000006", "赵六", 1);
        synchronized (store) {
            for (int followed : new int[] {wang, alice, b, zhang, zhao}) store.follows.add(a + ">" + followed);
        }
        // Touch mode has to be set before the screens are built, so that the search bar can take
        // focus when tapped.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        MainActivity main = start(a).get();
        main.findViewById(R.id.message_contact).performClick();
        NoticeContactActivity contacts = Robolectric.buildActivity(NoticeContactActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = contacts.findViewById(R.id.lvContact);
        // The contacts load after the screen is set up, so the test waits for all five rows.
        waitFor(() -> list.getAdapter() != null && rowCount(list) == 5);

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            View row = row(list, i);
            // A row shows its catalog letter only when it starts a new letter, so each entry reads
            // as "letter name" or as the bare name.
            shown.add((row.findViewById(R.id.contactitem_catalog).getVisibility() == View.VISIBLE
                    ? text(row, R.id.contactitem_catalog) + " " : "") + text(row, R.id.contactitem_nick));
        }
        assertEquals("A Alice", shown.get(0));
        assertEquals("W 王五", shown.get(1));
        assertEquals("X 小红", shown.get(2));
        // Both Z names come last, in either order: only the first shows "Z " and the second shows
        // just its name.
        assertTrue(shown.get(3).startsWith("Z "));
        assertFalse(shown.get(4).startsWith("Z "));

        // In touch mode, the search bar focuses its box, and the list settles, as it does once typed in.
        row(list, -1).findViewById(R.id.notice_search).performClick();
        // row() draws a new view, but the header's views are the same ones the list holds, so this
        // box is the real search field.
        EditText search = row(list, -1).findViewById(R.id.search_edit1);
        assertTrue(settles(search));
        assertTrue(search.hasFocus());
        // Once the text is "zhang" the list filters on the pinyin of the names, leaving the single
        // match.
        search.setText("zhang");
        assertTrue(settles(search));
        assertTrue(search.hasFocus());
        // Index 2 of the compound drawables is the end drawable, which the box shows once it has
        // text.
        assertTrue(search.getCompoundDrawables()[2] != null);
        assertEquals(1, rowCount(list));
        // Clicking the single remaining row starts the chat. recv_user_id carries the viewer a and
        // send_user_id the chosen contact, and the contact's name goes into the shared Constants
        // field.
        list.performItemClick(row(list, 0), 1, 1);
        Intent chat = shadowOf(contacts).getNextStartedActivity();
        assertEquals("android.rioan.cf.noticeChat", chat.getAction());
        assertEquals("" + a, chat.getStringExtra("recv_user_id"));
        assertEquals("" + zhang, chat.getStringExtra("send_user_id"));
        assertEquals("张三", Constants.user_chat_name);
        // DB_UserSendId keeps the pair (a, contact) once a chat has been opened from the contacts
        // list.
        assertTrue(new DB_UserSendId(app()).isHaveSomeOne("" + a, "" + zhang));
    }

    @Test
    public void theSideBarScrollsTheContactsToTheFirstOneOfTheTouchedLetter() throws Exception {
        synchronized (store) {
            for (int i = 0; i < 25; i++) {
                // There are 12 names starting with Amy, one Wang at i = 12 and 12 more starting
                // with Zoe, so Wang is the only W and sorts right after all the Amy rows.
                String nick = i < 12 ? "Amy" + i : i == 12 ? "Wang" : "Zoe" + i;
                // The suffix 10 + i runs from 10 to 34, so each phone number is distinct and has
                // eleven digits.
                store.follows.add(a + ">" + user("139000000" + (10 + i), nick, 1));
            }
        }
        logIn(a);
        NoticeContactActivity contacts = contactPicker(new Intent(), 25);
        ListView list = contacts.findViewById(R.id.lvContact);
        SideBar bar = contacts.findViewById(R.id.sideBar);
        // With 27 slots of equal height, a y of 22.5/27 of the bar's height is the middle of slot
        // 23, which is W. Idling the looper afterwards lets the list's scroll to that letter run
        // before the first visible row is read.
        long t = SystemClock.uptimeMillis();
        // W is the 23rd of the bar's 27 letters.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 22.5f / 27, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wang", ((Contacts) list.getItemAtPosition(list.getFirstVisiblePosition())).getContact_nick_name());
    }

    @Test
    public void contactPickerGoesOnToShareOrReturnsATeamMember() throws Exception {
        int wang = user("13800000003", "王五", 1);
        synchronized (store) {
            store.follows.add(a + ">" + wang);
            store.follows.add(a + ">" + b);
        }
        start(a);

        // Wang sorts before b's nick by letter (W before X), so row 0 is Wang.
        NoticeContactActivity share = contactPicker(new Intent().putExtra("share", "share"), 2);
        ListView list = share.findViewById(R.id.lvContact);
        // In share mode a click moves on to the share screen and passes the contact's id and name
        // with scene type D.
        list.performItemClick(row(list, 0), 1, 1);
        Intent shared = shadowOf(share).getNextStartedActivity();
        assertEquals("android.rioan.cf.tosharedview", shared.getAction());
        assertEquals("D", shared.getStringExtra("scence_type"));
        assertEquals(wang, shared.getIntExtra("contact_id", 0));
        assertEquals("王五", shared.getStringExtra("contact_name"));

        // In team mode the screen returns its result rather than starting a screen, and it passes
        // back the id it was given (3).
        NoticeContactActivity team = contactPicker(new Intent().putExtra("team", "team").putExtra("id", 3), 2);
        list = team.findViewById(R.id.lvContact);
        // Row 1 is b; its user_id and nick_name come back together with the id.
        list.performItemClick(row(list, 1), 2, 2);
        assertEquals(b, shadowOf(team).getResultIntent().getIntExtra("user_id", 0));
        assertEquals("小红", shadowOf(team).getResultIntent().getStringExtra("nick_name"));
        assertEquals(3, shadowOf(team).getResultIntent().getIntExtra("id", 0));
    }

    @Test
    public void phoneContactsShowWhoIsRegisteredFollowOnAddAndInviteTheOthersBySms() throws Exception {
        int wang = user("13800000003", "王五", 1);
        synchronized (store) {
            store.follows.add(a + ">" + wang);
        }
        // These are four address-book entries: one with b's number, one with Wang's, one
        // unregistered eleven-digit number and one short number.
        PhoneBook.rows = new String[][] {{"李四", "13800000002"}, {"Bob", "13900000000"}, {"老王", "13800000003"},
                {"客服", "10086"}};
        // Registering under ContactsContract.AUTHORITY sends the app's contact queries to
        // PhoneBook; the rows must be set before this.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        MainActivity main = start(a).get();
        main.findViewById(R.id.message_contact).performClick();
        NoticeContactActivity contacts = Robolectric.buildActivity(NoticeContactActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView contactList = contacts.findViewById(R.id.lvContact);
        waitFor(() -> contactList.getAdapter() != null);
        row(contactList, -1).findViewById(R.id.add_phone).performClick();
        NoticePhoneContactActivity phone = Robolectric.buildActivity(NoticePhoneContactActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        ListView list = phone.findViewById(R.id.lvContact);
        // Three rows are listed: the short number in the book is not among them.
        waitFor(() -> list.getAdapter() != null && rowCount(list) == 3);

        // The order is Bob, 李四, 老王, and each row shows the control for its state. Bob's number is
        // unregistered and gets the invite control. 李四 has b's number, which a does not follow, so
        // the row shows b's nick and the add control. 老王 has Wang's number, whom a already
        // follows, so the row shows the added label.
        View bob = row(list, 0), li = row(list, 1), wangRow = row(list, 2);
        assertEquals("Bob", text(bob, R.id.contact_name));
        assertEquals(View.VISIBLE, bob.findViewById(R.id.contact_item_yao).getVisibility());
        assertEquals("李四", text(li, R.id.contact_name));
        assertEquals("创友：小红", text(li, R.id.contact_nick_name));
        assertEquals(View.VISIBLE, li.findViewById(R.id.contact_item_add).getVisibility());
        assertEquals("老王", text(wangRow, R.id.contact_name));
        assertEquals(View.VISIBLE, wangRow.findViewById(R.id.added).getVisibility());

        // whileServerWaits wraps the tap on the add control.
        whileServerWaits(() -> li.findViewById(R.id.contact_item_add).performClick());
        waitFor(() -> li.findViewById(R.id.added).getVisibility() == View.VISIBLE);
        // The tap must really create the follow on the server, not only switch the row's label.
        assertTrue(store.follows.contains(a + ">" + b));
        assertEquals("已添加", text(li, R.id.added));

        // The invite opens an SMS compose intent addressed to the unregistered number.
        bob.findViewById(R.id.contact_item_yao).performClick();
        waitFor(() -> shadowOf(phone).peekNextStartedActivity() != null);
        Intent sms = shadowOf(phone).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000000", sms.getData().toString());
    }

    @Test
    public void aMessageTypedByOneShowsInTheOthersTabAndChat() throws Exception {
        // a writes to b, who is away: the message is kept for b.
        logIn(a);
        // The chat title is read from Constants.user_chat_name, as the check on the next line
        // shows.
        Constants.isActive = true;
        Constants.user_chat_name = "小红";
        // For a, recv_user_id is a and send_user_id is the partner b, the same way the contacts
        // screen fills them.
        ActivityController<NoticeChatActivity> aChat = Robolectric.buildActivity(NoticeChatActivity.class,
                new Intent("android.rioan.cf.noticeChat").putExtra("notice_type", "E")
                        .putExtra("recv_user_id", "" + a).putExtra("send_user_id", "" + b)).setup();
        assertEquals("小红", ((TextView) aChat.get().findViewById(R.id.chat_title)).getText().toString());
        EditText edit = aChat.get().findViewById(R.id.chat_edit);
        edit.setText("你好[微笑]");
        aChat.get().findViewById(R.id.chat_send).performClick();
        ListView aList = aChat.get().findViewById(R.id.chat_listView);
        // The chat list has a header too, so the first message sits at adapter position 1 and is
        // marked as a's own.
        assertEquals(1, rowCount(aList));
        assertTrue(((ChatMessages) aList.getItemAtPosition(1)).getIs_Self());
        assertEquals("", edit.getText().toString());

        // b's app comes to the foreground: the tab shows the conversation with one unread.
        Constants.isActive = false;
        // start logs b in before building the screen, so the tab loads b's data.
        ActivityController<MainActivity> main = start(b);
        ListView tab = main.get().findViewById(R.id.message_listView);
        // The tab must show the conversation kept for b, and b must be online so that a's next
        // message arrives as a push.
        waitFor(() -> position(tab, "E") >= 0 && store.push.isOnline(b));
        View row = row(tab, position(tab, "E"));
        assertEquals("阿明", text(row, R.id.id_notice_username_tv));
        assertEquals("你好[微笑]", text(row, R.id.id_notice_content_tv));
        assertEquals("1", text(row, R.id.id_notice_receive_img));
        assertEquals("1", ((TextView) main.get().findViewById(R.id.unread_count)).getText().toString());

        // b opens it: the message is there, read now, and a's avatar opens a's profile.
        tab.performItemClick(row, position(tab, "E") + 1, 0);
        // b's chat is built from the intent the tab's click started, so its partner and title come
        // from that row.
        NoticeChatActivity bChat = Robolectric.buildActivity(NoticeChatActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        assertEquals("阿明", ((TextView) bChat.findViewById(R.id.chat_title)).getText().toString());
        ListView bList = bChat.findViewById(R.id.chat_listView);
        assertEquals(1, rowCount(bList));
        View message = row(bList, 0);
        assertEquals("你好[微笑]", text(message, R.id.tv_chatcontent));
        // Opening the chat marks a's messages to b as read in the local table.
        assertEquals(0, new DB_UserChat(app()).FindIsUnRead("" + b, "" + a));
        message.findViewById(R.id.iv_userhead).performClick();
        Intent profile = shadowOf(bChat).getNextStartedActivity();
        assertEquals("android.rioan.cf.toentrepreneur", profile.getAction());
        assertEquals((long) a, profile.getLongExtra("user_id", 0));

        // a sends a picture while b is online: it is pushed, and b's open chat shows it.
        logIn(a);
        // The session is switched back to a before a sends, so that the upload and the message go
        // out as a.
        aChat.get().findViewById(R.id.chat_pic).performClick();
        Intent pick = shadowOf(aChat.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Handing the picker's result back directly runs the screen's handling of a chosen
        // picture.
        shadowOf(aChat.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        assertEquals(2, rowCount(aList));
        // Switching to b again lets b's open chat receive the pushed picture.
        logIn(b);
        waitFor(() -> rowCount(bList) == 2);
        // Adapter position 2 is the second message, once the header is counted.
        ChatMessages pictureMessage = (ChatMessages) bList.getItemAtPosition(2);
        assertEquals("B", pictureMessage.getChat_type());
        assertTrue(pictureMessage.getNotice_url().startsWith(store.baseUrl + "/files/"));
        assertFalse(pictureMessage.getIs_Self());
        // A message that arrives while its chat is open is stored as read, so the unread count
        // stays at 0.
        assertEquals(0, new DB_UserChat(app()).FindIsUnRead("" + b, "" + a));

        // b deletes a's text through its long-press menu.
        bList.getChildAt(1).findViewById(R.id.tv_chatcontent).performLongClick();
        // The long press shows a popup window, and Robolectric keeps the latest one for the
        // application.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.chat_delete_menu).performClick();
        waitFor(() -> rowCount(bList) == 1);
        // Only the picture is left in the local table after the delete.
        assertEquals(1, new DB_UserChat(app()).FindOneKindNoticeById("" + b, "" + a).size());
    }

    /** The phone's address book: rows of {name, number}. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Static, so a test sets it before registering the provider; it keeps its value across
         * tests until it is set again.
         */
        static String[][] rows = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the columns of the query's projection and fills them by position
            // with name, number, 0 and a 1-based index. The app's projection must therefore have
            // exactly four columns, or MatrixCursor.addRow throws. Selection and sort order are
            // ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < rows.length; i++) {
                cursor.addRow(new Object[] {rows[i][0], rows[i][1], 0, i + 1});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The application context, shared by the preferences and the app's database helpers.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private int user(String phone, String nick, int type) {
        synchronized (store) {
            // Every user is created with the password "pwd", and the id is read from the "user"
            // object of the store's reply.
            return store.addUser(phone, "pwd", nick, type).getAsJsonObject("user").get("user_id").getAsInt();
        }
    }

    /** A notice from a to the user, as the server makes it. */
    private void noticeFromA(int userId, String type, JsonObject values) {
        synchronized (store) {
            store.notify(userId, type, a, values);
        }
    }

    /** The user opens the app: the main screen comes to the foreground. */
    private ActivityController<MainActivity> start(int userId) {
        // The login comes first so that MainActivity finds the session when setup runs its create,
        // start and resume.
        logIn(userId);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The app goes to the background as its screen stops. */
    private static void background(ActivityController<?> screen) {
        // The current process list is copied so it can be put back afterwards.
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(manager.getRunningAppProcesses());
        // The list is emptied before the pause and stop, so the app sees no running process of its
        // own while its screen stops and treats itself as gone to the background. Restoring the
        // list afterwards leaves later checks with the same list as before.
        shadowOf(manager).setProcesses(Collections.emptyList());
        screen.pause().stop();
        shadowOf(manager).setProcesses(processes);
    }

    private NoticeContactActivity contactPicker(Intent extras, int rows) throws Exception {
        // Sets the action on the caller's intent itself, then waits for exactly the given number
        // of contact rows.
        NoticeContactActivity picker = Robolectric.buildActivity(NoticeContactActivity.class,
                extras.setAction("android.rioan.cf.noticeContact")).setup().get();
        ListView list = picker.findViewById(R.id.lvContact);
        waitFor(() -> list.getAdapter() != null && rowCount(list) == rows);
        return picker;
    }

    /**
     * Takes key/value pairs in turn, for example ("a", 1, "b", "x") gives {"a":1,"b":"x"}. Numbers
     * use the Number overload and every other value is cast to String, so another type throws
     * ClassCastException and a list of odd length throws ArrayIndexOutOfBoundsException.
     */
    private static JsonObject values(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Number) {
                o.addProperty((String) pairs[i], (Number) pairs[i + 1]);
            } else {
                o.addProperty((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        return o;
    }

    private int notices(String type) {
        // Always counts b's stored notices of the given type.
        return new DB_SystemNotice(app()).FindOneNotice(type, "" + b).size();
    }

    /** Whether the main looper comes to rest within 200 tasks; if not, the box is taken out, which ends the loop. */
    private static boolean settles(View box) {
        // Runs at most 200 queued main-looper tasks, stopping as soon as the queue is empty.
        for (int i = 0; i < 200 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Taking the box out of its parent ends whatever work kept the looper busy, so a failing
        // assertion follows instead of a hang.
        if (!shadowOf(Looper.getMainLooper()).isIdle()) ((ViewGroup) box.getParent()).removeView(box);
        return shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Data rows of a list, without its header and footer. */
    private static int rowCount(ListView list) {
        // For example, the message tab with one header and five data rows has getCount 6, giving
        // 5.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Data row i as the list's adapter draws it (-1: the list's own header). */
    private static View row(ListView list, int i) {
        // The view is drawn fresh with no view to reuse, so it is not one of the list's children
        // on screen. With i = -1 the position is the last header, which is the list's only header
        // where there is just one.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** The message tab's row of a notice type ("E" = a conversation), or -1. */
    private static int position(ListView list, String type) {
        // Counts the header as exactly one view (the i + 1), and returns the data index, which
        // callers add 1 to when they click.
        for (int i = 0; i < rowCount(list); i++) {
            if (((ChatMessages) list.getItemAtPosition(i + 1)).getNotice_type().equals(type)) return i;
        }
        return -1;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A small PNG picture in a file. */
    private static File picture() throws Exception {
        // Writes a fixed Base64 payload to a new temp file, which the chat screen receives as a
        // file Uri.
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk"
                    + "+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        }
        return file;
    }

    @Test
    public void aCommentRowWithoutTextOfItsOwnShowsNoneInARecycledView() throws Exception {
        // Both notices point at the same post, but only the first carries related4, so exactly one
        // of the two comment rows has text of its own.
        noticeFromA(b, "C", values("notice_content", "说得好", "related1", 9, "related2", "阿明", "related4", "招募",
                "trend_type", "B"));
        noticeFromA(b, "C", values("notice_content", "赞同", "related1", 9, "related2", "阿明", "trend_type", "B"));
        start(b);
        waitFor(() -> notices("C") == 2 && store.push.isOnline(b));
        ListView comments = Robolectric.buildActivity(NoticeCommentActivity.class, new Intent().putExtra("notice_type", "C"))
                .setup().get().findViewById(R.id.notice_comment_listView);
        waitFor(() -> comments.getAdapter() != null && rowCount(comments) == 2);
        // The list's load order is not fixed, so withText is the data index (0 or 1) of the row
        // that has related4.
        int withText = "招募".equals(((ChatMessages) comments.getItemAtPosition(1)).getRelated4()) ? 0 : 1;
        View recycled = row(comments, withText);
        assertEquals("招募", text(recycled, R.id.comment_item_tv3));
        // 2 - withText is the adapter position of the other data row. If withText is 0, that is
        // position 2; if it is 1, position 1. Reusing the view of the row with text means the
        // adapter must hide tv3, not just leave the old text in place.
        recycled = comments.getAdapter().getView(2 - withText, recycled, comments);
        assertEquals(View.GONE, recycled.findViewById(R.id.comment_item_tv3).getVisibility());
    }

    @Test
    public void theContactsHeaderOpensNothingAndTheSideBarWaitsForPhoneContacts() throws Exception {
        int wang = user("13800000003", "王五", 1);
        synchronized (store) {
            store.follows.add(a + ">" + wang);
        }
        logIn(a);
        Constants.isActive = true;
        NoticeContactActivity contacts = contactPicker(new Intent(), 1);
        ListView list = contacts.findViewById(R.id.lvContact);
        // A tap on the header's padding, outside its search bar and its add button.
        long t = SystemClock.uptimeMillis();
        // The point (2, 2) lies in the header's padding, so the down and up make a tap that hits
        // neither the search bar nor the add button.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        // Idling for a second lets any delayed click or start run before the test checks that
        // nothing started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(contacts).getNextStartedActivity());
        assertFalse(contacts.isFinishing());

        PhoneBook.rows = new String[][] {};
        // Registering the provider again with no rows gives the phone screen an empty book.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        NoticePhoneContactActivity phone = Robolectric.buildActivity(NoticePhoneContactActivity.class).setup().get();
        SideBar bar = phone.findViewById(R.id.sideBar);
        t = SystemClock.uptimeMillis();
        // A touch in the middle of the bar must not fail when the list has no adapter; the adapter
        // is still null afterwards.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, bar.getHeight() / 2f, 0));
        assertEquals(null, ((ListView) phone.findViewById(R.id.lvContact)).getAdapter());

        // Contacts of one letter, "#" or "@", sort as equals: in the order they came.
        List<Contacts> people = new ArrayList<>();
        List<PhoneContacts> numbers = new ArrayList<>();
        // The letters alternate, so each comparator has to put "@" before "#" and keep equal
        // letters in their input order.
        for (String letter : new String[] {"#", "@", "#", "@"}) {
            Contacts c = new Contacts();
            c.setContact_name_letter(letter);
            people.add(c);
            PhoneContacts p = new PhoneContacts();
            p.setContact_name_letter(letter);
            numbers.add(p);
        }
        List<Contacts> sortedPeople = new ArrayList<>(people);
        Collections.sort(sortedPeople, new PinyinComparator());
        // Collections.sort is stable, so items that compare equal keep the order they came in: the
        // two "@" items (1, 3), then the two "#" items (0, 2).
        assertEquals(List.of(people.get(1), people.get(3), people.get(0), people.get(2)), sortedPeople);
        List<PhoneContacts> sortedNumbers = new ArrayList<>(numbers);
        Collections.sort(sortedNumbers, new PinyinPhoneComparator());
        assertEquals(List.of(numbers.get(1), numbers.get(3), numbers.get(0), numbers.get(2)), sortedNumbers);
    }

    @Test
    public void aVoiceMessagePlaysWhenTappedAndATapAgainStopsTheFirstPlay() throws Exception {
        String voice = store.baseUrl + "/files/voice.amr";
        // Registers the voice URL with a duration of 500 ms and no prepare delay, so the shadow
        // media player can start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(voice)), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer created adds its shadow to the list, so the last entry is the newest
        // player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Chat type C carries the voice file's URL as notice_url.
        noticeFromA(b, "E", values("chat_type", "C", "notice_url", voice));
        start(b);
        waitFor(() -> new DB_UserChat(app()).FindOneKindNoticeById("" + b, "" + a).size() == 1 && store.push.isOnline(b));
        NoticeChatActivity chat = Robolectric.buildActivity(NoticeChatActivity.class,
                new Intent("android.rioan.cf.noticeChat").putExtra("notice_type", "E")
                        .putExtra("recv_user_id", "" + b).putExtra("send_user_id", "" + a)).setup().get();
        View message = row(chat.findViewById(R.id.chat_listView), 0);
        message.findViewById(R.id.tv_chatcontent).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        // Tapped again, it plays from the start, alone.
        message.findViewById(R.id.tv_chatcontent).performClick();
        // The second tap creates a new player, so the earlier player, second from the end, must be
        // stopped while the newest one is started.
        assertEquals(ShadowMediaPlayer.State.STOPPED, players.get(players.size() - 2).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
    }
}
