/*
 * Holds paywall constants: product strings read from app resources, plus the access-type codes
 * with their access and billing descriptions.
 */
package com.dorbeza.paywall;

import com.dorbeza.LatApp;
import com.spreedinc.providers.talrotia.ladailynews.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Constants
{

  /**
   * These run when the class is first loaded, so LatApp.instance must already be set before any
   * code touches Constants, or class loading fails.
   */
  public static final String PRODUCT_CODE = LatApp.instance.getString(R.string.product_code);
  public static final String PRODUCT_PHRASE = LatApp.instance.getString(R.string.product_phrase);

  static
  {
    LatApp.instance.getString(R.string.product_domain_abbreviation);
  }

  public static final String ACCESS_DIGITAL = "DIGITAL";
  public static final String ACCESS_ALL = "APPSTORE-ALL";
  public static final String ACCESS_APP_ONLY = "APPSTORE-APPONLY";

  /**
   * Both maps are wrapped as unmodifiable, so any put after initialization throws; ACCESS_ALL and
   * ACCESS_DIGITAL share one access description.
   */
  public static final Map<String, String> ACCESS_DESCRIPTIONS = Collections
    .unmodifiableMap(new HashMap<String, String>() {
      {
        put(ACCESS_ALL, "Unlimited Digital Access");
        put(ACCESS_APP_ONLY, "App-Only Access");
        put(ACCESS_DIGITAL, "Unlimited Digital Access");
      }
    });

  public static final Map<String, String> BILLING_DESCRIPTIONS = Collections
    .unmodifiableMap(new HashMap<String, String>() {
      {
        put(ACCESS_ALL, "Paid via AppStore");
        put(ACCESS_APP_ONLY, "Paid via AppStore");
        put(ACCESS_DIGITAL, "Billed by Example Press");
      }
    });

}
