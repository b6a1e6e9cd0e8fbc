/*
 * Wraps the fused location provider so a screen can wait for a GPS fix and follow position
 * changes. startGPS first checks location settings: on success start requests high-accuracy
 * updates with this object as the callback, and on failure it shows the system resolution dialog
 * or marks GPS blocked. Each fix goes through sendLocation, which stops the first-fix timer,
 * stores the position when its four-decimal rounding changed, and notifies either the one-shot
 * ready listener or the change listener. The flags and the stored coordinate are shared state,
 * guarded by synchronized methods and saved to a Bundle with the coordinate as JSON.
 */
package br.org.galnonix.ici.icilibrary.controller.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Extends LocationCallback so the instance itself is registered with, and removed from, the fused
 * client.
 */
public class GpsUtil_V2 extends LocationCallback {
    private static final int TEMPO_ESPERA = 15000;
    private static final int TEMPO_ESPERA_LONGO = 30000;
    /**
     * 30 * 1000 = 30000 ms, how long start waits for a first fix before reporting ready with no
     * coordinate.
     */
    private static final int TIME = 30 * 1000;

    /**
     * Receives the new model when the rounded position changes, or null or a coordinate-less model
     * when the stored one is cleared.
     */
    public interface GpsLocationListener {
        void onLocationChanged(EnderecoModel enderecoModel);
    }

    /**
     * Fired once by the next sendLocation after startGPS, whether that is a fix, the timeout, a
     * block or a stop; the reference is then dropped.
     */
    public interface GpsReadyListener {
        void onGpsReady();
    }

    // A fast frequency ceiling in milliseconds
    private static final long DEFAULT_FATEST_INTERVAL = 8000L;
    // Update frequency in milliseconds
    private static final long DEFAULT_INTERVAL = 10000L;
    /**
     * Used by both the settings check and requestLocationUpdates, so both see the same interval
     * and accuracy.
     */
    private LocationRequest mLocationRequest;

    private boolean started;
    /**
     * True while a settings check is pending; it makes checkLocalizationSettings skip and stopGPS
     * do nothing until start, GPSBlocked or startGPSFromPermission clears it.
     */
    private boolean starting;
    /**
     * When true, a failed settings check goes straight to GPSBlocked instead of showing the
     * resolution dialog.
     */
    private boolean gpsBlocked;

    /**
     * Typed as Context but cast to Activity for the settings check and the dialog, so it must be
     * an Activity.
     */
    private Context activity = null;
    private GpsReadyListener gpsReadylistener;
    /**
     * Last accepted position; the getters treat a model without a LatLng as absent.
     */
    private EnderecoModel coordenada = null;
    private GpsLocationListener gpsLocationlistener;
    private long interval = DEFAULT_INTERVAL;
    private long fastestInterval = DEFAULT_FATEST_INTERVAL;

    /**
     * Builds a 10 s interval, 8 s fastest, high-accuracy request; no updates are requested until
     * start runs.
     */
    public GpsUtil_V2(final Context activity) {
        this.activity = activity;
        gpsBlocked = false;
        started = false;
        starting = false;
        gpsReadylistener = null;
        gpsLocationlistener = null;
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(interval);
        mLocationRequest.setFastestInterval(fastestInterval);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
    }

    private synchronized void askGPSPermission(final Exception e) {
        if (!gpsBlocked && e instanceof ResolvableApiException) {
            // Location settings are not satisfied, but this can be fixed
            // by showing the user a dialog.
            try {
                // Show the dialog by calling startResolutionForResult(),
                // and check the result in onActivityResult().
                ((ResolvableApiException) e).startResolutionForResult((Activity) activity, 546);
            } catch (IntentSender.SendIntentException sendEx) {
                GPSBlocked();
            }
        } else {
            // Location settings are not satisfied. However, we have no way
            // to fix the settings so we won't show the dialog.
            GPSBlocked();
        }
    }

    private synchronized void checkLocalizationSettings() {
        // Drops the call while a check is in flight, so two quick startGPS calls cause one check
        // and one start.
        if (!starting) {
            starting = true;
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mLocationRequest);

            // Checa se o GPS está ligado
            SettingsClient client = LocationServices.getSettingsClient(activity);
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
            // Both listeners are registered with the activity, so Play Services removes them when
            // that activity stops.
            task.addOnSuccessListener((Activity) activity, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    start();
                }
            });
            task.addOnFailureListener((Activity) activity, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    askGPSPermission(e);
                }
            });
        }
    }

    /**
     * Returns whether the position should be reported as changed, updating the stored model as a
     * side effect. Degrees are rounded to 4 decimals HALF_UP: old 10.00004 and new 10.00006 become
     * 10.0000 and 10.0001, a change; 10.00001 and 10.00004 both become 10.0000, so there is no
     * change and the older model is kept.
     */
    private boolean checkLocationChanged(final EnderecoModel coordenada) {
        boolean enabledChange = false;
        boolean isValid = false;
        if (coordenada != null) {
            com.google.android.gms.maps.model.LatLng latlng = coordenada.getCoordenada();
            if (latlng != null) {
                if (this.coordenada != null) {
                    com.google.android.gms.maps.model.LatLng old_latlng = this.coordenada.getCoordenada();
                    if (old_latlng != null) {
                        isValid = true;
                        // new BigDecimal(double) takes the exact binary value, so rounding follows
                        // the stored double rather than its printed form.
                        double old_lat = new BigDecimal(old_latlng.latitude).setScale(4, RoundingMode.HALF_UP).doubleValue();
                        double old_lon = new BigDecimal(old_latlng.longitude).setScale(4, RoundingMode.HALF_UP).doubleValue();
                        double lat = new BigDecimal(latlng.latitude).setScale(4, RoundingMode.HALF_UP).doubleValue();
                        double lon = new BigDecimal(latlng.longitude).setScale(4, RoundingMode.HALF_UP).doubleValue();
                        if (old_lat != lat || old_lon != lon) {
                            enabledChange = true;
                            this.coordenada = coordenada;
                        }
                    } else {
                        // A stored model without a LatLng counts as empty, so any valid fix
                        // replaces it.
                        this.coordenada = coordenada;
                        isValid = true;
                        enabledChange = true;
                    }
                } else {
                    this.coordenada = coordenada;
                    isValid = true;
                    enabledChange = true;
                }
            }
        }
        // Invalid input, either null or lacking a LatLng, clears a stored model and reports a
        // change; with nothing stored it reports none.
        if (!isValid) {
            if (this.coordenada != null && this.coordenada.getCoordenada() != null) {
                this.coordenada = null;
                enabledChange = true;
            } else if (this.coordenada != null) {
                this.coordenada = null;
                enabledChange = true;
            }
        }
        return enabledChange;
    }

    private GeneralTaskService getTaskService() {
        // Created lazily and reused; its only caller is guarded by a BaseActivity check, so the
        // cast branch is the one taken.
        if (taskService == null) {
            taskService = new GeneralTaskService((activity instanceof BaseActivity) ? (BaseActivity) activity : null);
        }
        return taskService;
    }

    private synchronized void sendLocation(final EnderecoModel coordenada) {
        // Any call, even with null, cancels the pending first-fix timer before the state is
        // updated.
        if (waitGPSTask != null) {
            waitGPSTask.stop();
            waitGPSTask = null;
        }
        boolean enabledChange = checkLocationChanged(coordenada);
        // A pending ready listener takes precedence: it fires once and is cleared, and the change
        // listener is skipped for that call even if the position moved.
        if (gpsReadylistener != null) {
            gpsReadylistener.onGpsReady();
            gpsReadylistener = null;
        } else if (enabledChange) {
            if (gpsLocationlistener != null) {
                gpsLocationlistener.onLocationChanged(coordenada);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private synchronized void start() {
        gpsBlocked = false;
        // The timer is only needed when someone is waiting and nothing is cached; with a cached
        // coordinate the sendLocation below fires the ready listener at once.
        if (gpsReadylistener != null && getCoordenada() == null) {
            waitGPSTask = new WaitGPSTask(new TaskHandler() {
                @Override
                public void postExecuteTask(final Object result, final int taskId) {
                    // Acts only if no fix arrived and sendLocation did not stop the timer;
                    // sendLocation(null) then releases the ready listener with no coordinate.
                    if (getCoordenada() == null && waitGPSTask != null && !waitGPSTask.isCanceled()) {
                        waitGPSTask = null;
                        sendLocation(null);
                    }
                }

                @Override
                public void publishProgress(final Object progress, final AbstractTask task) {
                }
            }, TIME);
            // Without a BaseActivity the timer is never queued, so readiness waits for a fix, a
            // block or a stop.
            if (activity != null && activity instanceof BaseActivity) {
                getTaskService().addTask(waitGPSTask);
            }
        }
        EnderecoModel coordenada = getCoordenada();

        if (coordenada != null) {
            // Clearing first makes checkLocationChanged treat the cached model as new, so the
            // change listener hears it even though the position is unchanged.
            this.coordenada = null;
            sendLocation(coordenada);
        }
        // A null looper sends callbacks to the calling thread's looper.
        fusedLocationClient.requestLocationUpdates(mLocationRequest, this, null);
        started = true;
        starting = false;
    }

    /**
     * Runs sendLocation(null) before the listeners are dropped, so a waiting ready listener, or a
     * change listener with a stored position, is told once.
     */
    public synchronized void GPSBlocked() {
        gpsBlocked = true;
        sendLocation(null);
        // Remove os Listeners de localização.
        fusedLocationClient.removeLocationUpdates(this);
        gpsReadylistener = null;
        gpsLocationlistener = null;
        started = false;
        starting = false;
    }

    /**
     * Returns null both when nothing is stored and when the stored model lacks a LatLng.
     */
    public synchronized EnderecoModel getCoordenada() {
        if (this.coordenada != null && this.coordenada.getCoordenada() != null) {
            return this.coordenada;
        }
        return null;
    }

    public synchronized LatLng getLatLng() {
        if (this.coordenada != null && this.coordenada.getCoordenada() != null) {
            return this.coordenada.getCoordenada();
        }
        return null;
    }

    public synchronized boolean isBlocked() {
        return gpsBlocked;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // Usa a primeira localização válida do resultado
        if (locationResult != null) {
            for (Location location : locationResult.getLocations()) {
                if (location != null) {
                    Log.i(GpsUtil_V2.class.getName(), "GpsUtil: " + location.getLatitude() + ", " + location.getLongitude());
                    sendLocation(new EnderecoModel(location));
                    break;
                }
            }
        }
    }

    /**
     * Restores fields only and requests no updates; a saved null coordinate comes back null
     * because Gson writes it as the JSON null.
     */
    public void onRestoreSavedState(final Bundle savedInstanceState) {
        started = savedInstanceState.getBoolean("started");
        gpsBlocked = savedInstanceState.getBoolean("gpsBlocked");
        coordenada = new Gson().fromJson(savedInstanceState.getString("coordenada"), EnderecoModel.class);
    }

    public void onSaveInstanceState(final Bundle outState) {
        outState.putBoolean("started", started);
        outState.putBoolean("gpsBlocked", gpsBlocked);
        outState.putString("coordenada", new Gson().toJson(coordenada));
    }

    /**
     * Replays the stored model to the new listener at once, so a late subscriber gets the last
     * known position.
     */
    public synchronized void setGPSLocationListener(final GpsLocationListener gpsLocationlistener) {
        this.gpsLocationlistener = gpsLocationlistener;
        if (gpsLocationlistener != null && this.coordenada != null) {
            gpsLocationlistener.onLocationChanged(this.coordenada);
        }
    }

    public synchronized void setGpsBlocked(final boolean gpsBlocked) {
        this.gpsBlocked = gpsBlocked;
    }

    /**
     * The ready listener is kept even when a check is already running; that check's start will
     * serve it.
     */
    public synchronized void startGPS(final GpsReadyListener gpsReadyListener) {
        gpsReadylistener = gpsReadyListener;
        checkLocalizationSettings();
    }

    /**
     * Clearing starting is needed because the dialog path leaves it set, and
     * checkLocalizationSettings would otherwise skip.
     */
    public synchronized void startGPSFromPermission() {
        gpsBlocked = false;
        starting = false;
        checkLocalizationSettings();
    }

    public synchronized void stopGPS() {
        // Ignored while a check is pending, so a later success still starts updates; otherwise it
        // acts like GPSBlocked without setting the blocked flag.
        if (!starting) {
            sendLocation(null);
            fusedLocationClient.removeLocationUpdates(this);
            gpsLocationlistener = null;
            gpsReadylistener = null;
            started = false;
            starting = false;
        }
    }

    /**
     * Rechecks settings without touching the ready listener, so one already set is kept.
     */
    public synchronized void startGPS() {
        checkLocalizationSettings();
    }

    private GeneralTaskService taskService;
    // Fused Client de Localização
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Non-null only while a first-fix timer is pending; sendLocation stops and clears it.
     */
    private WaitGPSTask waitGPSTask;

    /**
     * Timer task: execute blocks on the task's own monitor for up to tempo_espera ms, and stop
     * wakes it early by setting canceled and notifying.
     */
    private class WaitGPSTask extends AbstractTask {

        private int tempo_espera;
        private static final int WAIT_GPS_TASK = 6546541;

        private synchronized void waitTime() {
            try {
                // Checking canceled under the same lock as stop means a stop before the wait skips
                // it and a stop during it wakes it.
                if (!canceled) {
                    wait(tempo_espera);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void execute() {
            waitTime();
            // result records whether the wait ended through stop rather than by timing out.
            result = canceled;
        }

        public synchronized void stop() {
            canceled = true;
            try {
                notify();
            } catch (Exception e) {
            }
        }

        /**
         * Private, and created only in start, where the timeout is always TIME.
         */
        private WaitGPSTask(final TaskHandler taskHandler, final int tempo_espera) {
            super(taskHandler, WAIT_GPS_TASK, "Localizando GPS...");
            this.tempo_espera = tempo_espera;
        }
    }
}
