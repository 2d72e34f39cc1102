/*
 * Gives screens a LiveData that receives the ProcessCameraProvider once CameraX has initialised.
 * The provider is fetched only on the first request, and the result lives as long as this
 * AndroidViewModel.
 */
package com.syrarex.lifestyle.cameraClasses;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;

/** Holds the process camera provider for the camera game screens, delivered on the main thread. */
public final class CameraXViewModel extends AndroidViewModel {

    private static final String TAG = "CameraXViewModel";
    private MutableLiveData<ProcessCameraProvider> cameraProviderLiveData;

    public CameraXViewModel(@NonNull Application application) {
        super(application);
    }

    /** The provider arrives once, asynchronously; observers then bind their use cases to it. */
    public LiveData<ProcessCameraProvider> getProcessCameraProvider() {
        // Created on the first call only; later calls return the same LiveData, so getInstance is
        // asked once per ViewModel.
        if (cameraProviderLiveData == null) {
            cameraProviderLiveData = new MutableLiveData<>();
            final ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
            try {
                cameraProviderFuture = ProcessCameraProvider.getInstance(getApplication());
            } catch (RuntimeException e) {
                // CameraX could not start (no camera service); the screen stays without a camera.
                Log.e(TAG, "CameraX is not available", e);
                // This LiveData never gets a value, so its observers never bind anything.
                return cameraProviderLiveData;
            }
            cameraProviderFuture.addListener(
                    () -> {
                        try {
                            // The listener runs after the future is done, so get() does not block,
                            // and it runs on the main executor, as setValue requires.
                            cameraProviderLiveData.setValue(cameraProviderFuture.get());
                        } catch (ExecutionException | InterruptedException e) {
                            // CameraX failed to initialise (for example no camera); nothing is bound.
                            Log.e(TAG, "Unhandled exception", e);
                        }
                    },
                    ContextCompat.getMainExecutor(getApplication()));
        }
        return cameraProviderLiveData;
    }
}
