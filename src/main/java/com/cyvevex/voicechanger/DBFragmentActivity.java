/*
 * Base activity that gives subclasses a fullscreen window, shared typefaces, screen size, black,
 * white and accent colors, a progress dialog and centered toast helpers. onCreate builds the
 * dialog and loads these values, so showProgress and hideProgress do nothing useful before it
 * runs. initBlurringView expects the subclass layout to contain blurring_view and img_bg. The back
 * key is routed through onKeyDown to either exitActivity or handleBackPress, and both exit paths
 * call onBeforeExit before finish.
 */
package com.cyvevex.voicechanger;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources.Theme;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tool.voicechanger.R;
import com.cyvevex.voicechanger.view.BlurringView;

import app.audio.PlaylistManager;
import app.audio.PrefsHelper;
import app.audio.ScreenHelper;
import app.audio.SoundEffectPlayer;

import java.util.Random;

public class DBFragmentActivity extends ActionBarActivity {
    public final static String TAG = DBFragmentActivity.class.getSimpleName();
    public SoundEffectPlayer soundEffectPlayer;
    public PlaylistManager playlistManager;
    public Typeface regularFont;
    public Typeface lightFont;
    public Typeface boldFont;
    public Typeface italicFont;
    public Typeface satisfyFont;
    public Typeface avenirObliqueFont;
    public int blackColor;
    public int accentColor;
    public int whiteColor;
    public BlurringView blurringView;
    private ImageView backgroundImage;
    private int backPressCount;
    private long lastBackPressTime;
    private int sizeWidth;
    private int sizeHeight;
    private boolean doubleBackExit = false;
    private Dialog progressDialog;
    private Random random;

    /**
     * Resolves the attribute through the current theme, following references, and returns its raw
     * data; returns 0 when the attribute does not resolve or an exception is thrown.
     */
    private int getThemeColor(int resourcesId) {
        int color = 0;
        try {
            TypedValue typedValue = new TypedValue();
            Theme theme = getTheme();
            if (theme.resolveAttribute(resourcesId, typedValue, true)) {
                color = typedValue.data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    // Exits only when back is pressed a second time within two seconds.
    private void handleBackPress() {
        // First press: store the time, show the hint toast and move the count to 1.
        if (backPressCount < 1) {
            lastBackPressTime = System.currentTimeMillis();
            showShortToast(R.string.info_press_again_to_exit);
            backPressCount++;
        } else {
            long current = System.currentTimeMillis();
            long span = current - lastBackPressTime;
            // Example: a second press 1500 ms after the first exits; at 2500 ms the count is reset
            // and the recursive call treats this press as a new first press, so recursion goes at
            // most one level deep.
            if (span <= 2000) {
                onBeforeExit();
                finish();
                return;
            } else {
                backPressCount = 0;
                handleBackPress();
            }
        }
    }

    private void createProgressDialog() {
        // Built once in onCreate and reused by every showProgress call, which only swaps its text.
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.item_progress_bar);
        TextView tv_msg = (TextView) progressDialog.findViewById(R.id.tv_message);
        tv_msg.setTypeface(lightFont);
        // Not cancellable, and the key listener below also swallows back, so only hideProgress
        // closes the dialog.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Returning true consumes the back key; any other key gets the dialog's
                    // default handling.
                    return true;
                }
                return false;
            }
        });
    }

    public void initBlurringView() {
        blurringView = (BlurringView) findViewById(R.id.blurring_view);
        backgroundImage = (ImageView) findViewById(R.id.img_bg);
        // The blurring view draws a blurred copy of the background image; invalidate makes it
        // redraw right away.
        blurringView.setBlurredView(backgroundImage);
        blurringView.invalidate();
    }

    public void showProgress(int msgId) {
        String message = getString(msgId);
        showProgress(message);
    }

    public void showProgress(String message) {
        // Null only if onCreate has not run yet, in which case the call does nothing.
        if (progressDialog != null) {
            TextView tv = (TextView) progressDialog.findViewById(R.id.tv_message);
            tv.setText(message);
            // Avoids showing the dialog again when it is already visible, so repeated calls only
            // update the message.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void exitActivity() {
        onBeforeExit();
        finish();
    }

    public void showShortToast(int textId) {
        String text = getString(textId);
        showShortToast(text);
    }

    public void showShortToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        // Both toast helpers center the toast on screen instead of using the default position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showLoadingMessage() {
        showProgress(R.string.info_loading);
    }

    public void showLongToast(int textId) {
        String text = getString(textId);
        showLongToast(text);
    }

    public void showLongToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            // Only dismisses; the dialog object is kept so later showProgress calls can reuse it.
            progressDialog.dismiss();
        }
    }

    // Hook for subclasses, called right before the activity finishes.
    public void onBeforeExit() {

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Uses a 32-bit RGBA window format, and the following flags keep the soft keyboard hidden
        // and hide the status bar.
        window.setFormat(PixelFormat.RGBA_8888);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        createProgressDialog();
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        boldFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        italicFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
        satisfyFont = Typeface.createFromAsset(getAssets(), "fonts/Satisfy-Regular.ttf");
        avenirObliqueFont = Typeface.createFromAsset(getAssets(), "fonts/Avenir-Oblique.ttf");
        int[] size = ScreenHelper.getScreenSize(this);
        // The size is stored only when the helper returns exactly two values; otherwise width and
        // height stay 0.
        if (size != null && size.length == 2) {
            sizeWidth = size[0];
            sizeHeight = size[1];
        }
        blackColor = getResources().getColor(android.R.color.black);
        // A non-zero saved accent color takes priority; 0 means none is saved, so the theme's
        // colorAccent is used.
        if (PrefsHelper.getAccentColor(this) != 0) {
            accentColor = PrefsHelper.getAccentColor(this);
        } else {
            accentColor = getThemeColor(R.attr.colorAccent);
        }
        // Both are shared singletons, so every activity built on this class uses the same playlist
        // and effect player.
        playlistManager = PlaylistManager.getInstance();
        soundEffectPlayer = SoundEffectPlayer.getInstance();
        whiteColor = getResources().getColor(android.R.color.white);
        random = new Random();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With doubleBackExit false, back exits at once; otherwise the two-second
                // double-press rule applies.
                if (doubleBackExit) {
                    handleBackPress();
                } else {
                    exitActivity();
                }
                // Consumes back so the platform's default handling does not finish the activity as
                // well.
                return true;
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
