package com.ssm.mvp.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ssm.mvp.util.CacheStore;

import java.io.Serializable;

/**
 * Base of every screen: sets the layout from {@link #getLayoutId()}, binds its views with Butter
 * Knife, then runs {@link #initViews()} and {@link #initEvents()}. Also offers the helpers the
 * screens share: opening screens with extras, the key-value cache, message dialogs, toasts and the
 * soft keyboard.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public Context context;

    private Unbinder _unbinder;
    private AlertDialog _dialog;

    /**
     * @return the layout of the screen
     */
    public abstract int getLayoutId();

    /**
     * Sets up the views once they are bound.
     */
    public void initViews() {
    }

    /**
     * Attaches the listeners, after initViews.
     */
    public void initEvents() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        _unbinder = ButterKnife.bind(this);
        initViews();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        dismissMessageDialog();
        if (_unbinder != null) {
            _unbinder.unbind();
            _unbinder = null;
        }
        super.onDestroy();
    }

    // ---- intents ----

    /**
     * @return the extras the screen was started with, or null
     */
    public Bundle getIntentExtras() {
        return getIntent() == null ? null : getIntent().getExtras();
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void openActivity(Class<?> cls, Pair[] extras) {
        startActivity(buildIntent(cls, extras));
    }

    public void openActivityWithExtras(Class<?> cls, Pair[] extras) {
        startActivity(buildIntent(cls, extras));
    }

    public void openActivityForResult(Class<?> cls, int requestCode, Pair[] extras) {
        startActivityForResult(buildIntent(cls, extras), requestCode);
    }

    /**
     * Sets the result with the given extras and closes the screen.
     */
    public void finishWithResultAndExtras(int resultCode, Bundle extras) {
        Intent data = new Intent();
        if (extras != null)
            data.putExtras(extras);
        setResult(resultCode, data);
        finish();
    }

    private Intent buildIntent(Class<?> cls, Pair[] extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            for (Pair pair : extras) {
                if (pair != null)
                    putExtra(intent, String.valueOf(pair.first), pair.second);
            }
        }
        return intent;
    }

    /**
     * Puts a value under its own type, so the target reads it back with getInt, getString, ...
     */
    private static void putExtra(Intent intent, String key, Object value) {
        if (value == null)
            intent.putExtra(key, (String) null);
        else if (value instanceof Integer)
            intent.putExtra(key, (Integer) value);
        else if (value instanceof String)
            intent.putExtra(key, (String) value);
        else if (value instanceof Boolean)
            intent.putExtra(key, (Boolean) value);
        else if (value instanceof Long)
            intent.putExtra(key, (Long) value);
        else if (value instanceof Float)
            intent.putExtra(key, (Float) value);
        else if (value instanceof Double)
            intent.putExtra(key, (Double) value);
        else if (value instanceof Bundle)
            intent.putExtra(key, (Bundle) value);
        else if (value instanceof Parcelable)
            intent.putExtra(key, (Parcelable) value);
        else if (value instanceof Serializable)
            intent.putExtra(key, (Serializable) value);
        else
            intent.putExtra(key, String.valueOf(value));
    }

    // ---- cache ----

    /**
     * @return the cached value, or "" when there is none
     */
    public String getCacheString(String key) {
        return CacheStore.getString(this, key);
    }

    /**
     * @return the cached value, or 0 when there is none
     */
    public int getCacheInt(String key) {
        return CacheStore.getInt(this, key);
    }

    public void saveCache(String key, String value) {
        CacheStore.putString(this, key, value);
    }

    public void saveCache(String key, int value) {
        CacheStore.putInt(this, key, value);
    }

    public void saveCacheInt(String key, int value) {
        CacheStore.putInt(this, key, value);
    }

    public void removeCache(String key) {
        CacheStore.remove(this, key);
    }

    // ---- text ----

    public boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * @return true when any of the texts is null or empty
     */
    public boolean isAnyEmpty(String... texts) {
        if (texts == null)
            return true;
        for (String text : texts) {
            if (isNullOrEmpty(text))
                return true;
        }
        return false;
    }

    public String getTrimmedText(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    // ---- dialogs and toasts ----

    public void showMessageDialog(String message) {
        showMessageDialogWithListener(message, null);
    }

    public void showMessageResDialog(int messageRes) {
        showMessageDialogWithListener(getString(messageRes), null);
    }

    /**
     * A message with one confirm button, which runs the listener (when given) and closes.
     */
    public void showMessageDialogWithListener(String message, DialogInterface.OnClickListener listener) {
        showDialog(new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(listener == null)
                .setPositiveButton(android.R.string.ok, listener));
    }

    public void showMessageResDialogWithListener(int messageRes, DialogInterface.OnClickListener listener) {
        showMessageDialogWithListener(getString(messageRes), listener);
    }

    /**
     * A message with confirm (runs the listener) and cancel (only closes).
     */
    public void showMessageResDialogCustom(int messageRes, DialogInterface.OnClickListener listener) {
        showDialog(new AlertDialog.Builder(this)
                .setMessage(getString(messageRes))
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null));
    }

    private void showDialog(AlertDialog.Builder builder) {
        if (isFinishing())
            return;
        dismissMessageDialog();
        _dialog = builder.create();
        _dialog.show();
    }

    private void dismissMessageDialog() {
        if (_dialog != null && _dialog.isShowing())
            _dialog.dismiss();
        _dialog = null;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    // ---- keyboard and window ----

    public void focusAndShowKeyboard(EditText editText) {
        editText.requestFocus();
        editText.setSelection(editText.getText() == null ? 0 : editText.getText().length());
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        View view = focused != null ? focused : getWindow().getDecorView();
        if (manager != null)
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The soft keyboard pans the window instead of resizing it.
     */
    public void setAdjustPanMode() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * @return the resource ids of a typed array (e.g. an array of drawables)
     */
    public int[] getResourceIds(int arrayRes) {
        TypedArray array = getResources().obtainTypedArray(arrayRes);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = array.getResourceId(i, 0);
        array.recycle();
        return ids;
    }
}
