/*
 * Checks two MyApp helpers: the fare for a distance in metres and turning an email into a Firebase
 * key.
 */
package com.mw.dot.application;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void fareIsTwentyUpToTwoKmThenFivePerRoundedKm() {
        MyApp myApp = (MyApp) RuntimeEnvironment.getApplication();
        // 2499 m rounds to 2 km and pays the minimum 20; 2500 m rounds to 3 km, 20 + 5 = 25; 8840
        // m rounds to 9 km, 20 + 7 × 5 = 55.
        assertEquals(20, myApp.calculateFareFromDistance(2499));
        assertEquals(25, myApp.calculateFareFromDistance(2500));
        assertEquals(55, myApp.calculateFareFromDistance(8840));
    }

    @Test
    public void emailBecomesAFirebaseKey() {
        MyApp myApp = (MyApp) RuntimeEnvironment.getApplication();
        // Both the dot and the @ become underscores.
        assertEquals("a_b_mail_example", myApp.emailWithoutSpecialCharacters("a.b@mail.example"));
    }
}
