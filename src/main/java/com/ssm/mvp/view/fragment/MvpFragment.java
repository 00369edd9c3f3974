package com.ssm.mvp.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ssm.mvp.util.CacheStore;

import app.base.mvp.presenter.BasePresenter;

/**
 * A fragment with a presenter: inflates {@link #getLayoutId()}, binds its views with Butter Knife,
 * attaches the presenter (as view V), then runs {@link #initViews()} and {@link #initData()}.
 *
 * @param <P> the presenter
 * @param <V> the view interface the fragment implements
 */
public abstract class MvpFragment<P extends BasePresenter, V> extends Fragment {

    public P presenter;
    public Context context;

    private Unbinder _unbinder;
    private AlertDialog _dialog;

    public abstract int getLayoutId();

    /**
     * @return a new presenter for this fragment
     */
    public abstract P createPresenter();

    /**
     * Sets up the views once they are bound.
     */
    public void initViews() {
    }

    /**
     * Loads the data, after initViews.
     */
    public void initData() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null)
            presenter.attachView((V) this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        _unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initData();
    }

    @Override
    public void onDestroyView() {
        dismissDialog();
        if (_unbinder != null) {
            _unbinder.unbind();
            _unbinder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.detachView();
        super.onDestroy();
    }

    // ---- cache ----

    /**
     * @return the cached number, or 0 when there is none
     */
    public int readCache(String key) {
        return CacheStore.getInt(requireContext(), key);
    }

    public void saveCache(String key, String value) {
        CacheStore.putString(requireContext(), key, value);
    }

    public void saveCacheBoolean(String key, boolean value) {
        CacheStore.putBoolean(requireContext(), key, value);
    }

    public boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    // ---- messages ----

    public void showToast(String message) {
        if (getContext() != null)
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A message dialog with one confirm button.
     */
    public void showMessage(String message) {
        showDialog(message, null);
    }

    public void showMessageResDialogWithListener(int messageRes, DialogInterface.OnClickListener listener) {
        showDialog(getString(messageRes), listener);
    }

    /**
     * Closes the message dialog, if one is open.
     */
    public void dismissDialog() {
        if (_dialog != null && _dialog.isShowing())
            _dialog.dismiss();
        _dialog = null;
    }

    private void showDialog(String message, DialogInterface.OnClickListener listener) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        dismissDialog();
        _dialog = new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .create();
        _dialog.show();
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(getContext(), cls));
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
