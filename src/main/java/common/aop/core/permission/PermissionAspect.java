/*
 * Runs a method only once the runtime permissions its annotation lists are granted. The two entry
 * points, one per annotation type, both pass the permission array to proceedWithPermissions. That
 * method takes the Context from the advised object, proceeds at once when nothing is missing, and
 * otherwise hands the join point to a headless RequestFragment. The fragment is attached to the
 * owner's FragmentActivity under one tag, so repeated requests share it. The fragment resumes the
 * join point from onRequestPermissionsResult only if every permission came back granted.
 */
package common.aop.core.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.aop.core.permission.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Around advice of the permission-annotated methods: the method runs at once when its permissions
 * are granted; otherwise they are requested and the method runs when the user grants them all.
 */
public class PermissionAspect {

    /**
     * Lookup key for an already attached RequestFragment, so later requests reuse it instead of
     * adding another.
     */
    private static final String FRAGMENT_TAG = "permission_aspect_fragment";
    private static final int REQUEST_CODE = 0x5a1;

    private static final PermissionAspect _instance = new PermissionAspect();

    public static PermissionAspect aspectOf() {
        return _instance;
    }

    public static PermissionAspect getInstance() {
        return _instance;
    }

    /**
     * Entry for methods carrying PermissionRequest; a null annotation behaves like an empty list,
     * and the method proceeds at once.
     */
    public Object aroundJoinPoint(ProceedingJoinPoint joinPoint, PermissionRequest request) throws Throwable {
        return proceedWithPermissions(joinPoint, request == null ? null : request.value());
    }

    public Object aroundPermission(ProceedingJoinPoint joinPoint, Permissions permissions) throws Throwable {
        return proceedWithPermissions(joinPoint, permissions == null ? null : permissions.value());
    }

    private Object proceedWithPermissions(ProceedingJoinPoint joinPoint, String[] permissions) throws Throwable {
        Object owner = joinPoint.getThis();
        // The advised object must be a Fragment or a Context. For anything else, or for a fragment
        // with no context, the method is skipped and null is returned.
        Context context = owner instanceof Fragment ? ((Fragment) owner).getContext()
                : owner instanceof Context ? (Context) owner : null;
        if (context == null)
            return null;
        String[] missing = missingPermissions(context, permissions);
        // The method's own return value is passed back only on this path; the deferred paths below
        // return null.
        if (missing.length == 0)
            return joinPoint.proceed();
        FragmentActivity activity = owner instanceof Fragment ? ((Fragment) owner).getActivity()
                : owner instanceof FragmentActivity ? (FragmentActivity) owner : null;
        // A plain Activity that is not a FragmentActivity gets the platform dialog, but nothing
        // keeps the join point, so the method does not run on this call.
        if (activity == null) {
            if (owner instanceof Activity)
                ((Activity) owner).requestPermissions(missing, REQUEST_CODE);
            return null;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // The fragment is committed synchronously so that it is attached before request()
            // calls requestPermissions on it.
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        // A new request replaces any join point the fragment was still holding.
        fragment.request(missing, joinPoint);
        return null;
    }

    /**
     * WRITE_EXTERNAL_STORAGE grants nothing from Android 10 on (scoped storage), so it is not
     * asked for there.
     */
    private static String[] missingPermissions(Context context, String[] permissions) {
        // Keeps only the permissions not yet granted. For example, [CAMERA,
        // WRITE_EXTERNAL_STORAGE] on API 29 with CAMERA granted yields an empty array, so the
        // caller proceeds at once. A null list also yields an empty array.
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    continue;
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                    missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * Headless fragment that asks for the permissions and resumes the held join point when all of
     * them are granted.
     */
    public static class RequestFragment extends Fragment {

        private ProceedingJoinPoint _pending;

        public RequestFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The instance is retained across configuration changes, so _pending survives a
            // rotation while the dialog is showing.
            setRetainInstance(true);
        }

        void request(String[] permissions, ProceedingJoinPoint joinPoint) {
            // The join point is stored before the request so that it is in place when the result
            // arrives.
            _pending = joinPoint;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // A result with another request code leaves _pending untouched.
            if (requestCode != REQUEST_CODE)
                return;
            // _pending is cleared before proceeding, so one result resumes a join point at most
            // once.
            ProceedingJoinPoint joinPoint = _pending;
            _pending = null;
            // An empty result array, as when the request is interrupted, drops the pending call. A
            // single denial in the loop below drops it as well.
            if (joinPoint == null || grantResults.length == 0)
                return;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED)
                    return;
            }
            // onRequestPermissionsResult cannot throw checked exceptions. Unchecked ones pass
            // through as they are, and any other Throwable is wrapped in a RuntimeException.
            try {
                joinPoint.proceed();
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        }
    }
}
