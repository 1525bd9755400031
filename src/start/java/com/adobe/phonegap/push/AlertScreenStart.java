/*
 * Shows the alert screen once under Robolectric for a push described by JVM system properties, and
 * prints what a user would see and hear. Before launch it does three things: it builds a push
 * Bundle from the push.* properties, stores -Dduration in shared preferences, and, when push.notId
 * is given, posts a matching notification so Close has something to cancel. After setup() it walks
 * the activity's view tree by fixed child positions and prints texts, colours, icon, vibration and
 * sound. It then advances the main looper past three minutes, clicks Close, and prints the state
 * left behind.
 */
package com.adobe.phonegap.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Start (a): shows the alert screen for a push given as -Dpush.FIELD=VALUE (title, message,
 * status_message, shaded_words, language, alarm_sound, color, notId) and a stored
 * -Dduration=VALUE, prints what it shows, lets 3 minutes pass, then presses Close.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertScreenStart {
  /**
   * Push keys copied as strings. notId is handled on its own because it goes into the intent as an
   * int and also names the posted notification. A property that is not set is skipped, so the
   * activity sees a missing key rather than an empty string.
   */
  private static final String[] FIELDS =
      {"title", "message", "status_message", "shaded_words", "language", "alarm_sound", "color"};

  /**
   * Filled by the create listener below. It stays null if the activity never creates a player,
   * which sound() reports as "none".
   */
  private MediaPlayer player;

  @Test
  public void start() {
    Application app = RuntimeEnvironment.getApplication();
    // A device knows how long a sound plays; Robolectric's player has to be told. Each loop of its
    // looping player schedules more events than the last, so a long clip keeps minutes of looping cheap.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30_000, 0));
    ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);

    String duration = System.getProperty("duration");
    // Written with commit() before the activity is built, so the value is on disk when the screen
    // reads it. Without -Dduration nothing is written and whatever is already stored applies.
    if (duration != null) {
      app.getSharedPreferences(MchsAlarmPreferences.NATIVE_STORAGE_PREFS, Context.MODE_PRIVATE).edit()
          .putString(MchsAlarmPreferences.ALARM_DURATION_KEY, duration).commit();
    }
    Bundle push = new Bundle();
    for (String field : FIELDS) {
      String value = System.getProperty("push." + field);
      if (value != null) push.putString(field, value);
    }
    Intent intent = new Intent(app, IncomingCallActivity.class).putExtra("pushBundle", push);
    // The notification is tagged with the app's label, and the final report looks it up under the
    // same tag and id after Close.
    String label = app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // A non-numeric push.notId makes Integer.valueOf throw NumberFormatException before anything
    // is shown.
    Integer notId = System.getProperty("push.notId") == null ? null : Integer.valueOf(System.getProperty("push.notId"));
    if (notId != null) {
      // The cast selects the int overload of putExtra instead of the Serializable one that an
      // Integer would match.
      intent.putExtra("notId", (int) notId);
      // The push posts its notification before the screen opens.
      notifications.notify(label, notId, new Notification.Builder(app, "push")
          .setSmallIcon(android.R.drawable.ic_dialog_alert).setContentTitle(push.getString("title")).build());
    }

    // setup() drives the activity through create, start and resume, so sound, vibration and the
    // blink animation have already begun when the views are read.
    IncomingCallActivity activity = Robolectric.buildActivity(IncomingCallActivity.class, intent).setup().get();
    // These child indices mirror the activity's layout: root child 0 holds the body at index 1,
    // and root child 1 is the Close button. Inside the body, index 0 is a header (headline,
    // title), 1 is the icon and 2 is the message. If the layout is reordered, these casts fail.
    ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    ViewGroup body = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(1);
    ViewGroup header = (ViewGroup) body.getChildAt(0);
    TextView headline = (TextView) header.getChildAt(0);
    TextView title = (TextView) header.getChildAt(1);
    ImageView icon = (ImageView) body.getChildAt(1);
    TextView message = (TextView) body.getChildAt(2);
    Button close = (Button) root.getChildAt(1);
    Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

    // The blink animator starts the headline at alpha 0; a steady headline stays at 1.
    System.out.println("headline:   " + headline.getText() + " in " + hex(headline.getCurrentTextColor())
        + (headline.getAlpha() < 1f ? ", blinking" : ", steady"));
    System.out.println("title:      " + title.getText());
    // The shadow remembers which resource the drawable was inflated from, so the entry name (for
    // example ic_mchs_start_alarm) identifies the chosen icon.
    System.out.println("icon:       " + app.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
    System.out.println("message:    " + message.getText());
    // The cast requires the message to be set as styled text. Each ForegroundColorSpan marks one
    // highlighted occurrence of a shaded word.
    Spanned text = (Spanned) message.getText();
    for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
      System.out.println("highlight:  \"" + text.subSequence(text.getSpanStart(span), text.getSpanEnd(span))
          + "\" in " + hex(span.getForegroundColor()));
    }
    System.out.println("background: " + hex(((ColorDrawable) root.getBackground()).getColor()));
    System.out.println("button:     " + close.getText());
    System.out.println("vibrating:  " + shadowOf(vibrator).isVibrating());
    System.out.println("sound:      " + sound());
    // 181 seconds is one second past three minutes, so a "3min" setting has already stopped the
    // sound when it is printed next.
    idle(Duration.ofSeconds(181));
    System.out.println("after 3 min, sound: " + sound());

    // performClick runs the click listener synchronously, so the lines below see its effects
    // without idling the looper.
    close.performClick();
    System.out.println("Close pressed");
    System.out.println("sound:        " + sound());
    System.out.println("vibrating:    " + shadowOf(vibrator).isVibrating());
    // With no notId, nothing was posted, so the lookup is skipped. Otherwise a null lookup means
    // the activity cancelled it.
    System.out.println("notification: tag \"" + label + "\", id " + notId + ": "
        + (notId == null ? "none posted" : shadowOf(notifications).getNotification(label, notId) == null ? "cancelled" : "still shown"));
    System.out.println("task finished: " + activity.isFinishing());
  }

  /**
   * Any state other than STARTED counts as stopped, and the state is printed. For example, END
   * after a release.
   */
  private String sound() {
    if (player == null) return "none";
    ShadowMediaPlayer.State state = shadowOf(player).getState();
    if (state != ShadowMediaPlayer.State.STARTED) return "stopped (" + state + ")";
    return "playing" + (player.isLooping() ? ", looping" : "");
  }

  private static void idle(Duration duration) {
    // idleFor moves the paused main looper's clock forward and runs every task that falls due,
    // including delayed stops and animation frames.
    shadowOf(Looper.getMainLooper()).idleFor(duration);
  }

  private static String hex(int color) {
    // The mask drops the alpha byte, so 0xFFDB1000 prints as #DB1000.
    return String.format("#%06X", color & 0xFFFFFF);
  }
}
