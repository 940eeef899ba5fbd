/*
 * Exercises the user profile screen and the user center's web tabs against the stub platform
 * server. The profile tests open `PTUserInfoNewModifyActivity`, wait until the server's profile
 * has reached its views, and then edit fields through their dialogs, editor pages and address
 * wheels. Saved changes are checked on the server account and in shared preferences. The avatar
 * test follows a photo through pick or camera, crop, compression, upload, local saving and
 * download to another device. The products tests drive the user center's web view and
 * `DownloadService` as far as the installer intent.
 */
package com.pt.gamesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.pt.gamesdk.activity.PTGetUserInfoActivity;
import com.pt.gamesdk.activity.PTUserInfoNewModifyActivity;
import com.pt.gamesdk.help.AnalysisXML;
import com.pt.gamesdk.server.DownloadService;
import com.pt.gamesdk.server.GetMenuServer;
import com.pt.gamesdk.server.ModifyUserServer;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.UserToolUtil;
import com.pt.gamesdk.ui.WheelView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import platform.stub.PlatformServer;

public class ProfileTest extends SdkTestBase {
    private static final String APK = "application/vnd.android.package-archive";
    /**
     * Kept so the avatar test can recreate the same screen, as the system does while the camera
     * runs.
     */
    private ActivityController<PTUserInfoNewModifyActivity> profile;

    private static void click(View view) {
        // Asserts that a click listener actually ran, so a missing handler fails the test at that
        // step.
        assertTrue(view.performClick());
    }

    private static void back(Activity a) {
        // Sends the back key through `onKeyDown`, so the screen's own back handling runs rather
        // than only `onBackPressed`.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Logs in with a profile on the server and opens the profile screen as the user panel's head icon does. */
    private PTUserInfoNewModifyActivity openProfile(PlatformServer.Account acc) throws Exception {
        // With no account given, logs in and sets a full name, so the wait below has text to look
        // for. A caller that passes an account must already be logged in.
        if (acc == null) {
            initAndLogin();
            acc = server.accounts.get(PLAYER);
            acc.profile.put("fullname", "李雷");
        }
        profile = Robolectric.buildActivity(PTUserInfoNewModifyActivity.class,
                new Intent(app, PTUserInfoNewModifyActivity.class)).setup();
        PTUserInfoNewModifyActivity a = profile.get();
        String name = acc.profile.get("fullname");
        // The name view showing the server's full name means the profile load has finished.
        waitFor(() -> name.equals(text(a, "pt_user_name_tv")));
        return a;
    }

    /** Opens a row's editor page and focuses its field (Robolectric's getCurrentFocus reports only a focus the test sets). */
    private static EditText edit(Activity a, String row) {
        click(view(a, row));
        EditText et = (EditText) view(a, "pt_single_page_et");
        shadowOf(a).setCurrentFocus(et);
        return et;
    }

    private static void drag(WheelView wheel, float items) {
        // Runs pending layout first, since a wheel with no height cannot be dragged.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wheel.getHeight() > 0);
        // Each item is taken as a fifth of the wheel's height, matching the five names the wheel
        // draws. A positive count drags up; a negative count drags down.
        float step = wheel.getHeight() / 5f, y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp, so the wheel sees a plain drag with no time for a
        // fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y - items * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y - items * step, 0));
    }

    @Test
    public void profileLoadsAndLeavingWithEditsSavesIt() throws Exception {
        initAndLogin();
        PlatformServer.Account acc = server.accounts.get(PLAYER);
        acc.profile.put("fullname", "李雷");
        acc.profile.put("sex", "0");
        acc.profile.put("email", "li@mail.example");
        acc.profile.put("address", "北京 海淀区");
        PTUserInfoNewModifyActivity a = openProfile(acc);
        // A stored sex "0" shows as "女".
        assertEquals("女", text(a, "pt_user_sex_tv"));
        assertEquals("li@mail.example", text(a, "pt_user_email_tv"));
        assertEquals("北京 海淀区", text(a, "pt_user_address_tv"));

        click(view(a, "pt_sex_linearlayout"));
        click(ShadowDialog.getLatestDialog().findViewById(Helper.getResId(a, "pt_usermale_dialog_tv")));
        click(view(a, "pt_job_linearlayout"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(view(a, "pt_birthday_linearlayout"));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker's month is zero-based, so index 2 shows as "1990-3-8".
        date.updateDate(1990, 2, 8);
        date.onClick(date, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "1990-3-8".equals(text(a, "pt_user_birthday_tv")));
        assertEquals("在校学生", text(a, "pt_user_job_tv"));

        back(a);
        // Back with unsaved edits asks whether to save, and choosing yes sends the changes and
        // closes the screen.
        click(ShadowDialog.getLatestDialog().findViewById(Helper.getResId(a, "pt_user_yes_save_tv")));
        waitFor(a::isFinishing);
        assertEquals("信息修改成功", ShadowToast.getTextOfLatestToast());
        // The server gets sex as "1", while the local copy under "<uid>_sex" holds the label "男".
        assertEquals("1", acc.profile.get("sex"));
        assertEquals("在校学生", acc.profile.get("profession"));
        assertEquals("1990-3-8", acc.profile.get("birthday"));
        assertEquals("li@mail.example", acc.profile.get("email"));
        // The address shown is saved to the server under "area".
        assertEquals("北京 海淀区", acc.profile.get("area"));
        assertEquals("男", UserToolUtil.getShare(app).getString(acc.uid + "_sex", ""));
    }

    @Test
    public void fieldEditorsRefuseBadInputAndTakeGoodInput() throws Exception {
        PTUserInfoNewModifyActivity a = openProfile(null);
        EditText et = edit(a, "pt_name_linearlayout");
        assertEquals("李雷", et.getText().toString());
        et.setText("李");
        // The return button leaves an editor page, and first checks the text. A one-character name
        // is refused with a toast; three characters are accepted.
        click(view(a, "pt_user_return_to_game_btn"));
        assertEquals("姓名格式不正确", ShadowToast.getTextOfLatestToast());
        et.setText("韩梅梅");
        click(view(a, "pt_user_return_to_game_btn"));
        assertEquals("韩梅梅", text(a, "pt_user_name_tv"));

        edit(a, "pt_sign_linearlayout");
        // Picking a sample signature fills the editor with that sample's text.
        click(view(a, "pt_sample3_tv"));
        click(view(a, "pt_user_return_to_game_btn"));
        assertEquals(a.getString(Helper.getResStr(a, "pt_nick_sample3_text")), text(a, "pt_user_sign_tv"));

        // back on an editor page returns to the profile without taking its text
        edit(a, "pt_qq_linearlayout").setText("12345");
        back(a);
        // Back on an editor page only closes the editor, so the screen stays open and the QQ field
        // stays empty.
        assertFalse(a.isFinishing());
        assertEquals("", text(a, "pt_user_qq_tv"));
    }

    @Test
    public void addressDialogChoosesProvinceAndCityFromTheWheels() throws Exception {
        PTUserInfoNewModifyActivity a = openProfile(null);
        AnalysisXML xml = new AnalysisXML(app);
        // Parses the same province and city data the dialog uses, so the expected names come from
        // it.
        assertTrue(xml.parseProvinceCity());
        click(view(a, "pt_address_linearlayout"));
        Dialog d = ShadowDialog.getLatestDialog();
        WheelView province = d.findViewById(Helper.getResId(a, "pt_country"));
        WheelView city = d.findViewById(Helper.getResId(a, "pt_city"));
        drag(province, 3);
        assertEquals(3, province.getCurrentItem());
        // Choosing a province moves the city wheel to the middle of that province's city list.
        assertEquals(xml.getCityList().get(3).size() / 2, city.getCurrentItem());
        drag(city, 1);
        click(d.findViewById(Helper.getResId(a, "pt_sure_btn")));
        String expected = xml.getProvinceList().get(3).getName() + " " + xml.getCityList().get(3).get(city.getCurrentItem()).getName();
        assertEquals(expected, text(a, "pt_user_address_tv"));
        // The province index is kept in shared preferences, so the dialog reopens at it.
        assertEquals(3, UserToolUtil.getShare(app).getInt("pt_provinces_id", 0));

        // reopens at the saved choice; the wheels are cyclic; a city change in province 31 locks the city wheel
        click(view(a, "pt_address_linearlayout"));
        d = ShadowDialog.getLatestDialog();
        province = d.findViewById(Helper.getResId(a, "pt_country"));
        city = d.findViewById(Helper.getResId(a, "pt_city"));
        assertEquals(3, province.getCurrentItem());
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888));
        province.draw(canvas);
        ShadowCanvas drawn = Shadow.extract(canvas);
        // The wheel draws five names, centered on the current one: the first drawn is province 1
        // and the third is province 3.
        assertEquals(5, drawn.getTextHistoryCount());
        assertEquals(xml.getProvinceList().get(1).getName(), drawn.getDrawnTextEvent(0).text);
        assertEquals(xml.getProvinceList().get(3).getName(), drawn.getDrawnTextEvent(2).text);
        drag(province, -6);
        // Dragging six back from 3 wraps round to 31, which holds if the province list has 34
        // entries.
        assertEquals(31, province.getCurrentItem());
        drag(city, -1);
        int locked = city.getCurrentItem();
        drag(city, -1);
        // In province 31 the city wheel moves once and then refuses a second drag.
        assertEquals(locked, city.getCurrentItem());
        click(d.findViewById(Helper.getResId(a, "pt_cancel_btn")));
        // Cancel keeps the address chosen before.
        assertEquals(expected, text(a, "pt_user_address_tv"));
    }

    @Test
    public void avatarIsUploadedCompressedAndDownloadedWhenTheServerHasANewerVersion() throws Exception {
        PTUserInfoNewModifyActivity a = openProfile(null);
        PlatformServer.Account acc = server.accounts.get(PLAYER);
        click(view(a, "pt_upload_icon_linearlayout"));
        click(shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(Helper.getResId(a, "pt_take_photo_storage_tv")));
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("content://media/1", crop.intent.getDataString());
        int[] noise = new int[300 * 300];
        Random random = new Random(1);
        // Seeded random pixels make a photo that compresses poorly. It is over the 15 KB limit, so
        // the upload must shrink it.
        for (int i = 0; i < noise.length; i++) noise[i] = 0xff000000 | random.nextInt(0xffffff);
        Bitmap photo = Bitmap.createBitmap(noise, 300, 300, Bitmap.Config.ARGB_8888);
        assertTrue(UserToolUtil.isSurpassMaxSize(photo, 15));
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, acc.photoVer);
        // The stored photo is non-empty and within 15 × 1024 bytes, and it is version 1 on the
        // server.
        assertTrue(acc.photo.length > 0 && acc.photo.length <= 15 * 1024);
        File local = new File(UserToolUtil.getSDPath("ldata") + acc.uid + ".jpg");
        assertTrue(local.isFile());
        // The local copy is saved as "<uid>.jpg" under the "ldata" folder, and its version "1" is
        // kept in preferences.
        assertEquals("1", UserToolUtil.getShare(app).getString("ver", ""));
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitFor(() -> acc.photoVer == 2); // a second photo from the same screen is the next version

        // a camera photo whose screen was recreated while the camera ran
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(view(a, "pt_upload_icon_linearlayout"));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(Helper.getResId(a, "pt_take_photo_tv")));
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        // Recreating the screen mimics the system killing it while the camera runs.
        PTUserInfoNewModifyActivity b = profile.recreate().get();
        waitFor(() -> "李雷".equals(text(b, "pt_user_name_tv")));
        shadowOf(b).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The camera returns no data, yet the crop request must use the output URI given to the
        // camera. That URI has to survive recreation.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(b).getNextStartedActivityForResult().intent.getData());

        // another phone (no local photo, no version) downloads the server's photo
        local.delete();
        // With no local file and no stored version the device looks new, so opening the profile
        // downloads photo version 2.
        UserToolUtil.getShare(app).edit().remove("ver").commit();
        openProfile(acc);
        waitFor(() -> local.isFile() && "2".equals(UserToolUtil.getShare(app).getString("ver", "")));
        assertArrayEquals(acc.photo, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void profileRepliesParseWithoutTheirNestedParts() throws Exception {
        ModifyUserServer parser = new ModifyUserServer(app);
        // The profile reply's fields are read from inside its "userinfo" object.
        assertEquals("李雷", parser.analycisGetJsonData("{\"resint\":1,\"userinfo\":{\"fullname\":\"李雷\"}}").get("fullname"));
        assertEquals("1", parser.anylycisJsonUploadResult("{\"result\":{\"resint\":1,\"resstr\":\"修改成功\"}}").get("resint"));
        // An empty reply gives an empty map instead of an error.
        assertTrue(parser.anylycisJsonUploadResult("{}").isEmpty());
    }

    /** Opens the user center as a game does and switches to the products tab. */
    private PTGetUserInfoActivity openProducts() throws Exception {
        initAndLogin();
        // Waits until the products address points at the stub server, so the page loads from it.
        waitFor(() -> String.valueOf(GetMenuServer.PRODUCTS_URL).startsWith(server.baseUrl()));
        PTGameSDK.getInstance().centralOfUser(app, (code, msg) -> { });
        PTGetUserInfoActivity a = Robolectric.buildActivity(PTGetUserInfoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        click(view(a, "pt_user_bottom_products_btn"));
        // The first page of the tab is read from the static `FIRSTURL`, which must hold the
        // products address before the tests go on.
        waitFor(() -> String.valueOf(PTGetUserInfoActivity.FIRSTURL).startsWith(GetMenuServer.PRODUCTS_URL));
        return a;
    }

    @Test
    public void productsPageLoadsShowsItsErrorAndStepsBackToItsStart() throws Exception {
        PTGetUserInfoActivity a = openProducts();
        WebView web = (WebView) view(a, "pt_user_common_web_view");
        ShadowWebView shadow = shadowOf(web);
        // The products page is opened with the player, the game id 3 and "android" in its query.
        String first = GetMenuServer.PRODUCTS_URL + "/?username=" + PLAYER + "&gameid=3&os=android";
        assertEquals(first, shadow.getLastLoadedUrl());
        assertEquals(first, PTGetUserInfoActivity.FIRSTURL);
        assertTrue(JsonTool.getContent(first).contains(server.baseUrl() + "/file/game3.apk"));

        // A failed load shows the error layout.
        shadow.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", first);
        waitFor(() -> view(a, "pt_web_error_l").getVisibility() == View.VISIBLE);

        shadow.pushEntryToHistory(first);
        shadow.pushEntryToHistory(server.baseUrl() + "/page/choice/more");
        back(a);
        // Back steps the web view back one page while it has history.
        assertEquals(first, web.getUrl());
        back(a);
        // At the first page, back does not step back again, so `goBack` ran once.
        assertEquals(1, shadow.getGoBackInvocations());

        click(view(a, "pt_user_bottom_help_btn"));
        // The help tab replaces `FIRSTURL` and loads the help page, which names the player.
        waitFor(() -> PTGetUserInfoActivity.FIRSTURL.startsWith(GetMenuServer.HELP_URL));
        assertEquals(PTGetUserInfoActivity.FIRSTURL, shadow.getLastLoadedUrl());
        assertTrue(JsonTool.getContent(PTGetUserInfoActivity.FIRSTURL).contains(PLAYER));
    }

    @Test
    public void aDownloadFromTheProductsPageReachesTheInstallerAndAFailedOneCanBeRetried() throws Exception {
        PTGetUserInfoActivity a = openProducts();
        DownloadListener offer = shadowOf((WebView) view(a, "pt_user_common_web_view")).getDownloadListener();
        // A server started and then stopped leaves an address that refuses connections, so this
        // download fails and shows "下载出错".
        PlatformServer down = new PlatformServer(0).start();
        down.stop();
        offer.onDownloadStart(down.baseUrl() + "/file/game3.apk", "ua", "", APK, 0);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> "下载出错".equals(ShadowToast.getTextOfLatestToast()));

        String url = server.baseUrl() + "/file/game3.apk";
        byte[] whole = JsonTool.getContent(url).getBytes("UTF-8");
        File partial = new File(Environment.getExternalStorageDirectory(), "game3.apk");
        // Leaves the first 1000 bytes at the target path. The finished file must still equal the
        // whole package.
        Files.write(partial.toPath(), Arrays.copyOf(whole, 1000)); // an earlier download stopped there
        offer.onDownloadStart(url, "ua", "", APK, 0);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(url, start.getStringExtra("url"));
        assertEquals("game3.apk", start.getStringExtra("apkName"));
        // The same service instance takes the next start command with a new start id.
        service.withIntent(start).startCommand(0, 2);
        Intent[] installer = new Intent[1];
        waitFor(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        // A finished download opens the installer with the package type and the saved file.
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals(APK, installer[0].getType());
        assertArrayEquals(whole, Files.readAllBytes(new File(installer[0].getData().getPath()).toPath()));

        // the next package, new on this phone, from the same service
        server.games.put("4", new PlatformServer.Game("4", "第二个游戏"));
        String next = server.baseUrl() + "/file/game4.apk";
        offer.onDownloadStart(next, "ua", "", APK, 0);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        waitFor(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(JsonTool.getContent(next), new String(Files.readAllBytes(new File(installer[0].getData().getPath()).toPath()), "UTF-8"));
        // A service created and destroyed with no command must shut down without error.
        Robolectric.buildService(DownloadService.class).create().destroy(); // started, and stopped before any download
    }
}
