/*
 * Shows a full-screen alert over the lock screen when a push arrives, with its content built in
 * code from the "pushBundle" and "notId" intent extras. onCreate reads the push fields, starts an
 * endless vibration and an optional looping alarm sound, and builds a logo, headline, title, icon
 * and highlighted message over a Close button. The player, the vibrator, the blink animator and
 * the pending timed stop are shared fields. The Close button stops them all, cancels the
 * notification and ends the task, and onDestroy repeats the same cleanup without cancelling the
 * notification.
 */
package com.adobe.phonegap.push

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat

import org.json.JSONArray

/**
 * Deprecation warnings are suppressed for the whole class, which covers calls such as the
 * two-argument vibrate and the window flags that sit beside their newer replacements.
 */
@Suppress("DEPRECATION")
class IncomingCallActivity : Activity() {
  /**
   * Only one player is held at a time: startAlarmSound releases any earlier one before creating
   * another, and stopAlarmSound releases it and sets it to null.
   */
  private var mediaPlayer: MediaPlayer? = null
  /**
   * Assigned in onCreate before the first vibration starts, so startInfiniteVibration, which
   * returns early on null, can reach it.
   */
  private var vibrator: Vibrator? = null
  private var attentionAnimator: ObjectAnimator? = null
  private var pushBundle: Bundle? = null
  /**
   * -1 means the intent carried no id, and cancelNotification then does nothing.
   */
  private var notificationId: Int = -1
  /**
   * Kept as a pair so that cancelScheduledAlarmStop removes exactly the runnable that was posted;
   * both are null when no timed stop is pending.
   */
  private var alarmStopHandler: Handler? = null
  private var alarmStopRunnable: Runnable? = null

  companion object {
    /**
     * Color.BLACK is 0xFF000000, so the OR adds a full alpha byte to the RGB value, giving the
     * opaque 0xFFB42318.
     */
    private const val DEFAULT_BG_COLOR = Color.BLACK or 0xB42318
    private const val COLOR_BUTTON_BG = 0xFF181D27.toInt()
    private const val COLOR_BUTTON_TEXT = Color.WHITE
    private const val COLOR_ATTENTION = 0xFFDB1000.toInt()
    private const val COLOR_HIGHLIGHT = 0xFFDB1000.toInt()
    private const val COLOR_TEXT = 0xFF181D27.toInt()
    private const val COLOR_CANCEL = 0xFF00B269.toInt()
    /**
     * Screens at or below these dp limits get the compact layout, in which every dp and sp size is
     * multiplied by LAYOUT_SCALE_COMPACT.
     */
    private const val COMPACT_MAX_HEIGHT_DP = 820f
    private const val COMPACT_MAX_WIDTH_DP = 370f
    private const val COMPACT_MAX_HEIGHT_NARROW_DP = 860f
    private const val LAYOUT_SCALE_COMPACT = 0.90f
  }

  /**
   * Pins the font scale at 1.0 and the density at the device's stable density, so the user's
   * font-size and display-size settings cannot resize this fixed layout.
   */
  override fun attachBaseContext(newBase: Context) {
    val configuration = Configuration(newBase.resources.configuration).apply {
      fontScale = 1.0f
      densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE
    }
    super.attachBaseContext(newBase.createConfigurationContext(configuration))
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // A window feature must be requested before any content is set, which is why this comes first.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    super.onCreate(savedInstanceState)

    actionBar?.hide()
    title = ""
    // These flags show the window over the keyguard, hide the status bar and keep the screen on;
    // on API 27 and above, the activity methods below also turn the screen on.
    window.addFlags(
      WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
        WindowManager.LayoutParams.FLAG_FULLSCREEN or
        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
    )
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      setShowWhenLocked(true)
      setTurnScreenOn(true)
    }

    val extras = intent.extras
    notificationId = extras?.getInt("notId", -1) ?: -1
    pushBundle = extras?.getBundle("pushBundle")

        // Trimming and lowercasing mean that " START_ALARM " still matches "start_alarm" below.
        val statusMessage = pushBundle?.getString("status_message")?.trim()?.lowercase()
        val title = pushBundle?.getString("title") ?: "ВНИМАНИЕ"
        val message = pushBundle?.getString("message") ?: "Получено экстренное оповещение"
        val shadedWords = parseShadedWords(pushBundle?.getString("shaded_words"))
        val language = pushBundle?.getString("language")?.trim()?.lowercase()
        // For example, " Siren.CAF " becomes "siren", which is the name looked up among the raw
        // resources.
        val rawAlarmSound = resolveAlarmSoundRawName(pushBundle?.getString("alarm_sound"))
        val backgroundColor = resolveBackgroundColor(pushBundle?.getString("color"))

    // Any other status, including null, sets neither flag, which gives the warning icon, a red
    // headline and no blinking.
    val isStartAlarm = statusMessage == "start_alarm"
    val isCancelAlarm = statusMessage == "cancel_alarm"

    // Status bar follows the push color.
    window.statusBarColor = backgroundColor

    vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    startInfiniteVibration()
    // Sound plays only when alarm_sound names a raw resource that exists; this does not depend on
    // the status.
    startAlarmSound(statusMessage, rawAlarmSound)

    val metrics = resources.displayMetrics
    val d = metrics.density
    // The uiScale is the compact factor or 1.
    val uiScale = if (isCompactLayout(metrics)) LAYOUT_SCALE_COMPACT else 1f

    // Example: at density 3 in compact mode, dp(30) = 30 * 3 * 0.9 = 81 px. sp returns a scaled
    // plain number because the textSize setter already treats its value as sp.
    fun dp(value: Int): Int = (value * d * uiScale).toInt()
    fun dpF(value: Int): Float = value * d * uiScale
    fun sp(value: Int): Float = value * uiScale

        val isTat = language == "tat"
        // Tatar text uses system fonts; otherwise bundled fonts with condensed fallbacks.
        val (typefaceMain, typefaceBold, typefaceHeadline) = if (isTat) {
          Triple(Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.DEFAULT)
        } else {
          val bebasRegular = loadFont("bebas_neue_pro_regular") ?: Typeface.create("sans-serif-condensed", Typeface.NORMAL)
          val bebasBold = loadFont("bebas_neue_pro_bold") ?: Typeface.create("sans-serif-condensed", Typeface.BOLD)
          val bebasSemiExpandedRegular = loadFont("bebas_neue_pro_semiexpanded_regular") ?: bebasRegular
          Triple(bebasRegular, bebasBold, bebasSemiExpandedRegular)
        }

        // The root frame stacks the content column and the button; because the button is added
        // last, it draws on top of the content at the bottom.
        val root = FrameLayout(this).apply {
            setBackgroundColor(backgroundColor)
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        }

        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ).also {
                it.topMargin = dp(30)
            }
        }

        val logoHolder = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            setBackgroundColor(backgroundColor)
            setPadding(dp(12), dp(12), dp(12), dp(0))
        }

        val logo = ImageView(this).apply {
            // getIdentifier returns 0 when the drawable is missing.
            val logoId = resources.getIdentifier("ic_mchs_logo", "drawable", packageName)
            setImageResource(logoId)
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams = LinearLayout.LayoutParams(dp(129), dp(28))
        }
        logoHolder.addView(logo)

    val body = LinearLayout(this).apply {
      orientation = LinearLayout.VERTICAL
      setPadding(dp(16), dp(20), dp(16), dp(20))
      // A height of 0 with weight 1 lets the body fill all the vertical space left under the logo
      // row.
      layoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        0,
        1f
      )
    }

    val headerWrapper = LinearLayout(this).apply {
      orientation = LinearLayout.VERTICAL
      setPadding(dp(20), 0, dp(20), 0)
    }

    val attention = TextView(this).apply {
      text = if (isTat) "Игътибар!" else "Внимание!"
      textSize = sp(65)
      // The headline is green for cancel_alarm and red in all other cases.
      setTextColor(if (isCancelAlarm) COLOR_CANCEL else COLOR_ATTENTION)
      gravity = Gravity.CENTER
      typeface = typefaceHeadline
      // letterSpacing is measured in ems, so 0.47 / 100 gives 0.0047 em.
      letterSpacing = (0.47f / 100f)
      TextViewCompat.setLineHeight(this, dp(65))
      includeFontPadding = false
    }
    headerWrapper.addView(attention)

    val subtitle = TextView(this).apply {
      text = title
        textSize = sp(if (isTat) 30 else 35)
        setTextColor(COLOR_TEXT)
      gravity = Gravity.CENTER
        typeface = typefaceMain
        letterSpacing = (1f / 100f)
      TextViewCompat.setLineHeight(this, dp(40))
      setIncludeFontPadding(false)
    }
    val subtitleLp = LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.WRAP_CONTENT
    )
    headerWrapper.addView(subtitle, subtitleLp)

        body.addView(headerWrapper)

        val warningIcon = ImageView(this).apply {
          // The icon follows the status flags, and the generic warning drawable is used when the
          // status is neither start nor cancel.
          val iconId = when {
            isStartAlarm -> resources.getIdentifier("ic_mchs_start_alarm", "drawable", packageName)
            isCancelAlarm -> resources.getIdentifier("ic_mchs_cancel_alarm", "drawable", packageName)
            else -> resources.getIdentifier("ic_mchs_warning", "drawable", packageName)
          }
          setImageResource(iconId)
          adjustViewBounds = true
          scaleType = ImageView.ScaleType.FIT_CENTER
        }
        body.addView(
          warningIcon,
          LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
          ).apply {
            // Tatar text gets half the gap, 25 instead of 50.
            topMargin = dp(if (isTat) 25 else 50)
          }
        )

    val description = TextView(this).apply {
      text = buildMessageSpannable(message, shadedWords)
      textSize = sp(if (isTat) 30 else 35)
      setTextColor(COLOR_TEXT)
      gravity = Gravity.CENTER
            typeface = typefaceMain
      letterSpacing = (0.43f / 100f)
      TextViewCompat.setLineHeight(this, dp(40))
      setIncludeFontPadding(false)
    }
    val descriptionLp = LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.WRAP_CONTENT
    ).apply {
      topMargin = dp(if (isTat) 25 else 50)
      marginStart = dp(20)
      marginEnd = dp(20)
    }
    body.addView(description, descriptionLp)

    content.addView(logoHolder)
    content.addView(body)

        root.addView(content)

        val closeLabel = if (isTat) "Ябарга" else "Закрыть"
        val button = Button(this).apply {
          text = closeLabel
            textSize = sp(28)
          isAllCaps = false
          setTextColor(COLOR_BUTTON_TEXT)
            typeface = typefaceBold
            letterSpacing = (1.36f / 100f)
          background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dpF(20)
            setColor(COLOR_BUTTON_BG)
          }
          elevation = dpF(1)
          setPadding(dp(15), dp(15), dp(15), dp(15))
          // The button is the only control on screen, and it leads to the full shutdown in
          // stopAndDecline.
          setOnClickListener { stopAndDecline() }
        }
        val buttonLp = FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.MATCH_PARENT,
      FrameLayout.LayoutParams.WRAP_CONTENT
    ).apply {
      // The button is pinned 40 dp above the bottom edge and overlaps the bottom of the content
      // column.
      gravity = Gravity.BOTTOM
      marginStart = dp(16)
      marginEnd = dp(16)
            bottomMargin = dp(40)
    }
    root.addView(button, buttonLp)

    setContentView(root)

    // The blink starts only for start_alarm, once the view hierarchy is in place.
    if (isStartAlarm) {
      startAttentionBlink(attention)
    }
  }

  private fun resolveBackgroundColor(colorFromPush: String?): Int {
    if (colorFromPush.isNullOrBlank()) return DEFAULT_BG_COLOR
    // A value without a leading "#" gets one, so "B42318" becomes "#B42318"; parseColor throws on
    // text it cannot read, and runCatching then returns the default.
    val normalized = if (colorFromPush.startsWith("#")) colorFromPush else "#$colorFromPush"
    return runCatching { Color.parseColor(normalized) }.getOrDefault(DEFAULT_BG_COLOR)
  }

    private fun loadFont(fontName: String): Typeface? {
        val fontResId = resources.getIdentifier(fontName, "font", packageName)
        // 0 means that no font resource with that name exists; returning null lets the caller use
        // its fallback.
        if (fontResId == 0) return null
        return ResourcesCompat.getFont(this, fontResId)
    }

  /**
   * Reads a JSON array of strings. For example, ["fire", " ", "smoke "] gives [fire, smoke],
   * because items are trimmed and empty ones are dropped; blank or invalid JSON gives an empty
   * list.
   */
  private fun parseShadedWords(raw: String?): List<String> {
    if (raw.isNullOrBlank()) return emptyList()
    return runCatching {
      val array = JSONArray(raw)
      buildList {
        for (i in 0 until array.length()) {
          val word = array.optString(i).trim()
          if (word.isNotEmpty()) add(word)
        }
      }
    }.getOrDefault(emptyList())
  }

  private fun buildMessageSpannable(message: String, shadedWords: List<String>): SpannableString {
    val spannable = SpannableString(message)
    if (shadedWords.isEmpty()) return spannable

    // Longer words are searched first. A shorter word inside a longer match still gets its own
    // span, but in the same colour, so the text looks the same. Matching is case-sensitive.
    shadedWords
      .sortedByDescending { it.length }
      .forEach { word ->
        var fromIndex = 0
        while (fromIndex < message.length) {
          val start = message.indexOf(word, fromIndex)
          if (start < 0) break
          val end = start + word.length
          spannable.setSpan(
            ForegroundColorSpan(COLOR_HIGHLIGHT),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
          )
          // Resuming at the end of the match means that repeats of one word never overlap; "aa" in
          // "aaaa" marks 0–2 and 2–4.
          fromIndex = end
        }
      }

    return spannable
  }

  /**
   * Any earlier animator is cancelled first. Alpha fades from 0 to 1 over 1 s and then reverses,
   * so one full blink takes 2 s, and it repeats until cancelled.
   */
  private fun startAttentionBlink(textView: TextView) {
    attentionAnimator?.cancel()
    attentionAnimator = ObjectAnimator.ofFloat(textView, View.ALPHA, 0f, 1f).apply {
      duration = 1000L
      repeatMode = ValueAnimator.REVERSE
      repeatCount = ValueAnimator.INFINITE
      start()
    }
  }

  private fun isCompactLayout(dm: DisplayMetrics): Boolean {
    // The density guard prevents a division by zero.
    if (dm.density <= 0f) return false
    val heightDp = dm.heightPixels / dm.density
    val widthDp = dm.widthPixels / dm.density
    // Example: 360×780 dp is compact because of its height. 360×850 dp is compact because it is
    // narrow and 850 ≤ 860. 393×851 dp is not compact.
    return heightDp <= COMPACT_MAX_HEIGHT_DP || (widthDp <= COMPACT_MAX_WIDTH_DP && heightDp <= COMPACT_MAX_HEIGHT_NARROW_DP)
  }

  private fun startInfiniteVibration() {
    val vib = vibrator ?: return
    if (!vib.hasVibrator()) return

    // The pattern waits 0 ms, vibrates 1000 ms and pauses 800 ms; a repeat index of 0 loops the
    // whole pattern until cancel is called.
    val pattern = longArrayOf(0L, 1000L, 800L)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      vib.vibrate(VibrationEffect.createWaveform(pattern, 0))
    } else {
      vib.vibrate(pattern, 0)
    }
  }

  private fun stopVibration() {
    vibrator?.cancel()
  }

  private fun resolveAlarmSoundRawName(alarmSound: String?): String? {
    if (alarmSound == null) return null
    val normalized = alarmSound.trim().lowercase()
    if (normalized.isBlank()) return null
    // ".caf" is stripped, so a sound name with that extension still matches a raw resource with
    // the same base name.
    return normalized.removeSuffix(".caf")
  }

  private fun startAlarmSound(statusMessage: String?, rawName: String?) {
    if (rawName.isNullOrBlank()) return

    val resId = resources.getIdentifier(rawName, "raw", packageName)
    if (resId == 0) return

    // Any pending stop and any existing player are cleared first, so repeated calls never leave
    // two players running.
    cancelScheduledAlarmStop()
    mediaPlayer?.release()
    val player = MediaPlayer().also { mediaPlayer = it }
    // The duration read from MchsAlarmPreferences decides whether a timed stop is scheduled after
    // playback starts.
    val alarmDuration = MchsAlarmPreferences.resolveAlarmDuration(this)
    val shouldAutoStop = MchsAlarmPreferences.isLimitedDuration(alarmDuration)

    try {
      // `use` closes the descriptor once the attributes and data source have been set.
      resources.openRawResourceFd(resId).use { afd ->
        player.setAudioAttributes(
          AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        )
        player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
      }
      // Looping makes the sound play until stopAlarmSound or the timed stop ends it.
      player.isLooping = true
      player.prepare()
      player.start()
      if (shouldAutoStop) {
        // Limited duration: stop the alarm after three minutes.
        scheduleAlarmStop(MchsAlarmPreferences.ALARM_3MIN_MS)
      }
    } catch (_: Exception) {
      cancelScheduledAlarmStop()
      player.release()
      mediaPlayer = null
    }
  }

  private fun scheduleAlarmStop(delayMs: Long) {
    cancelScheduledAlarmStop()
    // The main looper makes the stop run on the UI thread, the same thread as the other player
    // calls.
    val handler = Handler(Looper.getMainLooper())
    val runnable = Runnable {
      stopAlarmSound()
    }
    alarmStopHandler = handler
    alarmStopRunnable = runnable
    handler.postDelayed(runnable, delayMs)
  }

  private fun cancelScheduledAlarmStop() {
    alarmStopRunnable?.let { runnable ->
      alarmStopHandler?.removeCallbacks(runnable)
    }
    alarmStopHandler = null
    alarmStopRunnable = null
  }

  /**
   * Stop and release can throw if the player is in a bad state; the catch swallows this, and the
   * field is set to null in every case, so later calls are no-ops.
   */
  private fun stopAlarmSound() {
    cancelScheduledAlarmStop()
    mediaPlayer?.let { player ->
      try {
        if (player.isPlaying) {
          player.stop()
        }
        player.release()
      } catch (_: Throwable) {
      }
    }
    mediaPlayer = null
  }

  private fun cancelNotification() {
    if (notificationId < 0) return
    val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val appName = packageManager.getApplicationLabel(applicationInfo) as String
    // The app's label is used as the notification tag together with notId.
    manager.cancel(appName, notificationId)
  }

  /**
   * The animator, sound and vibration are stopped before the notification is cancelled;
   * finishAndRemoveTask then also removes the task from recents.
   */
  private fun stopAndDecline() {
    attentionAnimator?.cancel()
    attentionAnimator = null

    stopAlarmSound()
    stopVibration()
    cancelNotification()
    finishAndRemoveTask()
  }

  override fun onResume() {
    super.onResume()
    // Each resume restarts the vibration pattern, so the alert vibrates again after the screen
    // comes back to the front.
    startInfiniteVibration()
  }

  /**
   * Frees the same resources as the Close path but leaves the notification in place.
   */
  override fun onDestroy() {
    attentionAnimator?.cancel()
    attentionAnimator = null
    stopAlarmSound()
    stopVibration()
    super.onDestroy()
  }
}
