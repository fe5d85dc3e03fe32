/*
 * Checks that the JS call changeLanguage sets the app's locale and stores the language's type
 * number. It covers every supported language and one unknown code.
 */
package com.calsaria.daltelix.help;

import static org.junit.Assert.assertEquals;

import com.draradex.commonutil.apputil.SharedPrefUtil;
import com.torvonix.constant.SharedPreKey;
import com.torvonix.constant.SupportedLanguageType;
import com.torvonix.host.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageHelperTest {

    @Test
    public void changeLanguageSwitchesToEachOfTheEightLanguagesAndElseToEnglish() throws Exception {
        ReactHost host = new ReactHost();
        for (SupportedLanguageType type : SupportedLanguageType.values()) {
            // The first recorded line is the promise's answer, and the locale's language must
            // equal the code sent.
            assertEquals("promise resolve true", host.call("NativeNavigateMoudle", "changeLanguage", "[\"" + type.getCode() + "\"]").get(0));
            assertEquals(type.getCode(), host.app.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertEquals(type.getType(), SharedPrefUtil.getInt(host.app, SharedPreKey.LAN, 0));
        }
        assertEquals(8, SupportedLanguageType.values().length);

        // An unknown code such as xx falls back to English, both in the locale and in the stored
        // type.
        host.call("NativeNavigateMoudle", "changeLanguage", "[\"xx\"]");
        assertEquals("en", host.app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(SupportedLanguageType.EN.getType(), SharedPrefUtil.getInt(host.app, SharedPreKey.LAN, 0));
    }
}
