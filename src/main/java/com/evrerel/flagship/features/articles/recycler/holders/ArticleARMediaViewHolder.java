/*
 * Shows an AR media card inside an article. bind checks device features, network and local cache.
 * Depending on the result, it wires the start button to begin a download, polls a download already
 * in flight, unzips an archive that is already present, or wires the button to open the media. The
 * active DownloadManager id is kept in default shared preferences under the model's id, so it
 * outlives this holder, and a value above zero means a download is in flight. MyHandler re-polls
 * every 200 ms while the download is active and then hands the final state to handleDownloadState,
 * which unzips through loadMedia off the main thread.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.spreedinc.providers.talrotia.ladailynews.R;
import com.evrerel.android.commons.util.Download;
import com.evrerel.android.commons.util.ReachabilityUtil;
import com.evrerel.flagship.features.articles.MediaOnClickListener;
import com.evrerel.flagship.features.articles.models.ArticleARModelItem;
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper;
import com.evrerel.view.ProportionalLayout;
import com.washingtonpost.android.volley.toolbox.NetworkAnimatedImageView;

import java.io.File;
import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArticleARMediaViewHolder extends ArticleContentViewHolder {
  /**
   * The only message code sent to MyHandler; handleMessage does not read it and acts the same on
   * any message.
   */
  public static final int INITIAL_STATE = 0;
  /**
   * Recreated on every bind and cleared in recycle, so polls queued for an earlier item never
   * reach this holder.
   */
  public MyHandler handler;
  public RecyclerAdapterHelper helper;
  public ArticleARModelItem model;
  public final ProportionalLayout mediaSlot;
  public final TextView titleView;
  public final TextView captionView;
  public final TextView startButton;
  public final TextView errorView;
  public final ProgressBar downloadProgressBar;
  public final View downloadPanel;
  /**
   * Last path segment of the model URL, set only on bind's success branch; handleDownloadState
   * reuses it to find the downloaded archive.
   */
  public String fileName;
  /**
   * Reset to false on every bind and forwarded by handleDownloadState to the scene observer
   * through loadMedia.
   */
  public boolean isDownloading;
  /**
   * Current unzip subscription from loadMedia, kept so a later load or recycle can cancel it.
   */
  public Subscription subscription;

  public ArticleARMediaViewHolder(View v) {
    super(v);
    mediaSlot = (ProportionalLayout) v.findViewById(R.id.article_media_slot);
    NetworkAnimatedImageView imageView =
        (NetworkAnimatedImageView) v.findViewById(R.id.article_media_image);
    titleView = (TextView) v.findViewById(R.id.ar_title);
    captionView = (TextView) v.findViewById(R.id.ar_caption);
    startButton = (TextView) v.findViewById(R.id.ar_start_button);
    errorView = (TextView) v.findViewById(R.id.ar_error);
    downloadProgressBar = (ProgressBar) v.findViewById(R.id.ar_bundle_download_bar);
    downloadPanel = v.findViewById(R.id.ar_download_panel);
    imageView.setColorFilter(R.color.tweet_grey);
  }

  /**
   * Both the downloaded archive and its extracted bundle folder live in this "wapoar" folder under
   * the app's external files directory, which is created with any parents on first use.
   */
  public static File getArDirectory(Context context) {
    File externalDir = context.getExternalFilesDir(null);
    File wapoarDir = new File(externalDir, "wapoar");
    if (!wapoarDir.exists()) {
      wapoarDir.mkdirs();
    }
    return wapoarDir;
  }

  @Override public final void bind(Object item, int viewType, RecyclerAdapterHelper helper) {
    this.item = item;
    //init on bind
    handler = new MyHandler(this);
    isDownloading = false;

    this.helper = helper;
    this.model = (ArticleARModelItem) item;

    // On devices reporting this manufacturer, the model URL is rewritten from https to http in
    // place, so the model item keeps the changed URL.
    if ("Amazon".equals(Build.MANUFACTURER) && model != null && model.url != null) {
      model.url = model.url.replace("https:", "http:");
    }

    // The checks run in order: camera, accelerometer, network-or-cache, then a missing URL. The
    // first one that fails hides the start button and shows its own error text.
    if (startButton != null && errorView != null) {
      startButton.setOnClickListener(null);

      PackageManager mPackageManager = itemView.getContext().getPackageManager();

      if (!mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
        startButton.setVisibility(View.GONE);
        errorView.setText(R.string.ar_no_camera);
        errorView.setVisibility(View.VISIBLE);
      } else if (!mPackageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)) {
        startButton.setVisibility(View.GONE);
        errorView.setText(R.string.ar_no_accelerometer);
        errorView.setVisibility(View.VISIBLE);
      } else if (!ReachabilityUtil.isNetworkAvailable(itemView.getContext()) && !new File(
          getArDirectory(itemView.getContext()), model.getId()).exists()) {
        // Reached only when the device is offline and no file named after the model id exists in
        // the AR folder.
        startButton.setVisibility(View.GONE);
        errorView.setText(R.string.ar_no_internet);
        errorView.setVisibility(View.VISIBLE);
      } else if (model.url == null) {
        startButton.setVisibility(View.GONE);
        errorView.setText(R.string.ar_issue_loading);
        errorView.setVisibility(View.VISIBLE);
      } else {
        // Example: a URL ending in /scenes/demo.zip gives fileName demo.zip, dataBundleName demo,
        // and the archive target AR-folder/demo.zip.
        fileName = model.url.substring(model.url.lastIndexOf('/') + 1);
        String dataBundleName = fileName.substring(0, fileName.lastIndexOf('.'));
        File dataDir = new File(getArDirectory(itemView.getContext()), dataBundleName);

        File target = new File(getArDirectory(itemView.getContext()), fileName);
        // No archive yet. A saved id means a download is already running, so polling starts after
        // 50 ms; otherwise the button starts a new download into target.
        if (!target.exists()) {
          if (getDownloadId() > 0) {
            handler.sendEmptyMessageDelayed(INITIAL_STATE, 50);
          } else {
            startButton.setOnClickListener(new ARDownloadClickListener(this, target));
          }
        } else {
          // Archive present. A saved id still takes priority and resumes polling. Without one, the
          // archive is unzipped now if it has no extracted folder, or the button opens the media
          // directly once the folder exists.
          if (getDownloadId() > 0) {
            handler.sendEmptyMessageDelayed(INITIAL_STATE, 50);
          } else if (!dataDir.exists()) {
            loadMedia(target, false);
          } else {
            startButton.setOnClickListener(new MediaOnClickListener(model, helper.clickProvider));
          }
        }
        // This runs for every success branch, so the button shows even while polling; the first
        // poll hides it again when it sees an active download.
        errorView.setVisibility(View.GONE);
        startButton.setVisibility(View.VISIBLE);
      }
    }

    // The media slot is hidden for every AR item, whatever the checks above decided.
    mediaSlot.setVisibility(View.GONE);

    // Title and caption come from the helper with null arguments, and each view is hidden when its
    // resulting text is empty.
    SpannableStringBuilder title = helper.formatTitle(null);
    if (titleView != null) {
      titleView.setText(title);
      titleView.setVisibility(TextUtils.isEmpty(titleView.getText()) ? View.GONE : View.VISIBLE);
    }
    SpannableStringBuilder caption = helper.formatCaption(null, null);
    if (captionView != null) {
      // When the helper returns null, the view keeps any text from an earlier bind, and visibility
      // is judged on that old text.
      if (caption != null) {
        captionView.setText(caption);
      }
      captionView.setVisibility(TextUtils.isEmpty(captionView.getText()) ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * Drops queued polls, the click listener and the unzip subscription, so nothing updates this
   * holder once it is reused for another item.
   */
  @Override public final void recycle() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
    if (startButton != null) {
      startButton.setOnClickListener(null);
    }
    if (subscription != null) {
      subscription.unsubscribe();
      subscription = null;
    }
  }

  /**
   * Returns the saved DownloadManager id for this model, or -1 when none is stored or a failure
   * has reset it.
   */
  public final long getDownloadId() {
    return PreferenceManager.getDefaultSharedPreferences(itemView.getContext())
        .getLong(model.getId(), -1);
  }

  /**
   * commit() writes synchronously, so the next poll or bind reads the new id at once.
   */
  public final void saveDownloadId(long downloadId) {
    PreferenceManager.getDefaultSharedPreferences(itemView.getContext()).edit()
        .putLong(model.getId(), downloadId).commit();
  }

  /**
   * Polls DownloadManager for the holder's saved id. It holds the holder weakly so queued messages
   * do not keep the holder alive.
   */
  public static class MyHandler extends Handler {
    public final WeakReference holderRef;

    public MyHandler(ArticleARMediaViewHolder holder) {
      holderRef = new WeakReference(holder);
    }

    @Override public final void handleMessage(Message msg) {
      ProgressBar progressBar = ((ArticleARMediaViewHolder)holderRef.get()).downloadProgressBar;
      long downloadId = ((ArticleARMediaViewHolder)holderRef.get()).getDownloadId();

      // With no saved id, the download counts as finished: handleDownloadState(true) unzips the
      // archive named by fileName.
      if (downloadId > 0 && progressBar != null) {
        Context context = ((ArticleARMediaViewHolder)holderRef.get()).itemView.getContext();
        Download download = null;
        if (context != null) {
          Context applicationContext = context.getApplicationContext();
          DownloadManager.Query query = new DownloadManager.Query();
          query.setFilterById(downloadId);
          Cursor cursor = null;
          try {
            // The DownloadManager service is looked up once and then cached in Download's static
            // field for later polls.
            if (Download.downloadManager == null) {
              Download.downloadManager = (DownloadManager) applicationContext.getSystemService("download");
            }
            cursor = Download.downloadManager.query(query);
            // Only the first row is read because the query filters on a single id; the _id and
            // reason columns are read but their values are discarded.
            if (cursor != null && cursor.moveToFirst()) {
              download = new Download();
              download.context = applicationContext;
              cursor.getLong(cursor.getColumnIndex("_id"));
              String localUri = cursor.getString(cursor.getColumnIndex("local_uri"));
              if (localUri != null && !localUri.isEmpty()) {
                download.localPath = Uri.parse(localUri).getPath();
              }
              download.status = cursor.getInt(cursor.getColumnIndex("status"));
              download.bytesSoFar = cursor.getLong(cursor.getColumnIndex("bytes_so_far"));
              download.totalSize = cursor.getLong(cursor.getColumnIndex("total_size"));
              download.title = cursor.getString(cursor.getColumnIndex("title"));
              download.description = cursor.getString(cursor.getColumnIndex("description"));
              cursor.getInt(cursor.getColumnIndex("reason"));
            }
          } finally {
            if (cursor != null) {
              cursor.close();
            }
          }
        }
        if (null != download) {
          // 4, 1 and 2 are DownloadManager's paused, pending and running states
          if (download.status == 4 || download.status == 1 || download.status == 2) {
            // Percentage of bytes received over total size: 2,500,000 of 10,000,000 bytes sets the
            // bar to 25.
            progressBar.setProgress((int)((float)download.bytesSoFar / (float)download.totalSize * 100.0F));
            ArticleARMediaViewHolder holder = (ArticleARMediaViewHolder)holderRef.get();
            if (holder.startButton != null) {
              holder.startButton.setVisibility(View.GONE);
            }
            if (holder.downloadPanel != null) {
              holder.downloadPanel.setVisibility(View.VISIBLE);
            }
            // Re-posts itself while the download is paused, pending or running, so polling goes on
            // until another status arrives or recycle removes the messages.
            sendEmptyMessageDelayed(INITIAL_STATE, 200L);
          } else {
            ((ArticleARMediaViewHolder)holderRef.get()).handleDownloadState(
                download.status == DownloadManager.STATUS_SUCCESSFUL);
          }
        } else {
          ((ArticleARMediaViewHolder)holderRef.get()).handleDownloadState(false);
        }
      } else {
        ((ArticleARMediaViewHolder)holderRef.get()).handleDownloadState(true);
      }
    }
  }

  /**
   * Ends the progress UI and restores the start button. On success it unzips the archive named by
   * fileName. On failure, including a download row that has vanished, it re-enables the button and
   * writes -1, so the next bind offers a fresh download.
   */
  public final void handleDownloadState(boolean success) {
    if (downloadPanel != null) {
      downloadPanel.setVisibility(View.GONE);
    }
    if (startButton != null) {
      startButton.setVisibility(View.VISIBLE);
    }

    if (success) {
      File target = new File(getArDirectory(itemView.getContext()), fileName);
      loadMedia(target, isDownloading);
    } else {
      if (startButton != null) {
        startButton.setClickable(true);
      }
      saveDownloadId(-1);
    }
  }

  /**
   * Cancels any earlier unzip first, so only the latest target reports to ARSceneObserver. The
   * callable runs on the io scheduler and its result is delivered on the main thread.
   */
  public final void loadMedia(File target, boolean isDownloading) {
    if (subscription != null) {
      subscription.unsubscribe();
      subscription = null;
    }
    subscription = Observable.fromCallable(new ARSceneUnzipCallable(this, target))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ARSceneObserver(this, isDownloading));
  }
}
