/*
 * Drives the business-plan screens under Robolectric against the in-process server whose Store
 * each test seeds and then inspects. Each test creates users and plans directly in the store with
 * user() and bp(), signs in with login(), then clicks views and follows the intent each screen
 * starts; open() resolves that intent through the manifest. Store access is wrapped in
 * synchronized(store) because the server works on the same objects while requests are in flight,
 * and waitFor polls until those replies have been applied. The checks cover the nine-step draft
 * kept in the "bp" preferences, the GB2312 preview file, saving, the default plan, deleting,
 * sending, favouriting and page turning.
 */
package com.elrovel.www.cf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrovel.www.cf.Activity.EditBp;
import com.elrovel.www.cf.Activity.LookBp;
import com.elrovel.www.cf.Activity.MainActivity;
import com.elrovel.www.cf.Activity.MyBp;
import com.elrovel.www.cf.Activity.MyTweetOrAll;
import com.elrovel.www.cf.Activity.NoticeContactActivity;
import com.elrovel.www.cf.Entity.Constants;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import standin.Store;

public class BpTest extends AppTest {
    /**
     * The hub's nine section views in step order. Index i holds the text written in step i+1, so
     * the preview check compares SECTIONS[i] with "第(i+1)部分".
     */
    static final int[] SECTIONS = {R.id.question, R.id.project, R.id.opportunity, R.id.scale, R.id.contend, R.id.plan,
            R.id.pattern, R.id.team, R.id.finance};
    /**
     * Taken from the server before each test; the app's requests use the same store, so reads and
     * writes here hold its lock.
     */
    Store store;

    @Before
    public void quiet() {
        // Keeps BaseActivity from going online over the push socket.
        Constants.isActive = true;
        // Fetched per test, after the push flag is set, so every test reads the store of the
        // server it is talking to.
        store = server.store();
    }

    @Test
    public void newBpIsWrittenInTheNineStepsPreviewedAndSaved() throws Exception {
        int me = user("创业者", 1);
        login(me);
        MyBp myBp = Robolectric.buildActivity(MyBp.class).setup().get();
        // A stale draft is planted after MyBp has started. The hub's empty question field then
        // shows that tapping add clears the "bp" preferences before the editor opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("bp", 0).edit().putString("question", "旧稿").commit();
        myBp.findViewById(R.id.add).performClick();
        // The controller is kept rather than only the activity, so the hub can later be paused and
        // resumed to make it reread the draft.
        ActivityController<EditBp> hub = open(shadowOf(myBp).getNextStartedActivity());
        assertEquals("", text(hub.get(), R.id.question));
        ((EditText) hub.get().findViewById(R.id.bp_name)).setText("智能农场");

        hub.get().findViewById(R.id.write).performClick();
        // write opens the first step; each step activity has an edit field, a next button and a
        // goback button.
        Activity step = open(shadowOf(hub.get()).getNextStartedActivity()).get();
        // Step i is given "第i部分" and next is tapped. Steps one to eight start the following step,
        // which is opened. The ninth returns to the hub with the toeditbp action and
        // FLAG_ACTIVITY_CLEAR_TOP, so that intent is checked instead of being opened.
        for (int i = 1; i <= 9; i++) {
            ((EditText) step.findViewById(R.id.edit)).setText("第" + i + "部分");
            step.findViewById(R.id.next).performClick();
            Intent next = shadowOf(step).getNextStartedActivity();
            if (i < 9) {
                step = open(next).get();
            } else {
                assertEquals("android.rioan.cf.toeditbp", next.getAction());
                assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            }
        }
        // The steps only write the draft preferences; the hub shows them after pause and resume.
        // The name typed before the steps must survive the round trip.
        hub.pause().resume();
        assertEquals("智能农场", ((EditText) hub.get().findViewById(R.id.bp_name)).getText().toString());
        for (int i = 0; i < 9; i++) {
            assertEquals("第" + (i + 1) + "部分", text(hub.get(), SECTIONS[i]));
        }

        hub.get().findViewById(R.id.look).performClick();
        LookBp look = (LookBp) open(shadowOf(hub.get()).getNextStartedActivity()).get();
        // The plan has not been saved yet, so the preview hides its send button.
        assertEquals(View.GONE, look.findViewById(R.id.send).getVisibility());
        // The preview writes the whole plan as a book to test.txt in GB2312. The last heading is
        // followed by a blank line and then the ninth step's text.
        String book = new String(Files.readAllBytes(new File(look.getFilesDir(), "test.txt").toPath()), Charset.forName("gb2312"));
        assertTrue(book.contains("智能农场") && book.contains("九、财务\n\n第9部分"));

        // Saving posts the draft. The store then holds exactly one plan owned by me, and the notes
        // are numbered from 1, so note5 is the fifth step's text.
        hub.get().findViewById(R.id.save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JsonObject saved;
        synchronized (store) {
            assertEquals(1, store.bps.size());
            saved = store.bps.get(0);
        }
        assertEquals(me, saved.get("user_id").getAsInt());
        assertEquals("第5部分", saved.getAsJsonObject("detail").get("note5").getAsString());
        // After saving, the hub starts MyBp, whose list fills only once the server replies, hence
        // the wait for an adapter.
        MyBp mine = (MyBp) open(shadowOf(hub.get()).getNextStartedActivity()).get();
        ListView list = (ListView) mine.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("智能农场", text(list.getAdapter().getView(0, null, list), R.id.prj_name));
    }

    @Test
    public void editLoadsTheBpIntoTheDraftAndSavesItInPlace() throws Exception {
        int me = user("创业者", 1);
        // bp() gives note1 as "旧名第1节" and notes 2–9 the same prefix with three long lines
        // appended. That is why later checks use startsWith for every section except the question.
        int bpId = bp(me, "旧名");
        login(me);
        MyBp myBp = Robolectric.buildActivity(MyBp.class).setup().get();
        ListView list = (ListView) myBp.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        // The edit button of the first row starts the editor with the plan's id as the "bp_id"
        // extra.
        list.getAdapter().getView(0, null, list).findViewById(R.id.bp_edit).performClick();
        Intent edit = shadowOf(myBp).getNextStartedActivity();
        assertEquals(bpId, edit.getIntExtra("bp_id", 0));
        ActivityController<EditBp> hub = open(edit);
        // The hub loads the plan from the server and shows it asynchronously, so the question
        // field is polled.
        waitFor(() -> "旧名第1节".equals(text(hub.get(), R.id.question)));
        assertTrue(text(hub.get(), R.id.finance).startsWith("旧名第9节\n很长的一段说明"));

        // A step shows the text kept in prefs bp, and what it saves there is shown back in the hub.
        ((EditText) hub.get().findViewById(R.id.bp_name)).setText("新名");
        hub.get().findViewById(R.id.write).performClick();
        Activity bp1 = open(shadowOf(hub.get()).getNextStartedActivity()).get();
        // A step opens with the text the hub placed in the "bp" preferences.
        assertEquals("旧名第1节", ((EditText) bp1.findViewById(R.id.edit)).getText().toString());
        ((EditText) bp1.findViewById(R.id.edit)).setText("新问题");
        bp1.findViewById(R.id.next).performClick();
        Activity bp2 = open(shadowOf(bp1).getNextStartedActivity()).get();
        ((EditText) bp2.findViewById(R.id.edit)).setText("不保存");
        // Leaving step two with goback must not store "不保存". The project section therefore still
        // shows the stored note2, while the question shows what step one saved with next.
        bp2.findViewById(R.id.goback).performClick();
        hub.pause().resume();
        assertEquals("新问题", text(hub.get(), R.id.question));
        assertTrue(text(hub.get(), R.id.project).startsWith("旧名第2节"));

        // The preview of a saved BP can send it.
        hub.get().findViewById(R.id.look).performClick();
        LookBp look = (LookBp) open(shadowOf(hub.get()).getNextStartedActivity()).get();
        // Unlike the unsaved preview, a saved plan's preview can send, and passes its id on to the
        // contact picker.
        look.findViewById(R.id.send).performClick();
        assertEquals(bpId, shadowOf(look).getNextStartedActivity().getIntExtra("bp_id", 0));

        // Saving an edited plan replaces it in place: the store still holds one plan with the same
        // id, carrying the new name and note1.
        hub.get().findViewById(R.id.save).performClick();
        synchronized (store) {
            assertEquals(1, store.bps.size());
            assertEquals(bpId, store.bps.get(0).get("bp_id").getAsInt());
            assertEquals("新名", store.bps.get(0).get("bp_name").getAsString());
            assertEquals("新问题", store.bps.get(0).getAsJsonObject("detail").get("note1").getAsString());
        }
    }

    @Test
    public void myBpsListOwnBpsToggleTheDefaultSendAndDelete() throws Exception {
        // Type 1 users are the founders here and type 2 the investor; the other user's plan must
        // not appear in my list.
        int me = user("创业者", 1), other = user("别人", 1), investor = user("投资人", 2);
        // bp() numbers plans by store size, so first is 1, second is 2 and the other user's plan
        // is 3.
        int first = bp(me, "一号"), second = bp(me, "二号");
        bp(other, "别人的");
        login(me);
        MyBp myBp = Robolectric.buildActivity(MyBp.class).setup().get();
        ListView list = (ListView) myBp.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Only my two plans are listed, and the later one, "二号", is on top.
        assertEquals("二号", text(row, R.id.prj_name));

        // The row's label changes as soon as bp_this is tapped, while the server's default is
        // updated later and is polled. A second tap clears the default back to 0.
        row.findViewById(R.id.bp_this).performClick();
        assertEquals("· 默认", text(row, R.id.defaul));
        waitFor(() -> defaultBp(me) == second);
        row.findViewById(R.id.bp_this).performClick();
        assertEquals("", text(row, R.id.defaul));
        waitFor(() -> defaultBp(me) == 0);

        // send starts the noticeContact picker with the plan's id. The picker's result is then fed
        // back with the investor and plan id, and the server records the pair "investor>second" in
        // bpBox.
        row.findViewById(R.id.bp_send).performClick();
        Intent pick = shadowOf(myBp).getNextStartedActivity();
        assertEquals("android.rioan.cf.noticeContact", pick.getAction());
        assertEquals(second, pick.getIntExtra("bp_id", 0));
        shadowOf(myBp).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("contact_id", investor).putExtra("bp_id", second));
        waitFor(() -> "BP投递成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (store) {
            assertTrue(store.bpBox.contains(investor + ">" + second));
        }

        // Deleting the second row ("一号") asks for confirmation. After ok the activity finishes at
        // once, and the store drops from three plans to two, with plan first gone.
        list.getAdapter().getView(1, null, list).findViewById(R.id.bp_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.ok).performClick();
        assertTrue(myBp.isFinishing());
        waitFor(() -> {
            synchronized (store) {
                return store.bps.size() == 2;
            }
        });
        synchronized (store) {
            assertTrue(store.bps.stream().noneMatch(b -> b.get("bp_id").getAsInt() == first));
        }
    }

    @Test
    public void bpIsReadAsABookWhosePagingStopsAtBothEnds() throws Exception {
        int owner = user("创业者", 1), reader = user("投资人", 2);
        int bpId = bp(owner, "读本");
        login(reader);
        // Opening another user's plan counts a view and leaves the owner a type "A" notice whose
        // related6 is the reader.
        LookBp look = lookBp(bpId, owner);
        synchronized (store) {
            assertEquals(1, store.bps.get(0).get("view_count").getAsInt());
            JsonObject notice = store.notices.get(0);
            assertEquals(owner, notice.get("recv_user_id").getAsInt());
            assertEquals("A", notice.get("notice_type").getAsString());
            assertEquals(reader, notice.get("related6").getAsInt());
        }

        // The reader's page widget is the first child of l2.
        View page = ((LinearLayout) look.findViewById(R.id.l2)).getChildAt(0);
        assertTrue(page instanceof PageWidget);
        // Touches land 5 px from either screen edge: the right edge turns forward and the left
        // edge turns back. On the first page a back turn is refused.
        float left = 5, right = look.getWindowManager().getDefaultDisplay().getWidth() - 5;
        assertFalse(turn(page, left));
        int forward = 0;
        // The loop is capped at 50 so a widget that never stops turning fails the test instead of
        // hanging. The long notes from bp() give at least one forward turn.
        while (forward < 50 && turn(page, right)) {
            forward++;
        }
        assertTrue(forward >= 1 && forward < 50);
        assertFalse(turn(page, right));
        int back = 0;
        while (back < 50 && turn(page, left)) {
            back++;
        }
        // A forward turn on the last page is refused, and turning back reaches the first page in
        // as many steps as it took going forward.
        assertEquals(forward, back);

        // The older reader, in its edit mode, reads the draft from prefs bp.
        RuntimeEnvironment.getApplication().getSharedPreferences("bp", 0).edit().putString("question", "草稿的问题").commit();
        // turntest in "edit" mode builds its book from the "bp" preferences rather than from the
        // server, so the planted question appears under the first heading.
        Activity old = Robolectric.buildActivity(turntest.class, new Intent().putExtra("type", "edit")).setup().get();
        String book = new String(Files.readAllBytes(new File(old.getFilesDir(), "test.txt").toPath()), Charset.forName("gb2312"));
        assertTrue(book.contains("一、问题\n草稿的问题"));
    }

    @Test
    public void onlyAnInvestorFavouritesABp() throws Exception {
        int owner = user("创业者", 1), investor = user("投资人", 2), other = user("同行", 1);
        int bpId = bp(owner, "好项目");
        login(investor);
        LookBp look = lookBp(bpId, owner);
        look.findViewById(R.id.love).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The me tab's 我的BP row opens an investor's list: those sent to them and favourited.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.me_bp).performClick();
        Activity favourites = open(shadowOf(main).getNextStartedActivity()).get();
        // For a type 2 user, the me tab's BP row opens MyTweetOrAll, not MyBp.
        assertEquals(MyTweetOrAll.class, favourites.getClass());
        ListView list = (ListView) favourites.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        // Header and footer views are subtracted, so exactly one data row, the favourited plan, is
        // listed.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        login(other);
        LookBp seen = lookBp(bpId, owner);
        // Another founder (type 1) sees no favourite button. Calling go() on it directly still
        // only shows a toast, and bpBox gains no "other>bpId" entry.
        assertEquals(View.GONE, seen.findViewById(R.id.love).getVisibility());
        seen.go(seen.findViewById(R.id.love));
        assertEquals("投资人才能收藏", ShadowToast.getTextOfLatestToast());
        synchronized (store) {
            assertFalse(store.bpBox.contains(other + ">" + bpId));
        }
    }

    @Test
    public void bpIsSentToAnInvestorPickedAmongTheContacts() throws Exception {
        int me = user("创业者", 1), investor = user("投资人", 2), peer = user("同行", 1);
        int bpId = bp(me, "融资计划");
        // Both follows are mine, so the contact picker lists exactly the investor and the peer.
        synchronized (store) {
            store.follows.add(me + ">" + investor);
            store.follows.add(me + ">" + peer);
        }
        login(me);
        MyBp myBp = Robolectric.buildActivity(MyBp.class).setup().get();
        ListView mine = (ListView) myBp.findViewById(R.id.listview);
        waitFor(() -> mine.getAdapter() != null);
        // Tapping my plan in the list opens its preview.
        mine.performItemClick(null, 0, 0);
        LookBp look = (LookBp) open(shadowOf(myBp).getNextStartedActivity()).get();
        waitFor(() -> text(look, R.id.bpname).equals("融资计划"));
        look.findViewById(R.id.send).performClick();
        Intent pick = shadowOf(look).getNextStartedActivity();
        // The picker is opened from a copy, so the original intent can still be handed to
        // receiveResult as the request being answered.
        NoticeContactActivity contacts = (NoticeContactActivity) open(new Intent(pick)).get();
        ListView list = (ListView) contacts.findViewById(R.id.lvContact);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertEquals(2, list.getAdapter().getCount());
        // The item at position 1 is the investor; picking it finishes the picker with a result.
        list.performItemClick(null, 1, 1);
        assertTrue(contacts.isFinishing());
        // The picker's result code and intent are delivered to the preview as if the picker had
        // returned.
        shadowOf(look).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        waitFor(() -> "BP投递成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (store) {
            assertTrue(store.bpBox.contains(investor + ">" + bpId));
            // The latest notice is the send notice: type "A" to the investor, with the plan id in
            // related1 and the sender in related6.
            JsonObject notice = store.notices.get(store.notices.size() - 1);
            assertEquals(investor, notice.get("recv_user_id").getAsInt());
            assertEquals("A", notice.get("notice_type").getAsString());
            assertEquals(bpId, notice.get("related1").getAsInt());
            assertEquals(me, notice.get("related6").getAsInt());
        }
    }

    /** A DOWN and an UP on the page; whether the reader took the turn. */
    private static boolean turn(View page, float x) {
        long t = SystemClock.uptimeMillis();
        // The UP is sent only when the DOWN was consumed. At either end of the book the widget
        // refuses the DOWN, and that refusal is what stops the paging loops.
        boolean taken = page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        if (taken) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 100, 0));
        }
        return taken;
    }

    private LookBp lookBp(int bpId, int owner) throws Exception {
        // The preview is reached by its action, with the plan id and the owner's id as extras.
        Intent intent = new Intent("android.rioan.cf.tolookbp").putExtra("bp_id", bpId).putExtra("user_id", owner);
        LookBp look = (LookBp) open(intent).get();
        // The plan name appears only after the server's reply, so a non-empty name shows the plan
        // has loaded.
        waitFor(() -> text(look, R.id.bpname).length() > 0);
        return look;
    }

    /** Starts the activity the manifest resolves the intent to. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> open(Intent intent) throws Exception {
        // The intent must resolve to an activity in the manifest. The class is loaded by the name
        // the resolution gives, and setup() runs the activity up to resumed.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return Robolectric.buildActivity((Class<T>) Class.forName(info.activityInfo.name), intent).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int user(String nick, int type) {
        synchronized (store) {
            // Each phone number gets the store's next user id appended, so every user is
            // registered under a distinct number. The new id is read back from the reply's "user"
            // object.
            return store.addUser("1380000" + store.nextUserId, "pwd", nick, type).getAsJsonObject("user").get("user_id").getAsInt();
        }
    }

    private int defaultBp(int userId) {
        synchronized (store) {
            JsonObject user = store.users.get(userId).getAsJsonObject("user");
            // The stored user keeps the default in both "default_bp_id" and "bp_id". The two must
            // agree every time the poll reads them.
            assertEquals(user.get("default_bp_id").getAsInt(), user.get("bp_id").getAsInt());
            return user.get("default_bp_id").getAsInt();
        }
    }

    /** A stored BP of owner whose nine notes are long enough to fill several pages. */
    private int bp(int owner, String name) {
        synchronized (store) {
            JsonObject bp = new JsonObject();
            // Ids follow the list size, so plans added in order get 1, 2, 3…, as long as none has
            // been removed before.
            bp.addProperty("bp_id", store.bps.size() + 1);
            bp.addProperty("user_id", owner);
            bp.addProperty("proj_id", 0);
            bp.addProperty("proj_image", "");
            bp.addProperty("bp_name", name);
            bp.addProperty("view_count", 0);
            bp.addProperty("create_time", Store.now());
            bp.addProperty("space_time", "刚刚");
            JsonObject detail = new JsonObject();
            for (int i = 1; i <= 9; i++) {
                // For example, bp(me, "读本") gives note1 "读本第1节" and note2 "读本第2节" followed by
                // three copies of the long line; the long notes make the reader span several
                // pages.
                detail.addProperty("note" + i, name + "第" + i + "节" + (i == 1 ? "" : "\n很长的一段说明".repeat(3)));
            }
            bp.add("detail", detail);
            store.bps.add(bp);
            return bp.get("bp_id").getAsInt();
        }
    }

    private void login(int userId) {
        // AppTest's logIn signs the user in, and the session preference is then given a fresh
        // session from the store.
        logIn(userId);
        RuntimeEnvironment.getApplication().getSharedPreferences("session", 0).edit()
                .putString("app_session", store.newSession()).commit();
    }

    @Test
    public void bpPickerStillReturnsTheBpAfterItsAddButton() throws Exception {
        int me = user("创业者", 1);
        int bpId = bp(me, "好项目");
        login(me);
        MyTweetOrAll picker = Robolectric.buildActivity(MyTweetOrAll.class, new Intent(RuntimeEnvironment.getApplication(), MyTweetOrAll.class)
                .putExtra("type", "bp").putExtra("bp_send", "bp_send")).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        picker.findViewById(R.id.add).performClick();
        // Its add button still opens the plan editor.
        assertEquals("android.rioan.cf.toeditbp", shadowOf(picker).getNextStartedActivity().getAction());
        // Position 1 is the plan's row. Choosing it finishes the picker with the plan id as its
        // result, even after add has started the editor.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        assertTrue(picker.isFinishing());
        assertEquals(bpId, shadowOf(picker).getResultIntent().getIntExtra("bp_id", 0));
    }

    @Test
    public void readerFavouritesAndSendsWithoutWaitingKeepsItsPlanAndShowsTheDraftOnce() throws Exception {
        int owner = user("创业者", 1), investor = user("投资人", 2), peer = user("投资人二", 2);
        int bpId = bp(owner, "好项目");
        login(investor);
        LookBp look = lookBp(bpId, owner);
        // The favourite and the send are made inside whileServerWaits, and their toasts are
        // awaited only afterwards.
        whileServerWaits(() -> look.findViewById(R.id.love).performClick());
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        look.findViewById(R.id.send).performClick();
        Intent pick = shadowOf(look).getNextStartedActivity();
        whileServerWaits(() -> shadowOf(look).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("contact_id", peer)));
        waitFor(() -> "BP投递成功".equals(ShadowToast.getTextOfLatestToast()));
        // The logo still opens the plan's project after both replies.
        look.findViewById(R.id.logo).performClick();
        assertEquals("android.rioan.cf.toprjdetails", shadowOf(look).getNextStartedActivity().getAction());

        // The older reader in edit mode shows the draft once, however often it is opened.
        RuntimeEnvironment.getApplication().getSharedPreferences("bp", 0).edit().putString("question", "草稿").commit();
        // The edit-mode reader is opened twice. Both times it writes test.txt in the same files
        // directory as the preview.
        for (int i = 0; i < 2; i++) {
            Robolectric.buildActivity(turntest.class, new Intent().putExtra("type", "edit")).setup();
        }
        String book = new String(Files.readAllBytes(new File(look.getFilesDir(), "test.txt").toPath()), Charset.forName("gb2312"));
        // Splitting on the first heading gives two parts when the heading occurs once, so the
        // draft is not appended again on the second opening.
        assertEquals(2, book.split("一、问题").length);
    }

    @Test
    public void myBpInSendModeStaysInItAndSendsWithoutWaiting() throws Exception {
        int me = user("创业者", 1), investor = user("投资人", 2);
        int bpId = bp(me, "一号");
        login(me);
        // The "bp_send" extra puts MyBp into send mode.
        MyBp myBp = Robolectric.buildActivity(MyBp.class, new Intent().putExtra("bp_send", "bp_send")).setup().get();
        ListView list = (ListView) myBp.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        // Each tap on a row restarts MyBp with the tomybp action. Checking twice shows the mode
        // survives the first tap.
        for (int tap = 0; tap < 2; tap++) {
            list.performItemClick(null, 0, 0);
            assertEquals("android.rioan.cf.tomybp", shadowOf(myBp).getNextStartedActivity().getAction());
        }
        list.getAdapter().getView(0, null, list).findViewById(R.id.bp_send).performClick();
        Intent pick = shadowOf(myBp).getNextStartedActivity();
        // The picker's result is delivered while the server holds its reply, and the success toast
        // is awaited afterwards.
        whileServerWaits(() -> shadowOf(myBp).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("contact_id", investor).putExtra("bp_id", bpId)));
        waitFor(() -> "BP投递成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
