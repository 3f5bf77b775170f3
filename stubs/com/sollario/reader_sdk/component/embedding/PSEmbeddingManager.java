// Stand-in for com.sollario.reader_sdk.component.embedding.PSEmbeddingManager of the e-newspaper reader engine (vendor library, not served).
package com.sollario.reader_sdk.component.embedding;

import android.content.Context;
import android.view.View;

import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.widget.video.SimpleMediaPlayer;

/** Embeds media of pages: a video or audio object plays in a simple media player view. */
public class PSEmbeddingManager {

    /** A player view for the media object, ready to play it. */
    public View getLightboxVideoPlayerEmbed(Context context, MediaObject media) {
        SimpleMediaPlayer player = new SimpleMediaPlayer(context, null);
        if (media != null) player.setTag(media);
        return player;
    }

    /** A tap on the player: plays the media's target, or pauses when it is playing. */
    public static void handleMediaClick(PSEmbeddingManager manager, SimpleMediaPlayer player, MediaObject media, View view) {
        if (player.isPlaying()) player.pause();
        else if (media != null) prepareAndPlay(player, media.target, media);
    }

    /** Plays the file (or URL) in the player. */
    public static void prepareAndPlay(SimpleMediaPlayer player, String filePath, MediaObject media) {
        player.play(filePath);
    }
}
