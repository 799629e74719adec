/*
 * Holds one shared Gson built with default settings, which getGson hands to every caller.
 */
package com.allalin.articlelibrary.kits;

import com.google.gson.Gson;

public final class TWXGsonKit {
  public static final TWXGsonKit INSTANCE = new TWXGsonKit();
  private static final Gson gson = new Gson();

  private TWXGsonKit() {
  }

  public static Gson getGson() {
    return gson;
  }
}
