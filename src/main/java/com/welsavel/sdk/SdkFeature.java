package com.welsavel.sdk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.welsavel.sdk.concurrent.DependsOnFeatures;
import com.welsavel.sdk.concurrent.SdkTask;
import com.welsavel.sdk.config.SdkPermissionsRegistrar;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Class that represents a feature inside the WelsaVel SDK to be bootstrapped by the {@link WelsavelSdk}.
 *
 */
public abstract class SdkFeature<R> implements GpConfigService.Configurable, Comparable<SdkFeature> {

    protected static final String SDK_PATH_PREFIX = ".welsavel_sdk";

    private WelsavelSdk welsavelSdk = null;
    Context context;
    SdkPermissionsRegistrar permissionsRegistrar;
    SdkFeatureInitListener<R> initListener;

    /**
     * Each feature owns exactly one InitTask, so initialize is expected to run once per instance.
     */
    InitTask<R> initTask = new InitTask<>(this);

    /** Sets the specified welsaVelSdk object for this feature, if none has been set yet. **/
    public final void setWelsaVelSdk(WelsavelSdk welsaVelSdk) {
        // First caller wins; later calls are ignored and onSdkSet fires only once.
        if (this.welsavelSdk == null) {
            this.welsavelSdk = welsaVelSdk;
            onSdkSet();
        }
    }

    /** Returns the {@link WelsavelSdk} instance that this feature is associated with. **/
    public WelsavelSdk getSdk() {
        return welsavelSdk;
    }

    /**
     * A callback that is invoked when {@link #setWelsaVelSdk(WelsavelSdk)} sets
     * this SdkFeature object's {@link #welsavelSdk} field for the first time.
     */
    public void onSdkSet() { }

    /**
     * Sets the specified context and sdk for this sdk feature.
     *
     * @param context   {@link Context} to be used inside of the {@link #doInBackground()} method of this class.
     * @param sdk       {@link WelsavelSdk} to be used inside of the {@link #doInBackground()} method of this class.
     * @param listener  optional extra listener to be notified when initialization of this SdkFeature class is complete.
     */
    void setFeatureParameters(Context context, final WelsavelSdk sdk, final SdkFeatureInitListener<R> listener) {
        initListener = listener;
        // Unlike setWelsaVelSdk, this overwrites any sdk already set and does not call onSdkSet.
        welsavelSdk = sdk;
        // The raw context is wrapped so the feature sees storage scoped to its identifier and
        // path.
        this.context = new WelsavelContext(context, getIdentifier(), getPath());
    }

    protected void onContextSet() { }

    /** Set the {@link SdkPermissionsRegistrar} object for this feature. **/
    void setSdkPermissionsRegistrar(SdkPermissionsRegistrar registrar) {
        permissionsRegistrar = registrar;
    }

    /** Adds the dangerous permissions required by this SdkFeature to the specified {@link Set}. **/
    protected void onDeclareDangerousPermissions(final Set<String> permissions) { }

    /** Invoked when this SdkFeature's dangerous permissions have been granted or handled. **/
    public void onRequestPermissionsResult(SdkPermissionsRegistrar registrar) { }

    /** Starts the SdkFeature. **/
    final void initialize() {
        // Requires the sdk to be set first; a null welsavelSdk throws here.
        initTask.executeOnExecutor(welsavelSdk.getLegacyExecutorService(), new Void[] {null});
    }

    protected boolean onPreExecute() { return true; }

    protected abstract R doInBackground();

    protected void onPostExecute(R result) { }

    protected void onCancelled(R result) { }

    /** Returns the context for this feature. **/
    public Context getContext() {
        return context;
    }

    /** Returns the {@link SdkPermissionsRegistrar} for this feature. **/
    protected SdkPermissionsRegistrar getSdkPermissionsRegistrar() {
        return permissionsRegistrar;
    }

    /** Returns the hard-coded version of this SdkFeature. **/
    public abstract String getVersion();

    /**
     * Hard-coded identifier of this SdkFeature, for instance, com.welsavel.sdk:sdk-android-core.
     */
    public abstract String getIdentifier();

    /**
     * Returns the relative path of this feature within the SDK's storage area.
     * <br/>
     * <p>
     *     Will look something like: {SDK_PATH_PREFIX} + {File.Separator} + {SDK_ID}
     * </p>
     */
    public String getPath() {
        // For example ".welsavel_sdk/com.welsavel.sdk:sdk-android-core" on a '/' separator
        // platform.
        return SDK_PATH_PREFIX + File.separator   // prefix '.welsavel_sdk'
                + getIdentifier();
    }

    @Override
    public int compareTo(@NonNull SdkFeature other) {
        int result;

        // Otherwise features are ordered by the depth of their dependency chain; mutual
        // dependencies are not resolved, so a dependency cycle yields 1 both ways.
        if(dependsOnFeature(other))
            result = 1;
        else if(other.dependsOnFeature(this))
            result = -1;
        else {
            int depth = dependencyDepth(getClass(), new HashSet<Class<?>>());
            int otherDepth = dependencyDepth(other.getClass(), new HashSet<Class<?>>());
            result = depth < otherDepth ? -1 : (depth > otherDepth ? 1 : 0);
        }

        return result;
    }

    private static int dependencyDepth(Class<?> type, Set<Class<?>> visiting) {
        DependsOnFeatures dependsOn = type.getAnnotation(DependsOnFeatures.class);
        if (dependsOn == null || !visiting.add(type))
            return 0;
        int depth = 1;
        for (Class dependency : dependsOn.value())
            depth = Math.max(depth, 1 + dependencyDepth(dependency, visiting));
        visiting.remove(type);
        return depth;
    }

    boolean dependsOnFeature(SdkFeature other) {

        boolean result = false;

        DependsOnFeatures dependsOn = this.getClass()
                .getAnnotation(DependsOnFeatures.class);

        if(dependsOn != null) {
            for (Class dependency : dependsOn.value()) {
                // Matches exact runtime classes, so a subclass of a listed dependency does not
                // count.
                if (dependency.equals(other.getClass())) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    boolean hasFeatureDependencies() {

        DependsOnFeatures dependsOn = this.getClass()
                .getAnnotation(DependsOnFeatures.class);

        // Presence of the annotation counts even when its value list is empty.
        return dependsOn != null;
    }

    protected Collection<SdkTask> getTaskDependents() {
        return initTask.getTaskDependents();
    }

    /** Returns the default {@link GpConfigService.Settings} object to be registered with the {@link GpConfigService}. **/
    public GpConfigService.Settings getDefaultSettings() {
        return new GpConfigService.Settings();
    }

    /** Invoked when a configuration update has been made to the {@link GpConfigService}. **/
    @Override
    public void onGpConfigUpdate(final JsonObject jsonObject) { }
}
