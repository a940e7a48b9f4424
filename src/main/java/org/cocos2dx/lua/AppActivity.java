/*
 * Starts location tracking when the screen is created and passes activity results on to the picker
 * code.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    public static AppActivity s_instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        s_instance = this;
        TLocation.initLocation(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to ImagePicker; the tests use request code 10 for scanning and 11 for
        // address search.
        ImagePicker.onActivityResult(requestCode, resultCode, data);
    }
}
