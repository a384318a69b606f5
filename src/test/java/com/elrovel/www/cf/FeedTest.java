/*
 * Drives the feed screens under Robolectric against the test server: the home feed and its follow
 * view, trend pages and comments, hot topics, the image viewer, posting dynamics and recruits, and
 * sharing. @Before clears trends and acts, adds the users me and other, and marks the app online;
 * @After resets that flag. trend() stores a trend carrying every key the rows read, timed by n so
 * larger n is newer, and the tests then read what the screens and the server left in the store.
 * rows(), row() and footer() hide the header and footer the lists wrap their adapters with.
 */
package com.elrovel.www.cf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrovel.www.cf.Activity.Dynamic;
import com.elrovel.www.cf.Activity.Entrepreneur;
import com.elrovel.www.cf.Activity.FoundSearch;
import com.elrovel.www.cf.Activity.HotComt;
import com.elrovel.www.cf.Activity.MainActivity;
import com.elrovel.www.cf.Activity.MyTweetOrAll;
import com.elrovel.www.cf.Activity.NoticeChatActivity;
import com.elrovel.www.cf.Activity.Recruit;
import com.elrovel.www.cf.Activity.Shared_view;
import com.elrovel.www.cf.Activity.SpaceImageDetailActivity;
import com.elrovel.www.cf.Activity.TrendComt;
import com.elrovel.www.cf.Entity.Constants;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.ActMethods;
import standin.ProjMethods;
import standin.Store;

/** The feed jobs, run from their screens against the stand-in. */
public class FeedTest extends AppTest {
    /**
     * The server's store. Trends, comments and notices are read under its lock because the server
     * updates them while requests are answered.
     */
    Store store;
    /**
     * me and other are added fresh before every test.
     */
    int me, other;

    @Before
    public void users() throws Exception {
        store = server.store();
        // The image loader is a process-wide singleton, so it is set up only once for all tests.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        // Already online: BaseActivity opens no push socket in these tests.
        Constants.isActive = true;
        // Trends and acts are emptied so the ids trend() derives from the list size start at 1 and
        // feed counts hold only this test's items.
        store.acts.clear();
        store.trends.clear();
        me = store.addUser("13800000001", "123456", "小明", 1).getAsJsonObject("user").get("user_id").getAsInt();
        other = store.addUser("13800000002", "123456", "小红", 1).getAsJsonObject("user").get("user_id").getAsInt();
    }

    @After
    public void offline() {
        Constants.isActive = false;
    }

    @Test
    public void homeFeedListsTrendsNewestFirstWithFollowViewAndOpensRows() throws Exception {
        // Trends are added after login but before MainActivity starts, so the first feed load sees
        // them.
        login();
        store.follows.add(me + ">" + other);
        // Minutes 1, 2 and 3 make the project trend newest, then the recruit, then the tweet. Row
        // 1 is the top data row, since position 0 is the list header.
        trend(other, "C", "今天融资了", 1);
        JsonObject recruit = trend(me, "B", "招CTO", 2);
        recruit.getAsJsonArray("demand_user_role_text").add("技术合伙人");
        recruit.addProperty("related1", 7);
        // The recruit carries its project's id in related1 and the project logo, which lives under
        // the server's files path, as its only image.
        recruit.getAsJsonArray("img_links").add(server.url().replace("/api", "/files/logo.png"));
        JsonObject prj = trend(other, "A", "", 3);
        prj.addProperty("related1", 7);
        // A type "A" row shows the project name from related2 and opens the project named by
        // related1.
        prj.addProperty("related2", "智能农场");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.home_list);
        waitFor(() -> rows(list) == 3);
        assertEquals("智能农场", text(row(list, 1), R.id.prj_name));
        assertEquals("招CTO", text(row(list, 2), R.id.content));
        assertEquals("今天融资了", text(row(list, 3), R.id.content));

        // Tapping a plain tweet opens its trend page with the author's text and name. The page's
        // comment list loads from the server.
        list.performItemClick(row(list, 3), 3, 3);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("android.rioan.cf.totrendcomt", open.getAction());
        TrendComt page = Robolectric.buildActivity(TrendComt.class, open).setup().get();
        assertEquals("今天融资了", text(page.getWindow().getDecorView(), R.id.tucao));
        assertEquals("小红", text(page.getWindow().getDecorView(), R.id.name));
        ListView comments = page.findViewById(R.id.listview);
        waitFor(() -> comments.getAdapter() != null);

        list.performItemClick(row(list, 1), 1, 1);
        open = shadowOf(main).getNextStartedActivity();
        assertEquals("android.rioan.cf.toprjdetails", open.getAction());
        assertEquals(7, open.getIntExtra("proj_id", 0));

        // a recruitment's page shows its project's logo, which opens the project
        list.performItemClick(row(list, 2), 2, 2);
        TrendComt recruitPage = Robolectric.buildActivity(TrendComt.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(shown(recruitPage.getWindow().getDecorView(), R.id.tucaopic1));
        recruitPage.findViewById(R.id.tucaopic1).performClick();
        assertEquals(7, shadowOf(recruitPage).getNextStartedActivity().getIntExtra("proj_id", 0));

        main.findViewById(R.id.home_follow).performClick();
        waitFor(() -> rows(list) == 2);
        assertEquals("智能农场", text(row(list, 1), R.id.prj_name));
        assertEquals("今天融资了", text(row(list, 2), R.id.content));
    }

    @Test
    public void praiseIsCountedOncePerUserEvenFromAStaleRow() throws Exception {
        login();
        JsonObject tweet = trend(other, "C", "求赞", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.home_list);
        waitFor(() -> rows(list) == 1);
        // The row is bound once here and stays unchanged while the praise is made on the trend
        // page.
        View row = row(list, 1);

        // praised on its page first, then on the feed row loaded before
        row.findViewById(R.id.comment_click).performClick();
        TrendComt page = Robolectric.buildActivity(TrendComt.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> text(page.getWindow().getDecorView(), R.id.zan).equals("0"));
        // The page praises first, and the server raises the count to 1.
        page.findViewById(R.id.zan1).performClick();
        waitFor(() -> read(tweet, "praise_count") == 1);
        // The stale row then shows 1 without the server count rising again, so a user's praise is
        // counted once.
        row.findViewById(R.id.praise_click).performClick();
        assertEquals("1", text(row, R.id.praise));

        main.findViewById(R.id.home_new).performClick();
        waitFor(() -> rows(list) == 1);
        assertEquals("1", text(row(list, 1), R.id.praise));
        assertEquals(1, read(tweet, "praise_count"));
        // Only one praise notice, type "D", is sent to the author, naming the trend in related1.
        List<JsonObject> praised = notices("D");
        assertEquals(1, praised.size());
        assertEquals(other, praised.get(0).get("recv_user_id").getAsInt());
        assertEquals(tweet.get("trend_id").getAsInt(), praised.get(0).get("related1").getAsInt());
    }

    @Test
    public void emptyFeedAndEmptyFollowViewSayingSo() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView tishi = main.findViewById(R.id.home_tishi);
        // With no trends the hint becomes visible once the empty reply has been applied.
        waitFor(() -> tishi.getVisibility() == View.VISIBLE);
        assertEquals("还没有动态", tishi.getText().toString());

        // My own trend does not count in the follow view, so that view gets its own empty hint and
        // no rows.
        trend(me, "C", "自己的动态不在关注里", 1);
        main.findViewById(R.id.home_follow).performClick();
        waitFor(() -> tishi.getVisibility() == View.VISIBLE);
        assertEquals("你关注的人还没有动态", tishi.getText().toString());
        assertEquals(0, rows(main.findViewById(R.id.home_list)));
    }

    @Test
    public void feedLoadsMoreUntilPastTheEndAndRefreshesOnPull() throws Exception {
        login();
        // 25 trends at minutes 1–25; the first page holds 20, newest first.
        for (int i = 1; i <= 25; i++) {
            trend(other, "C", "动态" + i, i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.home_list);
        waitFor(() -> rows(list) == 20);
        assertEquals("动态25", text(row(list, 1), R.id.content));

        // Tapping the footer loads the remaining five, ending with the oldest. A further tap finds
        // nothing new, and the footer label returns to "查看更多" with 25 rows kept.
        loadMore(list);
        waitFor(() -> rows(list) == 25);
        assertEquals("动态1", text(row(list, 25), R.id.content));
        loadMore(list);
        waitFor(() -> "查看更多".equals(footer(list).getText().toString()));
        assertEquals(25, rows(list));

        // A newer trend is added, then a downward drag of 400 px from the top acts as a pull to
        // refresh.
        trend(me, "C", "最新的", 26);
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400, 0));
        // Idling the main looper for a second lets the refresh run. The list then restarts at one
        // page of 20 headed by the new trend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> rows(list) == 20 && text(row(list, 1), R.id.content).equals("最新的"));
    }

    @Test
    public void trendPageAddsACommentAndRaisesTheCount() throws Exception {
        login();
        JsonObject tweet = trend(other, "C", "说说看", 1);
        // The trend already counts one comment, matching the single stored comment below.
        tweet.addProperty("comt_count", 1);
        JsonObject old = new JsonObject();
        old.addProperty("comt_id", 1);
        old.addProperty("trend_id", tweet.get("trend_id").getAsInt());
        old.addProperty("contents", "沙发");
        old.addProperty("comt_user_id", other);
        for (String k : "comt_nick_name comt_user_image back_nick_name back_user_image space_time".split(" ")) {
            old.addProperty(k, "");
        }
        old.addProperty("back_user_id", 0);
        // Each stored comment sets every key the comment rows read.
        old.addProperty("create_time", "2024-01-01 10:00:00");
        store.trendComments.add(old);

        // The "message" extra is set alongside the trend id the page loads by.
        Intent intent = new Intent("android.rioan.cf.totrendcomt").putExtra("message", "message")
                .putExtra("trend_id", tweet.get("trend_id").getAsInt());
        TrendComt page = Robolectric.buildActivity(TrendComt.class, intent).setup().get();
        ListView comments = page.findViewById(R.id.listview);
        waitFor(() -> comments.getAdapter() != null && rows(comments) == 1);
        EditText edit = page.findViewById(R.id.edit_content);
        edit.setText("写得好");
        edit.requestFocus();
        // Focus is set both on the view and in the shadow, so the page sees the field as focused
        // when send is tapped.
        shadowOf(page).setCurrentFocus(edit);
        page.findViewById(R.id.send).performClick();
        // The new comment heads the list straight after the tap. The server's count and the type
        // "C" notice to the author are polled for afterwards.
        assertEquals("写得好", text(row(comments, 1), R.id.content));
        waitFor(() -> read(tweet, "comt_count") == 2);
        List<JsonObject> replies = notices("C");
        assertEquals(1, replies.size());
        assertEquals(other, replies.get(0).get("recv_user_id").getAsInt());
        assertEquals("写得好", replies.get(0).get("notice_content").getAsString());

        // Reopening the page shows the stored count of 2 and the new comment first.
        TrendComt again = Robolectric.buildActivity(TrendComt.class, intent).setup().get();
        ListView list = again.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && rows(list) == 2);
        assertEquals("2", text(again.getWindow().getDecorView(), R.id.plun));
        assertEquals("写得好", text(row(list, 1), R.id.content));
    }

    @Test
    public void hotTopicsListRecommendedAndHotTweetsThatOpenTheirPages() throws Exception {
        login();
        JsonObject project = new JsonObject();
        project.addProperty("proj_id", 9);
        project.addProperty("proj_name", "智能农场");
        // One stored project gives the recommended list its first title.
        store.projects.add(project);
        JsonObject recruit = trend(other, "B", "招设计师", 1);
        trend(other, "C", "冷门", 2);
        JsonObject hot = trend(me, "C", "热门", 3);
        hot.addProperty("praise_count", 1);
        // Only "热门" has a praise. The recruit appears among the recommended titles, not among the
        // hot tweets.
        trend(me, "C", "最冷", 4);
        HotComt page = Robolectric.buildActivity(HotComt.class).setup().get();
        LinearLayout tuij = page.findViewById(R.id.tuij);
        ListView tweets = page.findViewById(R.id.listview);
        waitFor(() -> tweets.getAdapter() != null);
        // a divider after each recommended title
        assertEquals(4, tuij.getChildCount());
        assertEquals("智能农场", ((TextView) tuij.getChildAt(0)).getText().toString());
        tuij.getChildAt(2).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals("android.rioan.cf.totrendcomt", open.getAction());
        assertEquals(recruit.get("trend_id").getAsInt(), open.getIntExtra("trend_id", 0));

        // The three "C" tweets are listed, with the praised one first.
        assertEquals(3, tweets.getAdapter().getCount());
        tweets.performItemClick(tweets.getAdapter().getView(0, null, tweets), 0, 0);
        open = shadowOf(page).getNextStartedActivity();
        assertEquals(hot.get("trend_id").getAsInt(), open.getIntExtra("trend_id", 0));
    }

    @Test
    public void imageViewerPagesFromTheTappedPictureOfEachCallerForm() throws Exception {
        login();
        JsonObject tweet = trend(other, "C", "三张图", 1);
        for (String u : new String[] {"http://127.0.0.1:18080/files/a.jpg", "http://127.0.0.1:18080/files/b.jpg", "http://127.0.0.1:18080/files/c.jpg"}) {
            tweet.getAsJsonArray("img_links").add(u);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.home_list);
        waitFor(() -> rows(list) == 1);
        // image2 is the second picture, so the viewer opens on page index 1 of three.
        row(list, 1).findViewById(R.id.image2).performClick();
        ViewPager pager = pager(shadowOf(main).getNextStartedActivity());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Given the JSON array of links, the viewer reads "tag" as a 1-based picture number: tag 3
        // opens index 2.
        Intent json = new Intent(main, SpaceImageDetailActivity.class).putExtra("imageUrl", tweet.get("img_links").toString()).putExtra("tag", 3);
        assertEquals(2, pager(json).getCurrentItem());
        // A single link in imageUrl1 gives a one-page viewer.
        Intent one = new Intent(main, SpaceImageDetailActivity.class).putExtra("imageUrl1", "http://127.0.0.1:18080/files/a.jpg");
        assertEquals(1, pager(one).getAdapter().getCount());
        // The profile takes the user id as a long extra.
        Entrepreneur profile = Robolectric.buildActivity(Entrepreneur.class,
                new Intent(main, Entrepreneur.class).putExtra("user_id", (long) other)).setup().get();
        waitFor(() -> text(profile.getWindow().getDecorView(), R.id.info_name).equals("小红"));
        profile.findViewById(R.id.info_headimageview).performClick();
        Intent avatar = shadowOf(profile).getNextStartedActivity();
        String url = avatar.getStringExtra("imageUrl2");
        assertTrue(url.startsWith("drawable://"));
        assertEquals("default_portrait", profile.getResources().getResourceEntryName(Integer.parseInt(url.substring("drawable://".length()))));
        assertEquals(0, pager(avatar).getCurrentItem());
    }

    @Test
    public void dynamicPostsTextAndAPhotoThatMyTrendsThenList() throws Exception {
        login();
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), MyTweetOrAll.class).putExtra("type", "C");
        MyTweetOrAll myTrends = Robolectric.buildActivity(MyTweetOrAll.class, mine).setup().get();
        myTrends.findViewById(R.id.add).performClick();
        Intent toDynamic = shadowOf(myTrends).getNextStartedActivity();
        assertEquals("android.rioan.cf.todynamic", toDynamic.getAction());
        Dynamic dynamic = Robolectric.buildActivity(Dynamic.class, toDynamic).setup().get();
        ((EditText) dynamic.findViewById(R.id.edit_tucao)).setText("新的一天");

        // The picked photo is a 4×4 PNG served for a content URI through the shadow content
        // resolver.
        Uri photo = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(dynamic.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png.toByteArray()));
        GridView grid = dynamic.findViewById(R.id.grid);
        // Grid item 0 asks for a picture with ACTION_GET_CONTENT for a result. Delivering the URI
        // adds the photo, growing the grid from one item to two.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent pick = shadowOf(dynamic).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(dynamic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(2, grid.getAdapter().getCount());

        // The store is read right after the click with no waitFor, and trends was emptied, so the
        // new trend is the first one.
        dynamic.findViewById(R.id.send).performClick();
        JsonObject posted;
        synchronized (store) {
            posted = store.trends.get(0);
        }
        assertEquals("C", posted.get("trend_type").getAsString());
        assertEquals("新的一天", posted.get("trend_content").getAsString());
        assertEquals(1, posted.getAsJsonArray("img_links").size());
        // The photo is uploaded and its link points at the server's files path.
        assertTrue(posted.getAsJsonArray("img_links").get(0).getAsString().startsWith(server.url().replace("/api", "/files/")));
        // After posting, Dynamic returns to MyTweetOrAll, which is rebuilt from that intent and
        // lists the new trend.
        Intent back = shadowOf(dynamic).getNextStartedActivity();
        assertEquals(MyTweetOrAll.class.getName(), back.getComponent().getClassName());

        MyTweetOrAll reloaded = Robolectric.buildActivity(MyTweetOrAll.class, back).setup().get();
        ListView list = reloaded.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && rows(list) == 1);
        assertEquals("新的一天", text(row(list, 1), R.id.tucao_content));
        assertTrue(shown(row(list, 1), R.id.tucao_content));
    }

    @Test
    public void recruitPostsRolesTextAndAChosenProjectThatTheRecruitSearchLists() throws Exception {
        login();
        // Recruit builds its role boxes from the "config" preferences, so the store's role list
        // and cities are copied there first.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putString("user_role", store.config.get("user_role").toString())
                .putString("city", store.cities.toString()).commit();
        JsonObject fields = new JsonObject();
        fields.addProperty("proj_name", "智能农场");
        fields.addProperty("proj_sign", "种地也智能");
        // The project is added through the project methods with no logo, which is why the
        // recruit's img_links ends up empty.
        int projId = ProjMethods.addProject(store, me, fields).get("proj_id").getAsInt();
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), MyTweetOrAll.class).putExtra("type", "B");
        MyTweetOrAll myRecruits = Robolectric.buildActivity(MyTweetOrAll.class, mine).setup().get();
        myRecruits.findViewById(R.id.add).performClick();
        Intent toRecruit = shadowOf(myRecruits).getNextStartedActivity();
        assertEquals("android.rioan.cf.torecruit", toRecruit.getAction());
        Recruit recruit = Robolectric.buildActivity(Recruit.class, toRecruit).setup().get();

        LinearLayout roles = recruit.findViewById(R.id.roles);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < roles.getChildCount(); i++) {
            names.add(((CheckBox) roles.getChildAt(i)).getText().toString());
        }
        // Investor roles are not offered as recruit roles.
        assertTrue(names.contains("技术合伙人") && !names.contains("投资人") && !names.contains("投资经理"));
        ((CheckBox) roles.getChildAt(names.indexOf("技术合伙人"))).setChecked(true);
        ((CheckBox) roles.getChildAt(names.indexOf("设计师"))).setChecked(true);
        ((EditText) recruit.findViewById(R.id.edit_content)).setText("一起做智能农场");
        // Choosing a project opens MyTweetOrAll for a result. The chooser's result intent is
        // handed back to Recruit as the answer to that request.
        recruit.findViewById(R.id.choose_prj).performClick();
        Intent choose = shadowOf(recruit).getNextStartedActivityForResult().intent;
        assertEquals("android.rioan.cf.tomytweetorall", choose.getAction());
        MyTweetOrAll chooser = Robolectric.buildActivity(MyTweetOrAll.class, new Intent(choose)).setup().get();
        ListView projects = chooser.findViewById(R.id.listview);
        waitFor(() -> projects.getAdapter() != null && rows(projects) == 1);
        projects.performItemClick(row(projects, 1), 1, 1);
        shadowOf(recruit).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        recruit.findViewById(R.id.send).performClick();
        JsonObject posted;
        synchronized (store) {
            posted = store.trends.get(store.trends.size() - 1);
        }
        assertEquals("B", posted.get("trend_type").getAsString());
        JsonArray wanted = posted.getAsJsonArray("demand_user_role_text");
        // Roles are stored in the order of the boxes checked, together with the chosen project's
        // id and name.
        assertEquals("[\"技术合伙人\",\"设计师\"]", wanted.toString());
        assertEquals(projId, posted.get("related1").getAsInt());
        assertEquals("智能农场", posted.get("related2").getAsString());
        // the project has no logo
        assertEquals("[]", posted.get("img_links").toString());
        // After posting, Recruit returns to MyTweetOrAll.
        assertEquals(MyTweetOrAll.class.getName(), shadowOf(recruit).getNextStartedActivity().getComponent().getClassName());

        // The "zm" search lists the new recruit.
        FoundSearch search = Robolectric.buildActivity(FoundSearch.class,
                new Intent(RuntimeEnvironment.getApplication(), FoundSearch.class).putExtra("type", "zm")).setup().get();
        ListView found = search.findViewById(R.id.listview);
        waitFor(() -> found.getAdapter() != null && rows(found) == 1);
    }

    @Test
    public void shareBoardReportsTheShareAndSharesOntoTheOwnFeed() throws Exception {
        login();
        JsonObject act = new JsonObject();
        act.addProperty("act_subject", "路演日");
        act.addProperty("recommended", true);
        // A recommended act is the only feed item, labelled "推荐".
        int actId = ActMethods.addAct(store, act).get("act_id").getAsInt();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.home_list);
        waitFor(() -> rows(list) == 1);
        // the operators' item: recommended, and its avatar opens the activity
        assertEquals("推荐", text(row(list, 1), R.id.type));
        assertEquals("路演日", text(row(list, 1), R.id.prj_name));
        assertTrue(shown(row(list, 1), R.id.prj_name));
        row(list, 1).findViewById(R.id.info_headimageview).performClick();
        assertEquals(actId, shadowOf(main).getNextStartedActivity().getIntExtra("act_id", 0));
        // The share button opens the share board as a popup window. Its first button reports the
        // share, which raises the act's share_count.
        row(list, 1).findViewById(R.id.share_click).performClick();
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        board.getContentView().findViewById(R.id.wechat).performClick();
        waitFor(() -> read(act, "share_count") == 1);

        // The board's cy button opens Shared_view for a post on my own feed.
        board.getContentView().findViewById(R.id.cy).performClick();
        Intent toShare = shadowOf(main).getNextStartedActivity();
        assertEquals("android.rioan.cf.tosharedview", toShare.getAction());
        Shared_view share = Robolectric.buildActivity(Shared_view.class, toShare).setup().get();
        ((EditText) share.findViewById(R.id.edit_tucao)).setText("值得一去");
        share.findViewById(R.id.send).performClick();
        // Sending finishes Shared_view and restarts MainActivity with the "share" extra.
        waitFor(share::isFinishing);
        Intent back = shadowOf(share).getNextStartedActivity();
        assertEquals("share", back.getStringExtra("share"));

        MainActivity feed = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        ListView rows = feed.findViewById(R.id.home_list);
        waitFor(() -> rows(rows) == 2);
        // The share card is the newest row. It names the act as "活动-" plus its subject and opens
        // the act when tapped.
        View card = row(rows, 1);
        assertEquals("分享", text(card, R.id.type));
        assertEquals("值得一去", text(card, R.id.content));
        assertEquals("活动-路演日", text(card, R.id.shared_name));
        rows.performItemClick(card, 1, 1);
        Intent open = shadowOf(feed).getNextStartedActivity();
        assertEquals("android.rioan.cf.actionDetails", open.getAction());
        assertEquals(actId, open.getIntExtra("act_id", 0));
    }

    @Test
    public void shareToAContactSendsAChatCardKeptForThem() throws Exception {
        login();
        // Shared_view reads what it shares from the "shared" preferences: type, title, content and
        // id.
        RuntimeEnvironment.getApplication().getSharedPreferences("shared", 0).edit().putString("type", "F")
                .putString("title", "动态").putString("shareContent", "今天融资了").putInt("id", 3).commit();
        // The "contact" extras make the share go to a single contact as a chat message instead of
        // to the feed.
        Intent intent = new Intent("android.rioan.cf.tosharedview").putExtra("scence_type", "D").putExtra("contact", "contact")
                .putExtra("contact_name", "小红").putExtra("contact_id", other).putExtra("contact_image", "");
        Shared_view share = Robolectric.buildActivity(Shared_view.class, intent).setup().get();
        share.findViewById(R.id.send).performClick();
        waitFor(share::isFinishing);
        assertEquals(NoticeChatActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        // The chat card is kept as a type "E" notice from me to other. It carries the shared
        // trend's id and text in related1 and related2.
        List<JsonObject> chats = notices("E");
        assertEquals(1, chats.size());
        JsonObject card = chats.get(0);
        assertEquals(other, card.get("recv_user_id").getAsInt());
        assertEquals(me, card.get("send_user_id").getAsInt());
        assertEquals("E", card.get("chat_type").getAsString());
        assertEquals("C", card.get("trend_type").getAsString());
        assertEquals(3, card.get("related1").getAsInt());
        assertEquals("今天融资了", card.get("related2").getAsString());
    }

    /** Logged in as me, with the app_session the start screen got. */
    private void login() {
        // The session preference is written before logIn, so requests the screens make afterwards
        // carry a session the store issued.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", 0).edit().putString("app_session", store.newSession()).commit();
        logIn(me);
    }

    /** A trend with every Index key, made at minute n of a fixed hour (later n = newer). */
    private JsonObject trend(int userId, String type, String content, int n) throws Exception {
        // The id is the list size plus one, which matches trend_id and numbers trends 1, 2, 3…
        // because trends is emptied before each test.
        JsonObject t = new JsonObject();
        int id = store.trends.size() + 1;
        t.addProperty("id", id);
        t.addProperty("trend_id", id);
        t.addProperty("is_praised", false);
        t.addProperty("praise_count", 0);
        t.addProperty("comt_count", 0);
        // Every key a row reads is present, most as blank strings, so binding finds no missing
        // field.
        for (String k : "scence_type ctry space_time df_p_id df_p_img df_p_name related2 proj_area related3 position related4 related5 related6 related7".split(" ")) {
            t.addProperty(k, "");
        }
        t.addProperty("trend_content", content);
        t.addProperty("trend_type", type);
        // For example, n = 5 gives minute 05. The format only yields a valid time for n up to 59.
        t.addProperty("create_time", String.format("2024-01-01 10:%02d:00", n));
        t.add("img_links", new JsonArray());
        t.add("demand_user_role_text", new JsonArray());
        t.addProperty("user_id", userId);
        t.addProperty("nick_name", store.user(userId).getAsJsonObject("user").get("nick_name").getAsString());
        t.addProperty("user_image", "");
        t.addProperty("related1", 0);
        store.trends.add(t);
        return t;
    }

    /**
     * Held under the store lock because the server updates these same objects.
     */
    private int read(JsonObject o, String key) {
        synchronized (store) {
            return o.get(key).getAsInt();
        }
    }

    /**
     * Collects the stored notices of one notice_type, in the order they were stored.
     */
    private List<JsonObject> notices(String type) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (store) {
            for (JsonObject n : store.notices) {
                if (n.get("notice_type").getAsString().equals(type)) found.add(n);
            }
        }
        return found;
    }

    /** Data rows of a list with the XListView header and footer. */
    private static int rows(ListView list) {
        // For example, 20 trends with one header and one footer give an adapter count of 22 and 20
        // rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Positions count the header, which is why the first data row is 1. Each call binds a new
     * view.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static TextView footer(ListView list) {
        // The footer is the adapter's last item; its first child is the label that both shows the
        // load-more state and takes the tap.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return (TextView) ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
    }

    private static void loadMore(ListView list) {
        footer(list).performClick();
    }

    /** Whether the view and every parent up to the root are visible. */
    private static boolean shown(View root, int id) {
        // The root itself is not checked; the walk stops once it reaches it.
        for (View v = root.findViewById(id); v != root; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static ViewPager pager(Intent intent) {
        // The viewer's ViewPager is the first child of the content root.
        SpaceImageDetailActivity viewer = Robolectric.buildActivity(SpaceImageDetailActivity.class, intent).setup().get();
        return (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void aTrendPraisedInMyTrendsStaysPraisedWhenItsRowIsBoundAgain() throws Exception {
        login();
        trend(me, "C", "赞一下", 1);
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), MyTweetOrAll.class).putExtra("type", "C");
        MyTweetOrAll myTrends = Robolectric.buildActivity(MyTweetOrAll.class, mine).setup().get();
        ListView list = myTrends.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && rows(list) == 1);
        // The praise is made on a row bound earlier. Binding the row again must show the count of
        // 1 and the praised icon.
        row(list, 1).findViewById(R.id.zan1).performClick();
        View again = row(list, 1);
        assertEquals("1", text(again, R.id.zan));
        assertEquals(R.drawable.tweet_praise, shadowOf(((android.widget.ImageView) again.findViewById(R.id.zan1)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void trendPageTakesACommentBeforeItsListLoadsWithoutAPositionAndLoadsMoreWithoutWaiting() throws Exception {
        login();
        JsonObject tweet = trend(other, "C", "说说看", 1);
        // The trend is stored without a position key, which the page must cope with.
        tweet.remove("position");
        // 25 comments at minutes 1–25, enough for one page of 20 and a second page of 5.
        for (int i = 1; i <= 25; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("comt_id", i);
            c.addProperty("trend_id", tweet.get("trend_id").getAsInt());
            c.addProperty("contents", "评论" + i);
            c.addProperty("comt_user_id", other);
            for (String k : "comt_nick_name comt_user_image back_nick_name back_user_image".split(" ")) {
                c.addProperty(k, "");
            }
            c.addProperty("back_user_id", 0);
            c.addProperty("create_time", String.format("2024-01-01 10:%02d:00", i));
            store.trendComments.add(c);
        }
        Intent intent = new Intent("android.rioan.cf.totrendcomt").putExtra("message", "message")
                .putExtra("trend_id", tweet.get("trend_id").getAsInt());
        TrendComt[] opened = new TrendComt[1];
        // The page is opened and a comment is sent while the server holds back its reply, so the
        // comment goes in before the comment list has loaded.
        whileServerWaits(() -> {
            opened[0] = Robolectric.buildActivity(TrendComt.class, intent).setup().get();
            EditText edit = opened[0].findViewById(R.id.edit_content);
            edit.setText("抢先");
            shadowOf(opened[0]).setCurrentFocus(edit);
            opened[0].findViewById(R.id.send).performClick();
        });
        TrendComt page = opened[0];
        ListView comments = page.findViewById(R.id.listview);
        // The new comment is shown at once, and it stays first after the first page of 20 arrives.
        assertEquals("抢先", text(row(comments, 1), R.id.content));
        waitFor(() -> rows(comments) == 20);
        assertEquals("抢先", text(row(comments, 1), R.id.content));
        assertEquals(View.GONE, page.findViewById(R.id.area_tubiao).getVisibility());

        // Load more is tapped while the server waits, and idling the main looper runs the work it
        // posts meanwhile.
        whileServerWaits(() -> {
            loadMore(comments);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        });
        // 20 + 5 stored comments + the new one make 26 rows, and the oldest stored comment is
        // last.
        waitFor(() -> rows(comments) == 26);
        assertEquals("评论1", text(row(comments, 26), R.id.content));
    }

    @Test
    public void feedRowsShowRecruitTextOnAReusedRowOpenActivityCommentsAndShareWithoutWaiting() throws Exception {
        login();
        // A tweet with no text, then two recruits, the newer one with scence_type "C". The act is
        // not recommended.
        trend(me, "C", "", 1);
        trend(other, "B", "招CTO", 2);
        trend(other, "B", "招设计师", 3).addProperty("scence_type", "C");
        JsonObject act = new JsonObject();
        act.addProperty("act_subject", "路演日");
        int actId = ActMethods.addAct(store, act).get("act_id").getAsInt();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.home_list);
        // The act and the three trends give four rows; the act is row 1 and the empty tweet is row
        // 4.
        waitFor(() -> rows(list) == 4);
        // recruit rows, the plain and the recommended one, on the row view of the tweet without text
        for (int position = 2; position <= 3; position++) {
            // Each recruit row is bound onto the empty tweet's view, so a recycled view must show
            // its text again.
            View reused = list.getAdapter().getView(position, row(list, 4), list);
            assertTrue(shown(reused, R.id.content));
        }
        assertEquals("招设计师", text(list.getAdapter().getView(2, row(list, 4), list), R.id.content));

        // On an act row, the comment button opens the act's details with the "message" extra.
        row(list, 1).findViewById(R.id.comment_click).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("android.rioan.cf.actionDetails", open.getAction());
        assertEquals(actId, open.getIntExtra("act_id", 0));
        assertEquals("message", open.getStringExtra("message"));

        row(list, 1).findViewById(R.id.share_click).performClick();
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // the share SDK reports the share on the main thread
        whileServerWaits(() -> {
            board.getContentView().findViewById(R.id.wechat).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        waitFor(() -> read(act, "share_count") == 1);
        board.getContentView().findViewById(R.id.cy).performClick();
        Shared_view share = Robolectric.buildActivity(Shared_view.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) share.findViewById(R.id.edit_tucao)).setText("值得一去");
        // Sending is done while the server waits; the screen still finishes and returns with the
        // "share" extra.
        whileServerWaits(() -> share.findViewById(R.id.send).performClick());
        waitFor(share::isFinishing);
        assertEquals("share", shadowOf(share).getNextStartedActivity().getStringExtra("share"));
    }
}
