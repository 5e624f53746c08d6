/*
 * Adapter whose int kind picks the role an instance plays, while primary and secondary hold the
 * collaborators for that role and each method casts them to what the role expects. Roles include a
 * completion callback that routes the success or failure of futures to capture requests, trigger
 * registration with backoff, or bridge replies. Other roles are a JSON store for installation
 * entries, use-case attach state keyed by id, a lock-guarded camera repository, and an image
 * source wrapper that tags one frame per pending request. There is also an encoder-profile filter
 * limited to sizes allowed by device quirks, plus bridge handlers that look up, create and
 * register objects in an instance manager and announce new ones over message channels. Some roles
 * nest another adapter in secondary: the profile filter holds a kind-8 quirk adapter and kind 26
 * holds a kind-29 one. A method called on an instance built for another role can fail with
 * ClassCastException or NullPointerException.
 */
package app.camera;

import impl.CallbackWrapper;
import impl.CameraCaptureCallback;
import impl.CameraHandle;
import impl.CameraInfoEntry;
import impl.CameraSizeProvider;
import impl.CaptureConfigKeys;
import impl.CaptureOptionKeys;
import impl.ConfigBuilder;
import impl.ConfigProvider;
import impl.EncoderProfiles;
import impl.EncoderProfilesFactory;
import impl.LensFacingCameraSelector;
import impl.ObserverSwapTask;
import impl.QuirkSet;
import impl.ResultCallback;
import impl.SessionCallback;
import impl.TagSet;
import impl.UseCaseAttachInfo;
import impl.UseCaseConfig;
import impl.UseCaseEventListener;
import impl.UseCaseSet;
import impl.VideoProfile;

import trigger.ActivityHolder;
import trigger.AppLogger;
import trigger.CameraFlags;
import trigger.CameraRepositoryHolder;
import trigger.CameraServiceContext;
import trigger.FeatureConfig;
import trigger.ImageMetadata;
import trigger.RetryTask;
import trigger.SessionConfigState;
import trigger.TriggerController;
import trigger.TriggerRequest;

import bridge.ApiCodec;
import bridge.ApiHost;
import bridge.DisplayProxy;
import bridge.LiveDataTypeData;
import bridge.PendingReply;
import bridge.PigeonInstanceManager;
import bridge.PlaneCallback;
import bridge.ReplyCallback;

import messaging.PigeonMessageChannel;

import text.StringUtils;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Pair;
import android.util.Size;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.google.android.gms.internal.measurement.N1_2;

import threading.ThreadChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONException;
import org.json.JSONObject;

import appcore.AppInstance;
import background.BackgroundTasks;
import builders.CaptureBuilder;
import capture.CameraAccessFailure;
import capture.CameraFilterSelector;
import capture.CancelledOperation;
import capture.CaptureFailure;
import capture.FocusPoint;
import capture.FocusResult;
import capture.ImageFrame;
import capture.InitializationFailure;
import capture.PhotoCapture;
import capture.SizedImageFrame;
import channel.MessageSender;
import channel.ValueCodec;
import checks.Checks;
import concurrent.ResultCompleter;
import device.DeviceQuirk;
import enums.EnumOrdinals;
import executors.ExecutorHolder;
import futures.CompletionCallback;
import hardware.CameraFactory;
import hosts.ListenerSlot;
import image.ImageInfoHolder;
import imaging.ImagePlane;
import imaging.PointFactory;
import installations.InstallationEntry;
import installations.InstanceLookup;
import logging.Logs;
import plugin.PluginBinding;
import plugin.PluginState;
import quirks.SupportedSizeQuirk;
import selection.SizeSelector;
import state.ObservedValue;
import tasks.PendingTask;
import tasks.TaskFactory;

/**
 * Implements five interfaces at once; which of their methods work on a given instance depends on
 * kind, because each one reads primary and secondary through the casts its own role needs.
 */
public final class CameraAdapter implements CompletionCallback, ConfigProvider, SessionCallback, CameraSizeProvider, TaskFactory {
    public static PluginState sharedInstance;
    // Selects the role of this instance; what primary and secondary hold depends on it.
    public final int kind;
    /**
     * Role-specific first slot, for example an instance manager, a lock object, a pending capture
     * request, a camera id, a lazily created File or a quirk list.
     */
    public Object primary;
    /**
     * Role-specific second slot, for example an ApiHost, a use-case map, an observer map, a
     * wrapped image source or a nested adapter.
     */
    public Object secondary;

    @Override
    public void onSuccess(Object result) {
        // Kinds 0 and 2 ignore success, kinds 4, 7 and 15 handle it, and any other kind falls to
        // the default branch, which expects a FocusResult and the bridge state built by the
        // kind-21 constructor.
        switch (this.kind) {
            case 0: {
                Void ignored = (Void) result;
                return;
            }
            case 2: {
                Void ignored = (Void) result;
                return;
            }
            case 4: {
                Void ignored = (Void) result;
                ((SubmitOperation) this.secondary).tracker.complete();
                return;
            }
            case 7: {
                List list = (List) result;
                // The result is copied into a new ArrayList before it is handed to the completer,
                // and the scheduled future is then cancelled with interruption allowed, so only
                // one of success, failure or the scheduled task ends the wait.
                ArrayList copy = new ArrayList<>(list);
                ((ResultCompleter) this.primary).set(copy);
                ((ScheduledFuture) this.secondary).cancel(true);
                return;
            }
            case 15: {
                TriggerController triggerController = (TriggerController) this.secondary;
                triggerController.verifyThread();
                // The trigger's timestamp is stored before the registering flag is cleared and the
                // next trigger is started, so the saved URI state already includes this one.
                updateTriggerUris();
                triggerController.registering = false;
                // A success resets the backoff, so a later failure waits again from 1 second.
                triggerController.retryDelaySeconds = 1;
                AppLogger logger = ((CameraServiceContext) triggerController.context).logger;
                CameraServiceContext.ensureLoggerReady(logger);
                logger.debug.logArg(((TriggerRequest) this.primary).uri, "Successfully registered trigger URI");
                // Registration runs one trigger at a time; each success moves on to the next
                // queued request.
                triggerController.registerNextTrigger();
                return;
            }
            default: {
                FocusResult focusResult = (FocusResult) result;
                android.support.v4.media.session.t_2 apiState = (android.support.v4.media.session.t_2) this.secondary;
                MessageSender messenger = (MessageSender) apiState.Z;
                PigeonInstanceManager pigeonInstanceManager = (PigeonInstanceManager) apiState.d0;
                ReplyCallback reply = new ReplyCallback(4);
                // A result is announced over the channel only the first time it is registered;
                // later calls reuse the existing id.
                if (!pigeonInstanceManager.isRegistered(focusResult)) {
                    Long identifier = pigeonInstanceManager.register(focusResult);
                    new PigeonMessageChannel(messenger, "dev.flutter.pigeon.FocusMeteringResultFlutterApi.create", new ValueCodec(), null)
                            .send(new ArrayList<>(Collections.singletonList(identifier)), new Dispatcher(reply, 19));
                }
                ((PendingReply) this.primary).success(((PigeonInstanceManager) apiState.d0).getId(focusResult));
                return;
            }
        }
    }

    public InstallationEntry readInstallation() {
        JSONObject json;
        // Reads the file in 16384-byte chunks, appending each chunk to the in-memory stream until
        // read returns -1.
        byte[] buffer = new byte[16384];
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // getPersistedFile creates the File on first use; try-with-resources closes the stream on
        // both normal and exceptional exit.
        try (FileInputStream input = new FileInputStream(this.getPersistedFile())) {
            int read;
            while ((read = input.read(buffer, 0, 16384)) >= 0) {
                output.write(buffer, 0, read);
            }
            json = new JSONObject(output.toString());
        }
        catch (IOException ioException) {
            json = new JSONObject();
        }
        catch (JSONException jsonException) {
            // Malformed content is treated like a missing file rather than surfacing an error.
            json = new JSONObject();
        }
        // Absent string fields become null, and absent numbers become 0.
        String fid = json.optString("Fid", null);
        int statusOrdinal = json.optInt("Status", 0);
        String authToken = json.optString("AuthToken", null);
        String refreshToken = json.optString("RefreshToken", null);
        long tokenCreationEpochInSecs = json.optLong("TokenCreationEpochInSecs", 0L);
        long expiresInSecs = json.optLong("ExpiresInSecs", 0L);
        String fisError = json.optString("FisError", null);
        // The stored ordinal indexes the array of status values; an ordinal outside that array
        // throws ArrayIndexOutOfBoundsException.
        int status = EnumOrdinals.valuesOf(5)[statusOrdinal];
        // A status value of 0 is rejected with NullPointerException, so the constructor below
        // never receives it.
        if (status == 0) {
            throw new NullPointerException("Null registrationStatus");
        }
        String missing;
        if (status == 0) {
            missing = " registrationStatus";
        } else {
            missing = "";
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        // The constructor takes expiresInSecs before tokenCreationEpochInSecs, the reverse of the
        // JSON read order above.
        return new InstallationEntry(fid, status, authToken, refreshToken, expiresInSecs, tokenCreationEpochInSecs, fisError);
    }

    public boolean isUseCaseAttached(String useCaseId) {
        LinkedHashMap useCases = (LinkedHashMap) this.secondary;
        // Ids that were never added report false instead of throwing.
        return useCases.containsKey(useCaseId) ? ((UseCaseAttachInfo) useCases.get(useCaseId)).attached : false;
    }

    public void setFlashMode(Long identifier, Long flashMode) {
        PigeonInstanceManager pigeonInstanceManager = (PigeonInstanceManager) this.primary;
        PhotoCapture photoCapture = (PhotoCapture) pigeonInstanceManager.getInstance(identifier);
        Objects.requireNonNull(photoCapture);
        int mode = flashMode.intValue();
        // Only modes 0, 1 and 2 are accepted; any other value throws before the capture object is
        // touched.
        if (mode != 0 && mode != 1 && mode != 2) {
            throw new IllegalArgumentException(StringUtils.concat("Invalid flash mode: ", mode));
        }
        // The mode is stored and applied under the capture object's own lock, so another holder of
        // that lock never sees the new mode without its application.
        synchronized (photoCapture.lock) {
            photoCapture.flashMode = mode;
            photoCapture.applyFlashMode();
        }
    }

    public void updateUseCase(String useCaseId, UseCaseConfig useCaseConfig, UseCaseEventListener useCaseEventListener) {
        LinkedHashMap useCases = (LinkedHashMap) this.secondary;
        // This only replaces existing entries; an unknown id is silently ignored and is not added.
        if (!useCases.containsKey(useCaseId)) {
            return;
        }
        UseCaseAttachInfo useCaseAttachInfo = new UseCaseAttachInfo(useCaseConfig, useCaseEventListener);
        UseCaseAttachInfo previousInfo = (UseCaseAttachInfo) useCases.get(useCaseId);
        // The new config and listener replace the old ones, but the attached and active flags
        // carry over, so an update never attaches or activates a use case.
        useCaseAttachInfo.attached = previousInfo.attached;
        useCaseAttachInfo.active = previousInfo.active;
        // Putting an existing key into a LinkedHashMap keeps its original iteration position.
        useCases.put(useCaseId, useCaseAttachInfo);
    }

    public void updateTriggerUris() {
        CameraServiceContext cameraServiceContext = (CameraServiceContext) ((TriggerController) this.secondary).context;
        SessionConfigState sessionConfigState = cameraServiceContext.sessionState;
        CameraServiceContext.ensureInitialized(sessionConfigState);
        SparseArray timestamps = sessionConfigState.triggerUriTimestamps();
        TriggerRequest triggerRequest = (TriggerRequest) this.primary;
        // Records or overwrites the timestamp for this request's source, so there is at most one
        // timestamp per source.
        timestamps.put(triggerRequest.source, triggerRequest.timestamp);
        sessionConfigState = cameraServiceContext.sessionState;
        CameraServiceContext.ensureInitialized(sessionConfigState);
        // Flattens the sparse array into parallel arrays in its key order: sources[i] pairs with
        // times[i].
        int[] sources = new int[timestamps.size()];
        long[] times = new long[timestamps.size()];
        for (int index = 0; index < timestamps.size(); index++) {
            sources[index] = timestamps.keyAt(index);
            times[index] = (Long) timestamps.valueAt(index);
        }
        Bundle bundle = new Bundle();
        bundle.putIntArray("uriSources", sources);
        bundle.putLongArray("uriTimestamps", times);
        // Persists both arrays together in one Bundle under the keys above.
        sessionConfigState.uriStore.save(bundle);
    }

    @Override
    public PendingTask create() {
        // Returns a task for work submitted to the background executor, with this adapter passed
        // into the dispatcher.
        return BackgroundTasks.submit(new Dispatcher(this, 1));
    }

    @Override
    public ImageFrame acquireLatestImage() {
        // The acquired frame goes through wrapImageProxy, which consumes the pending request held
        // in primary.
        return this.wrapImageProxy(((N1_2) this.secondary).acquireLatestImage());
    }

    @Override
    public EncoderProfiles getProfiles(int quality) {
        // Kind-10 role: primary is the underlying profile provider and secondary is a kind-8
        // adapter whose primary is the quirk list and whose secondary is the set of sizes all
        // quirks allow.
        CameraAdapter sizeFilter = (CameraAdapter) this.secondary;
        CameraSizeProvider cameraSizeProvider = (CameraSizeProvider) this.primary;
        if (!cameraSizeProvider.hasProfiles(quality)) {
            // Qualities the underlying provider lacks are reported as null.
            return null;
        }
        EncoderProfiles profiles = cameraSizeProvider.getProfiles(quality);
        if (((ArrayList) sizeFilter.primary).isEmpty()) {
            // With no quirks there is nothing to filter, so the provider's profiles are returned
            // unchanged.
            return profiles;
        }
        if (profiles == null) {
            return null;
        }
        if (((ArrayList) sizeFilter.primary).isEmpty()) {
            return profiles;
        }
        ArrayList supportedProfiles = new ArrayList<>();
        // Keeps only video profiles whose width and height are in the allowed set; with the set
        // {1280x720}, profiles of 1920x1080 and 1280x720 reduce to the 1280x720 one.
        for (VideoProfile videoProfile : (List<VideoProfile>) profiles.videoProfiles()) {
            Size size = new Size(videoProfile.width, videoProfile.height);
            if (!((Set) sizeFilter.secondary).contains(size)) continue;
            supportedProfiles.add(videoProfile);
        }
        if (supportedProfiles.isEmpty()) {
            // If no video profile survives, the quality is treated as unsupported.
            return null;
        }
        // Rebuilds the profiles with the original duration, file format and audio profiles and
        // only the surviving video profiles.
        return EncoderProfilesFactory.create(profiles.defaultDuration(), profiles.fileFormat(), profiles.audioProfiles(), supportedProfiles);
    }

    @Override
    public void close() {
        ((N1_2) this.secondary).close();
    }

    @Override
    public void removeObserver(ResultCallback observer) {
        // Kind-9 role: the map from observer to wrapper is guarded by its own monitor, and
        // addObserver uses the same lock.
        synchronized ((HashMap) this.secondary) {
            CallbackWrapper callbackWrapper = (CallbackWrapper) ((HashMap) this.secondary).remove(observer);
            if (callbackWrapper != null) {
                // The wrapper is deactivated before the cleanup task is posted; an observer that
                // was never added is ignored.
                callbackWrapper.active.set(false);
                ExecutorHolder.get().execute(new TaskRunnable(10, this, callbackWrapper));
            }
        }
    }

    @Override
    public int getImageFormat() {
        return ((N1_2) this.secondary).e();
    }

    @Override
    public void addObserver(Executor executor, ResultCallback observer) {
        synchronized ((HashMap) this.secondary) {
            CallbackWrapper callbackWrapper = (CallbackWrapper) ((HashMap) this.secondary).get(observer);
            if (callbackWrapper != null) {
                // Re-adding an observer deactivates its previous wrapper, so only the newest
                // executor and wrapper pair stays active.
                callbackWrapper.active.set(false);
            }
            CallbackWrapper callbackWrapper2 = new CallbackWrapper(executor, observer);
            ((HashMap) this.secondary).put(observer, callbackWrapper2);
            // The swap task receives the old wrapper, which is null on a first add, together with
            // the new one, and runs on the shared executor outside the lock.
            ExecutorHolder.get().execute(new ObserverSwapTask(this, callbackWrapper, callbackWrapper2, 1));
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        switch (this.kind) {
            case 0: {
                // Must run on the main thread; pendingRequest is read and cleared only here on
                // that thread.
                ThreadChecker.checkMainThread();
                PendingCaptureRequest request = (PendingCaptureRequest) this.primary;
                CaptureController captureController = (CaptureController) this.secondary;
                // Identity check: the slot is cleared only if it still holds the failed request,
                // so a newer request stored meanwhile is kept.
                if (request == (PendingCaptureRequest) captureController.pendingRequest) {
                    captureController.pendingRequest = null;
                }
                return;
            }
            case 2: {
                ThreadChecker.checkMainThread();
                PendingCaptureRequest request = (PendingCaptureRequest) this.primary;
                CameraAdapter cameraAdapter = (CameraAdapter) this.secondary;
                // Same rule as kind 0, applied to the pending-request slot of an image-source
                // adapter, which wrapImageProxy also reads.
                if (request == (PendingCaptureRequest) cameraAdapter.primary) {
                    cameraAdapter.primary = null;
                }
                return;
            }
            case 4: {
                SubmitOperation submitOperation = (SubmitOperation) this.secondary;
                // When the capture process is aborted, nothing is reported and the tracker is not
                // completed on this path.
                if (((CaptureProcess) ((ListenerAdapter) this.primary).target).aborted) return;
                // CaptureFailure instances pass through unchanged; any other throwable is wrapped
                // so the error handler always receives a CaptureFailure.
                if (throwable instanceof CaptureFailure) {
                    CaptureRequestHandle requestHandle = submitOperation.requestHandle;
                    CaptureFailure captureFailure = (CaptureFailure) throwable;
                    ThreadChecker.checkMainThread();
                    ((CaptureRequestOptions) requestHandle.request).errorHandler.accept(captureFailure);
                } else {
                    CaptureRequestHandle requestHandle = submitOperation.requestHandle;
                    CaptureFailure captureFailure = new CaptureFailure("Failed to submit capture request", throwable);
                    ThreadChecker.checkMainThread();
                    ((CaptureRequestOptions) requestHandle.request).errorHandler.accept(captureFailure);
                }
                // The tracker completes only after the error handler has run.
                submitOperation.tracker.complete();
                return;
            }
            case 7: {
                ((ResultCompleter) this.primary).set(Collections.unmodifiableList(Collections.EMPTY_LIST));
                ((ScheduledFuture) this.secondary).cancel(true);
                return;
            }
            case 15: {
                TriggerRequest triggerRequest = (TriggerRequest) this.primary;
                TriggerController triggerController = (TriggerController) this.secondary;
                triggerController.verifyThread();
                triggerController.registering = false;
                CameraServiceContext cameraServiceContext = (CameraServiceContext) triggerController.context;
                FeatureConfig featureConfig = cameraServiceContext.flags;
                AppLogger logger = cameraServiceContext.logger;
                // Without this flag every failure keeps outcome 2, the growing-delay retry.
                boolean classifyErrors = featureConfig.isEnabled(null, CameraFlags.CLASSIFY_TRIGGER_ERRORS);
                // 1: retriable error, 2: retry with growing delay, 3: drop the URI
                int outcome = 2;
                if (classifyErrors) {
                    String message = throwable.getMessage();
                    // The background restriction flag is recomputed on each classified failure and
                    // set only for a retriable message that contains "Background".
                    triggerController.backgroundRestricted = false;
                    if (message != null) {
                        // An IllegalStateException, a message containing "garbage collected", or a
                        // ServiceUnavailableException class name makes the failure retriable; a
                        // null message leaves outcome 2.
                        if (!(throwable instanceof IllegalStateException) && !message.contains("garbage collected")
                                && !throwable.getClass().getSimpleName().equals("ServiceUnavailableException")) {
                            // A SecurityException whose message does not end with
                            // READ_DEVICE_CONFIG drops the URI; one that does keeps outcome 2.
                            if (throwable instanceof SecurityException && !message.endsWith("READ_DEVICE_CONFIG")) {
                                outcome = 3;
                            }
                        } else {
                            if (message.contains("Background")) {
                                triggerController.backgroundRestricted = true;
                            }
                            outcome = 1;
                        }
                    }
                }
                // The decrement maps outcome 1 to 0 (retriable), 2 to 1 (growing delay) and 3 to 2
                // (drop).
                if (--outcome != 0) {
                    if (outcome != 1) {
                        // Dropping still stores the trigger's timestamp through updateTriggerUris
                        // and then moves on to the next trigger with the delay reset.
                        CameraServiceContext.ensureLoggerReady(logger);
                        logger.error.logArgs(AppLogger.safeArg(cameraServiceContext.appInfo().appId()), throwable,
                                "registerTriggerAsync failed. Dropping URI. App ID, Throwable");
                        updateTriggerUris();
                        triggerController.retryDelaySeconds = 1;
                        triggerController.registerNextTrigger();
                    } else {
                        // The request is queued again before the delay is checked, so it stays
                        // pending even when no retry is scheduled.
                        triggerController.pendingTriggers().add(triggerRequest);
                        // Once the delay exceeds the configured maximum, it resets to 1 and no
                        // retry task is scheduled here.
                        if (triggerController.retryDelaySeconds > ((Integer) CameraFlags.MAX_TRIGGER_RETRY_DELAY.get(null)).intValue()) {
                            triggerController.retryDelaySeconds = 1;
                            CameraServiceContext.ensureLoggerReady(logger);
                            logger.warning.logArgs(AppLogger.safeArg(cameraServiceContext.appInfo().appId()), AppLogger.safeArg(throwable.toString()),
                                    "registerTriggerAsync failed. May try later. App ID, throwable");
                        } else {
                            CameraServiceContext.ensureLoggerReady(logger);
                            logger.warning.logFormatted("registerTriggerAsync failed. App ID, delay in seconds, throwable",
                                    AppLogger.safeArg(cameraServiceContext.appInfo().appId()),
                                    AppLogger.safeArg(String.valueOf(triggerController.retryDelaySeconds)),
                                    AppLogger.safeArg(throwable.toString()));
                            // Backoff example: delays of 1, 2, 4 and 8 seconds schedule retries
                            // after 1000, 2000, 4000 and 8000 ms, with the stored delay doubling
                            // after each scheduling.
                            int delaySeconds = triggerController.retryDelaySeconds;
                            if (triggerController.retryTask == null) {
                                // The retry task is created once and reused for later schedules.
                                triggerController.retryTask = new RetryTask(triggerController, cameraServiceContext, 1);
                            }
                            triggerController.retryTask.schedule(delaySeconds * 1000L);
                            int currentDelay = triggerController.retryDelaySeconds;
                            triggerController.retryDelaySeconds = currentDelay + currentDelay;
                        }
                    }
                } else {
                    CameraServiceContext.ensureLoggerReady(logger);
                    logger.warning.logArgs(AppLogger.safeArg(cameraServiceContext.appInfo().appId()), AppLogger.safeArg(throwable.toString()),
                            "registerTriggerAsync failed with retriable error. Will try later. App ID, throwable");
                    // A retriable error resets the delay and requeues the request without
                    // scheduling a retry here.
                    triggerController.retryDelaySeconds = 1;
                    triggerController.pendingTriggers().add(triggerRequest);
                }
                return;
            }
            default: {
                PendingReply pendingReply = (PendingReply) this.primary;
                // A cancelled operation answers the pending reply with a null success instead of
                // an error.
                if (throwable instanceof CancelledOperation) {
                    pendingReply.success(null);
                    return;
                }
                pendingReply.error(throwable);
                return;
            }
        }
    }

    @Override
    public int getHeight() {
        return ((N1_2) this.secondary).getHeight();
    }

    @Override
    public Surface getSurface() {
        return ((N1_2) this.secondary).getSurface();
    }

    @Override
    public int getWidth() {
        return ((N1_2) this.secondary).getWidth();
    }

    @Override
    public void clearOnImageAvailableListener() {
        ((N1_2) this.secondary).h();
    }

    @Override
    public boolean hasProfiles(int quality) {
        // Mirrors getProfiles but answers only whether at least one video profile would survive
        // the quirk size filter.
        CameraAdapter sizeFilter = (CameraAdapter) this.secondary;
        CameraSizeProvider cameraSizeProvider = (CameraSizeProvider) this.primary;
        if (!cameraSizeProvider.hasProfiles(quality)) {
            return false;
        }
        if (((ArrayList) sizeFilter.primary).isEmpty()) return true;
        EncoderProfiles profiles = cameraSizeProvider.getProfiles(quality);
        if (profiles == null) {
            return false;
        }
        if (((ArrayList) sizeFilter.primary).isEmpty()) return !profiles.videoProfiles().isEmpty();
        Iterator iterator = profiles.videoProfiles().iterator();
        Size size;
        // Scans video profiles until one has a size in the allowed set; reaching the end without a
        // match returns false.
        do {
            if (!iterator.hasNext()) {
                return false;
            }
            VideoProfile videoProfile = (VideoProfile) iterator.next();
            size = new Size(videoProfile.width, videoProfile.height);
        } while (!((Set) sizeFilter.secondary).contains(size));
        return true;
    }

    @Override
    public int getMaxImages() {
        return ((N1_2) this.secondary).j();
    }

    @Override
    public ImageFrame acquireNextImage() {
        return this.wrapImageProxy(((N1_2) this.secondary).k());
    }

    @Override
    public void setOnImageAvailableListener(CameraCaptureCallback cameraCaptureCallback, Executor executor) {
        ((N1_2) this.secondary).l(new ListenerWrapper(0, this, cameraCaptureCallback), executor);
    }

    public void observeLiveData(androidx.lifecycle.x liveData, ReplyCallback reply) {
        PigeonInstanceManager pigeonInstanceManager = (PigeonInstanceManager) this.primary;
        // A live data instance that is already registered is not announced again.
        if (pigeonInstanceManager.isRegistered(liveData)) return;
        ApiHost apiHost = (ApiHost) this.secondary;
        Long identifier = pigeonInstanceManager.register(liveData);
        LiveDataTypeData liveDataType = new LiveDataTypeData();
        liveDataType.value = 1;
        // Sends the new id with the type data through the shared codec; the reply callback
        // receives the send result.
        new PigeonMessageChannel(apiHost.messenger, "dev.flutter.pigeon.LiveDataFlutterApi.create", ApiCodec.INSTANCE, null)
                .send(new ArrayList<>(Arrays.asList(identifier, liveDataType)), new Dispatcher(reply, 25));
    }

    public void startFocusAndMetering(Long identifier, Double x, Double y, Double size, Long cameraInfoId) {
        DisplayProxy displayProxy = (DisplayProxy) this.secondary;
        PigeonInstanceManager pigeonInstanceManager = (PigeonInstanceManager) this.primary;
        CameraInfoEntry cameraInfo = (CameraInfoEntry) InstanceLookup.require(cameraInfoId, pigeonInstanceManager);
        // API 30 and later read the display from the context, while older versions go through the
        // window service's default display.
        Display display = Build.VERSION.SDK_INT >= 30 ? displayProxy.context.getDisplay()
                : ((WindowManager) displayProxy.context.getSystemService("window")).getDefaultDisplay();
        PointFactory pointFactory = new PointFactory(display, cameraInfo, 4, false);
        // A null size falls back to 0.15; x, y and size are narrowed from double to float.
        FocusPoint focusPoint = size == null ? pointFactory.createPoint(x.floatValue(), y.floatValue(), 0.15F)
                : pointFactory.createPoint(x.floatValue(), y.floatValue(), size.floatValue());
        // The point is stored under the id supplied by the caller instead of a newly generated
        // one.
        pigeonInstanceManager.registerWithId(identifier, focusPoint);
    }

    public ArrayList applyCaptureConfigs(Long identifier, List cameraInfoIds) {
        PigeonInstanceManager pigeonInstanceManager = (PigeonInstanceManager) this.primary;
        CameraFilterSelector cameraFilterSelector = (CameraFilterSelector) InstanceLookup.require(identifier, pigeonInstanceManager);
        ArrayList cameraInfos = new ArrayList<>();
        for (Number cameraInfoId : (List<Number>) cameraInfoIds) {
            Object instance = pigeonInstanceManager.getInstance(cameraInfoId.longValue());
            // Any id not held by the instance manager throws NullPointerException before filtering
            // starts.
            Objects.requireNonNull(instance);
            cameraInfos.add((CameraInfoEntry) instance);
        }
        ArrayList filtered = cameraFilterSelector.filter(cameraInfos);
        ArrayList identifiers = new ArrayList<>();
        for (Object cameraInfo : filtered) {
            // Maps the filtered cameras back to their ids, keeping the order the selector
            // returned.
            identifiers.add(pigeonInstanceManager.getId((CameraInfoEntry) cameraInfo));
        }
        return identifiers;
    }

    public CameraAdapter(int kind) {
        this.kind = kind;
        // Kind 6 creates a lock object and an empty camera map (the repository role), kind 9
        // creates an observed value and an empty observer map, and any other kind leaves both
        // slots null.
        if (kind != 6) {
            if (kind != 9) return;
            this.primary = new ObservedValue();
            this.secondary = new HashMap<>();
            return;
        }
        this.primary = new Object();
        this.secondary = new LinkedHashMap<>();
        new HashSet<>();
    }

    public UseCaseSet getActiveUseCaseConfigs() {
        UseCaseSet useCaseSet = new UseCaseSet();
        ArrayList useCaseNames = new ArrayList<>();
        for (Map.Entry entry : (Set<Map.Entry>) ((LinkedHashMap) this.secondary).entrySet()) {
            UseCaseAttachInfo useCaseAttachInfo = (UseCaseAttachInfo) entry.getValue();
            // Only attached entries count, visited in insertion order; the log line names them
            // along with the camera id kept in primary.
            if (!useCaseAttachInfo.attached) continue;
            useCaseSet.add(useCaseAttachInfo.config);
            useCaseNames.add((String) entry.getKey());
        }
        Logs.debug("UseCaseAttachState", "All use case: " + useCaseNames + " for camera: " + (String) this.primary);
        return useCaseSet;
    }

    public Collection getActiveUseCases() {
        ArrayList configs = new ArrayList<>();
        for (Map.Entry entry : (Set<Map.Entry>) ((LinkedHashMap) this.secondary).entrySet()) {
            if (!((UseCaseAttachInfo) entry.getValue()).attached) continue;
            configs.add(((UseCaseAttachInfo) entry.getValue()).config);
        }
        // Returns a read-only snapshot; later attach changes do not appear in it.
        return Collections.unmodifiableCollection(configs);
    }

    public CameraAdapter(PigeonInstanceManager pigeonInstanceManager, int kind) {
        this.kind = kind;
        // Kind 28 pairs the instance manager with a new DisplayProxy, which startFocusAndMetering
        // reads; every other kind gets a CameraRepositoryHolder instead.
        if (kind != 28) {
            this.secondary = new CameraRepositoryHolder(6);
            this.primary = pigeonInstanceManager;
            return;
        }
        DisplayProxy displayProxy = new DisplayProxy();
        this.primary = pigeonInstanceManager;
        this.secondary = displayProxy;
    }

    public Collection getActiveUseCaseIds() {
        ArrayList listeners = new ArrayList<>();
        for (Map.Entry entry : (Set<Map.Entry>) ((LinkedHashMap) this.secondary).entrySet()) {
            if (!((UseCaseAttachInfo) entry.getValue()).attached) continue;
            // Collects the event listeners of attached entries, not their ids or configs, in
            // insertion order.
            listeners.add(((UseCaseAttachInfo) entry.getValue()).listener);
        }
        return Collections.unmodifiableCollection(listeners);
    }

    public CameraHandle getCaptureConfigById(Long identifier) {
        CameraHandle cameraHandle = (CameraHandle) ((PigeonInstanceManager) this.primary).getInstance(identifier);
        // An id with no registered handle throws NullPointerException.
        Objects.requireNonNull(cameraHandle);
        return cameraHandle;
    }

    public LinkedHashSet getValues() {
        synchronized (this.primary) {
            // Copies the cameras under the repository lock that addCameras also holds, so a caller
            // never sees a half-filled map.
            return new LinkedHashSet<>(((LinkedHashMap) this.secondary).values());
        }
    }

    public void persistInstallation(InstallationEntry entry) {
        try {
            JSONObject json = new JSONObject();
            json.put("Fid", entry.fid);
            // Status is stored as its ordinal, the value readInstallation uses as an array index.
            json.put("Status", EnumOrdinals.ordinal(entry.status));
            json.put("AuthToken", entry.authToken);
            json.put("RefreshToken", entry.refreshToken);
            json.put("TokenCreationEpochInSecs", entry.tokenCreationEpochInSecs);
            json.put("ExpiresInSecs", entry.expiresInSecs);
            json.put("FisError", entry.fisError);
            AppInstance appInstance = (AppInstance) this.secondary;
            appInstance.ensureActive();
            // Writes to a temporary file in the same directory and then renames it onto the
            // target, so the target path is switched in a single rename.
            File file = File.createTempFile("PersistedInstallation", "tmp", appInstance.context.getFilesDir());
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(json.toString().getBytes("UTF-8"));
            fileOutputStream.close();
            // Returns only when the rename succeeds; a failed rename is reported as an
            // IOException, which the handler below swallows.
            if (file.renameTo(this.getPersistedFile())) return;
            throw new IOException("unable to rename the tmpfile to PersistedInstallation");
        }
        catch (IOException ioException) {
            // Persisting is best effort; the entry is simply not stored.
            return;
        }
        catch (JSONException jsonException) {}
    }

    public File getPersistedFile() {
        // Double-checked creation under this object's monitor means the File is built at most once
        // per path; the name includes the app's persistence key.
        if ((File) this.primary == null) {
            synchronized (this) {
                if ((File) this.primary == null) {
                    AppInstance appInstance = (AppInstance) this.secondary;
                    appInstance.ensureActive();
                    File filesDir = appInstance.context.getFilesDir();
                    String fileName = "PersistedInstallation." + ((AppInstance) this.secondary).persistenceKey() + ".json";
                    this.primary = new File(filesDir, fileName);
                }
            }
        }
        return (File) this.primary;
    }

    public CameraAdapter(CameraSizeProvider cameraSizeProvider, QuirkSet quirkSet) {
        this.kind = 10;
        this.primary = cameraSizeProvider;
        // Only DeviceQuirk entries are collected; the kind-8 constructor casts each one to
        // SupportedSizeQuirk.
        ArrayList quirks = quirkSet.getAll(DeviceQuirk.class);
        this.secondary = new CameraAdapter(quirks);
    }

    public ArrayList getImagePlanes(Long identifier) {
        PigeonInstanceManager pigeonInstanceManager = (PigeonInstanceManager) this.primary;
        ImageFrame imageFrame = (ImageFrame) pigeonInstanceManager.getInstance(identifier);
        Objects.requireNonNull(imageFrame);
        ImagePlane[] planes = imageFrame.planes();
        ArrayList identifiers = new ArrayList<>();
        for (ImagePlane plane : planes) {
            ByteBuffer buffer = plane.buffer();
            // Copies the remaining bytes of the plane buffer; the get advances the buffer position
            // to its limit.
            int remaining = buffer.remaining();
            byte[] bytes = new byte[remaining];
            buffer.get(bytes, 0, remaining);
            Long pixelStride = (long) plane.pixelStride();
            Long rowStride = (long) plane.rowStride();
            CameraAdapter planeApi = (CameraAdapter) this.secondary;
            ReplyCallback reply = new ReplyCallback(13);
            PigeonInstanceManager planeInstances = (PigeonInstanceManager) planeApi.primary;
            // Only planes that are not yet registered are announced, carrying the bytes and the
            // pixel and row strides; known planes just return their id.
            if (!planeInstances.isRegistered(plane)) {
                ApiHost apiHost = (ApiHost) planeApi.secondary;
                Long planeId = planeInstances.register(plane);
                new PigeonMessageChannel(apiHost.messenger, "dev.flutter.pigeon.PlaneProxyFlutterApi.create", new ValueCodec(), null)
                        .send(new ArrayList<>(Arrays.asList(new Serializable[]{planeId, bytes, pixelStride, rowStride})), new PlaneCallback(reply, 0));
            }
            // The returned list holds one id per plane, in plane order.
            identifiers.add(pigeonInstanceManager.getId(plane));
        }
        return identifiers;
    }

    public void setCaptureOptions(Long identifier, Long targetRotation, Long flashMode, Long resolutionSelectorId) {
        PigeonInstanceManager pigeonInstanceManager = (PigeonInstanceManager) this.primary;
        CaptureBuilder captureBuilder = new CaptureBuilder(2);
        ConfigBuilder configBuilder = captureBuilder.options;
        // Each null option is left unset, so the builder's defaults apply.
        if (targetRotation != null) {
            int rotation = targetRotation.intValue();
            configBuilder.set(CaptureOptionKeys.TARGET_ROTATION, rotation);
        }
        if (flashMode != null) {
            int mode = flashMode.intValue();
            configBuilder.set(CaptureConfigKeys.FLASH_MODE, mode);
        }
        if (resolutionSelectorId != null) {
            SizeSelector sizeSelector = (SizeSelector) pigeonInstanceManager.getInstance(resolutionSelectorId);
            // A resolution selector id that is not registered throws NullPointerException before
            // the capture is built.
            Objects.requireNonNull(sizeSelector);
            configBuilder.set(CaptureOptionKeys.RESOLUTION_SELECTOR, sizeSelector);
        }
        PhotoCapture photoCapture = captureBuilder.build();
        // The built capture is registered under the id supplied by the caller.
        pigeonInstanceManager.registerWithId(identifier, photoCapture);
    }

    public CameraAdapter(PigeonInstanceManager pigeonInstanceManager, Activity activity) {
        this.kind = 19;
        ActivityHolder activityHolder = new ActivityHolder();
        this.primary = pigeonInstanceManager;
        this.secondary = activityHolder;
        // Kind 19 keeps the activity inside a holder object next to the instance manager.
        activityHolder.activity = activity;
    }

    public SizedImageFrame wrapImageProxy(ImageFrame imageFrame) {
        // A null frame returns null without consuming the pending request.
        if (imageFrame == null) {
            return null;
        }
        // A non-null frame requires a pending request; since the request is cleared below, a
        // second frame without a new request fails this check.
        Checks.require("Pending request should not be null", (PendingCaptureRequest) this.primary != null);
        PendingCaptureRequest pendingRequest = (PendingCaptureRequest) this.primary;
        // The frame is tagged with the request's tag key and its first tag value; an empty value
        // list throws here.
        Pair pair = new Pair<>(pendingRequest.tagKey, pendingRequest.tagValues.get(0));
        TagSet emptyTags = TagSet.EMPTY;
        ArrayMap tagMap = new ArrayMap<>();
        tagMap.put((String) pair.first, pair.second);
        TagSet tags = new TagSet(tagMap);
        // Clearing the slot ties each pending request to exactly one delivered frame.
        this.primary = null;
        // The size comes from the frame's own width and height, and the timestamp from the frame's
        // info.
        return new SizedImageFrame(imageFrame, new Size(imageFrame.getWidth(), imageFrame.getHeight()),
                new ImageInfoHolder(new ImageMetadata(null, tags, imageFrame.info().timestamp())));
    }

    public CameraAdapter(ArrayList quirks) {
        this.kind = 8;
        ArrayList quirkList = new ArrayList<>();
        this.primary = quirkList;
        quirkList.addAll(quirks);
        Set sizes;
        if (quirks.isEmpty()) {
            // With no quirks the allowed set is empty, but the profile methods return unfiltered
            // results before they consult it.
            sizes = Collections.EMPTY_SET;
        } else {
            sizes = new HashSet<>(((SupportedSizeQuirk) quirks.get(0)).supportedSizes());
            for (int index = 1; index < quirks.size(); ++index) {
                // Intersects the supported sizes of all quirks: {1920x1080, 1280x720} and
                // {1280x720, 640x480} leave {1280x720}.
                sizes.retainAll(((SupportedSizeQuirk) quirks.get(index)).supportedSizes());
            }
        }
        this.secondary = sizes;
    }

    public CameraAdapter(MessageSender messenger, PigeonInstanceManager pigeonInstanceManager, Activity activity) {
        this.kind = 21;
        // The bridge state stores the activity, instance manager and messenger, and the default
        // onSuccess branch reads the messenger and manager back from it.
        android.support.v4.media.session.t_2 apiState = new android.support.v4.media.session.t_2(6, false);
        this.primary = pigeonInstanceManager;
        this.secondary = apiState;
        apiState.Y = activity;
        apiState.d0 = pigeonInstanceManager;
        apiState.Z = messenger;
    }

    public void addCameras(CameraFactory cameraFactory) throws InitializationFailure {
        synchronized (this.primary) {
            try {
                // The LinkedHashSet removes duplicate ids while keeping their order; a repeated id
                // is fetched only once.
                for (String cameraId : new LinkedHashSet<String>((ArrayList) cameraFactory.cameraIds)) {
                    Logs.debug("CameraRepository", "Added camera: " + cameraId);
                    ((LinkedHashMap) this.secondary).put(cameraId, cameraFactory.getCamera(cameraId));
                }
            }
            catch (CameraAccessFailure cameraAccessFailure) {
                // An access failure stops the loop; cameras added before it remain in the map.
                throw new InitializationFailure(cameraAccessFailure);
            }
        }
    }

    public CameraAdapter(Object first, Object second, int kind, boolean unused) {
        this.kind = kind;
        this.primary = first;
        this.secondary = second;
    }

    public void setCameraSelector(Long identifier, Long lensFacing) {
        LinkedHashSet filters = new LinkedHashSet<>();
        if (lensFacing != null) {
            int facing = lensFacing.intValue();
            // -1 is rejected; a null lens facing produces a selector with an empty filter set.
            Checks.require("The specified lens facing is invalid.", facing != -1);
            filters.add(new LensFacingCameraSelector(facing));
        }
        PigeonInstanceManager pigeonInstanceManager = (PigeonInstanceManager) this.primary;
        CameraFilterSelector cameraFilterSelector = new CameraFilterSelector();
        cameraFilterSelector.filters = filters;
        pigeonInstanceManager.registerWithId(identifier, cameraFilterSelector);
    }

    public CameraAdapter(MessageSender messenger, PigeonInstanceManager pigeonInstanceManager, int kind) {
        this.kind = kind;
        // Kinds 25, 27, 29 and all kinds other than 26 pair the manager with a new ApiHost.
        if (kind != 29 && kind != 25 && kind != 27) {
            if (kind != 26) {
                this.primary = pigeonInstanceManager;
                this.secondary = new ApiHost(messenger);
                return;
            }
            this.primary = pigeonInstanceManager;
            // Kind 26 nests a kind-29 adapter, giving the manager and ApiHost pair that
            // getImagePlanes reads through its secondary.
            this.secondary = new CameraAdapter(messenger, pigeonInstanceManager, 29);
            return;
        }
        this.primary = pigeonInstanceManager;
        this.secondary = new ApiHost(messenger);
    }

    public CameraAdapter(Object secondary, int kind) {
        this.kind = kind;
        // primary is left null, for example an empty pending-request slot.
        this.secondary = secondary;
    }

    public CameraAdapter(int kind, Object secondary, Object primary) {
        this.kind = kind;
        // The argument order here is kind, secondary, primary, unlike the four-argument
        // constructor, which takes primary first.
        this.secondary = secondary;
        this.primary = primary;
    }

    public CameraAdapter(PluginBinding pluginBinding, ListenerSlot listenerSlot) {
        this.kind = 12;
        this.primary = pluginBinding;
        this.secondary = listenerSlot;
        // The slot's listener refers back to this adapter, and both fields are set before it is
        // installed.
        listenerSlot.listener = new ListenerAdapter(this, 4);
    }

    public CameraAdapter(String cameraId) {
        this.kind = 11;
        // Kind 11 holds use-case attach state, ordered by insertion, for the camera id in primary.
        this.secondary = new LinkedHashMap<>();
        this.primary = cameraId;
    }
}
