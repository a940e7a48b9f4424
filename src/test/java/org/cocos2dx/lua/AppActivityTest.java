/*
 * Robolectric tests that start AppActivity from the manifest's launcher intent, call the static
 * ImagePicker and TLocation entry points as Lua would, and play the other screens' answers back
 * through the shadow activity. What reached Lua is checked by reading the log that the bridge stub
 * writes. Each test depends on stub behaviour: stored places for search, a fixed unpaid answer for
 * payment, and frames fed straight into the camera for scanning.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jiuqu.netbar.alipayapi.AlipayActivity;
import com.jiuqu.netbar.gdapi.PoiKeywordSearchActivity;
import com.tencent.map.geolocation.TencentLocationManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Each flow as the Lua scripts run it, on AppActivity launched as Android launches it. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private AppActivity mActivity;
    private ShadowActivity mApp;

    /**
     * Resolving the launcher intent and asserting its class proves that the manifest's entry point
     * is AppActivity; setup() runs onCreate through onResume, so s_instance and location setup
     * exist before each test.
     */
    @Before
    public void launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppActivity.class.getName(), launcher.getComponent().getClassName());
        mActivity = Robolectric.buildActivity(AppActivity.class, launcher).setup().get();
        mApp = shadowOf(mActivity);
    }

    @Test
    public void startSetsInstance() {
        assertSame(mActivity, AppActivity.s_instance);
    }

    @Test
    public void locationCachesFixAndKeepsItOnError() throws Exception {
        // The default text returned while no fix has been cached.
        assertEquals("0.000000,0.000000,未知", TLocation.getLocation());
        LocationManager manager = mActivity.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5449);
        fix.setLongitude(114.3023);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "武汉市武昌区");
        // The Geocoder is read from the stub manager's mGeocoder field because its shadow must be
        // primed on that exact instance; renaming the field breaks this test.
        Geocoder geocoder = (Geocoder) field(TencentLocationManager.getInstance(mActivity), "mGeocoder");
        shadowOf(geocoder).setFromLocation(Arrays.asList(address));
        // Idling runs the location request still waiting on the main looper; the stub reads the
        // last known fix only when that request runs, so it picks up the fix set above.
        idle();
        assertEquals("30.544900,114.302300,武汉市武昌区", TLocation.getLocation());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // The return value is ignored; the call is here so that a request meets the cleared fix
        // during the next idle, and the assertion checks that the cached place survives that
        // error.
        TLocation.getLocation();
        idle();
        assertEquals("30.544900,114.302300,武汉市武昌区", TLocation.getLocation());
    }

    @Test
    public void takePhotoCropsAndSaves() throws Exception {
        String path = new File(mActivity.getFilesDir(), "photo.png").getPath();
        ImagePicker.takePhoto(path);
        // External storage is not reported as mounted yet, so takePhoto refuses with this toast
        // and starts nothing.
        assertEquals("SD卡不存在", ShadowToast.getTextOfLatestToast());
        assertNull(mApp.getNextStartedActivity());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImagePicker.takePhoto(path);
        Intent camera = mApp.getNextStartedActivity();
        // Cancelling the camera must start no crop and delete the Uri that was handed to the
        // camera as its output.
        mApp.receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(mApp.getNextStartedActivity());
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                shadowOf(mActivity.getContentResolver()).getDeletedUris().get(0));
        ImagePicker.takePhoto(path);
        camera = mApp.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        mApp.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = mApp.getNextStartedActivity();
        assertEquals(photo, crop.getData());
        // The test stands in for the crop app by writing a 300 by 300 PNG to head.png in external
        // storage; the width read back from path shows it was copied there.
        File head = new File(Environment.getExternalStorageDirectory(), "head.png");
        head.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(head)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        mApp.receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals(300, BitmapFactory.decodeFile(path).getWidth());
        assertTrue(lua().contains("Native.onPictureFinished"));
    }

    @Test
    public void albumCropsPickedUriOrDataBitmap() {
        ImagePicker.takeAlbum("album.png");
        Intent pick = mApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A result carrying a Uri is sent straight to the crop step.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        mApp.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, mApp.getNextStartedActivity().getData());

        // A result carrying only a "data" bitmap is first inserted into the media store, so the
        // test registers a stream for the Uri it expects that insert to return and checks that the
        // crop opens it.
        Bitmap data = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Uri inserted = Uri.parse("content://media/external/images/media/1");
        shadowOf(mActivity.getContentResolver()).registerOutputStream(inserted, new ByteArrayOutputStream());
        mApp.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", data));
        assertEquals(inserted, mApp.getNextStartedActivity().getData());
    }

    @Test
    public void createQRcodeWritesDecodablePng() throws Exception {
        File qr = new File(mActivity.getFilesDir(), "qr.png");
        // The argument is the text and the output path joined by a semicolon.
        ImagePicker.createQRcode("hello;" + qr.getPath());
        Bitmap bitmap = BitmapFactory.decodeFile(qr.getPath());
        assertEquals(500, bitmap.getWidth());
        int[] pixels = new int[500 * 500];
        bitmap.getPixels(pixels, 0, 500, 0, 0, 500, 500);
        for (int i = 0; i < pixels.length; i++) {
            // Pixels with ARGB 0 are fully transparent; turning them white gives the reader dark
            // modules on a light background.
            pixels[i] = pixels[i] == 0 ? 0xFFFFFFFF : pixels[i]; // shown on white
        }
        RGBLuminanceSource source = new RGBLuminanceSource(500, 500, pixels);
        assertEquals("hello", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        assertTrue(lua().contains("Native.onQRcodeFinished"));
    }

    @Test
    public void scanCodeSendsEscapedTextAndNothingWhenCancelled() throws Exception {
        ImagePicker.scanCode("");
        IntentForResult scan = mApp.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Code 10 is how the result is matched to scan handling when it comes back.
        assertEquals(10, scan.requestCode);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        Camera camera = (Camera) field(capture, "mCamera");
        // A YUV 4:2:0 frame of 640 by 480 holds 307200 luminance bytes plus half as many for
        // colour, 460800 in all, and the decoder reads only the luminance part.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // An all-white frame holds no code, so the capture screen must stay open.
        Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(capture.isFinishing());
        BitMatrix code = new QRCodeWriter().encode("a\"b", BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // Draws the 400 by 400 code into the luminance plane at x 120, y 40; 520 and 440
                // stay within 640 and 480, so it fits, with black for set modules.
                frame[(y + 40) * 640 + x + 120] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        Intent result = shadowOf(capture).getResultIntent();
        mApp.receiveResult(scan.intent, shadowOf(capture).getResultCode(), result);
        // The quote in a"b must reach Lua escaped as \" inside the JSON text.
        assertTrue(lua().contains("HallView.onScanQRCodeBack\",\"params\":{\"result\":\"a\\\"b\"}}"));

        String before = lua();
        // A cancelled scan must send nothing to Lua, so the log must stay the same.
        mApp.receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals(before, lua());
    }

    @Test
    public void searchAddressSendsPickedPlace() {
        ImagePicker.searchAddress("");
        IntentForResult open = mApp.getNextStartedActivityForResult();
        // Code 11 routes the result to address handling.
        assertEquals(11, open.requestCode);
        PoiKeywordSearchActivity search =
                Robolectric.buildActivity(PoiKeywordSearchActivity.class, open.intent).setup().get();
        // The search screen builds its views in code without ids, so they are reached by index: 0
        // input, 1 button, 2 list.
        ViewGroup layout = (ViewGroup) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        EditText keyword = (EditText) layout.getChildAt(0);
        View button = layout.getChildAt(1);
        ListView list = (ListView) layout.getChildAt(2);
        button.performClick();
        // The stub search posts its answer to the looper, so idling delivers it.
        idle();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        keyword.setText("火星");
        button.performClick();
        idle();
        // "火星" matches no title or address in the stub's place table.
        assertEquals("没有搜索到相关数据", ShadowToast.getTextOfLatestToast());

        keyword.setText("广州");
        button.performClick();
        idle();
        // Of the stub's three places, only 广州塔 contains "广州" in its title or address.
        assertEquals(1, list.getCount());
        assertEquals("广州塔\n广州市海珠区阅江西路222号", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        mApp.receiveResult(open.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertTrue(lua().contains("AddressView.onSearchAddressBack\",\"params\":{\"result\":\"23.106414,113.324553,广州塔\"}}"));
    }

    @Test
    public void callPhoneDials() {
        ImagePicker.callPhone("10086");
        Intent call = mApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:10086"), call.getData());
    }

    @Test
    public void aplipayShowsOutcome() throws Exception {
        // The stub PayTask always answers 6001, not 9000, so the expected toast is the failure
        // one.
        ImagePicker.aplipay("out_trade_no=1");
        Intent pay = mApp.getNextStartedActivity();
        assertEquals(AlipayActivity.class.getName(), pay.getComponent().getClassName());
        AlipayActivity alipay = Robolectric.buildActivity(AlipayActivity.class, pay).setup().get();
        // Payment runs on a background thread that posts back to the main thread, so the loop
        // sleeps 10 ms and idles, up to 500 times or about five seconds, until the screen
        // finishes.
        for (int i = 0; i < 500 && !alipay.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(alipay.isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs everything queued on the main looper, such as posted search answers and location
     * requests.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The bridge stub logs each Lua call under this tag, so joining the messages gives everything
     * sent to Lua so far.
     */
    private static String lua() {
        return ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").stream().map(item -> item.msg)
                .collect(Collectors.joining("\n"));
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so the field must be declared there
     * and not in a superclass.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
