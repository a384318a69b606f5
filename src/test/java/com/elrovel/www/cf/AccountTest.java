/*
 * Drives the account screens through Robolectric against the local API server inherited from
 * AppTest. Each test checks what the screens show and also what the server's store and the app's
 * shared preferences hold afterwards. Before each test an app session the server knows is stored.
 * Any screen that starts a verification-code countdown is recorded, so its timer can be cancelled
 * after the test. Private helpers fill EditTexts, follow the intents screens start, answer chooser
 * screens, and make the process look backgrounded.
 */
package com.elrovel.www.cf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrovel.www.cf.Activity.AboutUs;
import com.elrovel.www.cf.Activity.Authentication;
import com.elrovel.www.cf.Activity.Choose;
import com.elrovel.www.cf.Activity.ForgetPwd;
import com.elrovel.www.cf.Activity.Login;
import com.elrovel.www.cf.Activity.MainActivity;
import com.elrovel.www.cf.Activity.NoticeSetActivity;
import com.elrovel.www.cf.Activity.Privacy;
import com.elrovel.www.cf.Activity.Register;
import com.elrovel.www.cf.Activity.Register2;
import com.elrovel.www.cf.Activity.Set;
import com.elrovel.www.cf.Activity.Ystk;
import com.elrovel.www.cf.Entity.Constants;
import com.elrovel.www.cf.Receiver.SocketOnlineService;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.net.URL;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Register, profile, log in, password, log out, settings, presence and session renewal. */
public class AccountTest extends AppTest {
    /** Screens counting down after a code was sent. */
    private final List<Activity> countingDown = new ArrayList<>();

    /** As after the splash screen: an app_session the server knows. */
    @Before
    public void startApp() throws Exception {
        // A session created in the server store, so the first API calls of each test are accepted.
        prefs("session").edit().putString("app_session", server.store().newSession()).commit();
    }

    /** A countdown ticks for a minute: no tick of it may land in a later test's set-up. */
    @After
    public void stopCountdowns() throws Exception {
        for (Activity screen : countingDown) {
            // getDeclaredField finds only fields declared by the screen's own class, so each
            // recorded screen class must declare a field named timer, or the teardown throws.
            Field timer = screen.getClass().getDeclaredField("timer");
            timer.setAccessible(true);
            ((Timer) timer.get(screen)).cancel();
        }
    }

    /**
     * Opens the terms link first, then registers as a founder with the code the server recorded
     * for the phone. It checks the new user both in the server store and in the user preferences.
     */
    @Test
    public void registerWithTheTextedCodeCreatesTheUserAndStoresTheProfile() throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        register.findViewById(R.id.ysxy).performClick();
        Ystk terms = Robolectric.buildActivity(Ystk.class, shadowOf(register).getNextStartedActivity()).setup().get();
        // The WebView shadow records the URL it was asked to load; no page is fetched.
        assertEquals("http://app.example/home/privacy", shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());

        // Registers through the cy role button, which this test expects to be stored as user_type
        // 1.
        register.findViewById(R.id.cy).performClick();
        type(register, R.id.name, "张三");
        type(register, R.id.phone, "13800000001");
        type(register, R.id.code, sendCode(register, "13800000001"));
        type(register, R.id.pwdEt, "secret1");
        register.findViewById(R.id.subBtn).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        SharedPreferences user = prefs("user");
        JsonObject record = server.store().users.get(Integer.parseInt(user.getString("user_id", null)));
        assertTrue(Integer.parseInt(user.getString("user_id", null)) >= 200000);
        assertEquals("secret1", record.get("pwd").getAsString());
        assertEquals("13800000001", record.get("phone").getAsString());
        assertEquals("张三", user.getString("nick_name", null));
        assertEquals("1", user.getString("user_type", null));
        assertTrue(server.store().userSessions.containsKey(user.getString("user_session", null)));
    }

    /**
     * A phone already in the store is refused before any code is sent, and a code that differs
     * from the one sent is refused at submit. Neither attempt adds a user or logs in.
     */
    @Test
    public void registerRefusesARegisteredPhoneAndAWrongCode() throws Exception {
        server.store().addUser("13800000002", "pw2", "李四", 1);
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        register.findViewById(R.id.tz).performClick();
        type(register, R.id.name, "李四");
        type(register, R.id.phone, "13800000002");
        register.findViewById(R.id.code1).performClick();
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // The button keeps its original label, which shows that no countdown started.
        assertEquals("获取验证码", ((TextView) register.findViewById(R.id.code1)).getText().toString());

        type(register, R.id.phone, "13800000003");
        // Picks whichever of 000000 and 111111 differs from the code that was sent, so the code is
        // wrong whatever the server chose.
        type(register, R.id.code, sendCode(register, "13800000003").equals("000000") ? "111111" : "000000");
        type(register, R.id.pwdEt, "pw3");
        register.findViewById(R.id.subBtn).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Only the user added at the start of the test exists.
        assertEquals(1, server.store().users.size());
        assertNull(prefs("user").getString("user_id", null));
    }

    /**
     * Checks that each failing path closes the progress dialog and that a code request with the
     * server down shows the no-connection toast.
     */
    @Test
    public void aFailedRegistrationClosesItsDialogAndAGetCodeWithTheServerDownShowsNoConnection() throws Exception {
        server.register("user.get", fields -> new JsonObject()); // a profile the screen can't read
        Dialog progress = submitRegistration("13800000014");
        waitFor(() -> !progress.isShowing());

        // The handler stops the whole server, so this registration and every later call in the
        // test get no reply.
        server.register("user.add", fields -> {
            server.stop(); // the registration gets no reply
            return null;
        });
        Dialog again = submitRegistration("13800000015");
        waitFor(() -> !again.isShowing() && "无法连接服务器".equals(ShadowToast.getTextOfLatestToast()));

        // Cleared so the wait below can only match a toast raised by the forgot-password screen.
        ShadowToast.reset();
        ForgetPwd forget = Robolectric.buildActivity(ForgetPwd.class).setup().get();
        type(forget, R.id.phone, "13800000014");
        forget.findViewById(R.id.code1).performClick();
        waitFor(() -> "无法连接服务器".equals(ShadowToast.getTextOfLatestToast()));
        // The code button stays enabled because no countdown began.
        assertTrue(forget.findViewById(R.id.code1).isEnabled());
    }

    /**
     * Edits the profile from the Me tab, picking city, role and two areas, typing a name and sign,
     * and setting an avatar from the camera and crop. It checks the server record, the uploaded
     * image and the preferences, then checks that the Me tab shows the new name.
     */
    @Test
    public void profileFromTheMeTabStoresOptionsCityAndAvatar() throws Exception {
        JsonObject record = loggedIn("13800000004", "王五", 2);
        // Seeds the config preferences, before any screen starts, with the store's city list and
        // each config entry as JSON text.
        SharedPreferences.Editor config = prefs("config").edit().putString("city", server.store().cities.toString());
        for (String key : server.store().config.keySet()) {
            config.putString(key, server.store().config.get(key).toString());
        }
        config.commit();
        ActivityController<MainActivity> meTab = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = meTab.get();
        main.findViewById(R.id.me_user).performClick();
        Register2 profile = Robolectric.buildActivity(Register2.class, shadowOf(main).getNextStartedActivity()).setup().get();

        pick(profile, R.id.city, "上海");
        pick(profile, R.id.user1, "投资经理");
        // Two rows make a multiple choice; the server is then expected to hold their ids as 1,3
        // and their texts as a JSON array.
        pick(profile, R.id.pianhaoly, "移动互联网", "教育");
        type(profile, R.id.edname, "王五五");
        type(profile, R.id.edsign, "专注早期");
        // Taking a photo needs mounted external storage and a MediaStore provider; Media stands in
        // for the provider's scanFile call.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        profile.findViewById(R.id.head).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // 拍照
        // Delivers the camera result first. The second result is the crop, whose data extra
        // carries an 8×8 bitmap that becomes the avatar.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))); // the crop
        assertTrue(((ImageView) profile.findViewById(R.id.head)).getDrawable() != null);
        whileServerWaits(() -> profile.findViewById(R.id.subBtn).performClick());

        assertEquals(MainActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
        JsonObject user = record.getAsJsonObject("user"), detail = record.getAsJsonObject("detail");
        assertEquals("王五五", user.get("nick_name").getAsString());
        assertEquals("投资经理", user.get("user_role_text").getAsString());
        assertEquals("上海", detail.get("common_area").getAsString());
        assertEquals("1,3", detail.get("investment_area").getAsString());
        assertEquals("[\"移动互联网\",\"教育\"]", detail.get("investment_area_text").toString());
        // The avatar URL must serve a non-empty file, which shows that the upload reached the
        // server.
        assertTrue(new URL(user.get("user_image").getAsString()).openStream().readAllBytes().length > 0);
        assertEquals("王五五", prefs("user").getString("nick_name", null));
        assertEquals("专注早期", prefs("user").getString("user_sign", null));
        assertEquals("上海", prefs("user").getString("city", null));
        // The Me tab must show the new name after a pause and resume.
        meTab.pause().resume();
        assertEquals("王五五", ((TextView) main.findViewById(R.id.me_name)).getText().toString());
    }

    /**
     * Login is reached from the Me tab and from the Message tab, and the Message tab's extra is
     * passed on to Register. A correct login returns to MainActivity on the message tab with the
     * user stored in the preferences.
     */
    @Test
    public void loginFromTheMeOrMessageTabStoresTheUserAndOpensMainOnThatTab() throws Exception {
        JsonObject record = server.store().addUser("13800000005", "pw5", "赵六", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.me_user).performClick();
        // Resolved through the package manager because the intent may carry no component.
        assertEquals(Login.class.getName(), main.getPackageManager()
                .resolveActivity(shadowOf(main).getNextStartedActivity(), 0).activityInfo.name);
        main.findViewById(R.id.message_contact).performClick();
        Login login = Robolectric.buildActivity(Login.class, shadowOf(main).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.register).performClick();
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        assertEquals(Register.class.getName(), toRegister.getComponent().getClassName());
        assertEquals("messagelist", toRegister.getStringExtra("messagelist"));

        type(login, R.id.phone, "13800000005");
        type(login, R.id.pwdEt, "pw5");
        login.findViewById(R.id.subBtn).performClick();

        Intent back = nextStarted(login);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Builds MainActivity from the intent Login started, so any tab extra it carries takes
        // effect.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertEquals("消息", ((TextView) again.findViewById(R.id.main_title)).getText().toString());
        SharedPreferences user = prefs("user");
        assertEquals(record.getAsJsonObject("user").get("user_id").getAsString(), user.getString("user_id", null));
        assertEquals("赵六", user.getString("nick_name", null));
        assertEquals("2", user.getString("user_type", null));
        // The password is stored in the preferences as typed.
        assertEquals("pw5", user.getString("pwd", null));
        assertTrue(server.store().userSessions.containsKey(user.getString("user_session", null)));
    }

    /**
     * A third-party login with an unknown account opens Register in bind mode, carrying the
     * third-party type, token and nickname. Registering ties them to a new user, and a second
     * third-party login goes straight to that user.
     */
    @Test
    public void anUnknownThirdPartyAccountBindsAPhoneAndThenLogsIn() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.weixin).performClick();
        Intent bind = nextStarted(login);
        assertEquals(Register.class.getName(), bind.getComponent().getClassName());
        assertEquals("WEIXIN", bind.getStringExtra("third_type"));

        Register register = Robolectric.buildActivity(Register.class, bind).setup().get();
        assertEquals("绑定手机号", ((TextView) register.findViewById(R.id.title)).getText().toString());
        register.findViewById(R.id.cy).performClick();
        type(register, R.id.phone, "13800000006");
        type(register, R.id.code, sendCode(register, "13800000006"));
        type(register, R.id.pwdEt, "pw6");
        register.findViewById(R.id.subBtn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        String userId = prefs("user").getString("user_id", null);
        JsonObject record = server.store().users.get(Integer.parseInt(userId));
        // The server record keeps the token from the bind intent, which is what lets the later
        // login find this user.
        assertEquals(bind.getStringExtra("third_token"), record.get("third_token").getAsString());
        assertEquals(bind.getStringExtra("nick_name"), record.getAsJsonObject("user").get("nick_name").getAsString());

        // Clearing the user preferences logs out on the device only; the server still knows the
        // token.
        prefs("user").edit().clear().commit();
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        again.findViewById(R.id.weixin).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertEquals(userId, prefs("user").getString("user_id", null));
    }

    /**
     * Resets the password through ForgetPwd with a code that was sent, then checks that the old
     * password is refused and the new one logs in.
     */
    @Test
    public void afterAResetOnlyTheNewPasswordLogsIn() throws Exception {
        JsonObject record = server.store().addUser("13800000007", "old7", "孙七", 1);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.forget).performClick();
        ForgetPwd forget = Robolectric.buildActivity(ForgetPwd.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(forget, R.id.phone, "13800000007");
        type(forget, R.id.code, sendCode(forget, "13800000007"));
        type(forget, R.id.pwdEt, "new7");
        whileServerWaits(() -> forget.findViewById(R.id.subBtn).performClick());
        // ForgetPwd finishes once the server has accepted the new password.
        waitFor(forget::isFinishing);
        assertEquals("new7", record.get("pwd").getAsString());

        // The login screen that opened ForgetPwd is still alive and is reused for both attempts.
        type(login, R.id.phone, "13800000007");
        type(login, R.id.pwdEt, "old7");
        login.findViewById(R.id.subBtn).performClick();
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(prefs("user").getString("user_id", null));

        type(login, R.id.pwdEt, "new7");
        login.findViewById(R.id.subBtn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(record.getAsJsonObject("user").get("user_id").getAsString(), prefs("user").getString("user_id", null));
    }

    /**
     * Logs out from Settings after the socket has reported the user online. Checks that the user
     * preferences are cleared, no session maps to the user, and the push channel got the offline
     * line and lost the user.
     */
    @Test
    public void logoutEndsTheSessionsClearsTheUserAndTakesTheSocketOffline() throws Exception {
        JsonObject record = loggedIn("13800000008", "周八", 1);
        int id = record.getAsJsonObject("user").get("user_id").getAsInt();
        // A user_key is stored because the offline line the push channel must receive carries it.
        prefs("user").edit().putString("user_key", "key8").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until MainActivity's socket has put the user online, so the offline check below
        // means something.
        waitFor(() -> server.store().push.isOnline(id));
        main.findViewById(R.id.me_set).performClick();
        Set set = Robolectric.buildActivity(Set.class, shadowOf(main).getNextStartedActivity()).setup().get();

        set.findViewById(R.id.tuichu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm button is pressed once on its own, then again while the server waits, with
        // the main looper idled so queued main-thread work runs.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        whileServerWaits(() -> {
            dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });

        assertEquals(MainActivity.class.getName(), nextStarted(set).getComponent().getClassName());
        assertNull(prefs("user").getString("user_id", null));
        assertFalse(server.store().userSessions.containsValue(id));
        waitFor(() -> server.store().push.lines.contains("login.offline user_key key8"));
        assertFalse(server.store().push.isOnline(id));
    }

    /**
     * Walks the settings screen: clearing the image cache, the notice switches with a push that
     * must vibrate and play the sound, the password-change link, a privacy switch, identity
     * verification and the about page.
     */
    @Test
    public void settingsClearTheCacheSetSoundAndVibrationSendPrivacyAndVerificationAndShowTheVersion() throws Exception {
        JsonObject record = loggedIn("13800000009", "吴九", 2);
        JsonObject user = record.getAsJsonObject("user");
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy(); // the start-up sets it up
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        File image = new File(StorageUtils.getOwnCacheDirectory(main, "imageloader/Cache"), "image");
        // A 3 MiB file, 3 × 1024 × 1024 bytes, in the image cache should read as 3MB, and clearing
        // should delete it and read 0MB.
        Files.write(image.toPath(), new byte[3 * 1024 * 1024]);
        main.findViewById(R.id.me_set).performClick();
        Intent toSet = shadowOf(main).getNextStartedActivity();
        Set set = Robolectric.buildActivity(Set.class, toSet).setup().get();
        assertEquals("3MB", ((TextView) set.findViewById(R.id.cache)).getText().toString());
        set.findViewById(R.id.r6).performClick();
        assertEquals("0MB", ((TextView) set.findViewById(R.id.cache)).getText().toString());
        assertFalse(image.exists());

        set.findViewById(R.id.r4).performClick();
        NoticeSetActivity notices = Robolectric.buildActivity(NoticeSetActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        notices.findViewById(R.id.switch1).performClick();
        notices.findViewById(R.id.switch2).performClick();
        // The create listener captures the shadow of the player the app makes. The sound resource
        // is registered with a 500 ms duration and no preparation delay, so it can start.
        AtomicReference<ShadowMediaPlayer> sound = new AtomicReference<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound.set(shadow));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + main.getPackageName() + "/" + R.raw.popsound),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        int id = user.get("user_id").getAsInt();
        waitFor(() -> server.store().push.isOnline(id));
        // A push notification to the online user; its arrival on the device must trigger both
        // vibration and the sound.
        server.store().notify(id, "D", id, new JsonObject());
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        waitFor(() -> shadowOf(vibrator).getPattern() != null);
        assertEquals(R.raw.popsound, sound.get().getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.get().getState());
        set.findViewById(R.id.r1).performClick();
        assertEquals(ForgetPwd.class.getName(), set.getPackageManager()
                .resolveActivity(shadowOf(set).getNextStartedActivity(), 0).activityInfo.name);

        // Both switches show on, as a login leaves them; the user switches off the investor one alone.
        prefs("user").edit().putBoolean("is_investor_can", true).putBoolean("is_partner_can", true).commit();
        set.findViewById(R.id.r2).performClick();
        Privacy privacy = Robolectric.buildActivity(Privacy.class, shadowOf(set).getNextStartedActivity()).setup().get();
        privacy.findViewById(R.id.switch1).performClick();
        ((ViewGroup) ((ViewGroup) privacy.findViewById(R.id.switch1).getParent()).getChildAt(0)).getChildAt(0).performClick();
        waitFor(() -> !user.get("is_investor_can").getAsBoolean());
        assertTrue(user.get("is_partner_can").getAsBoolean());

        set.findViewById(R.id.r3).performClick();
        Authentication auth = Robolectric.buildActivity(Authentication.class, shadowOf(set).getNextStartedActivity()).setup().get();
        type(auth, R.id.real_name, "吴九");
        type(auth, R.id.id_card, "110101199001011234");
        auth.findViewById(R.id.subBtn).performClick();
        // The server marks the verification pending with status 2 and keeps the ID number.
        assertEquals(2, user.get("verify_status").getAsInt());
        assertEquals("110101199001011234", record.getAsJsonObject("verify").get("id_card").getAsString());
        // A fresh Set built from the same intent must now show the pending label.
        Set again = Robolectric.buildActivity(Set.class, toSet).setup().get();
        assertEquals("审核中", ((TextView) again.findViewById(R.id.status)).getText().toString());

        // The first Set screen opens About, whose texts the test expects to be the app name and
        // the version name.
        set.findViewById(R.id.r5).performClick();
        AboutUs about = Robolectric.buildActivity(AboutUs.class, shadowOf(set).getNextStartedActivity()).setup().get();
        assertEquals("cf", ((TextView) about.findViewById(R.id.app_name)).getText().toString());
        assertEquals("版本 1.2.3", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    /**
     * While MainActivity runs the user is online; once the process is reported as backgrounded and
     * the activity pauses and stops, the user goes offline.
     */
    @Test
    public void theUserIsOnlineInTheForegroundAndOfflineInTheBackground() throws Exception {
        int id = loggedIn("13800000010", "郑十", 1).getAsJsonObject("user").get("user_id").getAsInt();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> server.store().push.isOnline(id));
        // Reported before the stop, so the stop happens while the app already counts as
        // backgrounded.
        background();
        main.pause().stop();
        waitFor(() -> !server.store().push.isOnline(id));
    }

    /**
     * Starting MainActivity starts SocketOnlineService, and running that service reports the user
     * online.
     */
    @Test
    public void startUpStartsTheSocketServiceWhichReportsTheForeground() throws Exception {
        loggedIn("13800000011", "钱十一", 1);
        Constants.isActive = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records started services, so the service is built from that intent and
        // its start command is run by hand.
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(SocketOnlineService.class.getName(), start.getComponent().getClassName());

        ServiceController<SocketOnlineService> service = Robolectric.buildService(SocketOnlineService.class, start).create();
        service.startCommand(0, 1);
        // The service's online report appears as this toast text, trailing newline included.
        waitFor(() -> "serviceonline\n".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * After the server forgets every session, a privacy call is refused. The app must log in again
     * with a new session and replay the call, so the change still reaches the server.
     */
    @Test
    public void anUnknownUserSessionLogsInAgainAndTheCallIsReplayed() throws Exception {
        JsonObject user = loggedIn("13800000012", "冯十二", 1).getAsJsonObject("user");
        String old = prefs("user").getString("user_session", null);
        // With no sessions on the server, the stored user_session is unknown to it on the next
        // call.
        server.store().userSessions.clear();
        prefs("user").edit().remove("nick_name").commit();
        Constants.isActive = true;
        Privacy privacy = Robolectric.buildActivity(Privacy.class).setup().get();
        privacy.findViewById(R.id.switch1).performClick();
        ((ViewGroup) ((ViewGroup) privacy.findViewById(R.id.switch1).getParent()).getChildAt(0)).getChildAt(0).performClick();
        whileServerWaits(() -> { // the refused call's reply is handled without waiting for the new login's
            // Idles the main looper for up to 5 s, stopping early once the files preferences hold
            // a method key.
            for (long end = System.currentTimeMillis() + 5000; !prefs("files").contains("method") && System.currentTimeMillis() < end; )
                shadowOf(Looper.getMainLooper()).idle();
        });

        // The replayed call must have cleared is_partner_can on the server.
        waitFor(() -> !user.get("is_partner_can").getAsBoolean());
        String renewed = prefs("user").getString("user_session", null);
        assertNotEquals(old, renewed);
        assertTrue(server.store().userSessions.containsKey(renewed));
    }

    /**
     * A request whose signature the server rejects shows the server's message, records no code and
     * starts no countdown.
     */
    @Test
    public void aCallWhoseSignTheServerRefusesShowsItsMessageAndDoesNothing() throws Exception {
        // With a different secret on the server, the signature of every request the app sends
        // fails the server's check.
        server.secret = "another-secret";
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        type(register, R.id.phone, "13800000013");
        register.findViewById(R.id.code1).performClick();
        waitFor(() -> "签名错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.store().sms.get("13800000013"));
        assertEquals("获取验证码", ((TextView) register.findViewById(R.id.code1)).getText().toString());
    }

    /** A user in the store, logged in on this device as Register leaves the prefs. */
    private JsonObject loggedIn(String phone, String nick, int type) {
        // Creates the user with password pw, then logIn stores it on the device.
        JsonObject record = server.store().addUser(phone, "pw", nick, type);
        logIn(record.getAsJsonObject("user").get("user_id").getAsInt());
        return record;
    }

    /** Fills in a founder's registration with the texted code and submits it; returns the progress dialog. */
    private Dialog submitRegistration(String phone) throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        register.findViewById(R.id.cy).performClick();
        type(register, R.id.name, "注册");
        type(register, R.id.phone, phone);
        type(register, R.id.code, sendCode(register, phone));
        type(register, R.id.pwdEt, "pw");
        register.findViewById(R.id.subBtn).performClick();
        // Returns the latest dialog, which is expected to be the progress dialog the submit
        // opened.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps 获取验证码 while the server holds its reply, and returns the code texted once the screen counts down. */
    private String sendCode(Activity screen, String phone) throws Exception {
        // Holds the server's reply while the button is tapped; the button then turning disabled
        // shows that the countdown began.
        whileServerWaits(() -> screen.findViewById(R.id.code1).performClick());
        waitFor(() -> !screen.findViewById(R.id.code1).isEnabled());
        // Recorded so the teardown cancels this screen's timer.
        countingDown.add(screen);
        return code(phone);
    }

    /** The code the stand-in "texted" to the phone. */
    private String code(String phone) {
        // Throws NullPointerException if the server recorded no code for the phone.
        return server.store().sms.get(phone).get("code").getAsString();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The next activity the screen starts, waiting for its worker thread. */
    private static Intent nextStarted(Activity activity) throws Exception {
        AtomicReference<Intent> next = new AtomicReference<>();
        // getNextStartedActivity removes each intent it returns, so updateAndGet keeps the first
        // one found instead of polling it away.
        waitFor(() -> next.updateAndGet(i -> i != null ? i : shadowOf(activity).getNextStartedActivity()) != null);
        return next.get();
    }

    /** Opens the chooser behind the view, taps the named rows (then 保存 for a multiple choice) and hands the result back. */
    private static void pick(Activity from, int id, String... names) {
        from.findViewById(id).performClick();
        Intent request = shadowOf(from).getNextStartedActivity();
        Choose choose = Robolectric.buildActivity(Choose.class, new Intent(request)).setup().get();
        for (String name : names) {
            withText(choose.findViewById(R.id.choose), name).performClick();
        }
        if (choose.findViewById(R.id.save).getVisibility() == View.VISIBLE) choose.findViewById(R.id.save).performClick();
        // Hands the chooser's result code and intent back to the calling screen, as if the chooser
        // had returned.
        shadowOf(from).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
    }

    private static View withText(View view, String text) {
        // Searches depth-first, so the first TextView whose whole text matches wins. When none
        // matches it returns null, and the caller's performClick then throws.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Answers MediaStore.scanFile, which starting the camera with a file Uri calls (for apps targeting before R). */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Returns the scanned path as a file Uri under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * The provider's other operations do nothing and return null, 0 or true.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /** The app's process as Android reports it once no screen of it is visible. */
    private static void background() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), null);
        // The process list holds only this app's process, marked as background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }
}
