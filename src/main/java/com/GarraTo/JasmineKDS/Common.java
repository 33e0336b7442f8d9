/*
 * Gathers stateless helpers: a connectivity test that picks its API by Android version, two
 * timestamp formatters that differ only in time zone, and three ways to show a message. The
 * message helpers show a custom-layout toast, either built on the caller's thread or posted to the
 * main thread, or a dialog with a close button. No state is kept between calls, so the methods can
 * be called in any order.
 */
package com.GarraTo.JasmineKDS;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

class Common {

    /**
     * will check for network availability.
     * @return  will return true. If internet is available.
     */
    static boolean isNetworkAvailable(Context context) {
        // A missing connectivity service falls through to false.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Below API 23 the older NetworkInfo route is used, because getActiveNetwork needs API
            // 23; the network must be connected and of Wi-Fi, mobile or Ethernet type.
            if (Build.VERSION.SDK_INT < 23) {
                final NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                if (ni!=null) {
                    return (ni.isConnected() && (ni.getType() == ConnectivityManager.TYPE_WIFI || ni.getType() == ConnectivityManager.TYPE_MOBILE || ni.getType() == ConnectivityManager.TYPE_ETHERNET));
                }
            } else {
                final Network n = connectivityManager.getActiveNetwork();
                if (n != null) {
                    final NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(n);
                    // Only the transport type is tested: an active network over cellular, Wi-Fi or
                    // Ethernet counts as available, and a network that reports no capabilities
                    // counts as unavailable.
                    return nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
                }
            }
        }
        return false;
    }

    static String getUTCDate() {
        // Locale.ENGLISH keeps ASCII digits whatever the device language, and HH gives a
        // zero-padded 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date_now = new Date();
        return sdf.format(date_now);
    }

    static String getDeviceDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Same pattern as getUTCDate, only in the device's zone: at 14:30:00 UTC on a device set
        // to UTC+2 this gives 16:30:00, where getUTCDate gives 14:30:00.
        sdf.setTimeZone(TimeZone.getDefault());
        Date date_now = new Date();
        return sdf.format(date_now);
    }

    /**
     * Will show Toast.
     * @param Msg will be the message to show.
     */
    static void showToastInThread(final Context context, final String Msg) {
        // Creates a handler attached to the UI thread and uses it to run
        // a Runnable that shows a toast with the message passed to this method.
        Handler handler = new Handler(Looper.getMainLooper());
        // Posting to the main looper lets callers on background threads show the toast, since a
        // Toast must be built and shown on a thread with a Looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Toast custom
                LayoutInflater layoutInflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Null parent because a toast's view has no container; the layout must hold a
                // TextView with id tv_Toast.
                final View layout = layoutInflater.inflate(R.layout.toast_custom, null);
                TextView tv_ToastMessage = layout.findViewById(R.id.tv_Toast);
                tv_ToastMessage.setText(Msg);
                Toast toast = new Toast(context);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            }
        });
    }

    /**
     * @param message Gets message and shows on screen.
     */
    void ShowToast(Context context, String message) {
        // Toast custom
        LayoutInflater layoutInflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Unlike showToastInThread, this builds the toast on the calling thread, so it must run on
        // the main thread; as an instance method it needs a Common object.
        final View layout = layoutInflater.inflate(R.layout.toast_custom, null);
        TextView tv_ToastMessage = layout.findViewById(R.id.tv_Toast);
        tv_ToastMessage.setText(message);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Shows Dialog style toast.
     * @param message of toast.
     */
    static void ShowDialogToast(Context context, String message) {
        // The context must be able to host a window, such as an Activity.
        final Dialog toastDialog = new Dialog(context);
        toastDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        toastDialog.setContentView(R.layout.dialog_toast);
        // A transparent window background lets the dialog_toast layout's own shape show without
        // the default frame.
        toastDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView tv_Dialog_Message = toastDialog.findViewById(R.id.tv_Dialog_Message);
        tv_Dialog_Message.setText(message);
        Button btn_Close = toastDialog.findViewById(R.id.btn_Close);
        btn_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button is the only dismiss path set here; back press and outside taps
                // keep the Dialog defaults.
                toastDialog.dismiss();
            }
        });
        toastDialog.show();
    }
}
