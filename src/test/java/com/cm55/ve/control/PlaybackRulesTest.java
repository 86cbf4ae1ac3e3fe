/*
 * Pins down playback rules on plain objects, with no window: how the time corrector holds and runs
 * on the position, which slider scale and tick unit a movie length picks, and which speed and
 * duration lists are accepted.
 */
package com.cm55.ve.control;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlaybackRulesTest {

  @Test
  void timeCorrectorHoldsSeekTargetThenRunsOnBetweenPlayerUpdates() throws Exception {
    TimeCorrector corrector = new TimeCorrector();
    assertNull(corrector.getCorrectedTime());
    corrector.setForcedTime(5000L);
    // While a forced time is set, the player's reported 1000 ms is ignored and the seek target
    // 5000 is returned.
    long held = corrector.correct(1000);
    assertTrue(held >= 5000 && held < 5100);
    long reached = corrector.correct(5000);
    assertTrue(reached >= 5000 && reached < 5050);
    Thread.sleep(120);
    // The player still reports 5000 after 120 ms, yet the result has run on by about that much,
    // landing between 5100 and 5300.
    long between = corrector.correct(5000);
    assertTrue(between >= 5100 && between < 5300, "" + between);
    corrector.setForcedTime(null);
    assertNull(corrector.getCorrectedTime());
    corrector.setRate(0.25);
    corrector.correct(1000);
    Thread.sleep(400);
    // At rate 0.25, 400 ms of wall time adds about 100 ms, so 1000 + 100 gives a value from 1090
    // to 1150.
    long quarter = corrector.correct(1000);
    assertTrue(quarter >= 1090 && quarter < 1150, "" + quarter);
    // A player report 200 ms behind does not pull the corrected time back below the last value.
    assertTrue(corrector.correct(1000 - 200) >= quarter);
  }

  @Test
  void sliderUnitsFollowTheMovieLength() {
    PlaySlider slider = new PlaySlider();
    // At 120000 ms and below the scale is 1000; one millisecond more switches it to 60000. The
    // major tick unit likewise steps from 1 to 10 above 1800000 ms.
    assertEquals(1000, slider.scaleFor(120000).scale);
    assertEquals(60000, slider.scaleFor(120001).scale);
    assertEquals(1, slider.scaleFor(1800000).majorTickUnit);
    assertEquals(10, slider.scaleFor(1800001).majorTickUnit);
  }

  @Test
  void speedListNeeds100AndStaysWithin20To200() {
    SpeedSetting setting = new SpeedSetting();
    // A list without 100, or with a value under 20, is refused.
    assertFalse(setting.setCommaSpeeds("50,150"));
    assertFalse(setting.setCommaSpeeds("10,100"));
    // Blank items are skipped, spaces trimmed and "0100" read as 100, so the list becomes 50, 100,
    // 200 with 100 at index 1.
    assertTrue(setting.setCommaSpeeds(" 50, ,0100,200"));
    assertArrayEquals(new String[] { "50", "100", "200" }, setting.getSpeeds());
    assertEquals(1, setting.indexOfDefault());
  }

  @Test
  void durationListIsParsedAndSelectionKeptInside() {
    DurationSetting setting = new DurationSetting();
    // "31m" is refused while "2m" is accepted, and a zero length is refused.
    assertFalse(setting.setDurationLabels("1m,31m"));
    assertFalse(setting.setDurationLabels("0s"));
    assertTrue(setting.setDurationLabels("10s,2m"));
    assertArrayEquals(new int[] { 10, 120 }, setting.getDurationSecs());
    // A selection past the end is clamped to the last index, 1, which is 2m or 120 s.
    setting.setSelection(5);
    assertEquals(1, setting.getSelection());
    assertEquals(120, setting.getSelectedSecs());
  }
}
