package app.shared;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lordador.securityapp.R;
import com.lordador.securityapp.app.data.api.model.OrderDetails;
import com.lordador.securityapp.app.ui.authentication.gesture.base.GestureComponent;

import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * The app-wide context helper: the application context, the most recently created activity,
 * resource strings and a few shared actions.
 */
public final class SharedContext {

    /** The most recently created activity, or the application before the first one. */
    public static Context context;
    public static Context appContext;
    public static Context applicationContext;
    public static String userAgent;
    private static Activity attachedActivity;

    private SharedContext() {
    }

    public static void initialize(Context application) {
        appContext = application.getApplicationContext();
        applicationContext = appContext;
        context = appContext;
    }

    public static Context getSharedContext() {
        return context;
    }

    public static void setContext(Context current) {
        context = current;
    }

    /** The activity that opens screens for callers without one of their own. */
    public static void attach(Activity activity) {
        attachedActivity = activity;
        context = activity;
    }

    public static String getString(int id) {
        return context.getString(id);
    }

    public static String getStringById(int id) {
        return getString(id);
    }

    public static String getStringWithArgs(int id, Object... args) {
        return context.getString(id, args);
    }

    public static void addSubscription(CompositeSubscription subscriptions, Subscription subscription) {
        subscriptions.add(subscription);
    }

    public static void startActivityForResult(Intent intent, int requestCode) {
        attachedActivity.startActivityForResult(intent, requestCode);
    }

    public static void openLink(Activity activity, String link) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    public static OrderDetails getFirstOrderDetails(OrderDetails[] orderDetails) {
        return orderDetails.length > 0 ? orderDetails[0] : null;
    }

    /** One digit a cell, 1 to 9 row by row, in the order drawn; "" for none. */
    public static String patternToString(List<GestureComponent.Cell> pattern) {
        StringBuilder result = new StringBuilder();
        if (pattern != null) {
            for (GestureComponent.Cell cell : pattern) {
                result.append(cell.getRow() * 3 + cell.getColumn() + 1);
            }
        }
        return result.toString();
    }

    public static String getAppCenterSecret() {
        return getString(R.string.appcenter_secret);
    }
}
