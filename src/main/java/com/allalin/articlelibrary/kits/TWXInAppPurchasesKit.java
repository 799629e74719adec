/*
 * Simulates in-app purchases in memory. purchaseProductWithIdentifier records a lowercased product
 * ID only when shouldSimulateInAppPurchases allows it, productIdentiferIsPurchased checks that
 * same lowercased form, and deleteDebugPurchases empties the list. The static list lasts only as
 * long as the process. performStartupTasks separately clears purchases stored in preferences for
 * debug builds.
 */
package com.allalin.articlelibrary.kits;

import android.content.Context;

import com.allalin.articlelibrary.data.userSettings.TWXPreferences;
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings;
import com.allalin.articlelibrary.kits.core.TWXLogger;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.text.StringsKt;

public final class TWXInAppPurchasesKit {
    private static final String K_DEBUG_IN_APP_PURCHASES = "android-debug";
    public static final TWXInAppPurchasesKit INSTANCE = new TWXInAppPurchasesKit();
    /**
     * Holds lowercased product IDs; buying the same product twice stores it twice, which does not
     * change the lookup result.
     */
    private static final ArrayList<String> purchasedProducts = new ArrayList<>();

    private TWXInAppPurchasesKit() {
    }

    public static void deleteDebugPurchases() {
        ArrayList<String> products = purchasedProducts;
        if (products.size() > 0) {
            // Clearing a view over the full range removes every element from the backing list; an
            // empty list is left alone.
            List<String> list = products.subList(0, products.size());
            list.clear();
        }
    }

    public static void performStartupTasks(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (TWXDebugKit.INSTANCE.isDebugMode()) {
            TWXLogger.INSTANCE.warn("Debug build, removing all previous purchases");
            TWXPreferences.INSTANCE.removeAllPurchases(context);
        }
    }

    public static boolean productIdentiferIsPurchased(String productIdentifier) {
        Intrinsics.checkNotNullParameter(productIdentifier, "productIdentifier");
        ArrayList<String> products = purchasedProducts;
        Locale locale = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
        // Lowercases with the default locale, the same way purchaseProductWithIdentifier stores
        // IDs, so "Pro.Monthly" matches a stored "pro.monthly".
        String lowerCase = productIdentifier.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        return products.contains(lowerCase);
    }

    public static void purchaseProductWithIdentifier(String productIdentifier, Context context) {
        Intrinsics.checkNotNullParameter(productIdentifier, "productIdentifier");
        Intrinsics.checkNotNullParameter(context, "context");
        if (shouldSimulateInAppPurchases(context)) {
            ArrayList<String> products = purchasedProducts;
            Locale locale = Locale.getDefault();
            Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
            String lowerCase = productIdentifier.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            products.add(lowerCase);
        }
    }

    /**
     * Simulation is on when the settings ask for it, when the build type equals "android-debug"
     * ignoring case, or when the app identifier matches one of three fixed IDs, also ignoring
     * case.
     */
    public static boolean shouldSimulateInAppPurchases(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        TWXReaderSettings settings = TWXReaderSettings.INSTANCE;
        if (settings.shouldSimulateAppPurchases(context)) {
            return true;
        }
        if (StringsKt.equals(settings.appBuildType(), K_DEBUG_IN_APP_PURCHASES, true)) {
            return true;
        }
        String appIdentifier = settings.appIdentifier(context);
        return StringsKt.equals(appIdentifier, "com.example.clientapp.one", true) || StringsKt.equals(appIdentifier, "com.example.clientapp.two", true) || StringsKt.equals(appIdentifier, "com.example.clientapp.three", true);
    }
}
