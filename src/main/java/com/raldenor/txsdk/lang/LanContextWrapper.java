/*
 * Builds a Context whose resources use the language the SDK has chosen, based on a stored language
 * id. wrap reads the id saved under a key prefixed with the package name, falling back to the SDK
 * default. It maps the id to a Locale and hands that to getLanContext, which writes it into the
 * application resources' configuration and returns a configuration context. wrap then records the
 * resolved id in curLangTag. getCountry reads back the country of the first locale in the
 * application configuration.
 */
package com.raldenor.txsdk.lang;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.raldenor.txsdk.RaldenorSDK;
import com.raldenor.txsdk.utils.MyLogger;
import com.raldenor.txsdk.utils.TxSharedPreference;

import java.util.Locale;

//language split,
public class LanContextWrapper extends ContextWrapper {

    public LanContextWrapper(Context newBase) {
        super(newBase);
    }

    //0、跟随系统，继用之前选项；1、简体中文；2、繁体中文；3、英文；4：韩语；5、越南语
    public static ContextWrapper wrap(Context context) {
        //key 以包名为前缀
        String key = RaldenorSDK.ins().getPackageName()+"_language";
        // A stored value overrides getDefaultLocaleId and must parse as an int; Integer.valueOf
        // throws NumberFormatException otherwise.
        String oldVersionDataLanguage = TxSharedPreference.get(key);
        int lan = RaldenorSDK.ins().getDefaultLocaleId();
        if (oldVersionDataLanguage != null) {
            lan = Integer.valueOf(oldVersionDataLanguage);
        }
        MyLogger.i("wrap " + oldVersionDataLanguage + " lang:" + lan);

        // These defaults stand when lan matches no case below, such as 6 or -1: simplified Chinese
        // with id 1.
        Locale newLocale = Locale.SIMPLIFIED_CHINESE;
        int language = 1;
        switch (lan) {
            case 0: {
                Locale systemLocale = Locale.getDefault();
                String currentLanguage = systemLocale.getLanguage();
                if(TextUtils.isEmpty(currentLanguage)){
                    newLocale = Locale.CHINESE;
                }else if(currentLanguage.contains("en")){//如果包含英文
                    newLocale = Locale.ENGLISH;
                    language = 3;
                }else if(currentLanguage.startsWith("zh")){
                    // getDisplayCountry names the country in the default locale's language, so
                    // only those two traditional-Chinese names select traditional Chinese; any
                    // other zh country falls to simplified Chinese.
                    String country = Locale.getDefault().getDisplayCountry();
                    if(country.equals("香港特別行政區") || country.equals("台灣")){
                        newLocale = Locale.TRADITIONAL_CHINESE;
                        language = 2;
                    }else{
                        newLocale = Locale.SIMPLIFIED_CHINESE;
                        language = 1;
                    }
                }else{
                    // Any other system language, and an empty one, keep id 1 but use the
                    // language-only CHINESE locale rather than SIMPLIFIED_CHINESE.
                    newLocale = Locale.CHINESE;
                }
                // Stores the detected id, so later calls take that case instead of reading the
                // system locale again.
                TxSharedPreference.set(key,String.valueOf(language));
                break;
            }
            case 1: {
                newLocale = Locale.SIMPLIFIED_CHINESE;
                language = 1;
                break;
            }
            case 2: {
                newLocale = Locale.TRADITIONAL_CHINESE;
                language = 2;
                break;
            }
            case 3: {
                newLocale = Locale.ENGLISH;
                language = 3;
                break;
            }
            case 4: {
                newLocale = Locale.KOREA;
                language = 4;
                break;
            }
            case 5: {
                // Locale has no Vietnamese constant, so the locale is built from the language code
                // alone.
                newLocale = new Locale("vi");
                language = 5;
                break;
            }
        }

        // curLangTag receives the resolved id, never 0, because case 0 replaces it with the
        // detected one.
        context = getLanContext(context, newLocale);
        RaldenorSDK.ins().curLangTag = language;
        return new ContextWrapper(context);
    }

    private static Context getLanContext(Context context, Locale newLocale) {
        Context c = context.getApplicationContext();
        Resources resources = c.getResources();
        Configuration configuration = resources.getConfiguration();
        // From API 24 the locale list is set as well, and LocaleList.setDefault changes the
        // process-wide default list; below 24 only the single locale is set.
        if (Build.VERSION.SDK_INT >= 24) {
            configuration.setLocale(newLocale);
            LocaleList localeList = new LocaleList(newLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            // The configuration is read from the application context, but the new context is
            // created from the context that was passed in.
            return context.createConfigurationContext(configuration);
        } else {
            configuration.setLocale(newLocale);
            return context.createConfigurationContext(configuration);
        }
    }

    public static String getCountry(Context context) {
        Context c = context.getApplicationContext();
        Resources resources = c.getResources();
        Configuration configuration = resources.getConfiguration();
        String country;
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList localeList = configuration.getLocales();
            // Only the first locale of the list is read; on older APIs the single locale field
            // supplies the country.
            Locale locale = localeList.get(0);
            country = locale.getCountry();
        } else {
            country = configuration.locale.getCountry();
        }
        return country;
    }
}
