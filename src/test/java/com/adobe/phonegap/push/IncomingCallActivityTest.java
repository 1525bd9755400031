/*
 * Checks the alert screen activity under Robolectric. It covers what the screen shows for a push,
 * how status, colour and language change it, vibration and looping sound, and how the stored
 * duration setting limits the sound. It also checks what Close and leaving the screen do. Each
 * test puts a push Bundle under "pushBundle", with an optional notId, into an intent and launches
 * with setup(). Helpers then reach views by fixed child positions. setUp records the created
 * player in a field that tests read after launch. Notification tests post a notification tagged
 * APP_LABEL before launch so that cancelling it can be observed.
 */
package com.adobe.phonegap.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallActivityTest {
  /**
   * Tag for posted notifications. The Close test expects the activity to cancel the notification
   * under this tag and the launched id.
   */
  private static final String APP_LABEL = "Emergency Alerts";
  /**
   * Sound used by the looping and duration tests. alarmVibratesAndLoopsTheNamedSound passes a
   * padded, mixed-case, ".CAF" form of the same name and still expects playback.
   */
  private static final String START_SOUND = "alarm_bpla_city_female_rus_start";

  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * JUnit makes a fresh instance per test, so this starts null each time.
   * unknownSoundIsSilentButTheScreenShows relies on it staying null.
   */
  private MediaPlayer player;

  @Before
  public void setUp() {
    // A device knows how long a sound plays; Robolectric's player has to be told. Each loop of its
    // looping player schedules more events than the last, so a long clip keeps minutes of looping cheap.
    ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(30_000, 0));
    // The listener captures this test instance, so player is the one the launched activity
    // creates.
    ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
  }

  /**
   * Arguments are read as key/value pairs. For example, push("color", "#FFC107") gives
   * {color=#FFC107}. An odd count throws ArrayIndexOutOfBoundsException, and no arguments give an
   * empty bundle.
   */
  private static Bundle push(String... fields) {
    Bundle bundle = new Bundle();
    for (int i = 0; i < fields.length; i += 2) bundle.putString(fields[i], fields[i + 1]);
    return bundle;
  }

  private ActivityController<IncomingCallActivity> launch(Bundle push, Integer notId) {
    Intent intent = new Intent(context, IncomingCallActivity.class).putExtra("pushBundle", push);
    // A null notId leaves the extra out entirely, which closeWithoutNotIdCancelsNothing depends
    // on.
    if (notId != null) intent.putExtra("notId", notId);
    return Robolectric.buildActivity(IncomingCallActivity.class, intent).setup();
  }

  /**
   * root and the helpers below mirror the layout's child order. A reordered layout breaks their
   * casts before any assertion runs.
   */
  private static ViewGroup root(IncomingCallActivity activity) {
    ViewGroup frame = activity.findViewById(android.R.id.content);
    return (ViewGroup) frame.getChildAt(0);
  }

  private static ViewGroup body(IncomingCallActivity activity) {
    return (ViewGroup) ((ViewGroup) root(activity).getChildAt(0)).getChildAt(1);
  }

  private static TextView headline(IncomingCallActivity activity) {
    return (TextView) ((ViewGroup) body(activity).getChildAt(0)).getChildAt(0);
  }

  private static TextView title(IncomingCallActivity activity) {
    return (TextView) ((ViewGroup) body(activity).getChildAt(0)).getChildAt(1);
  }

  /**
   * getCreatedFromResId gives the resource the icon drawable was inflated from, and its entry name
   * identifies the chosen icon.
   */
  private String iconName(IncomingCallActivity activity) {
    ImageView icon = (ImageView) body(activity).getChildAt(1);
    return context.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
  }

  private static TextView message(IncomingCallActivity activity) {
    return (TextView) body(activity).getChildAt(2);
  }

  private static Button close(IncomingCallActivity activity) {
    return (Button) root(activity).getChildAt(1);
  }

  private static int background(IncomingCallActivity activity) {
    return ((ColorDrawable) root(activity).getBackground()).getColor();
  }

  private boolean vibrating() {
    return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
  }

  private NotificationManager notifications() {
    return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /**
   * Takes the key so durationSettingReadsJsonAndQuotes can write either the plain duration key or
   * the voice settings JSON. commit() writes synchronously, before the next launch or lookup.
   */
  private void storeDuration(String key, String value) {
    context.getSharedPreferences("NativeStorage", Context.MODE_PRIVATE).edit().putString(key, value).commit();
  }

  private static void idle(Duration duration) {
    shadowOf(Looper.getMainLooper()).idleFor(duration);
  }

  @Test
  public void screenShowsThePush() {
    // The status " START_ALARM " is padded and upper-case, yet it picks the start icon and
    // blinking. shaded_words is a JSON array. Its blank entry adds no highlight, while "укрытие"
    // occurs twice in the message, giving exactly two red spans.
    IncomingCallActivity activity = launch(push("title", "Воздушная тревога", "message", "Пройдите в укрытие, укрытие рядом",
        "status_message", " START_ALARM ", "shaded_words", "[\"укрытие\", \" \"]", "color", "#FFC107"), 7).get();

    assertEquals("Внимание!", headline(activity).getText().toString());
    assertEquals(0xFFDB1000, headline(activity).getCurrentTextColor());
    assertEquals("Воздушная тревога", title(activity).getText().toString());
    assertEquals("ic_mchs_start_alarm", iconName(activity));
    assertEquals(0xFFFFC107, background(activity));
    assertEquals("Закрыть", close(activity).getText().toString());
    // Only checks that the image in the first child of root's first child has a drawable.
    assertNotNull(((ImageView) ((ViewGroup) ((ViewGroup) root(activity).getChildAt(0)).getChildAt(0)).getChildAt(0)).getDrawable());
    Spanned text = (Spanned) message(activity).getText();
    ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
    assertEquals(2, spans.length);
    for (ForegroundColorSpan span : spans) {
      assertEquals("укрытие", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
      assertEquals(0xFFDB1000, span.getForegroundColor());
    }
    // The blink animator starts the headline at alpha 0; a steady headline stays at 1.
    assertTrue("start_alarm blinks", headline(activity).getAlpha() < 1f);
  }

  @Test
  public void statusChoosesIconColourAndBlink() {
    IncomingCallActivity cancel = launch(push("status_message", "cancel_alarm"), 1).get();
    IncomingCallActivity other = launch(push("status_message", "test"), 2).get();

    assertEquals("ic_mchs_cancel_alarm", iconName(cancel));
    assertEquals(0xFF00B269, headline(cancel).getCurrentTextColor());
    assertEquals(1f, headline(cancel).getAlpha(), 0f);
    assertEquals("ic_mchs_warning", iconName(other));
    assertEquals(0xFFDB1000, headline(other).getCurrentTextColor());
    assertEquals(1f, headline(other).getAlpha(), 0f);
  }

  @Test
  public void defaultsAndColourFallback() {
    // An unparseable colour falls back to 0xFFB42318, while a hex value without '#' is still read.
    // The default title and message apply when those keys are absent.
    IncomingCallActivity unreadable = launch(push("color", "not-a-colour"), 1).get();
    IncomingCallActivity withoutHash = launch(push("color", "00B269"), 2).get();

    assertEquals(0xFFB42318, background(unreadable));
    assertEquals("ВНИМАНИЕ", title(unreadable).getText().toString());
    assertEquals("Получено экстренное оповещение", message(unreadable).getText().toString());
    assertEquals(0xFF00B269, background(withoutHash));
  }

  @Test
  public void tatarTakesItsTextsAndSystemFonts() {
    // " TAT " is padded and upper-case but still selects the Tatar texts with the system default
    // typeface and a smaller title. Russian keeps a typeface other than the default.
    IncomingCallActivity tatar = launch(push("language", " TAT "), 1).get();
    IncomingCallActivity russian = launch(push("language", "rus"), 2).get();

    assertEquals("Игътибар!", headline(tatar).getText().toString());
    assertEquals("Ябарга", close(tatar).getText().toString());
    assertSame(Typeface.DEFAULT, headline(tatar).getTypeface());
    assertTrue(title(tatar).getTextSize() < title(russian).getTextSize());
    assertFalse(headline(russian).getTypeface() == Typeface.DEFAULT);
  }

  @Test
  public void alarmVibratesAndLoopsTheNamedSound() {
    // get() is not needed here, because only the player and the vibrator are checked.
    launch(push("alarm_sound", " Alarm_BPLA_City_Female_Rus_Start.CAF "), 1);

    assertTrue(vibrating());
    assertNotNull(player);
    assertEquals(State.STARTED, shadowOf(player).getState());
    assertTrue(player.isLooping());
  }

  @Test
  public void unknownSoundIsSilentButTheScreenShows() {
    IncomingCallActivity activity = launch(push("alarm_sound", "no_such_sound"), 1).get();

    assertNull(player);
    assertTrue(vibrating());
    assertEquals("Внимание!", headline(activity).getText().toString());
  }

  @Test
  public void threeMinuteSettingStopsTheSound() {
    storeDuration(MchsAlarmPreferences.ALARM_DURATION_KEY, "3min");
    launch(push("alarm_sound", START_SOUND), 1);

    // Checked at 179 and 181 seconds, just either side of three minutes, so the stop must land
    // within that two-second window.
    idle(Duration.ofSeconds(179));
    assertEquals(State.STARTED, shadowOf(player).getState());
    idle(Duration.ofSeconds(2));
    assertEquals(State.END, shadowOf(player).getState());
  }

  @Test
  public void alwaysSettingKeepsTheSound() {
    storeDuration(MchsAlarmPreferences.ALARM_DURATION_KEY, "always");
    launch(push("alarm_sound", START_SOUND), 1);

    // Twenty seconds past the three-minute mark, "always" still plays.
    idle(Duration.ofSeconds(200));
    assertEquals(State.STARTED, shadowOf(player).getState());
  }

  @Test
  public void durationSettingReadsJsonAndQuotes() {
    // The preferences persist between steps within this test. With nothing stored, the result is
    // "always". JSON voice settings with "3MIN" give "3min". Unreadable JSON gives "always" again.
    // A plain key wrapped in spaces and both quote kinds still counts as a limited duration.
    assertEquals("always", MchsAlarmPreferences.INSTANCE.resolveAlarmDuration(context));
    storeDuration(MchsAlarmPreferences.VOICE_SETTINGS_KEY, "{\"duration\": \"3MIN\"}");
    assertEquals("3min", MchsAlarmPreferences.INSTANCE.resolveAlarmDuration(context));
    storeDuration(MchsAlarmPreferences.VOICE_SETTINGS_KEY, "{not json");
    assertEquals("always", MchsAlarmPreferences.INSTANCE.resolveAlarmDuration(context));
    storeDuration(MchsAlarmPreferences.ALARM_DURATION_KEY, " \"'3MIN'\" ");
    assertTrue(MchsAlarmPreferences.INSTANCE.isLimitedDuration(MchsAlarmPreferences.INSTANCE.resolveAlarmDuration(context)));
    assertFalse(MchsAlarmPreferences.INSTANCE.isLimitedDuration("always"));
  }

  /**
   * Posted before launch, as a push would do, under APP_LABEL and the id later passed as notId.
   */
  private void postNotification(int id) {
    Notification notification = new Notification.Builder(context, "push")
        .setSmallIcon(android.R.drawable.ic_dialog_alert).setContentTitle("push").build();
    notifications().notify(APP_LABEL, id, notification);
  }

  @Test
  public void closeStopsEverythingCancelsTheNotificationAndFinishes() {
    postNotification(42);
    // Close must end the player, stop vibration, remove notification 42 and finish the activity.
    IncomingCallActivity activity = launch(push("status_message", "start_alarm", "alarm_sound", START_SOUND), 42).get();

    assertTrue(close(activity).performClick());

    assertEquals(State.END, shadowOf(player).getState());
    assertFalse(vibrating());
    assertNull(shadowOf(notifications()).getNotification(APP_LABEL, 42));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void closeWithoutNotIdCancelsNothing() {
    // Id 0 is used on purpose: with no notId extra, the notification must survive, so a missing
    // notId is not read as 0.
    postNotification(0);
    IncomingCallActivity activity = launch(push(), null).get();

    close(activity).performClick();

    assertNotNull(shadowOf(notifications()).getNotification(APP_LABEL, 0));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void leavingStopsTheAlarmButKeepsTheNotification() {
    postNotification(5);
    ActivityController<IncomingCallActivity> controller = launch(push("alarm_sound", START_SOUND), 5);

    // Leaving through pause, stop and destroy silences sound and vibration, but only Close removes
    // the notification.
    controller.pause().stop().destroy();

    assertEquals(State.END, shadowOf(player).getState());
    assertFalse(vibrating());
    assertNotNull(shadowOf(notifications()).getNotification(APP_LABEL, 5));
  }
}
