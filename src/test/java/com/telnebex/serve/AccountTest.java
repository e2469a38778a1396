/*
 * Robolectric tests that drive the account and shop-setup screens end to end: login, registration
 * with an SMS code, password reset and change, the three setup steps with photo uploads and
 * location, and the review outcome. Each test takes a fresh phone number from newPhone, seeds or
 * reads server-side state through AccountApi and Store, and makes uploads fail through
 * QiniuApi.setDown. Screens are started, typed into and clicked through TestSupport. waitUntil
 * polls until an asynchronous reply shows up as a toast, a text or a next started intent, which
 * waitNext and opens then check.
 */
package com.telnebex.serve;

import static com.telnebex.serve.TestSupport.text;
import static com.telnebex.serve.TestSupport.click;
import static com.telnebex.serve.TestSupport.lastToast;
import static com.telnebex.serve.TestSupport.newPhone;
import static com.telnebex.serve.TestSupport.nextStarted;
import static com.telnebex.serve.TestSupport.start;
import static com.telnebex.serve.TestSupport.startActivity;
import static com.telnebex.serve.TestSupport.type;
import static com.telnebex.serve.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.telnebex.serve.module.user.v.ActivityAddressIfon;
import com.telnebex.serve.module.user.v.ActivityEditFInish;
import com.telnebex.serve.module.user.v.ActivityFindPassword;
import com.telnebex.serve.module.user.v.ActivityLogin;
import com.telnebex.serve.module.user.v.ActivityRegister;
import com.telnebex.serve.module.user.v.ActivityStateExamine;
import com.telnebex.serve.module.user.v.ActivityStopImage;
import com.telnebex.serve.module.user.v.ActivityToastInfo;
import com.telnebex.serve.module.user.v.ActivityUserInfo;
import com.telnebex.serve.util.Md5;
import com.telnebex.serve.util.UserData;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.AccountApi;
import standin.QiniuApi;
import standin.Store;

/** The account and shop-setup jobs (the splash is in SplashTest). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Six characters, so it passes the 6-16 letters/digits rule that the short 12345 fails.
     */
    private static final String PWD = "secret1";
    /**
     * Counts photo calls; the count names each file, shifts its colour and orders the modification
     * times.
     */
    private static int photos;

    @Test
    public void loginChecksItsFieldsThenSendsANewMerchantToTheSetupNotice() {
        // Walks the login checks in order: an empty phone leaves the hint, a wrong-format phone is
        // toasted and cleared, and a five-character password swaps in the length hint. The server
        // then refuses an unknown account and a wrong password. The right password opens
        // ActivityToastInfo, stores the account Id, and saves the phone as the alias in the jpush
        // preferences.
        String phone = newPhone();
        ActivityLogin login = startActivity(ActivityLogin.class, null);
        click(login, R.id.login);
        assertEquals("请输入手机号", ((EditText) login.findViewById(R.id.phone)).getHint().toString());
        type(login, R.id.phone, "2345");
        click(login, R.id.login);
        assertEquals("输入的手机号不正确", lastToast());
        assertEquals("", text(login, R.id.phone));
        type(login, R.id.phone, phone);
        type(login, R.id.pwd, "12345");
        click(login, R.id.login);
        assertEquals("请输入6-16位字母/数字", ((EditText) login.findViewById(R.id.pwd)).getHint().toString());
        type(login, R.id.pwd, PWD);
        click(login, R.id.login);
        waitUntil("code 8", () -> "账号不存在".equals(lastToast()));
        // The account is created only now, with the password hashed the way md5 below does it, so
        // the earlier attempt could only be refused as unknown.
        String id = AccountApi.addAccount(phone, md5(PWD)).optString("Id");
        type(login, R.id.pwd, "secret2");
        click(login, R.id.login);
        waitUntil("code 9", () -> "密码错误".equals(lastToast()));
        opens(ActivityToastInfo.class, logIn(phone, PWD));
        assertEquals(id, new UserData(login).getUserId());
        waitUntil("the JPush alias", () -> phone.equals(login.getSharedPreferences("jpush", 0).getString("alias", null)));
    }

    @Test
    public void registerWithTheSmsCode() {
        // Registration checks: the code button unlocks only for a full-length number, the
        // agreement link opens WebActivity, and a requested code starts a countdown that locks the
        // phone field. Each missing or wrong field is refused before the right code logs the new
        // merchant in.
        String phone = newPhone();
        ActivityRegister register = startActivity(ActivityRegister.class, null);
        View getCode = register.findViewById(R.id.get_code);
        // Dropping the first digit leaves ten digits, which is not a valid phone, so the code
        // button stays locked.
        type(register, R.id.phone, phone.substring(1));
        assertFalse(getCode.isClickable());
        type(register, R.id.phone, phone);
        assertTrue(getCode.isClickable());
        click(register, R.id.button);
        assertEquals("请先获取验证码", lastToast());
        click(register, R.id.shop);
        Intent agreement = nextStarted(register);
        opens(WebActivity.class, agreement);
        assertTrue(agreement.getStringExtra("url").endsWith("/Configure/RuleExplain/MerchantAgreement"));
        click(register, R.id.get_code);
        // 5\d matches any reading from 50s to 59s, so the countdown has started.
        waitUntil("the countdown", () -> text(register, R.id.get_code).matches("5\\ds后重试"));
        assertFalse(register.findViewById(R.id.phone).isEnabled() || getCode.isClickable());
        String code = AccountApi.lastSms(phone);
        // With the code field still empty, only its hint colour turns to text_toast.
        click(register, R.id.button);
        assertEquals(register.getResources().getColor(R.color.text_toast),
                ((EditText) register.findViewById(R.id.code)).getCurrentHintTextColor());
        // Changes the first digit to 2 if it was 1 and to 1 otherwise, so the typed code always
        // differs from the sent one.
        type(register, R.id.code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        type(register, R.id.pwd, "12345");
        click(register, R.id.button);
        assertEquals("请输入6-16位字母/数字", ((EditText) register.findViewById(R.id.pwd)).getHint().toString());
        type(register, R.id.pwd, PWD);
        click(register, R.id.button);
        assertEquals("请先阅读入驻协议并同意", lastToast());
        click(register, R.id.is);
        click(register, R.id.button);
        waitUntil("the refused code", () -> "验证码错误".equals(lastToast()));
        type(register, R.id.code, code);
        click(register, R.id.button);
        opens(ActivityToastInfo.class, waitNext(register));
        assertEquals(AccountApi.loginData(phone).optString("Id"), new UserData(register).getUserId());
    }

    @Test
    public void findPasswordFromLoginAndChangeItFromTheUserTab() throws Exception {
        // Resets the password through the login screen's find-password link and logs in with the
        // new one into MainActivity. It then checks that the user tab's change-password entry
        // reuses ActivityFindPassword with another title.
        String phone = newPhone();
        TestSupport.loggedIn(phone, "oldpass1");
        ActivityLogin login = startActivity(ActivityLogin.class, null);
        click(login, R.id.find_password);
        Activity find = start(nextStarted(login));
        assertEquals("找回密码", text(find, R.id.title));
        type(find, R.id.phone, phone);
        click(find, R.id.get_code);
        waitUntil("the countdown", () -> text(find, R.id.get_code).endsWith("s后重试"));
        type(find, R.id.pwd, "newpass1");
        type(find, R.id.code, AccountApi.lastSms(phone));
        assertTrue(find.findViewById(R.id.button).isClickable());
        click(find, R.id.button);
        // The reset screen finishes itself once the server accepts the new password.
        waitUntil("the reset", find::isFinishing);
        Activity main = start(logIn(phone, "newpass1"));
        assertEquals(MainActivity.class, main.getClass());
        click(main, R.id.user);
        click(main, R.id.alter_pwd);
        Activity change = start(nextStarted(main));
        assertEquals(ActivityFindPassword.class, change.getClass());
        assertEquals("修改密码", text(change, R.id.title));
    }

    /** Register, reset the password and log in on a network that passes only TLS: plain http goes to a closed port. */
    @Test
    public void passwordsTravelOnlyOverTls() throws Exception {
        // The previous proxy port is kept so that finally can put it back.
        String phone = newPhone(), http = System.getProperty("http.proxyPort");
        // Binding port 0 picks a free port; closing the socket straight away leaves nothing
        // listening there.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            ActivityRegister register = startActivity(ActivityRegister.class, null);
            type(register, R.id.phone, phone);
            click(register, R.id.get_code);
            waitUntil("the register code", () -> text(register, R.id.get_code).endsWith("s后重试"));
            type(register, R.id.code, AccountApi.lastSms(phone));
            type(register, R.id.pwd, PWD);
            click(register, R.id.is);
            click(register, R.id.button);
            opens(ActivityToastInfo.class, waitNext(register));

            // Here the reset runs on its own screen, without passing through login.
            Activity find = startActivity(ActivityFindPassword.class, null);
            type(find, R.id.phone, phone);
            click(find, R.id.get_code);
            waitUntil("the reset code", () -> text(find, R.id.get_code).endsWith("s后重试"));
            type(find, R.id.pwd, "newpass1");
            type(find, R.id.code, AccountApi.lastSms(phone));
            click(find, R.id.button);
            waitUntil("the reset", find::isFinishing);
            opens(ActivityToastInfo.class, logIn(phone, "newpass1"));
        } finally {
            System.setProperty("http.proxyPort", http);
        }
    }

    @Test
    public void newShopFillsTheThreeSetupStepsAndWaitsForReview() throws Exception {
        // Covers all three setup steps for a new account: basic info with photos stored under
        // BusinessKey and IdKey, then location and region, then hall and exterior photos. Each
        // step is checked against the Store shop record, ending with the shop under review.
        String phone = newPhone();
        AccountApi.addAccount(phone, md5(PWD));
        Activity notice = start(logIn(phone, PWD));
        click(notice, R.id.next);
        Activity info = start(nextStarted(notice));
        fillBasicInfo(info, phone);
        photo();
        // The picker hands back the newest photo in Pictures for this click, so each photo call
        // must come just before its click.
        click(info, R.id.shouchi_image);
        click(info, R.id.next_button);
        Intent next = waitNext(info);
        JSONObject shop = shop(phone);
        assertEquals(shop.getString("Id"), new UserData(info).getMid());
        assertTrue(Store.files.containsKey(shop.getString("BusinessKey")) && Store.files.containsKey(shop.getString("IdKey")));

        locate(29.5574, 106.5773); // by Jiefangbei, Chongqing
        opens(ActivityAddressIfon.class, next);
        // Built by hand and not yet made visible; visible() is called only after the first click,
        // and the geocoded address arrives after that.
        ActivityController<ActivityAddressIfon> controller = Robolectric.buildActivity(ActivityAddressIfon.class, next).create().start().postCreate(null).resume();
        Activity address = controller.get();
        ((EditText) address.findViewById(R.id.address)).setText("重庆市渝中区");
        address.findViewById(R.id.next_button).performClick(); // before the location fix: nothing is sent yet
        controller.visible();
        waitUntil("the geocoded address", () -> text(address, R.id.address).equals("重庆市渝中区民族路177号"));
        // The click made before visible started no screen.
        assertNull(nextStarted(address));
        Spinner city = address.findViewById(R.id.spinner1);
        waitUntil("the cities", () -> city.getCount() == 3);
        controller.pause().resume(); // the cities are asked for again; one is picked before they come
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // as the framework: select, then lay out
        try {
            city.setSelection(2);
            TestSupport.idleFor(100);
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        waitUntil("the cities again", () -> city.getCount() == 3);
        city.setSelection(1); // 重庆市; the district spinner stays on its first place
        TestSupport.idleFor(100);
        click(address, R.id.next_button);
        Activity images = start(waitNext(address));
        // The shop's Rid is the region chosen through the two spinners.
        assertEquals("500103", shop(phone).getString("Rid"));

        assertEquals(ActivityStopImage.class, images.getClass());
        photo();
        click(images, R.id.add_datang_image);
        photo();
        click(images, R.id.add_waiguan_image);
        click(images, R.id.next_button);
        Activity examine = start(waitNext(images));
        assertEquals(ActivityStateExamine.class, examine.getClass());
        // IsAudit being set shows the shop went to review.
        assertTrue(shop(phone).getBoolean("IsAudit"));
    }

    @Test
    public void failedUploadClosesTheLoadingDialogAndARetryGoesOn() throws Exception {
        // Shows that a failed upload dismisses the loading dialog, that the server refuses a blank
        // shop name, and that the retry then reaches the address step.
        String phone = newPhone();
        // Stores the Id directly, skipping login, so ActivityUserInfo can be started on its own.
        new UserData(RuntimeEnvironment.getApplication()).setUserId(AccountApi.addAccount(phone, md5(PWD)).getString("Id"));
        Activity info = startActivity(ActivityUserInfo.class, null);
        fillBasicInfo(info, phone);
        QiniuApi.setDown(true);
        try {
            click(info, R.id.next_button);
            // The loading dialog is up while the upload is attempted.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitUntil("the failed upload", () -> "网络异常".equals(lastToast()));
        } finally {
            QiniuApi.setDown(false);
        }
        // After the failure toast the same dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // a name the server refuses, then a retry after the photo was uploaded once
        type(info, R.id.shop_name, "  ");
        click(info, R.id.next_button);
        waitUntil("the refusal", () -> "请填写商户名称".equals(lastToast()));
        type(info, R.id.shop_name, "悦茶轩");
        click(info, R.id.next_button);
        opens(ActivityAddressIfon.class, waitNext(info));
    }

    @Test
    public void shopPhotosAreBothAskedForAndARetrySendsTheExteriorPhoto() throws Exception {
        // Checks that both shop photos are required, hall before exterior, and that after the
        // exterior upload fails a retry still completes with two different stored keys.
        String phone = newPhone();
        TestSupport.loggedIn(phone, PWD);
        Activity images = startActivity(ActivityStopImage.class, null);
        click(images, R.id.next_button);
        assertEquals("请选择商户大堂照片", lastToast());
        photo();
        click(images, R.id.add_datang_image);
        click(images, R.id.next_button);
        assertEquals("请选择商户外观照片", lastToast());
        photo();
        click(images, R.id.add_waiguan_image);
        // Takes the number of stored files before submitting, so the wait below sees the hall
        // photo arrive.
        int before = files();
        click(images, R.id.next_button);
        waitUntil("the hall photo's upload", () -> files() > before);
        QiniuApi.setDown(true); // the exterior photo's upload waits for the main thread, so it fails
        try {
            waitUntil("the failed upload", () -> "网络异常".equals(lastToast()));
        } finally {
            QiniuApi.setDown(false);
        }
        click(images, R.id.next_button);
        opens(ActivityStateExamine.class, waitNext(images));
        JSONObject shop = shop(phone);
        // Distinct keys show the retry sent the exterior photo and did not reuse the hall key.
        assertNotEquals(shop.getString("HallKey"), shop.getString("AppearanceKey"));
    }

    @Test
    public void rejectedStepIsFilledAgainThenTheReviewPasses() throws Exception {
        // Reads a review rejected at step 2 for 位置信息 from the login reply, then fills and submits
        // the location step again. Later logins show the pending review and, once it passes,
        // MainActivity; the finish screen also leads to MainActivity.
        String phone = newPhone();
        TestSupport.loggedIn(phone, PWD);
        AccountApi.rejectReview(phone, 2, "位置信息");
        Intent rejected = logIn(phone, PWD);
        // The state extra carries the step number given to rejectReview.
        assertEquals(2, rejected.getIntExtra("state", 0));
        Activity examine = start(rejected);
        assertEquals("很遗憾,您的信息审核未通过", text(examine, R.id.text));
        assertEquals("需要您重新填写位置信息", text(examine, R.id.time));
        click(examine, R.id.go_alter);
        locate(30.6696, 104.0545); // by Kuanzhai Xiangzi, Chengdu
        Activity address = start(nextStarted(examine));
        assertEquals(ActivityAddressIfon.class, address.getClass());
        waitUntil("the geocoded address", () -> text(address, R.id.address).equals("四川省成都市青羊区长顺上街127号"));
        click(address, R.id.next_button);
        opens(ActivityStateExamine.class, waitNext(address));
        assertTrue(shop(phone).getBoolean("IsAudit"));

        Intent underReview = logIn(phone, PWD);
        opens(ActivityStateExamine.class, underReview);
        // While the review is pending, the intent carries no data extra.
        assertNull(underReview.getStringExtra("data"));
        AccountApi.passReview(phone);
        opens(MainActivity.class, logIn(phone, PWD));
        Activity finished = startActivity(ActivityEditFInish.class, null);
        click(finished, R.id.finish);
        opens(MainActivity.class, nextStarted(finished));
    }

    /** Logs in on a new login screen, once the upload token its onResume asks for is in; gives the next screen. */
    private static Intent logIn(String phone, String pwd) {
        // Each call uses a fresh login screen, so typing or toasts on an earlier instance do not
        // interfere.
        ActivityLogin login = startActivity(ActivityLogin.class, null);
        waitUntil("the upload token", () -> !new UserData(login).getToken().isEmpty());
        type(login, R.id.phone, phone);
        type(login, R.id.pwd, pwd);
        click(login, R.id.login);
        return waitNext(login);
    }

    /** Step 1's fields and licence photo, once the screen's own upload token is in. */
    private static void fillBasicInfo(Activity info, String phone) throws Exception {
        // Reads the activity's private token field by reflection; the wait ends once it is
        // non-empty.
        waitUntil("the upload token", () -> !ReflectionHelpers.getField(info, "token").equals(""));
        type(info, R.id.shop_name, "悦茶轩");
        type(info, R.id.phone, "023-63801234");
        type(info, R.id.faren_phone, phone);
        photo();
        click(info, R.id.add_yingye_image);
        // With every field and the photo filled, next_button is clickable.
        assertTrue(info.findViewById(R.id.next_button).isClickable());
    }

    private static Intent waitNext(Activity a) {
        // A one-slot array lets the lambda store the intent it found, since a lambda cannot assign
        // a local variable.
        Intent[] next = new Intent[1];
        waitUntil("the next screen", () -> (next[0] = nextStarted(a)) != null);
        return next[0];
    }

    private static void opens(Class<?> screen, Intent intent) {
        // Compares the target class name in the intent's component, so the screen need not be
        // started.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static String md5(String pwd) {
        // Applies MD5 three times, each pass over the previous 32-digit hex string. Accounts
        // seeded with this hash log in with the plain password in the tests above.
        return Md5.MD5(Md5.MD5(Md5.MD5(pwd)));
    }

    /** A small photo of its own colour, made the newest of the Pictures folder, which the picker hands back. */
    private static void photo() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "photo" + ++photos + ".png");
        Bitmap bitmap = Bitmap.createBitmap(60, 45, Bitmap.Config.ARGB_8888);
        // Full alpha plus a colour that changes with the counter, so consecutive photos differ in
        // content.
        bitmap.eraseColor(0xFF000000 | photos * 0x2F4F1D);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each photo's time lies further ahead than the last one's, photos seconds in the future
        // (the third gets +3000 ms), so the newest file is always the latest one made.
        file.setLastModified(System.currentTimeMillis() + photos * 1000L);
    }

    private static void locate(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the permission first, so the screen may read the last known GPS fix set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private static JSONObject shop(String phone) throws Exception {
        synchronized (Store.class) {
            // Reads under the Store lock and copies through toString, so the returned object does
            // not change with later server updates.
            return new JSONObject(Store.shop(Store.account(phone).optString("Mid")).toString());
        }
    }

    private static int files() {
        synchronized (Store.class) {
            // Counts under the same lock as shop, so the count is not read while concurrent
            // uploads are changing it.
            return Store.files.size();
        }
    }
}
