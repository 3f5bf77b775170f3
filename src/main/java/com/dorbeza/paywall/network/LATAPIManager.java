/*
 * Implements the paywall API interface on RxJava 1. The request methods create a Single or
 * Completable from an OnSubscribe that does the work, sometimes pass the result through flatMap
 * steps for error checks or extraction, and map it into a user or result object. The methods that
 * subscribe themselves hand that result to a ResponseListenerSubscriber, which reports it to the
 * IResponseListener. authenticate instead returns its Single unsubscribed, and several interface
 * methods have empty bodies or return null.
 */
package com.dorbeza.paywall.network;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.config.AppConfig;
import com.dorbeza.LatApp;
import com.dorbeza.paywall.Constants;
import com.main.paywall.PaywallHelper;
import com.main.paywall.network.IAPIManager;
import com.main.paywall.network.IResponseListener;
import com.main.paywall.network.model.CommonUser;
import com.spreedinc.providers.talrotia.ladailynews.R;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import rx.Completable;
import rx.Single;

public class LATAPIManager implements IAPIManager
{

  public enum AuthResponse
  {
    Success,
    AccountExists,
    ProviderExists,
    AccountCreated,
    ItemAlreadyOwned,
    Done
  }

  public interface CompletionListener
  {
  }

  public final Context context;
  public CommonUser currentUser;

  public LATAPIManager(Context context, AppConfig appConfig)
  {
    {

      // Stores the application context rather than the passed one; this is the context the request
      // sources below are given.
      this.context = context.getApplicationContext();

      String apiResponseMessage =
        context.getString(R.string.paywall_api_error_response_message);
      String apiBaseUrl = appConfig.getPaywall().getApiBaseUrl();
      String apiSubUrl = appConfig.getPaywall().getApiBaseSubUrl();
      String marketCode = appConfig.getPaywall().getMarketCode();

      if (TextUtils.isEmpty(marketCode))
      {
        marketCode = Constants.PRODUCT_CODE;
      }
      else
      {
        marketCode = appConfig.getPaywall().getMarketCode();
      }

      String offerPlanID = null;

      if (!TextUtils.isEmpty(appConfig.getPaywall().getOfferPlanIds()))
      {
        offerPlanID = appConfig.getPaywall().getOfferPlanIds();
      }

      String offerID = appConfig.getPaywall().getReceiptOfferId();
      String offerGroupId = appConfig.getPaywall().getReceiptOfferGroupId();
      String tokenURL = appConfig.getPaywall().getSWGLinkTokenURL();
    }
  }

  /**
   * Returns a lazy Single, so nothing is requested until the caller subscribes; an empty master ID
   * yields an error Single at once, without calling Utils.init or building the chain.
   */
  public Single authenticate(String masterId, String token)
  {
    CommonUser user = new CommonUser();
    if (TextUtils.isEmpty(masterId))
    {
      return Single.error(new Exception("Authentication Failed - No MasterID"));
    }
    Utils.init();
    String apiBaseUrl = LatApp.instance.configManager.getAppConfig().getPaywall().getApiBaseUrl();
    return Single.create(new GetAccountOnSubscribe(context))
      .flatMap(new AuthErrorCheckFunction())
      .map(new AuthSignInMapper(this, user, token));
  }

  @Override
  public void verifyUserSubscription(final String token, final String model, final String offer,
    final String sku, final IResponseListener listener)
  {
    SimpleDateFormat dateFormat = Utils.DATE_FORMAT;
    // Unlike authenticate, this chain is subscribed right away, and the verdict built from offer,
    // SKU, token and model is sent to the listener.
    Single.create(new VerifySubscriptionOnSubscribe(token, context))
      .map(new SubscriptionVerdictMapper(offer, sku, token, model))
      .subscribe(new ResponseListenerSubscriber(listener));
  }

  @Override
  public void verifyDeviceSubscription(String offerGroupId, String sku, IResponseListener listener)
  {
    // If account is not linked, link with current device subscription
    PaywallHelper.getInstance().linkDeviceSubscriptionIfNeeded();
  }

  @Override
  public void login(String email, String password, final IResponseListener listener)
  {
    Utils.init();
    CommonUser user = new CommonUser();
    // The two flatMap steps run in order, the error check first and then extraction of the user
    // object, before the mapping with LoginUserMapper and a new CommonUser.
    Single.create(new GetUserOnSubscribe(context))
      .flatMap(new LoginErrorCheckFunction())
      .flatMap(new UserObjectExtractor())
      .map(new LoginUserMapper(user))
      .subscribe(new ResponseListenerSubscriber(listener));
  }

  @Override
  public String getSessionCookie()
  {
    return null;
  }

  @Override
  public void sWGTokenSignin(final Activity activity, String swgLinkTokenUrl, final IResponseListener listener)
  {
    // The link token URL is read from the app config and passed alongside the swgLinkTokenUrl
    // argument; the bare subscribe() starts the Completable without attaching a completion or
    // error handler, and the listener goes to the OnSubscribe.
    String linkTokenUrl = ((AppConfig) ((DefaultConfigManager) ((IMainApp) activity.getApplicationContext())
      .getConfigManager()).getAppConfig()).getPaywall().getSWGLinkTokenURL();
    Completable.create(new SwgLinkTokenOnSubscribe(activity, linkTokenUrl, listener, swgLinkTokenUrl)).subscribe();
  }

  @Override
  public void logOutSession(IResponseListener listener)
  {
  }

  @Override
  public void socialRegistration(String provider, String accessToken, String email,
    IResponseListener listener)
  {
  }

  @Override
  public void socialLogin(String provider, String accessToken, String email,
    IResponseListener listener)
  {
  }

  @Override
  public void signup(String email, String password, String firstName, String lastName, String additionalInfo,
    IResponseListener listener)
  {
  }

  @Override
  public void getUserProfile(String appCode, IResponseListener listener)
  {
    Utils.init();
    CommonUser user = new CommonUser();
    // Uses the same source as login but with a profile-specific error check and mapper, and no
    // extraction step.
    Single.create(new GetUserOnSubscribe(context))
      .flatMap(new UserProfileErrorCheckFunction())
      .map(new UserProfileMapper(user))
      .subscribe(new ResponseListenerSubscriber(listener));
  }

  @Override
  public void postTopic(ArrayList subscriptions, String userId, boolean overwriteExisting,
    IResponseListener listener)
  {
    // The market code and the post-topics URL both come from string resources.
    Single.create(new PostTopicsOnSubscribe(
        subscriptions, userId, context.getString(R.string.market), overwriteExisting, context,
        context.getString(R.string.your_news_post_topics)
      ))
      .map(new PostedTopicsMapper())
      .subscribe(new ResponseListenerSubscriber(listener));
  }

  @Override
  public void getTopic(String email, IResponseListener listener)
  {
    // The URL is the get-topics base resource, followed by the email, a slash and the market code.
    final String urlString  =
      context.getString(R.string.your_news_get_topics) + email + "/" + context.getString(R.string.market);
    GetTopicsOnSubscribe getTopics = new GetTopicsOnSubscribe(context, urlString);
    Single.create(getTopics)
      .map(new SavedTopicsMapper())
      .subscribe(new ResponseListenerSubscriber(listener));
  }

}
