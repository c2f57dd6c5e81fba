/*
 * Hosts the engine in a single Android activity. It hands itself to Mod first, gives the window an
 * empty FrameLayout, and then forwards each lifecycle, result, new-intent and permission event to
 * ModScript after the platform's own handling has run. Pause and resume also record the
 * application state in Mod before ModScript is told, so code that reads Mod.getApplicationState
 * during those calls already sees the new state.
 */
package com.teltavel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.teltavel.engine.Mod;
import com.teltavel.engine.ModScript;

public class ModActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mod.onCreate has to come first, because it stores the activity and creates the UI and
        // script handlers that Mod.getActivity, postToUiThread and postToScriptThread dereference
        // without checks.
        Mod.onCreate(this);
        setContentView(new FrameLayout(this));
        ModScript.onCreate(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ModScript.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ModScript.onDestroy();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ModScript.onNewIntent(intent);
    }
    @Override
    protected void onPause() {
        super.onPause();
        Mod.setApplicationState(Mod.ApplicationState.APPLICATION_PAUSED);
        ModScript.onPause();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ModScript.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onResume() {
        super.onResume();
        Mod.setApplicationState(Mod.ApplicationState.APPLICATION_RUNNING);
        ModScript.onResume();
    }
    @Override
    protected void onStart() {
        super.onStart();
        ModScript.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
        ModScript.onStop();
    }
}
