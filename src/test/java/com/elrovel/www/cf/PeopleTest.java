/*
 * Drives the app's discover and "me" screens under Robolectric against a server whose Store each
 * test fills through small helpers, then checks what the screens show and what the Store holds
 * after taps. signIn runs before every test: it writes a session and the store's config into
 * shared preferences, creates and logs in the current user, and only then builds MainActivity, so
 * the main screen starts signed in. Screens are opened from intents that MainActivity or another
 * screen started, resolved through the manifest, and are driven by picking popup options, swipe
 * buttons, dialog confirms and Choose screens. Store conditions are checked under the store's lock
 * through waitStore, and tests that change the store after screens are open take the same lock.
 */
package com.elrovel.www.cf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrovel.www.cf.Activity.Action_details;
import com.elrovel.www.cf.Activity.Entrepreneur;
import com.elrovel.www.cf.Activity.FansOrAttention;
import com.elrovel.www.cf.Activity.FoundSearch;
import com.elrovel.www.cf.Activity.MainActivity;
import com.elrovel.www.cf.Entity.Constants;
import com.elrovel.www.cf.view.XListView;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ActMethods;
import standin.ProjMethods;
import standin.Store;
import standin.TrendMethods;

/** Discover and people: search, profiles and follows, my lists, projects and activities, on data each test makes. */
public class PeopleTest extends AppTest {
    /**
     * The server's Store, fetched again for each test; tests both seed it and assert on it.
     */
    Store store;
    /**
     * Id of the signed-in user; follow keys in the store are built as "follower>followed", so
     * "me>x" means the current user follows x.
     */
    int me;
    MainActivity main;

    @Before
    public void signIn() {
        // Fetched first because every following step seeds or reads this store.
        store = server.store();
        Constants.isActive = true;
        app().getSharedPreferences("session", 0).edit().putString("app_session", store.newSession()).commit();
        // The city list is written as its JSON text, and each store config entry is copied as its
        // string form, so config values are all saved as strings.
        SharedPreferences.Editor config = app().getSharedPreferences("config", 0).edit().putString("city", store.cities.toString());
        for (String key : store.config.keySet()) {
            config.putString(key, store.config.get(key).toString());
        }
        config.commit();
        // Type 1 users show up in the partner search and type 2 users in the investor search, as
        // the filter counts in the second test show.
        me = user("我", 1);
        logIn(me);
        // setup() runs the create, start and resume steps, so the main screen is live before any
        // test clicks it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void projectSearchFiltersByCityLoadsMoreFollowsAndOpensTheProject() throws Exception {
        int owner = user("老王", 1);
        // 21 Beijing projects plus one Shanghai project make 22, which is two more than the first
        // page of 20.
        for (int i = 0; i < 21; i++) {
            project(owner, "北京项目" + i, "北京", 1, 1, 100);
        }
        int shanghai = project(owner, "上海项目", "上海", 2, 3, 800);
        Activity search = open(click(main, R.id.found_prj));
        ListView list = search.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 20);
        // The Shanghai project was added last yet comes first, so the list shows the newest
        // project first.
        assertEquals("上海项目", ((TextView) row(list, 0).findViewById(R.id.prj_name)).getText().toString());

        ((FoundSearch) search).onLoadMore();
        // Advances the main looper's clock so the delayed page request can run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> rows(list) == 22);

        pick(search, R.id.area, "上海");
        waitFor(() -> rows(list) == 1);
        // The row's follow button toggles: the first click adds "me>shanghai" and raises
        // follow_count to 1, and the second click removes both.
        View follow = row(list, 0).findViewById(R.id.zan1);
        follow.performClick();
        waitStore(() -> store.projFollows.contains(me + ">" + shanghai) && project(shanghai).get("follow_count").getAsInt() == 1);
        follow.performClick();
        waitStore(() -> !store.projFollows.contains(me + ">" + shanghai) && project(shanghai).get("follow_count").getAsInt() == 0);

        // The position passed here counts header rows, while row() skips them, so the two indexes
        // differ by the list's header count.
        list.performItemClick(row(list, 0), 1, 0);
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals("android.rioan.cf.toprjdetails", page.getAction());
        assertEquals(shanghai, page.getIntExtra("proj_id", 0));

        // The Shanghai project asks for 800, so it falls outside the lowest amount option and
        // inside the 501 to 1000 one.
        pick(search, R.id.financed_amount, "50万以下");
        waitFor(() -> rows(list) == 0);
        pick(search, R.id.financed_amount, "501万到1000万");
        waitFor(() -> rows(list) == 1);
        // The project was made with area code 2, which does not match this industry option, so the
        // list empties.
        pick(search, R.id.industry, "移动互联网");
        waitFor(() -> rows(list) == 0);
    }

    @Test
    public void peopleAndActivitySearchFilterByTheirOptions() throws Exception {
        JsonObject coder = store.user(user("程序员", 1));
        coder.getAsJsonObject("user").addProperty("user_role_text", "技术合伙人");
        coder.getAsJsonObject("detail").addProperty("work_year", "3");
        coder.getAsJsonObject("detail").addProperty("pioneer_state", "1");
        // This user has is_partner_can set to false, so the partner search shows 2 rows for the
        // three type 1 users.
        store.user(user("不让找", 1)).getAsJsonObject("user").addProperty("is_partner_can", false);
        JsonObject angel = store.user(user("天使", 2));
        angel.getAsJsonObject("detail").getAsJsonArray("investment_area_text").add("金融");
        user("教育投资人", 2);

        Activity partners = open(click(main, R.id.found_cyz));
        ListView list = partners.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 2);
        pick(partners, R.id.industry, "技术合伙人");
        waitFor(() -> rows(list) == 1);
        // Work years are matched to ranges: "3" fails "8年以上" and passes "3-5年".
        pick(partners, R.id.stage, "8年以上");
        waitFor(() -> rows(list) == 0);
        pick(partners, R.id.stage, "3-5年");
        waitFor(() -> rows(list) == 1);
        assertEquals("程序员", ((TextView) row(list, 0).findViewById(R.id.contactitem_nick)).getText().toString());
        // pioneer_state "1" does not match this option, so the one remaining partner is filtered
        // out.
        pick(partners, R.id.financed_amount, "准备创业");
        waitFor(() -> rows(list) == 0);

        Activity investors = open(click(main, R.id.found_tzr));
        ListView list2 = investors.findViewById(R.id.listview);
        waitFor(() -> rows(list2) == 2);
        // Only the angel has "金融" in investment_area_text, so the industry filter keeps one of the
        // two investors.
        pick(investors, R.id.stage, "金融");
        waitFor(() -> rows(list2) == 1);
        list2.performItemClick(row(list2, 0), 1, 0);
        Intent profile = shadowOf(investors).getNextStartedActivity();
        assertEquals("android.rioan.cf.toentrepreneur", profile.getAction());
        // The profile intent carries user_id as a long, so the stored id is read with getAsLong.
        assertEquals(angel.getAsJsonObject("user").get("user_id").getAsLong(), profile.getLongExtra("user_id", 0));

        // Cleared so only the three activities made next exist and the row counts are exact.
        store.acts.clear();
        int soon = act("明天的沙龙", inDays(1), 0);
        act("下月的沙龙", inDays(40), 0);
        act("收费的分享会", inDays(10), 100);
        Activity acts = open(click(main, R.id.found_act));
        ListView list3 = acts.findViewById(R.id.listview);
        waitFor(() -> rows(list3) == 3);
        // The charge filter "是" keeps only the activity with charge 100, and "否" keeps the two
        // free ones.
        pick(acts, R.id.financed_amount, "是");
        waitFor(() -> rows(list3) == 1);
        assertEquals("收费的分享会", ((TextView) row(list3, 0).findViewById(R.id.act_name)).getText().toString());
        pick(acts, R.id.financed_amount, "否");
        waitFor(() -> rows(list3) == 2);
        // Of the two free activities only the one a day away falls within three days, so the list
        // drops to the one whose id is kept in soon.
        pick(acts, R.id.stage, "三日内");
        waitFor(() -> rows(list3) == 1);
        list3.performItemClick(row(list3, 0), 1, 0);
        assertEquals(soon, shadowOf(acts).getNextStartedActivity().getIntExtra("act_id", 0));
    }

    @Test
    public void profileCountsTheViewTogglesTheFollowAndOpensItsEntries() throws Exception {
        int founder = user("创始人", 1);
        // Both BP fields are set to 7, and the BP intent below must carry that id.
        store.user(founder).getAsJsonObject("user").addProperty("default_bp_id", 7);
        store.user(founder).getAsJsonObject("user").addProperty("bp_id", 7);
        project(founder, "他的项目", "北京", 1, 1, 50);
        // Records the founder as applied to activity 1, which the store already holds, so the
        // profile's activity tab has one row.
        store.actApplies.add(founder + ">1");
        Activity profile = open(new Intent("android.rioan.cf.toentrepreneur").putExtra("user_id", (long) founder));
        waitFor(() -> ((TextView) profile.findViewById(R.id.info_name)).getText().toString().equals("创始人"));
        waitFor(() -> rows(field(profile, "listView_prj")) == 1);
        // Opening the profile raises the founder's view_count from 0 to 1 on the server.
        assertEquals(1, store.user(founder).getAsJsonObject("user").get("view_count").getAsInt());

        View follow = profile.findViewById(R.id.attention_her);
        follow.performClick();
        // A follow changes three things: the follow key, the founder's fans_count and the current
        // user's follow_count; the second click must undo all three.
        waitStore(() -> store.follows.contains(me + ">" + founder) && count(founder, "fans_count") == 1 && count(me, "follow_count") == 1);
        follow.performClick();
        waitStore(() -> !store.follows.contains(me + ">" + founder) && count(founder, "fans_count") == 0 && count(me, "follow_count") == 0);

        profile.findViewById(R.id.info_bianji_button2).performClick();
        Intent bp = shadowOf(profile).getNextStartedActivity();
        assertEquals("android.rioan.cf.tolookbp", bp.getAction());
        assertEquals(7, bp.getIntExtra("bp_id", 0));
        assertEquals(founder, bp.getIntExtra("user_id", 0));

        profile.findViewById(R.id.attention2).performClick();
        waitFor(() -> rows(field(profile, "listView_act")) == 1);

        // This entry opens FansOrAttention with type 2 for the founder; the fans test opens type 1
        // for another user's fans.
        profile.findViewById(R.id.attentions).performClick();
        Intent following = shadowOf(profile).getNextStartedActivity();
        assertEquals(FansOrAttention.class.getName(), following.getComponent().getClassName());
        assertEquals(2, following.getIntExtra("type", 0));
        assertEquals(founder, following.getLongExtra("user_id", 0));

        // Sharing writes the target into the "shared" preferences: here the founder's id with type
        // "C", while the activity page writes type "A".
        profile.findViewById(R.id.share).performClick();
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
        assertEquals(founder, app().getSharedPreferences("shared", 0).getInt("id", 0));
        assertEquals("C", app().getSharedPreferences("shared", 0).getString("type", null));

        profile.findViewById(R.id.info_bianji_button).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals("android.rioan.cf.noticeChat", chat.getAction());
        // The chat intent carries the user id as a string, hence the concatenation with "".
        assertEquals(founder + "", chat.getStringExtra("send_user_id"));
    }

    @Test
    public void fansAndFollowingListTheirUsersAndOpenTheirProfiles() throws Exception {
        int fan = user("粉丝甲", 1), star = user("大牛", 2), other = user("路人", 1);
        store.follows.add(fan + ">" + me);
        store.follows.add(me + ">" + star);
        store.follows.add(other + ">" + star);
        // Opens the me tab first, as the me_fans and me_attention entries are clicked on it.
        click(main, R.id.tab_me);
        Activity fans = open(click(main, R.id.me_fans));
        ListView list = fans.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 1);
        assertEquals("粉丝", ((TextView) fans.findViewById(R.id.title)).getText().toString());
        // Here position 0 selects the first user, unlike the search lists, where position 1 is
        // used.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(fan, shadowOf(fans).getNextStartedActivity().getLongExtra("user_id", 0));

        Activity following = open(click(main, R.id.me_attention));
        ListView list2 = following.findViewById(R.id.listview);
        waitFor(() -> rows(list2) == 1);
        assertEquals("大牛", ((TextView) row(list2, 0).findViewById(R.id.contactitem_nick)).getText().toString());

        // From a profile the lists are that user's.
        Activity starFans = open(new Intent(app(), FansOrAttention.class).putExtra("type", 1).putExtra("user_id", (long) star));
        ListView list3 = starFans.findViewById(R.id.listview);
        waitFor(() -> rows(list3) == 2);
    }

    @Test
    public void myProjectsAndTrendsSwipeRemove() throws Exception {
        int other = user("别人", 1);
        int mine = project(me, "我的项目", "北京", 1, 1, 100);
        // Two of the three projects are mine, so my projects list shows 2 rows; other's project
        // must stay untouched.
        project(me, "另一个项目", "上海", 2, 2, 200);
        project(other, "别人的项目", "北京", 1, 1, 100);
        // Gives the project to be deleted a follow, so the delete must also drop it.
        store.projFollows.add(me + ">" + mine);
        click(main, R.id.tab_me);
        Activity my = open(click(main, R.id.me_prj));
        ListView list = my.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 2);

        // Row 1 is the older project, the one kept in mine, since lists put the newest first;
        // after the delete the store keeps 2 projects, no follows, and no type "A" feed item with
        // related1 equal to mine.
        swipe(list, 1, "删除");
        confirm();
        waitStore(() -> store.projects.size() == 2 && store.projFollows.isEmpty()
                && store.trends.stream().noneMatch(t -> t.get("trend_type").getAsString().equals("A") && t.get("related1").getAsInt() == mine));
        waitFor(() -> rows(list) == 1);

        // Builds a type "C" trend for the current user, which the me_tweet list shows; deleting
        // its row must drop that object from store.trends.
        JsonObject tweet = TrendMethods.newTrend(store, me, "C");
        store.trends.add(tweet);
        Activity tweets = open(click(main, R.id.me_tweet));
        ListView list2 = tweets.findViewById(R.id.listview);
        waitFor(() -> rows(list2) == 1);
        swipe(list2, 0, "删除");
        confirm();
        waitStore(() -> !store.trends.contains(tweet));
    }

    @Test
    public void followedProjectsUnfollowAndJoinedActivitiesOpen() throws Exception {
        int other = user("别人", 1);
        int followed = project(other, "关注的项目", "北京", 1, 1, 100);
        project(other, "没关注的项目", "北京", 1, 1, 100);
        store.projFollows.add(me + ">" + followed);
        // follow_count starts at 1 so the unfollow can be seen to lower it to 0 along with the
        // follow key.
        project(followed).addProperty("follow_count", 1);
        // The current user has applied to activity 2, so the joined-activities list has one row
        // that opens act_id 2.
        store.actApplies.add(me + ">2");
        click(main, R.id.tab_me);
        Activity my = open(click(main, R.id.me_prj_follow));
        ListView list = my.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 1);
        assertEquals("关注项目", ((TextView) my.findViewById(R.id.title)).getText().toString());
        swipe(list, 0, "取消关注");
        confirm();
        waitStore(() -> store.projFollows.isEmpty() && project(followed).get("follow_count").getAsInt() == 0);

        Activity acts = open(click(main, R.id.me_act));
        ListView list2 = acts.findViewById(R.id.listview);
        waitFor(() -> rows(list2) == 1);
        list2.performItemClick(row(list2, 0), 1, 0);
        assertEquals(2, shadowOf(acts).getNextStartedActivity().getIntExtra("act_id", 0));
    }

    @Test
    public void addProjectStoresItWithItsFeedItemAndEditChangesIt() throws Exception {
        int partner = user("合伙人", 1);
        store.follows.add(me + ">" + partner);
        click(main, R.id.tab_me);
        Activity my = open(click(main, R.id.me_prj));
        // Waits for the info_tishi text before pressing add.
        waitFor(() -> ((TextView) my.findViewById(R.id.info_tishi)).getText().length() > 0);
        my.findViewById(R.id.add).performClick();
        // The add button's intent goes straight to open, which resolves its screen through the
        // manifest.
        Activity add = open(shadowOf(my).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.proj_name)).setText("云端记账");
        ((EditText) add.findViewById(R.id.proj_sign)).setText("小店的账本");
        ((EditText) add.findViewById(R.id.core_advantage)).setText("十万家门店");
        ((EditText) add.findViewById(R.id.finc_amount)).setText("300");
        choose(add, R.id.city, "上海");
        choose(add, R.id.stage, "已上线");
        choose(add, R.id.industry, "企业服务");

        add.findViewById(R.id.team).performClick();
        Intent teamPick = shadowOf(add).getNextStartedActivity();
        Activity contacts = open(teamPick);
        ListView contactList = contacts.findViewById(R.id.lvContact);
        waitFor(() -> rows(contactList) == 1);
        contactList.performItemClick(row(contactList, 0), 1, 0);
        shadowOf(add).receiveResult(teamPick, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        assertEquals("合伙人", ((TextView) add.findViewById(R.id.team)).getText().toString());

        // The logo result is delivered as an 8 by 8 bitmap in the "data" extra.
        add.findViewById(R.id.logo).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        add.findViewById(R.id.save).performClick();
        // Finishing right after the click, with the store read with no wait, shows the project was
        // stored before the screen closed.
        assertTrue(add.isFinishing());

        JsonObject p = store.projects.get(0);
        int id = p.get("proj_id").getAsInt();
        assertEquals("云端记账", p.get("proj_name").getAsString());
        assertEquals("上海", p.get("city").getAsString());
        assertEquals("已上线", p.get("proj_grogress_text").getAsString());
        assertEquals("企业服务", p.get("proj_area_text").getAsString());
        assertEquals(300, p.get("finc_amount").getAsInt());
        assertEquals(partner, p.getAsJsonArray("partner").get(0).getAsInt());
        // The logo was uploaded, so the stored link points under the server's files path.
        assertTrue(p.get("proj_logo").getAsString().startsWith(store.baseUrl + "/files/"));
        // Saving also appends a type "A" feed item whose related1 is the project id, related2 its
        // name and first image the same logo link.
        JsonObject feed = store.trends.get(store.trends.size() - 1);
        assertEquals("A", feed.get("trend_type").getAsString());
        assertEquals(id, feed.get("related1").getAsInt());
        assertEquals("云端记账", feed.get("related2").getAsString());
        assertEquals(p.get("proj_logo").getAsString(), feed.getAsJsonArray("img_links").get(0).getAsString());

        // Back on my projects, reloaded: its swipe 编辑 opens the project with its values, and a save
        // changes only what was edited, in the project and its feed item.
        Activity my2 = open(shadowOf(add).getNextStartedActivity());
        ListView list = my2.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 1);
        swipe(list, 0, "编辑");
        Activity edit = open(shadowOf(my2).getNextStartedActivity());
        assertEquals("云端记账", ((EditText) edit.findViewById(R.id.proj_name)).getText().toString());
        assertEquals("已上线", ((TextView) edit.findViewById(R.id.stage)).getText().toString());
        assertEquals("300", ((EditText) edit.findViewById(R.id.finc_amount)).getText().toString());
        ((EditText) edit.findViewById(R.id.proj_name)).setText("云端记账Pro");
        edit.findViewById(R.id.save).performClick();
        assertTrue(edit.isFinishing());
        // p and feed are the same objects the store holds, so these checks see the edit made in
        // place; the other fields and the single project count show nothing else changed.
        assertEquals("云端记账Pro", p.get("proj_name").getAsString());
        assertEquals("云端记账Pro", feed.get("related2").getAsString());
        assertEquals("企业服务", p.get("proj_area_text").getAsString());
        assertEquals(partner, p.getAsJsonArray("partner").get(0).getAsInt());
        assertEquals(1, store.projects.size());
    }

    @Test
    public void projectPageShowsTeamAndProgressFollowsAndComments() throws Exception {
        int owner = user("老板", 1), partner = user("搭档", 1), commenter = user("路人", 1);
        store.user(partner).getAsJsonObject("user").addProperty("user_role_text", "技术合伙人");
        int id = project(owner, "好项目", "北京", 1, 1, 100);
        JsonObject p = project(id);
        // Adding partner to the partner array makes a team of two: the owner, then the partner
        // with their role text.
        p.getAsJsonArray("partner").add(partner);
        JsonObject step = new JsonObject();
        step.addProperty("start_date", "2016-03-01");
        step.addProperty("proj_state_text", "天使轮");
        step.addProperty("amount", "100");
        step.addProperty("co_name", "某某资本");
        // One progress step, which the page formats as state, then "融资" with the amount and "W",
        // then "来自" with the firm's name, joined by commas.
        p.getAsJsonArray("progress").add(step);
        JsonObject earlier = new JsonObject();
        earlier.addProperty("proj_id", id);
        earlier.addProperty("contents", "有意思");
        earlier.addProperty("comt_user_id", commenter);
        earlier.addProperty("comt_id", 1);
        earlier.addProperty("back_user_id", 0);
        earlier.addProperty("create_time", "2016-01-01 10:00:00");
        // A comment by commenter with back_user_id 0, which the later reply targets.
        store.projComments.add(earlier);

        Activity page = open(new Intent("android.rioan.cf.toprjdetails").putExtra("proj_id", id));
        waitFor(() -> ((TextView) field(page, "proj_name")).getText().toString().equals("好项目"));
        assertEquals("老板", ((TextView) field(page, "ceo_name")).getText().toString());
        ListView team = field(page, "team_list"), progress = field(page, "pro_list");
        assertEquals(2, team.getAdapter().getCount());
        assertEquals("技术合伙人", ((TextView) team.getAdapter().getView(1, null, team).findViewById(R.id.type)).getText().toString());
        assertEquals("天使轮,融资100W,来自某某资本",
                ((TextView) progress.getAdapter().getView(0, null, progress).findViewById(R.id.progress_content)).getText().toString());

        Button follow = page.findViewById(R.id.zan_count);
        follow.performClick();
        // A project follow also leaves the owner one notice of type "D".
        waitStore(() -> project(id).get("follow_count").getAsInt() == 1 && notices(owner, "D") == 1);
        follow.performClick();
        waitStore(() -> project(id).get("follow_count").getAsInt() == 0 && !store.projFollows.contains(me + ">" + id));

        page.findViewById(R.id.prj_comment).performClick();
        ListView comments = field(page, "listView");
        waitFor(() -> rows(comments) == 1);
        // Tapping the comment makes the next send a reply to its author, so the new comment has
        // back_user_id set to commenter and both owner and commenter get a "C" notice.
        comments.performItemClick(row(comments, 0), 1, 0);
        EditText input = field(page, "edit_content");
        input.setText("同意");
        // The input is given focus before send is pressed.
        shadowOf(page).setCurrentFocus(input);
        page.findViewById(R.id.send).performClick();
        waitStore(() -> store.projComments.size() == 2 && project(id).get("comt_count").getAsInt() == 1
                && notices(owner, "C") == 1 && notices(commenter, "C") == 1);
        assertEquals(commenter, store.projComments.get(1).get("back_user_id").getAsInt());
        assertEquals(2, rows(comments));

        ((View) field(page, "creat")).performClick();
        Intent founder = shadowOf(page).getNextStartedActivity();
        assertEquals(Entrepreneur.class.getName(), founder.getComponent().getClassName());
        assertEquals(owner, founder.getLongExtra("user_id", 0));
        page.findViewById(R.id.shared).performClick();
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
        assertEquals(id, app().getSharedPreferences("shared", 0).getInt("id", 0));
    }

    @Test
    public void activityPageAppliesOnceListsApplicantsAndTakesComments() throws Exception {
        // Activity 1 already exists in the store, free and with the name checked below.
        Activity page = open(new Intent("android.rioan.cf.actionDetails").putExtra("act_id", 1));
        Button apply = field(page, "btn_partIn");
        TextView joined = page.findViewById(R.id.join_people);
        waitFor(() -> ((TextView) field(page, "action_name")).getText().toString().equals("创业者周末路演"));
        assertEquals("免费", ((TextView) field(page, "active_part_price")).getText().toString());

        whileServerWaits(apply::performClick);
        waitFor(() -> apply.getText().toString().equals("已报名"));
        assertEquals("1", joined.getText().toString());
        // A second tap after applying changes nothing: the joined count stays "1" and the store
        // keeps apply_count 1.
        apply.performClick();
        assertEquals("1", joined.getText().toString());
        assertEquals(1, store.acts.get(0).get("apply_count").getAsInt());
        assertTrue(store.actApplies.contains(me + ">1"));

        // A fresh page for the same activity reads the stored application and shows the button as
        // applied and disabled.
        Activity again = open(new Intent("android.rioan.cf.actionDetails").putExtra("act_id", 1));
        waitFor(() -> ((Button) field(again, "btn_partIn")).getText().toString().equals("已报名"));
        assertFalse(((Button) field(again, "btn_partIn")).isEnabled());

        page.findViewById(R.id.layout_join).performClick();
        ListView applicants = field(page, "attentionListView");
        waitFor(() -> rows(applicants) == 1);
        applicants.performItemClick(row(applicants, 0), 1, 0);
        assertEquals(me, shadowOf(page).getNextStartedActivity().getLongExtra("user_id", 0));

        page.findViewById(R.id.layout_plun).performClick();
        ListView comments = field(page, "commentListView");
        // Waits for the comment text view to become visible before typing.
        waitFor(() -> ((View) field(page, "textComment")).getVisibility() == View.VISIBLE);
        EditText input = field(page, "questContent");
        input.setText("报名了");
        ((View) field(page, "questBtn")).performClick();
        waitFor(() -> rows(comments) == 1);
        assertEquals("1", ((TextView) page.findViewById(R.id.plun_count)).getText().toString());
        // The comment count rises on the screen and in the store.
        assertEquals(1, store.acts.get(0).get("comt_count").getAsInt());

        page.findViewById(R.id.nav_share).performClick();
        assertEquals("A", app().getSharedPreferences("shared", 0).getString("type", null));
    }

    @Test
    public void searchPagesKeepTheFirstPageFiltersWithoutWaitingAndAnEmptyRefreshShowsNoRows() throws Exception {
        // Seeds 42 projects, 21 of them in Beijing, 22 investors, 21 of whom list "金融", and 22
        // activities, 21 of them free, so each filter leaves one more than a page of 20.
        int owner = user("老王", 1);
        for (int i = 0; i < 21; i++) {
            project(owner, "北京项目" + i, "北京", 1, 1, 100);
            project(owner, "上海项目" + i, "上海", 1, 1, 100);
            store.user(user("金融投资人" + i, 2)).getAsJsonObject("detail").getAsJsonArray("investment_area_text").add("金融");
        }
        user("教育投资人", 2);
        store.acts.clear();
        for (int i = 0; i < 21; i++) {
            act("免费沙龙" + i, inDays(10), 0);
        }
        act("收费的分享会", inDays(10), 100);
        // A type "B" trend for owner, the one row of the recruitment list.
        JsonObject recruit = TrendMethods.newTrend(store, owner, "B");
        store.trends.add(recruit);

        // Projects: a pull before the first page has come, then pages of 20 by city.
        FoundSearch[] prj = new FoundSearch[1];
        // The load more is pulled before the first page has come; the list must still end with one
        // first page of 20, then 40 after a real load more.
        whileServerWaits(() -> loadMore(prj[0] = Robolectric.buildActivity(FoundSearch.class,
                new Intent(app(), FoundSearch.class).putExtra("type", "prj")).setup().get()));
        ListView list = prj[0].findViewById(R.id.listview);
        waitFor(() -> rows(list) == 20);
        whileServerWaits(() -> loadMore(prj[0]));
        waitFor(() -> rows(list) == 40);
        // With the city filter the list restarts at 20 Beijing rows, and the next page adds one:
        // the oldest, "北京项目0", at index 20.
        pick(prj[0], R.id.area, "北京");
        waitFor(() -> rows(list) == 20);
        whileServerWaits(() -> loadMore(prj[0]));
        waitFor(() -> rows(list) == 21);
        assertEquals("北京项目0", ((TextView) row(list, 20).findViewById(R.id.prj_name)).getText().toString());

        // Investors by industry, free activities: the second page has the one more that matches.
        Activity tzr = open(click(main, R.id.found_tzr));
        ListView list2 = tzr.findViewById(R.id.listview);
        waitFor(() -> rows(list2) == 20);
        pick(tzr, R.id.stage, "金融");
        // With the filter on, the first row is the newest match, "金融投资人20", showing the list was
        // replaced by the filtered page.
        waitFor(() -> ((TextView) row(list2, 0).findViewById(R.id.contactitem_nick)).getText().toString().equals("金融投资人20"));
        whileServerWaits(() -> loadMore(tzr));
        waitFor(() -> rows(list2) == 21);
        Activity acts = open(click(main, R.id.found_act));
        ListView list3 = acts.findViewById(R.id.listview);
        waitFor(() -> rows(list3) == 20);
        pick(acts, R.id.financed_amount, "否");
        waitFor(() -> ((TextView) row(list3, 0).findViewById(R.id.act_name)).getText().toString().equals("免费沙龙20"));
        whileServerWaits(() -> loadMore(acts));
        waitFor(() -> rows(list3) == 21);

        // Recruitments: a refresh that finds none shows none.
        Activity zm = open(click(main, R.id.found_zm));
        ListView list4 = zm.findViewById(R.id.listview);
        waitFor(() -> rows(list4) == 1);
        // Removed under the store's lock, the same lock waitStore takes to read it.
        synchronized (store) {
            store.trends.remove(recruit);
        }
        // The refresh finds no recruitment and the list must empty rather than keep the old row.
        refresh(zm);
        waitFor(() -> rows(list4) == 0);
    }

    @Test
    public void myListsPageWithoutWaitingAndAnEmptyRefreshShowsNoRows() throws Exception {
        project(me, "我的项目", "北京", 1, 1, 100);
        for (int i = 0; i < 21; i++) {
            JsonObject tweet = TrendMethods.newTrend(store, me, "C");
            // Distinct seconds, 10 to 30, give the 21 tweets a fixed order across the two pages.
            tweet.addProperty("create_time", "2016-01-01 10:00:" + (10 + i));
            store.trends.add(tweet);
        }
        click(main, R.id.tab_me);
        Activity my = open(click(main, R.id.me_prj));
        ListView list = my.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 1);
        // Clearing all projects under the lock makes the next refresh return nothing, and the
        // shown row must go.
        synchronized (store) {
            store.projects.clear();
        }
        refresh(my);
        waitFor(() -> rows(list) == 0);

        Activity tweets = open(click(main, R.id.me_tweet));
        ListView list2 = tweets.findViewById(R.id.listview);
        waitFor(() -> rows(list2) == 20);
        whileServerWaits(() -> loadMore(tweets));
        waitFor(() -> rows(list2) == 21);
    }

    // ---- data the tests make

    int user(String nick, int type) {
        // The phone is "139" followed by the next user id modulo 100,000,000, so each user gets a
        // distinct number while ids stay under that bound; the new user's user_id is returned.
        return store.addUser("139" + (store.nextUserId % 100000000), "pwd", nick, type).getAsJsonObject("user").get("user_id").getAsInt();
    }

    int count(int user, String key) throws Exception {
        // Reads a numeric counter such as fans_count or follow_count from the user's "user"
        // object.
        return store.user(user).getAsJsonObject("user").get(key).getAsInt();
    }

    /**
     * Stores a project through ProjMethods with the given city, area code, stage code and amount,
     * and returns its new proj_id; proj_sign is the name followed by "的介绍".
     */
    int project(int owner, String name, String city, int area, int stage, int amount) {
        JsonObject fields = new JsonObject();
        fields.addProperty("proj_name", name);
        fields.addProperty("proj_sign", name + "的介绍");
        fields.addProperty("city", city);
        fields.addProperty("proj_area", area);
        fields.addProperty("proj_grogress", stage);
        fields.addProperty("finc_amount", amount);
        return ProjMethods.addProject(store, owner, fields).get("proj_id").getAsInt();
    }

    JsonObject project(int id) {
        // Returns the stored object itself, so changes to it change the store; get() throws
        // NoSuchElementException when no project has that id.
        return store.projects.stream().filter(p -> p.get("proj_id").getAsInt() == id).findFirst().get();
    }

    /**
     * Adds an activity in Beijing with no image or details that starts and ends at the same time,
     * and returns its act_id; charge 0 makes it free.
     */
    int act(String subject, String start, int charge) {
        JsonObject a = new JsonObject();
        a.addProperty("act_subject", subject);
        a.addProperty("act_image", "");
        a.addProperty("start_time", start);
        a.addProperty("end_time", start);
        a.addProperty("act_position", "北京");
        a.addProperty("charge", charge);
        a.addProperty("act_details", "");
        a.addProperty("city", "北京");
        a.addProperty("area", "教育");
        return ActMethods.addAct(store, a).get("act_id").getAsInt();
    }

    static String inDays(int days) {
        // The long literal keeps the product from overflowing: 40 days is 3,456,000,000 ms, above
        // the int limit of 2,147,483,647.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + days * 86400000L));
    }

    int notices(int user, String type) {
        // Counts the store's notices sent to a user with a given notice_type.
        return (int) store.notices.stream().filter(n -> n.get("recv_user_id").getAsInt() == user
                && n.get("notice_type").getAsString().equals(type)).count();
    }

    // ---- driving the screens

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clicks a view of the activity and returns the intent it started. */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns null when the click started nothing; open then fails its assertNotNull.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String resolve(Intent intent) {
        // Resolves through the package manager, so an intent with only an action reaches the
        // activity the manifest declares for it; no match leaves info null and the next line
        // throws.
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        return info.activityInfo.name;
    }

    /** Starts the activity the manifest gives the intent. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        assertNotNull(intent);
        // Builds the resolved class with a copy of the intent, and setup() takes it through
        // create, start and resume.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(resolve(intent)), new Intent(intent)).setup().get();
    }

    static int rows(ListView list) {
        Adapter adapter = list.getAdapter();
        // Counts data rows only: an adapter of 22 with one header and one footer gives 20, and a
        // list with no adapter yet counts as 0.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view of data row i (after the list's header rows). */
    static View row(ListView list, int i) {
        // Passes a null convertView, so each call builds a new row view; clicks on it act on that
        // view's listeners, not on a view on screen.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    static TextView findText(View v, String text) {
        // Depth first in child order; returns the first view whose text equals the string exactly,
        // or null.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens a search filter and picks an option of its drop-down. */
    static void pick(Activity search, int filter, String option) {
        search.findViewById(filter).performClick();
        // Uses the popup the filter click opened last; an option that is not found gives null and
        // the click throws.
        findText(shadowOf(app()).getLatestPopupWindow().getContentView(), option).performClick();
    }

    /** Presses a swipe-menu button of a row. */
    static void swipe(ListView list, int i, String button) {
        findText(row(list, i), button).performClick();
    }

    /** Pulls a list up for its next page; the screen asks up to 1.5 s later. */
    static void loadMore(Activity screen) {
        ((XListView.IXListViewListener) screen).onLoadMore();
        // Idles two seconds of the main looper's clock, more than the screen's 1.5 s delay, so the
        // request is sent before the test waits for rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Pulls a list down to reload it; the screen asks up to 1.5 s later. */
    static void refresh(Activity screen) {
        ((XListView.IXListViewListener) screen).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Confirms the delete dialog. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Presses the confirm button of the dialog shown last, which the swipe delete opens.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /** Picks an option on the Choose screen a field opens, and hands the result back. */
    static void choose(Activity activity, int field, String option) throws Exception {
        activity.findViewById(field).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        Activity choose = open(started);
        findText(choose.findViewById(R.id.choose), option).performClick();
        // Robolectric does not hand results back by itself, so the Choose screen's result intent
        // is delivered to the field's screen by hand, and the field must then show the chosen
        // option.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals(option, ((TextView) activity.findViewById(field)).getText().toString());
    }

    void waitStore(Callable<Boolean> condition) throws Exception {
        // Each check of the condition runs under the store's lock, the same lock the tests take
        // when they change the store.
        waitFor(() -> {
            synchronized (store) {
                return condition.call();
            }
        });
    }

    @Test
    public void projectPageThatCannotBeReadClosesItsDialogAndLoadsMoreCommentsWithoutWaiting() throws Exception {
        int owner = user("老板", 1);
        int id = project(owner, "旧项目", "北京", 1, 1, 100);
        // A project kept from before it had a weibo link: its reply lacks weibosite.
        project(id).remove("weibosite");
        // 25 comments: the first page shows 20 and a load more adds the last 5.
        for (int i = 0; i < 25; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("proj_id", id);
            c.addProperty("contents", "评论" + i);
            c.addProperty("comt_user_id", owner);
            c.addProperty("comt_id", i + 1);
            c.addProperty("back_user_id", 0);
            c.addProperty("create_time", String.format("2016-01-01 10:%02d:00", i));
            store.projComments.add(c);
        }
        Activity page = open(new Intent("android.rioan.cf.toprjdetails").putExtra("proj_id", id));
        Dialog progress = field(page, "myProgress");
        waitFor(() -> !progress.isShowing());
        // Taps the BP entry after the dialog has closed.
        page.findViewById(R.id.lookbp).performClick();

        ListView comments = field(page, "listView");
        waitFor(() -> rows(comments) == 20);
        whileServerWaits(() -> loadMore(page));
        waitFor(() -> rows(comments) == 25);
    }

    @Test
    public void profileTabsTappedTogetherFillTheirOwnListsAndBackAfterTheBpStillRefreshesContacts() throws Exception {
        int founder = user("创始人", 1);
        store.user(founder).getAsJsonObject("user").addProperty("default_bp_id", 7);
        JsonObject tweet = TrendMethods.newTrend(store, founder, "C");
        store.trends.add(tweet);
        JsonObject wanted = TrendMethods.newTrend(store, founder, "B");
        store.trends.add(wanted);
        // The "contacts" extra makes going back send the contactsUpdateReceiver broadcast, checked
        // at the end.
        Activity profile = open(new Intent("android.rioan.cf.toentrepreneur").putExtra("user_id", (long) founder).putExtra("contacts", "contacts"));
        waitFor(() -> ((TextView) profile.findViewById(R.id.info_name)).getText().toString().equals("创始人"));
        // 吐槽, then 招募 before the first reply
        whileServerWaits(() -> {
            profile.findViewById(R.id.tucao).performClick();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            profile.findViewById(R.id.recruit).performClick();
        });
        ListView tucao = field(profile, "listView_tucao"), recruits = field(profile, "listView_ret");
        waitFor(() -> rows(tucao) == 1 && rows(recruits) == 1);
        tucao.performItemClick(row(tucao, 0), 1, 0);
        assertEquals(tweet.get("trend_id").getAsInt(), shadowOf(profile).getNextStartedActivity().getIntExtra("trend_id", 0));
        recruits.performItemClick(row(recruits, 0), 1, 0);
        assertEquals(wanted.get("trend_id").getAsInt(), shadowOf(profile).getNextStartedActivity().getIntExtra("trend_id", 0));

        profile.findViewById(R.id.info_bianji_button2).performClick();
        assertEquals("android.rioan.cf.tolookbp", shadowOf(profile).getNextStartedActivity().getAction());
        profile.onBackPressed();
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "com.elrovel.contactsUpdateReceiver".equals(i.getAction())));
    }

    @Test
    public void activityPageOnItsCommentsLoadsThemOnceKeepsThemWhileASendIsAnsweredAndLikesOnceLoaded() throws Exception {
        JsonObject old = new JsonObject();
        old.addProperty("act_id", 1);
        old.addProperty("contents", "沙发");
        old.addProperty("comt_user_id", me);
        old.addProperty("comt_id", 1);
        old.addProperty("back_user_id", 0);
        old.addProperty("create_time", "2016-01-01 10:00:00");
        store.actComments.add(old);
        store.acts.get(0).addProperty("comt_count", 1);
        // Counts the comment list requests, and holds those made once hold is set.
        standin.Method list = ((java.util.Map<String, standin.Method>) field(server, "methods")).get("act.comt_list");
        AtomicInteger lists = new AtomicInteger();
        AtomicBoolean hold = new AtomicBoolean();
        CountDownLatch release = new CountDownLatch(1);
        server.register("act.comt_list", f -> {
            lists.incrementAndGet();
            try {
                // Only calls made after hold is set wait, for up to 10 seconds, on release.
                if (hold.get()) release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return list.call(f);
        });
        // The shared flag as no activity page has yet loaded its comments.
        Constants.tagComment = 1;
        Intent toComments = new Intent(app(), Action_details.class).putExtra("act_id", 1).putExtra("message", "message");
        Activity[] opened = new Activity[1];
        // A like before the details have loaded.
        whileServerWaits(() -> {
            // Built and liked inside whileServerWaits, so the like is tapped before the details
            // have loaded.
            opened[0] = Robolectric.buildActivity(Action_details.class, toComments).setup().get();
            opened[0].findViewById(R.id.zan_img).performClick();
        });
        Activity page = opened[0];
        ListView comments = field(page, "commentListView");
        TextView likes = page.findViewById(R.id.zan);
        waitFor(() -> ((TextView) field(page, "action_name")).getText().length() > 0 && rows(comments) == 1);
        page.findViewById(R.id.zan_img).performClick();
        // The like tapped before loading is not counted; the one after loading shows "1".
        assertEquals("1", likes.getText().toString());
        // Half a second of real time lets any extra comment request arrive before the count is
        // checked.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        // Only one comment list request: opening on the comments loads them once.
        assertEquals(1, lists.get());
        assertEquals(1, rows(comments));

        hold.set(true);
        ((EditText) field(page, "questContent")).setText("报名了");
        View send = field(page, "questBtn");
        // The send triggers a second list request, which hold keeps waiting; meanwhile the list
        // keeps its row and the count already shows "2".
        whileServerWaits(send::performClick);
        waitFor(() -> lists.get() == 2);
        // The reload is not answered yet: the shown list still has its row.
        assertEquals(1, rows(comments));
        assertEquals("2", ((TextView) page.findViewById(R.id.plun_count)).getText().toString());
        // Letting the held request go shows the new comment as a second row.
        release.countDown();
        waitFor(() -> rows(comments) == 2);
    }

    @Test
    public void activityPageLoadsMoreCommentsAndRefreshesWithoutWaiting() throws Exception {
        // 25 comments, so the first page holds 20, a load more gives 25, and a refresh goes back
        // to the first 20.
        for (int i = 0; i < 25; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("act_id", 1);
            c.addProperty("contents", "评论" + i);
            c.addProperty("comt_user_id", me);
            c.addProperty("comt_id", i + 1);
            c.addProperty("back_user_id", 0);
            c.addProperty("create_time", String.format("2016-01-01 10:%02d:00", i));
            store.actComments.add(c);
        }
        Action_details page = Robolectric.buildActivity(Action_details.class,
                new Intent(app(), Action_details.class).putExtra("act_id", 1).putExtra("message", "message")).setup().get();
        ListView comments = field(page, "commentListView");
        waitFor(() -> rows(comments) == 20);
        // Pulled up, then down: each asks 1.5 s later, and its rows come once the server answers.
        whileServerWaits(() -> loadMore(page));
        waitFor(() -> rows(comments) == 25);
        whileServerWaits(() -> refresh(page));
        waitFor(() -> rows(comments) == 20);
    }
}
