// Stands in for the cast companion library's video cast manager: finds the cast devices nearby
// (CastDevice.NEARBY) while a screen shows, puts them in the media-route menu item, connects to
// the one the user picks and leaves it again, sends media, messages, volume and seeks to it, and
// tells the app's listeners, cast controllers and mini controllers what the device reports.
// The app makes its one manager with initialize; T() and b(IVideoCastController) keep the
// obfuscated names the app calls.
package com.google.sample.castcompanionlibrary.cast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.callbacks.BaseCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.player.IVideoCastController;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.google.sample.castcompanionlibrary.widgets.IMiniController;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

import java.util.ArrayList;
import java.util.List;

public class VideoCastManager implements MiniController.OnMiniControllerChangedListener {
    static VideoCastManager instance;

    Context context;
    final String applicationId;
    final Class<?> targetActivity;
    final String namespace;
    int features;
    private int visibleScreens;
    private CastDevice device;
    private MenuItem routeItem;
    private final List<BaseCastConsumerImpl> consumers = new ArrayList<BaseCastConsumerImpl>();
    private final List<IMiniController> miniControllers = new ArrayList<IMiniController>();
    private final List<IVideoCastController> controllers = new ArrayList<IVideoCastController>();

    VideoCastManager(Context context, String applicationId, Class<?> targetActivity, String namespace) {
        this.context = context;
        this.applicationId = applicationId;
        this.targetActivity = targetActivity;
        this.namespace = namespace;
    }

    /** Makes the app's one manager (or gives the one made before). */
    public static VideoCastManager initialize(Context context, String applicationId, Class<?> targetActivity, String namespace) {
        if (instance == null) {
            instance = new VideoCastManager(context, applicationId, targetActivity, namespace);
        }
        return instance;
    }

    /** The manager the app made, for the cast control fragment. */
    public static VideoCastManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("no cast manager made yet");
        }
        return instance;
    }

    /** The screen the manager works for now. */
    public void setContext(Context context) {
        this.context = context;
    }

    /** Features the app asks for (flags). */
    public void enableFeatures(int features) {
        this.features = features;
    }

    /** A screen shows: look for devices. */
    public void incrementUiCounter() {
        visibleScreens++;
        updateRouteItem();
    }

    /** A screen went away. */
    public void decrementUiCounter() {
        visibleScreens--;
    }

    /** The media-route item of a screen's menu: shown while a device is around, it lists them. */
    public MenuItem addMediaRouterButton(Menu menu, int itemId) {
        routeItem = menu.findItem(itemId);
        routeItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showRouteChooser();
                return true;
            }
        });
        updateRouteItem();
        return routeItem;
    }

    private void updateRouteItem() {
        if (routeItem != null) {
            routeItem.setVisible(device != null || (visibleScreens > 0 && !CastDevice.NEARBY.isEmpty()));
            routeItem.setChecked(device != null);
        }
    }

    /** The chooser the route item opens: the devices nearby, or the connected one to leave. */
    void showRouteChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (device != null) {
            builder.setTitle(device.getFriendlyName())
                    .setPositiveButton("Stop casting", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            disconnect();
                        }
                    });
        } else {
            final List<CastDevice> devices = new ArrayList<CastDevice>(CastDevice.NEARBY);
            String[] names = new String[devices.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = devices.get(i).getFriendlyName();
            }
            builder.setTitle("Cast to").setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    connect(devices.get(which));
                }
            });
        }
        builder.show();
    }

    public void connect(CastDevice chosen) {
        chosen.connect();
        device = chosen;
        prefs().edit().putString("routeId", chosen.getDeviceId()).apply();
        updateRouteItem();
        for (BaseCastConsumerImpl consumer : new ArrayList<BaseCastConsumerImpl>(consumers)) {
            consumer.onConnected();
        }
    }

    public void disconnect() {
        if (device == null) {
            return;
        }
        device.disconnect();
        device = null;
        prefs().edit().remove("routeId").apply();
        updateRouteItem();
        T();
        for (BaseCastConsumerImpl consumer : new ArrayList<BaseCastConsumerImpl>(consumers)) {
            consumer.onDisconnected();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("cast", Context.MODE_PRIVATE);
    }

    /** Joins again the device of the last session, if it is still around. */
    public void reconnectSessionIfPossible(Activity activity, boolean showDialog) {
        String routeId = prefs().getString("routeId", null);
        if (device != null || routeId == null) {
            return;
        }
        for (CastDevice nearby : CastDevice.NEARBY) {
            if (nearby.getDeviceId().equals(routeId) && !nearby.isConnected()) {
                connect(nearby);
                return;
            }
        }
    }

    /** Connected to a device. */
    public boolean isConnected() {
        return device != null;
    }

    private CastDevice connected() {
        if (device == null) {
            throw new IllegalStateException("not connected to a cast device");
        }
        return device;
    }

    /** The connected device's name. */
    public String getDeviceName() {
        return connected().getFriendlyName();
    }

    /** Changes the device volume by the given step. */
    public void incrementVolume(double step) {
        CastDevice target = connected();
        target.setVolume(target.getVolume() + step);
        statusChanged();
    }

    /** Sends a message on the app's channel. */
    public void sendDataMessage(String message) {
        connected().sendMessage(namespace, message);
    }

    /** The media on the device. */
    public MediaInfo getRemoteMediaInformation() {
        return connected().getMedia();
    }

    /** The device's player state. */
    public int getPlaybackStatus() {
        return device == null ? MediaStatus.PLAYER_STATE_IDLE : device.getPlayerState();
    }

    /** Media is loaded on the device (playing or paused). */
    public boolean isRemoteMediaLoaded() {
        return connected().getMedia() != null && device.getPlayerState() != MediaStatus.PLAYER_STATE_IDLE;
    }

    /** The device is playing. */
    public boolean isRemoteMoviePlaying() {
        return connected().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
    }

    /** The media's duration in milliseconds (0 while the device does not know it). */
    public int getMediaDuration() {
        return (int) connected().getDuration();
    }

    /** The device's position in the media, in milliseconds. */
    public long getCurrentMediaPosition() {
        return connected().getPosition();
    }

    /** Seeks the device to a position in milliseconds. */
    public void seek(int position) {
        connected().seek(position);
        statusChanged();
    }

    /** Sends media to the device. */
    public void loadMedia(MediaInfo media, boolean autoplay, int position) {
        connected().load(media, autoplay, position);
        statusChanged();
    }

    public void addBaseCastConsumer(BaseCastConsumerImpl consumer) {
        if (!consumers.contains(consumer)) {
            consumers.add(consumer);
        }
    }

    public void removeBaseCastConsumer(BaseCastConsumerImpl consumer) {
        consumers.remove(consumer);
    }

    /** A consumer that is also told the remote player's status. */
    public void addVideoCastConsumer(VideoCastConsumerImpl consumer) {
        addBaseCastConsumer(consumer);
    }

    public void removeVideoCastConsumer(VideoCastConsumerImpl consumer) {
        removeBaseCastConsumer(consumer);
    }

    public void addMiniController(IMiniController miniController) {
        if (!miniControllers.contains(miniController)) {
            miniControllers.add(miniController);
            miniController.setOnMiniControllerChangedListener(this);
            show(miniController);
        }
    }

    public void removeMiniController(IMiniController miniController) {
        miniControllers.remove(miniController);
    }

    public void addController(IVideoCastController controller) {
        if (!controllers.contains(controller)) {
            controllers.add(controller);
        }
    }

    public void b(IVideoCastController controller) {
        controllers.remove(controller);
    }

    /** Shows or hides the mini controllers for the media on the device. */
    public void T() {
        for (IMiniController miniController : miniControllers) {
            show(miniController);
        }
    }

    private void show(IMiniController miniController) {
        MediaInfo media = device == null ? null : device.getMedia();
        if (media == null) {
            miniController.setVisibility(View.GONE);
            return;
        }
        miniController.setStreamType(media.getStreamType());
        miniController.setPlaybackStatus(device.getPlayerState(), 0);
        MediaMetadata metadata = media.getMetadata();
        if (metadata != null) {
            miniController.setTitle(metadata.getString(MediaMetadata.KEY_TITLE));
            miniController.setSubTitle(metadata.getString(MediaMetadata.KEY_SUBTITLE));
            if (!metadata.getImages().isEmpty()) {
                miniController.setIcon(metadata.getImages().get(0).getUrl());
            }
        }
        miniController.setVisibility(View.VISIBLE);
    }

    void statusChanged() {
        T();
        for (IVideoCastController controller : new ArrayList<IVideoCastController>(controllers)) {
            controller.setPlaybackStatus(device.getPlayerState());
            controller.updateSeekbar((int) device.getPosition(), (int) device.getDuration());
            controller.c((int) Math.round(device.getVolume() * 100));
        }
        for (BaseCastConsumerImpl consumer : new ArrayList<BaseCastConsumerImpl>(consumers)) {
            if (consumer instanceof VideoCastConsumerImpl) {
                ((VideoCastConsumerImpl) consumer).onRemoteMediaPlayerStatusUpdated();
            }
        }
    }

    /** A mini controller was tapped: the app's screen opens with the media on the device. */
    @Override
    public void onTargetActivityInvoked(Context from) {
        MediaInfo media = device == null ? null : device.getMedia();
        if (media != null) {
            Intent intent = new Intent(from, targetActivity);
            intent.putExtra("media", Utils.fromMediaInfo(media));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            from.startActivity(intent);
        }
    }
}
