/*
 * The send methods each broadcast one action, some with extras such as a seek position, a buffer
 * value or a lyric bundle, and bindNotificationIntents binds the notification's buttons to the
 * same five NOTIFY actions, so one receiver handles notification taps and in-app calls alike.
 * showNotification reads playlist at the index stored in AlarmPrefs, fills a compact layout and,
 * where supported, an expanded one, creates the channel and puts the calling service in the
 * foreground. The two submit methods report counts for non-downloadable tracks to the remote
 * service and ignore the reply.
 */
package com.ixdedor.vanemmia.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.lagufullalbumoffline.sholawatnissasabyan.R;
import com.ixdedor.vanemmia.UI.MainActivity;
import com.ixdedor.vanemmia.config.AppConfig;
import com.ixdedor.vanemmia.model.Track;
import com.ixdedor.vanemmia.network.ServiceFactory;
import com.ixdedor.vanemmia.service.ContentService;
import com.ixdedor.vanemmia.service.MediaPlayService;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shared static playback state and helpers. The helpers send broadcasts with actions under
 * com.ixdedor.vanemmia.service.
 */
public class PlaybackBroadcasts {
	
	/**
	 * One static list shared by every caller; showNotification reads it at the index from
	 * AlarmPrefs, and isInQueue scans it.
	 */
	public static List<Track> playlist = new ArrayList<>();

	/**
	 * Holds the last non-null lyric passed to sendLyricUpdate.
	 */
	public static String lyric="";

	public static int playbackState = 0;
	public static int currentIndex = 0;
	public static int repeatMode = 0;
	public static int shuffleMode = 0;
	
	/**
	 * The notification's play button carries the same action, so both sources reach the same
	 * receiver.
	 */
	public static void sendPlay(Context context){
		Intent iPlay = new Intent("com.ixdedor.vanemmia.service.NOTIFY_PLAY");
		context.sendBroadcast(iPlay);
	}

	public static void sendPause(Context context){
        Intent iPlay = new Intent("com.ixdedor.vanemmia.service.NOTIFY_PAUSE");
        context.sendBroadcast(iPlay);
    }
	
	public static void sendNext(Context context){
		Intent iNext = new Intent("com.ixdedor.vanemmia.service.NOTIFY_NEXT");
		context.sendBroadcast(iNext);
	}

	public static void sendPrevious(Context context){
		Intent iPrevious = new Intent("com.ixdedor.vanemmia.service.NOTIFY_PREVIOUS");
		context.sendBroadcast(iPrevious);
	}

	public static void sendDelete(Context context){
		Intent iDelete = new Intent("com.ixdedor.vanemmia.service.NOTIFY_DELETE");
		context.sendBroadcast(iDelete);
	}

	/**
	 * Broadcast to control SeekBar progress update
	 */
	public static void sendSeek(Context context, int progress){
	    // Receivers read the position from the AUDIO_SEEK_POS extra.
	    Intent iSeek = new Intent("com.ixdedor.vanemmia.service.BROADCAST_SEEKBAR");
        iSeek.putExtra("AUDIO_SEEK_POS", progress);
        context.sendBroadcast(iSeek);
	}
	
	public static void sendPlayPause(Context context, boolean isPlaying){
		if (isPlaying)
			sendPlay(context);
		else
			sendPause(context);
	}

	/**
	 * Broadcast the buffering progress
	 */
	public static void sendBuffering(Context context, int buffer){
	    Intent iBuffering = new Intent("com.ixdedor.vanemmia.service.BROADCAST_BUFFER");
	    // Receivers read the value from the "buffering" extra.
	    iBuffering.putExtra("buffering", buffer);
	    context.sendBroadcast(iBuffering);
	}

	public static void sendBroadcastAction(Context context){
	    Intent intent = new Intent("com.ixdedor.vanemmia.service.BROADCAST_ACTION");
        context.sendBroadcast(intent);
    }

	public static void sendLyricUpdate(Context context, boolean isNew, String lyric){
        Intent iUI = new Intent("com.ixdedor.vanemmia.service.UPDATE_UI");
        Bundle basket = new Bundle();

        // A null lyric sends no LYRIC extra and leaves the stored lyric as it was; NEW_LYRIC is
        // always sent.
        if(lyric != null){
            PlaybackBroadcasts.lyric = lyric;
            basket.putString("LYRIC", lyric);
        }

        basket.putBoolean("NEW_LYRIC", isNew);
        iUI.putExtras(basket);

        context.sendBroadcast(iUI);
    }

    /**
     * Reports a play of an online track
     */
    public static void submitPlayCount(Context context, Track item){
        // Downloadable tracks are skipped; the file path identifies the track, "playback_count"
        // names the counter, and the empty callbacks drop both the reply and any failure.
        if(item != null && !item.isDownloadable()){
            ServiceFactory.getRemoteServices(false).getSubmitCount(AppConfig.apiKey
                , AppConfig.appCode
                                    , context.getPackageName()
                                    , item.getFilePath()
                                    , "playback_count"
                                    , new Callback<Object>() {
                                        @Override
                                        public void success(Object o, Response response) {

                                        }

                                        @Override
                                        public void failure(RetrofitError error) {

                                        }
                                    });
        }
    }

    public static void submitFavoriteCount(Context context, Track item){
        if(item != null && !item.isDownloadable()){
            // Same request as submitPlayCount, but for the "favoritings_count" counter.
            ServiceFactory.getRemoteServices(false).getSubmitCount(AppConfig.apiKey
                    , AppConfig.appCode
                    , context.getPackageName()
                    , item.getFilePath()
                    , "favoritings_count"
                    , new Callback<Object>() {
                        @Override
                        public void success(Object o, Response response) {

                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showNotification(Context context, Bitmap image) {

        // Preconditions: playlist must hold an item at the index stored in AlarmPrefs, or get
        // throws IndexOutOfBoundsException, and context must be a MediaPlayService for the
        // startForeground cast at the end.
        int index = AlarmPrefs.getCurrentIndex(context);
        String songName = playlist.get(index).getTitle();
        String albumName = playlist.get(index).getArtist();
        Intent open_main = new Intent(context, MainActivity.class);

        Bundle basket = new Bundle();
        basket.putBoolean("NEW", false);
        open_main.putExtras(basket);
        // The request code is a random 0 to 99; FLAG_UPDATE_CURRENT makes a matching pending
        // intent take the new NEW=false extra.
        PendingIntent pending_intent = PendingIntent.getActivity(context.getApplicationContext(),
                (int) (Math.random() * 100), open_main,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // custom_notification is the compact layout and big_notification the expanded one; both
        // get the same button intents below.
        RemoteViews remoteView = new RemoteViews(context.getApplicationContext()
                .getPackageName(), R.layout.custom_notification);

        RemoteViews remoteViewExpand = new RemoteViews(context.getApplicationContext()
                .getPackageName(), R.layout.big_notification);
        // Channel id "default" is the one createNotificationChannel registers.
        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(context.getApplicationContext(), "default")
                .setSmallIcon(R.drawable.ic_notification_small)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(pending_intent);

        // The built notification's contentView is replaced by the custom layout; the expanded
        // layout is attached only when ContentService.supportsBigNotification is true, and every
        // later bigContentView call checks the same condition.
        Notification notification = notBuilder.build();
        bindNotificationIntents(context, remoteView);
        bindNotificationIntents(context, remoteViewExpand);
        notification.contentView = remoteView;
        if (ContentService.supportsBigNotification())
            notification.bigContentView = remoteViewExpand;

        // Only one of Pause and Play is visible: Pause while AlarmPrefs reports playing, Play
        // otherwise.
        if (AlarmPrefs.isPlaying(context)) {
            notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
        } else {
            notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
        }
        if (ContentService.supportsBigNotification()) {
            if (AlarmPrefs.isPlaying(context)) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
            } else {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            }
        }
        // Without a bitmap the default album image is used; an exception while setting the image
        // is logged and the rest of the notification is still built.
        try {
            if(image != null){
                notification.contentView.setImageViewBitmap(R.id.imageViewAlbumArt, image);
                if (ContentService.supportsBigNotification()) {
                    notification.bigContentView.setImageViewBitmap(R.id.imageViewAlbumArt, image);
                }
            }else{
                notification.contentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.ic_default_albulm);
                if (ContentService.supportsBigNotification()) {
                    notification.bigContentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.ic_default_albulm);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Title and artist come from the playlist entry read at the start, so the text matches the
        // track at that index when the call began.
        notification.contentView.setTextViewText(R.id.textSongName, songName);
        notification.contentView.setTextViewText(R.id.textAlbumName, albumName);

        if (ContentService.supportsBigNotification()) {
            notification.bigContentView.setTextViewText(R.id.textSongName, songName);
            notification.bigContentView.setTextViewText(R.id.textAlbumName, albumName);
        }

        // FLAG_AUTO_CANCEL dismisses the notification when it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // On API 26 and later the channel has to exist before startForeground posts the
        // notification, so it is created first.
        createNotificationChannel(context);

        ((MediaPlayService) context).startForeground(9911, notification);
    }

    public static void createNotificationChannel(Context context){
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only on the first call; later calls find it and leave its
            // settings as they are.
            NotificationChannel notificationChannel = mNotificationManager.getNotificationChannel("default");
            if (notificationChannel == null) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                String id = "default";
                String description = "Channel description";
                CharSequence name = "Channel name";
                notificationChannel = new NotificationChannel(id, name, importance);
                notificationChannel.setDescription(description);

                /* a null sound is supplied to the notification channel.*/
                notificationChannel.setSound(null, null);

                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }
	
	public static void bindNotificationIntents(Context context, RemoteViews remoteView){
		Intent iDelete = new Intent("com.ixdedor.vanemmia.service.NOTIFY_DELETE");
		Intent iPrevious = new Intent("com.ixdedor.vanemmia.service.NOTIFY_PREVIOUS");
		Intent iNext = new Intent("com.ixdedor.vanemmia.service.NOTIFY_NEXT");
		Intent iPlay = new Intent("com.ixdedor.vanemmia.service.NOTIFY_PLAY");
        Intent iPause = new Intent("com.ixdedor.vanemmia.service.NOTIFY_PAUSE");
		
		// All five pending intents share request code 0 but differ in action, so they stay
		// distinct; FLAG_UPDATE_CURRENT reuses any existing one.
		PendingIntent pIntentPrev = PendingIntent.getBroadcast(context.getApplicationContext(), 0, iPrevious, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pIntentDelete = PendingIntent.getBroadcast(context.getApplicationContext(), 0, iDelete, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pIntentNext = PendingIntent.getBroadcast(context.getApplicationContext(), 0, iNext, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pIntentPlay = PendingIntent.getBroadcast(context.getApplicationContext(), 0, iPlay, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pIntentPause = PendingIntent.getBroadcast(context.getApplicationContext(), 0, iPause, PendingIntent.FLAG_UPDATE_CURRENT);
		
		remoteView.setOnClickPendingIntent(R.id.btnPrevious, pIntentPrev);
		remoteView.setOnClickPendingIntent(R.id.btnDelete, pIntentDelete);
		remoteView.setOnClickPendingIntent(R.id.btnNext, pIntentNext);
		remoteView.setOnClickPendingIntent(R.id.btnPlay, pIntentPlay);
        remoteView.setOnClickPendingIntent(R.id.btnPause, pIntentPause);
	}
	
	/**
	 * Matches by thumb URL in a linear scan that stops at the first hit; an empty playlist gives
	 * false without touching item, otherwise item and its thumb URL must be non-null.
	 */
	public static boolean isInQueue(Track item){
		boolean out = false;
		if(playlist.size() != 0){
			for (int i=0; i<playlist.size(); i++) {
				if (item.getThumbUrl().equals(playlist.get(i).getThumbUrl())) {
					out = true;
					break;
				}
			}
		}
		return out;
	}
}
