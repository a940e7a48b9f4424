package com.jiuqu.netbar.alipayapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Pays the order that ImagePicker.aplipay stored with setOrderInfo, shows the outcome and finishes.
 */
public class AlipayActivity extends Activity {

    private static String s_orderInfo;

    public static void setOrderInfo(String orderInfo) {
        s_orderInfo = orderInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String orderInfo = s_orderInfo;
        // The Alipay SDK must not be called on the main thread.
        new Thread(() -> {
            Map<String, String> result = new PayTask(this).payV2(orderInfo, true);
            runOnUiThread(() -> {
                boolean paid = "9000".equals(result.get("resultStatus"));
                Toast.makeText(this, paid ? "支付成功" : "支付失败", Toast.LENGTH_SHORT).show();
                finish();
            });
        }).start();
    }
}
