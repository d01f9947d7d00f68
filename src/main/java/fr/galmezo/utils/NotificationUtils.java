package fr.galmezo.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import fr.galmezo.GecoApp;
import fr.galmezo.R;

/**
 * The notifications shown at the end of a trip and when the vehicle's beacon is found. Each kind
 * has its own id (its text's), so a new one replaces the previous one of the same kind.
 */
public class NotificationUtils {

    public static void sendBeaconDetected() {
        send(R.string.notif_beacon);
    }

    public static void sendShortTripNotification() {
        send(R.string.notif_short_trip);
    }

    public static void sendTrainNotification() {
        send(R.string.notif_train);
    }

    /**
     * @param score  the trip's score, already formatted
     * @param classe the trip's energy class, "1" (A) to "5" (E)
     */
    public static void sendStopNotification(String score, String classe) {
        send(R.string.notif_stop, score, GecoStatic.NOTE.values()[Integer.parseInt(classe) - 1].name());
    }

    private static void send(int textId, Object... args) {
        Context context = GecoApp.getInstance();
        String text = context.getString(textId, args);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(textId, builder.build());
    }
}
