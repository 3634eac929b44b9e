/*
 * Each token request is recorded in requests and answered at once through its Messenger with a
 * REGISTRATION intent. The registration_id is the kid extra followed by token(request), so a test
 * can work out the expected value from a recorded request.
 */
package com.galnonia.qrcodebarcode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Play services app of a phone (package com.google.android.gms), a host
 * program that Robolectric lacks; not its code. It holds the permission to send cloud messages and
 * answers the instance-id library's token requests (com.google.iid.TOKEN_REQUEST) through the
 * request's google.messenger with a token made from the request, so that the app's messaging start
 * runs as on a phone.
 */
public final class PlayServicesStandIn extends BroadcastReceiver {

    static final String PACKAGE = "com.google.android.gms";

    /** The requests that reached this stand-in since the process started, oldest first. */
    static final List<Intent> requests = new ArrayList<>();

    /** Installs the package and registers its receiver, as a phone has them when the app starts. */
    static void install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        // Gives the package its own data directory under Robolectric's temp folder.
        info.applicationInfo.dataDir = RuntimeEnvironment.getTempDirectory().create(PACKAGE).toString();
        info.requestedPermissions = new String[]{"com.google.android.c2dm.permission.SEND"};
        shadowOf(app.getPackageManager()).installPackage(info);
        // The list is static and lives for the whole process, so install empties it before
        // registering; afterwards it holds only what arrives after this install.
        requests.clear();
        // Registered at run time with an action filter, so only broadcasts with that action reach
        // onReceive.
        app.registerReceiver(new PlayServicesStandIn(), new IntentFilter("com.google.iid.TOKEN_REQUEST"));
    }

    /** The token given for a request: the app's installation id and its sender. */
    static String token(Intent request) {
        // For appid "a" and sender "s" the token is "a-s"; a missing extra comes back null and is
        // written as "null".
        return request.getStringExtra("appid") + "-" + request.getStringExtra("sender");
    }

    @Override
    public void onReceive(Context context, Intent request) {
        requests.add(request);
        // Message.obtain takes a message from the shared pool rather than allocating a new one.
        Message answer = Message.obtain();
        answer.obj = new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("registration_id", request.getStringExtra("kid") + token(request));
        // The reply goes to the Messenger that the request carried in google.messenger; a request
        // without it throws NullPointerException here.
        try {
            ((Messenger) request.getParcelableExtra("google.messenger")).send(answer);
        } catch (RemoteException e) {
            // onReceive cannot throw a checked exception, so a failed send is rethrown unchecked
            // and fails the test.
            throw new IllegalStateException(e);
        }
    }
}
