/*
 * Drives a RecyclerView list of archived editions, where each row shows a cover, a title and a
 * button labelled by the edition's state: downloaded, downloading or not yet fetched. Binding tags
 * each row with its list position, and startDownload reads that tag back to find the edition. A
 * button tap starts a download, while binding a row whose edition is already in progress
 * reattaches a progress listener. Three maps share the download state: listeners by edition guid,
 * packets by listener and progress by guid. onContentDownloaded swaps in the finished edition,
 * clears those entries and redraws the row.
 */
package com.sollario.psreadersdk.adapter.archive;

import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.adapter.BaseRecyclerViewAdapter;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.images.IImageManager;
import com.sollario.reader_sdk.component.images.ImageOptions;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericView;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.packet.ArchiveDownloadPacket;
import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH;
import com.sollario.reader_sdk.util.PSUtils;
import com.spreedinc.providers.talrotia.ladailynews.R;

import java.util.HashMap;
import java.util.List;

public class PSArchiveAdapter extends BaseRecyclerViewAdapter {

    /**
     * Serves both as the log tag and as the message of every ContentException this adapter
     * reports.
     */
    private static final String PS_ARCHIVEADAPTER = "PS_PSArchiveAdapter";

    /**
     * Cover image height in pixels, kept as a decimal string because it is passed straight into
     * each cover image URL.
     */
    public final String archiveHeight;
    /**
     * Keyed by progress listener, not by guid, so a finished download can find its packet
     * (edition, row position, holder) from the listener alone.
     */
    public HashMap downloadPackets;
    /**
     * Last known progress value per edition guid, read when a downloading row is bound so its bar
     * does not restart from zero.
     */
    public HashMap progressByGuid;
    /**
     * One listener per edition guid, reused by startDownload so that rebinding a row does not
     * register a second listener for the same download.
     */
    public HashMap progressListeners;

    /**
     * These are static, so the most recently constructed adapter sets the colours for every
     * DemoViewHolder. DemoViewHolder.init treats 0 as "not configured" and keeps the view's own
     * colour.
     */
    public static int textColor;
    public static int buttonColor;
    public static int buttonTextColor;

    /**
     * Takes the list of ReaderEdition items and the click listener used to open an edition that is
     * already downloaded.
     */
    public PSArchiveAdapter(List list, View.OnClickListener clickListener) {
        super(clickListener);
        setItems(list);
        try {
            progressListeners = new HashMap();
            downloadPackets = new HashMap();
            progressByGuid = new HashMap();
        } catch (Throwable th) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, PS_ARCHIVEADAPTER);
            contentException.setInternalException(th);
            ReaderManager.reportError(contentException);
        }
        // If config, archive or settings is null, the static colours keep their previous values,
        // which are 0 before any adapter has set them.
        PSConfig config = ReaderManagerInstance.getInstance().getConfigManager().getConfig();
        if (config != null) {
            PSConfigGenericView archive = config.getArchive();
            if (archive != null) {
                PSConfigGenericViewSettings settings = archive.getSettings();
                if (settings != null) {
                    textColor = settings.textColor;
                    buttonColor = settings.buttonColor;
                    buttonTextColor = settings.buttonTextColor;
                }
            }
        }
        archiveHeight = Integer.toString(ReaderManagerInstance.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.archive_height));
    }

    @Override
    public final int getItemViewType(int position) {
        // Every row reports view type 1, so getLayout always returns item_demo_archive for this
        // adapter.
        return 1;
    }

    @Override
    public final RecyclerView.ViewHolder getViewHolder(View itemView, int viewType ) {
        DemoViewHolder demoViewHolder = new DemoViewHolder(itemView, this.mItemClickListener);
        demoViewHolder.init( itemView );
        if (demoViewHolder.downloadButton != null) {
            // A tap passes fromClick = true, so a downloaded edition opens through the item click
            // listener and any other edition starts downloading.
            demoViewHolder.downloadButton.setOnClickListener( view -> startDownload( true, demoViewHolder ) );
        }
        return demoViewHolder;
    }

    @Override
    public final int getLayout(int viewType ) {
        return viewType == 1 ? R.layout.item_demo_archive : com.sollario.reader_sdk.R.layout.view_simple_text;
    }

    @Override
    public final void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((DemoViewHolder) holder, position);
    }

    public final void onBindViewHolder( final DemoViewHolder holder, int position) {
        String downloaded;
        try {
            ReaderEdition readerEdition = (ReaderEdition) this.mList.get(position);
            String editionGuid = readerEdition.getEditionGuid();
            // The position is stored on the row view because startDownload gets only the holder
            // and uses this tag to look up the edition in mList.
            holder.itemView.setTag(com.sollario.reader_sdk.R.id.tag_metaPosition, Integer.valueOf(position));
            if (holder.titleView != null) {
                holder.titleView.setText(readerEdition.getName());
            }
            if (holder.coverImageView != null) {
                // The URL is built from the edition id, page "1", the row height string and the
                // last-modified value. It is also stored on the view as a tag beside the image
                // request.
                String imageUrl = ReaderManagerInstance.getInstance().getEndpointManager().getImageByPnumEndpoint(readerEdition.getId(), "1", this.archiveHeight, readerEdition.getLastModified()).toString();
                holder.coverImageView.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, imageUrl);
                ImageOptions imageOptions = new ImageOptions();
                imageOptions.placeholderResource = com.sollario.reader_sdk.R.drawable.cover_placeholder;
                imageOptions.requestedPath = ReaderManagerInstance.getInstance().getPathManager().getTempDirFor(readerEdition.getPublicationId(), "thumbnails");
                ReaderManagerInstance.getInstance().getImageManager().loadImage(holder.coverImageView, imageUrl, imageOptions, new IImageManager.ImageLoadedListener() {
                    public void onImageLoaded(View view, boolean success) {
                        try {
                            // Only a load for this holder's own cover view sets placeholderResId
                            // to 0, so after that a recycle sets image resource 0 instead of the
                            // placeholder.
                            if (holder.coverImageView.equals(view)) {
                                holder.placeholderResId = 0;
                            }
                        } catch (Throwable th) {
                            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, PS_ARCHIVEADAPTER);
                            contentException.setInternalException(th);
                            ReaderManager.reportError(contentException);
                        }
                    }
                });
            }
            if (holder.downloadButton != null) {
                // The label is chosen in this order: "Read" if downloaded, else "Downloading" if
                // the edition manager reports it in progress, else "Download". A downloaded
                // edition is labelled "Read" even if a download is also reported.
                if (readerEdition.isDownloaded()) {
                    downloaded = "Read";
                } else {
                    if (ReaderManagerInstance.getInstance().getEditionManager().isInProgress(readerEdition)) {
                        downloaded = "Downloading";
                    } else {
                        downloaded = "Download";
                    }
                }
                holder.downloadButton.setText(downloaded);
            }
            if (holder.progressBar == null) {
                return;
            }
            // Rows not downloading hide the bar with INVISIBLE rather than GONE, so the row keeps
            // the same layout either way.
            if (!ReaderManagerInstance.getInstance().getEditionManager().isInProgress(readerEdition)) {
                holder.progressBar.setVisibility(View.INVISIBLE);
                return;
            }
            HashMap progressMap = this.progressByGuid;
            // With no stored value for the guid, the bar keeps whatever progress it has; a
            // recycled holder was reset to 0.
            if (progressMap != null && progressMap.containsKey(editionGuid)) {
                Integer num = (Integer) this.progressByGuid.get(editionGuid);
                holder.progressBar.setProgress(num.intValue());
            }
            holder.progressBar.setVisibility( View.VISIBLE );
            // Reattaches instead of starting a download. For example, when row 3 with guid G is
            // rebound mid-download, it reuses or creates G's listener, stores a packet {position
            // 3, this holder} under it and registers it with the edition manager.
            startDownload(false, holder);
        } catch (Throwable th) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, PS_ARCHIVEADAPTER);
            contentException.setInternalException(th);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * Looks up the packet stored under the given listener. Without a packet, no list or row update
     * happens and only the debug log runs. Any failure is reported rather than thrown.
     */
    public final void onContentDownloaded(IContent iContent, IContentManager.IContentProgressListener iContentProgressListener) {
        try {
            HashMap packetMap = this.downloadPackets;
            if (packetMap != null) {
                ArchiveDownloadPacket archiveDownloadPacket = (ArchiveDownloadPacket) packetMap.get(iContentProgressListener);
                if (archiveDownloadPacket != null) {
                    // The download-state entries are cleared before the row is redrawn, so the
                    // rebind below finds no listener or progress for this guid.
                    clearDownload(((ReaderEdition) archiveDownloadPacket.getContent()).getEditionGuid(), iContentProgressListener);
                    if (iContent instanceof ReaderEdition) {
                        // The finished content replaces the old item at the position recorded in
                        // the packet, which assumes the list has not been reordered since the
                        // download started.
                        this.mList.remove(archiveDownloadPacket.getPosition());
                        this.mList.add(archiveDownloadPacket.getPosition(), (ReaderEdition) iContent);
                    }
                    // Rebinding the row lets onBindViewHolder recompute the label, typically
                    // "Read", and hide the progress bar.
                    notifyItemChanged( archiveDownloadPacket.getPosition() );
                }
            }
            if (PSUtils.isDebug()) {
                Log.d(PS_ARCHIVEADAPTER, "Downloaded and unzipped: " + iContent.getUrl());
            }
        } catch (Throwable th) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, PS_ARCHIVEADAPTER);
            contentException.setInternalException(th);
            ReaderManager.reportError(contentException);
        }
    }

    // fromClick: true when the user tapped the button, false when re-attaching to a running download
    public final void startDownload(boolean fromClick, RecyclerView.ViewHolder viewHolder) {
        // A null holder, a missing item view or a position tag that is not an Integer (for
        // example, cleared by recycleViewHolder) makes the call do nothing.
        if (viewHolder != null) {
            try {
                View view = viewHolder.itemView;
                if (view != null) {
                    Object tag = view.getTag(com.sollario.reader_sdk.R.id.tag_metaPosition);
                    if (tag instanceof Integer) {
                        int intValue = ((Integer) tag).intValue();
                        ReaderEdition readerEdition = (ReaderEdition) this.mList.get(intValue);
                        String editionGuid = readerEdition.getEditionGuid();
                        // A tap on a downloaded edition opens it through the adapter's click
                        // listener instead of downloading again. A rebind (fromClick false) never
                        // reaches this branch.
                        if (fromClick && readerEdition.isDownloaded()) {
                            mItemClickListener.onClick(viewHolder.itemView);
                            return;
                        }
                        // A fresh listener is created on every call but stored only when the guid
                        // has none. An existing listener is kept, so each guid has at most one
                        // listener in the map.
                        IContentManager.IContentProgressListener newArchiveDownloadProgressListener = new ArchiveEditionProgressListener(this);
                        IContentManager.IContentProgressListener iContentProgressListener = (IContentManager.IContentProgressListener) this.progressListeners.get(editionGuid);
                        if (iContentProgressListener == null ) {
                            this.progressListeners.put(editionGuid, newArchiveDownloadProgressListener);
                            iContentProgressListener = newArchiveDownloadProgressListener;
                        }
                        // An existing packet is updated in place, so it always points at the
                        // current position and holder after a row is rebound.
                        ArchiveDownloadPacket archiveDownloadPacket = (ArchiveDownloadPacket) this.downloadPackets.get(iContentProgressListener);
                        if (archiveDownloadPacket == null ) {
                            archiveDownloadPacket = new ArchiveDownloadPacket();
                        }
                        archiveDownloadPacket.setContent(readerEdition);
                        archiveDownloadPacket.setPosition(intValue);
                        archiveDownloadPacket.setProgressListener(newArchiveDownloadProgressListener);
                        archiveDownloadPacket.setViewHolder(viewHolder);
                        this.downloadPackets.put(iContentProgressListener, archiveDownloadPacket);
                        if (fromClick) {
                            // Starts fetching the edition through the edition manager and shows an
                            // indeterminate bar with a "Downloading" label right away, before any
                            // progress arrives.
                            ReaderManagerInstance.getInstance().getEditionManager().get(readerEdition, iContentProgressListener);
                            DemoViewHolder demoViewHolder = (DemoViewHolder) viewHolder;
                            demoViewHolder.downloadButton.setText("Downloading");
                            demoViewHolder.progressBar.setVisibility( View.VISIBLE );
                            demoViewHolder.progressBar.setIndeterminate( true );
                            return;
                        }
                        // Only rebinds reach here: the listener is attached to the download
                        // already running for this guid.
                        ReaderManagerInstance.getInstance().getEditionManager().addDownloadListener(readerEdition.getEditionGuid(), iContentProgressListener);
                    }
                }
            } catch (Throwable th) {
                ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, PS_ARCHIVEADAPTER);
                contentException.setInternalException(th);
                ReaderManager.reportError(contentException);
            }
        }
    }

    /**
     * Forgets one download: progress and listener are removed by guid, and the packet by listener.
     * Null maps are skipped, and removing a missing key changes nothing.
     */
    public final void clearDownload(String editionGuid, IContentManager.IContentProgressListener iContentProgressListener) {
        try {
            HashMap progressMap = this.progressByGuid;
            if (progressMap != null) {
                progressMap.remove(editionGuid);
            }
            HashMap listenerMap = this.progressListeners;
            if (listenerMap != null) {
                listenerMap.remove(editionGuid);
            }
            HashMap packetMap = this.downloadPackets;
            if (packetMap != null) {
                packetMap.remove(iContentProgressListener);
            }
        } catch (Throwable th) {
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, PS_ARCHIVEADAPTER);
            contentException.setInternalException(th);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * Row holder for an archive edition. init looks up the cover, title, button and progress bar
     * and applies the adapter's static colours; any of these views may be null if the layout lacks
     * it, and each caller checks for that. recycleViewHolder clears the position and image tags so
     * a reused holder cannot act on its old edition.
     */
    public static class DemoViewHolder extends BaseRecyclerViewVH {
        public ImageView coverImageView;
        public Button downloadButton;
        public int placeholderResId;
        public ProgressBar progressBar;
        public TextView titleView;

        public DemoViewHolder(View view, View.OnClickListener onClickListener) {
            super(view, onClickListener);
        }

        @Override
        public final void init(View view) {
            super.init(view);
            try {
                this.coverImageView = (ImageView) view.findViewById(R.id.imageView);
                TextView textView = (TextView) view.findViewById(R.id.textView);
                this.titleView = textView;
                if (textView != null) {
                    if (this.mPrimaryFont != null) {
                        textView.setTypeface(this.mPrimaryFont);
                    }
                    // A colour of 0 counts as unset, so fully transparent black cannot be applied
                    // through the config.
                    if (textColor != 0) {
                        this.titleView.setTextColor(textColor);
                    }
                }
                this.placeholderResId = com.sollario.reader_sdk.R.drawable.cover_placeholder;
                Button button = (Button) view.findViewById(R.id.downloadBtn);
                this.downloadButton = button;
                if (button != null) {
                    if (buttonTextColor != 0) {
                        button.setTextColor(buttonTextColor);
                    }
                    // The config colour tints the button's existing background with SRC_ATOP
                    // instead of replacing it, and only when a background drawable exists.
                    if (!(buttonColor == 0 || this.downloadButton.getBackground() == null)) {
                        this.downloadButton.getBackground().setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);
                    }
                    // The label stays empty until onBindViewHolder sets it from the edition's
                    // state.
                    this.downloadButton.setText("");
                    this.downloadButton.setTextSize(14.0f);
                }
                this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            } catch (Exception e) {
                ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, PS_ARCHIVEADAPTER);
                contentException.setInternalException(e);
                ReaderManager.reportError(contentException);
            }
        }

        @Override
        public final void recycleViewHolder() {
            super.recycleViewHolder();
            try {
                // Clearing the position tag makes startDownload ignore this holder until it is
                // bound again.
                this.itemView.setTag(com.sollario.reader_sdk.R.id.tag_metaPosition, null);
                if (this.coverImageView != null) {
                    this.coverImageView.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, null);
                    this.coverImageView.setImageDrawable(null);
                    this.coverImageView.setImageResource(this.placeholderResId);
                    this.coverImageView.setImageBitmap(null);
                }
                if (this.progressBar != null) {
                    this.progressBar.setProgress(0);
                }
            } catch (Exception e) {
                ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, PS_ARCHIVEADAPTER);
                contentException.setInternalException(e);
                ReaderManager.reportError(contentException);
            }
        }
    }
}
