/*
 * Supplies app-specific paywall behavior to the base manager: which thank-you text to show, which
 * SKUs grant access or can be bought, the styled have-account prompt, and the intent for social
 * login. Both SKU lists are read from the paywall section of the app config on each call.
 */
package com.dorbeza.mainapp;

import android.app.Activity;
import android.content.Intent;

import com.dorbeza.LatApp;
import com.dorbeza.paywall.Constants;
import com.dorbeza.paywall.ui.SocialWebLoginActivity;
import com.main.paywall.PaywallHelper;
import com.main.paywall.TextFormatter;
import com.main.paywall.database.model.User;
import com.main.paywall.ui.LoginActivity;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.AbstractBasePaywallManager;

import java.util.List;
import java.util.regex.Pattern;

public class PaywallManagerImpl extends AbstractBasePaywallManager
{
  /**
   * Requires at least one ASCII letter and one digit anywhere, and at least six characters of any
   * kind, whitespace included; e.g. abc123 matches, while abcdef and 12345 do not.
   */
  public static final Pattern PASSWORD_PATTERN = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)([\\s\\S]){6,}$");


  @Override
  public String getThankYouText(Activity activity, int productType)
  {
    boolean isAppOnlyUser = false;
    User user = PaywallHelper.getInstance().getLoggedInUser();
    if (user != null)
    {
      String previousProviderStr = user.getSubscriptionProvider();
      if (previousProviderStr.equals(Constants.ACCESS_APP_ONLY))
      {
        isAppOnlyUser = true;
      }
    }

    // The checks run in order: the app-only SKU or an app-only subscriber wins, then product type
    // 3 gets the generic text, and every other case gets the subscribed text.
    int resId;
    if (PaywallHelper.getInstance().isSkuEqualsTo("471197198") || isAppOnlyUser)
    {
      resId = R.string.thankyou_text_generic_app_only;
    }
    else if (productType == 3)
    {
      resId = R.string.thankyou_text_generic;
    }
    else
    {
      resId = R.string.thankyou_text_logged_in_subscribed;
    }
    return activity.getString(resId);
  }

  @Override
  public List getAccessSkus()
  {
    List validSkusForAccess = LatApp.instance.configManager.getAppConfig().getPaywall().getValidSkusForAccess();
    return validSkusForAccess;
  }

  @Override
  public List getPurchaseSkus()
  {
    List validSkusForPurchase = LatApp.instance.configManager.getAppConfig().getPaywall().getValidSkusForPurchase();
    return validSkusForPurchase;
  }

  @Override
  public CharSequence getHaveAccountText(Activity activity)
  {
    // A single style in the link color is applied to the one text part.
    TextFormatter.TextStyle ts = new TextFormatter.TextStyle(activity.getColor(R.color.link), false, 0.0F, true);
    CharSequence cs = new TextFormatter()
      .parts(activity.getString(R.string.have_account))
      .format(new TextFormatter.TextStyle[]{ts});
    return cs;
  }

  @Override
  public Intent createSocialLoginIntent(LoginActivity activity, String provider)
  {
    final Intent intent = new Intent(activity, SocialWebLoginActivity.class);
    // The provider reaches SocialWebLoginActivity as the extras_provider extra.
    intent.putExtra("extras_provider", provider);
    return intent;
  }
}
