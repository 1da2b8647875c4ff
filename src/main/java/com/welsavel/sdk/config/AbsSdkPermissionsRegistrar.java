package com.welsavel.sdk.config;

import com.welsavel.sdk.WelsavelSdk;
import com.welsavel.sdk.utility.SdkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Contains all internal state related to the permissions the SDK wants,
 * has requested, has had rejected and should show a rationale for.
 */
abstract class AbsSdkPermissionsRegistrar implements SdkPermissionsRegistrar {

  /**
   * Android Manifest permission names that this SDK wants to register against.
   * <p/>
   * NOTE: {@link AbsSdkPermissionsRegistrar#getCurrentlyWantedPermissions()} only hands out an
   * unmodifiable copy of this set.
   */
  private final Collection<String> wantedPermissions;

  /**
   * Android Manifest permission names that are neither granted nor previously requested, and
   * therefore still to be requested from the user. This list needs to be manually updated via
   * {@link AbsSdkPermissionsRegistrar#updateRequestedAndRejectedPermissions()}.
   * <p/>
   * NOTE: This list is always a subset of
   * {@link AbsSdkPermissionsRegistrar#wantedPermissions}.
   */
  private final ArrayList<String> requestedPermissions;

  /**
   * Android Manifest permission names that were requested but are not granted. This list needs
   * to be manually updated via {@link AbsSdkPermissionsRegistrar#updateRejectedPermissions()}.
   */
  private final ArrayList<String> rejectedPermissions;


  /**
   * Android Manifest permission names for which
   * {@link SdkPermissionsRegistrar#shouldShowRationale(String)} returned {@code true} during the
   * last call to {@link AbsSdkPermissionsRegistrar#updateShowRationalePermissions(List)}.
   */
  private final ArrayList<String> showRationalePermissions;

  /**
   * Ctor - Initializes a new instance of
   * {@link AbsSdkPermissionsRegistrar}.
   *
   * @param wantedPermissions Collection of permissions that this SDK wants; a copy is kept.
   */
  protected AbsSdkPermissionsRegistrar(final Collection<String> wantedPermissions) {
    // A copy is made, so later changes to the caller's collection have no effect; duplicates
    // collapse because the copy is a set.
    this.wantedPermissions = new HashSet<>(wantedPermissions);
    requestedPermissions = new ArrayList<>();
    rejectedPermissions = new ArrayList<>();
    showRationalePermissions = new ArrayList<>();
  }

  /**
   * The live mutable list is returned, not a copy, so callers see later updates and can change it.
   */
  @Override
  public List<String> getCurrentlyRequestedPermissions() {
    return requestedPermissions;
  }

  @Override
  public List<String> getCurrentlyRejectedPermissions() {
    return rejectedPermissions;
  }

  @Override
  public List<String> getCurrentShowRationalePermissions() {
    return showRationalePermissions;
  }

  @Override
  public List<String> getCurrentlyWantedPermissions() {
    // A fresh snapshot is taken on every call; permissions added later do not show up in a list
    // already handed out.
    return Collections.unmodifiableList(new ArrayList<>(wantedPermissions));
  }

  /**
   * @return All wanted Manifest permissions defined by this registrar, as a
   * String[].
   */
  String[] getWantedPermissionsAsArray() {
    return wantedPermissions.toArray(new String[wantedPermissions.size()]);
  }

  @Override
  public void addSupplementalWantedPermissions(final String... supplementalWantedPermissions) {
    // This mutates the internal set, so later updates include these permissions. Duplicates of
    // existing entries are ignored.
    wantedPermissions.addAll(Arrays.asList(supplementalWantedPermissions));
  }


  /**
   * {@inheritDoc}
   * <p/>
   * A "Net" permission is one that is not granted and has not been requested yet.
   *
   * @param intendedPermissions Permissions to check.
   * @return All permission String passed in that are not currently granted to
   * the application, and that have not been previously requested.
   * @see AbsSdkPermissionsRegistrar#getRequestedAndGrantedPermissions(String[])
   * @see AbsSdkPermissionsRegistrar#getRejectedPermissions(String[])
   */
  @Override
  public String[] getNetPermissions(final String[] intendedPermissions) {
    // The result keeps the input order. An empty input gives an empty array.
    final ArrayList<String> deniedPermissions = new ArrayList<>();

    // Run through all the intendedPermissions that are passed in
    for (String pn : intendedPermissions) {
      // Add the permission if it is neither granted nor requested yet.
      if (!hasPermission(pn) && !hasRequestedPermission(pn)) {
        deniedPermissions.add(pn);
      }
    }
    return deniedPermissions.toArray(new String[deniedPermissions.size()]);
  }


  @Override
  public List<String> getNetPermissionsAsList(final String[] intendedPermissions) {
    return new ArrayList<>(Arrays.asList(getNetPermissions(intendedPermissions)));
  }

  /**
   * A "Requested and Granted" permission is one that was requested and is granted.
   *
   * @param permissionsAttemptedGranted Permissions to check.
   * @return All permission String passed in that have been granted and that were previously
   * requested.
   * @see AbsSdkPermissionsRegistrar#getNetPermissions(String[])
   * @see AbsSdkPermissionsRegistrar#getRejectedPermissions(String[])
   */
  @Override
  public String[] getRequestedAndGrantedPermissions(final String[] permissionsAttemptedGranted) {
    final ArrayList<String> grantedPermissions = new ArrayList<>();

    // Run through all the permissions that were attempted to be granted
    for (String pn : permissionsAttemptedGranted) {
      // Add the permission if it is granted and was requested.
      if (hasPermission(pn) && hasRequestedPermission(pn)) {
        grantedPermissions.add(pn);
      }
    }
    return grantedPermissions.toArray(new String[grantedPermissions.size()]);
  }

  @Override
  public List<String> getRequestedAndGrantedPermissionsAsList(final String[] permissionsAttemptedGranted) {
    return new ArrayList<>(Arrays.asList(getRequestedAndGrantedPermissions(permissionsAttemptedGranted)));
  }

  /**
   * {@inheritDoc}
   * <p/>
   * A "Rejected" permission is one that was requested but is not granted.
   *
   * @param intendedPermissions Permissions passed in from which to analyze their rejection from this app
   * @return All permission String passed in that have been rejected from use
   * @see AbsSdkPermissionsRegistrar#getNetPermissions(String[])
   * @see AbsSdkPermissionsRegistrar#getRequestedAndGrantedPermissions(String[])
   */
  @Override
  public String[] getRejectedPermissions(final String[] intendedPermissions) {
    final ArrayList<String> deniedPermissions = new ArrayList<>();

    // Run through all the permissions that were attempted to be granted
    for (String pn : intendedPermissions) {
      // Add the permission if it was *not* granted, but has been requested.
      if (!hasPermission(pn) && hasRequestedPermission(pn)) {
        deniedPermissions.add(pn);
      }
    }
    return deniedPermissions.toArray(new String[deniedPermissions.size()]);
  }


  @Override
  public List<String> getRejectedPermissionsAsList(final String[] intendedPermissions) {
    return new ArrayList<>(Arrays.asList(getRejectedPermissions(intendedPermissions)));
  }


  /**
   * Unlike the method below, this does not check whether the permission was ever requested, so a
   * permission never asked for and without a rationale also counts as fully rejected.
   */
  @Override
  public boolean wasPermissionFullyRejected(final String permissions) {
    return !hasPermission(permissions)
        // A permission that is rejected but still shows a rationale has not been rejected for good
        // ("do not ask me again" not yet checked).
        && !shouldShowRationale(permissions);
  }

  @Override
  public boolean wasPermissionFullyRejectedAfterRequested(String permission) {
    return !hasPermission(permission)
        // A permission that is rejected but still shows a rationale has not been rejected for good
        // ("do not ask me again" not yet checked).
        && !shouldShowRationale(permission)
        // The rejection must also have happened after this registrar requested the permission.
        && hasRequestedPermission(permission);
  }

  /**
   * Recomputes the list of permissions still to request (wanted permissions that are neither
   * granted nor requested), then updates the rejected permissions.
   *
   * @see AbsSdkPermissionsRegistrar#updateRejectedPermissions()
   */
  void updateRequestedAndRejectedPermissions() {
    final String[] wantedPermissions = getWantedPermissionsAsArray();
    WelsavelSdk.getLogger().d(
        "WelsaVel",
        "======> Start updateRequestedAndRejectedPermissions()...\n"
    );
    WelsavelSdk.getLogger().d(
        "WelsaVel",
        String.format(Locale.getDefault(), "\nCurrent Wanted Permissions: [%s].", SdkUtils.join(",", wantedPermissions))
    );
    WelsavelSdk.getLogger().d(
        "WelsaVel",
        String.format(Locale.getDefault(), "\nCurrent Requested Permissions Before Update: [%s].", SdkUtils.join(",", requestedPermissions))
    );
    // The list is cleared before refilling, so it only ever holds the latest computation and never
    // accumulates stale entries.
    requestedPermissions.clear();
    // The wanted set is read again here, not from the local array above; the two can differ only
    // if the set changes in between.
    requestedPermissions.addAll(getNetPermissionsAsList(getWantedPermissionsAsArray()));
    WelsavelSdk.getLogger().d(
        "WelsaVel",
        String.format(Locale.getDefault(), "\nCurrent Requested Permissions After Update: [%s].", SdkUtils.join(",", requestedPermissions))
    );

    // Rejected permissions are recomputed after the requested list, so both reflect the same grant
    // state.
    updateRejectedPermissions();

    WelsavelSdk.getLogger().d(
        "WelsaVel",
        "<====== Finish updateRequestedAndRejectedPermissions()"
    );
  }

  /**
   * Recomputes the list of rejected permissions (wanted permissions that were requested but are
   * not granted).
   *
   * @see AbsSdkPermissionsRegistrar#updateRequestedAndRejectedPermissions()
   * @see AbsSdkPermissionsRegistrar#hasCurrentRejectedPermissions()
   */
  void updateRejectedPermissions() {
    WelsavelSdk.getLogger().d(
        "WelsaVel",
        "======> Start updateRejectedPermissions()...\n"
    );
    WelsavelSdk.getLogger().d(
        "WelsaVel",
        String.format(Locale.getDefault(), "\nCurrent Rejected Permissions Before Update: [%s].", SdkUtils.join(",", rejectedPermissions))
    );
    // Rejected means requested and not granted. This depends on hasRequestedPermission, which the
    // subclass maintains through markPermissionAsRequested.
    rejectedPermissions.clear();
    rejectedPermissions.addAll(getRejectedPermissionsAsList(getWantedPermissionsAsArray()));
    WelsavelSdk.getLogger().d(
        "WelsaVel",
        String.format(Locale.getDefault(), "\nCurrent Rejected Permissions After Update: [%s].", SdkUtils.join(",", rejectedPermissions))
    );
    WelsavelSdk.getLogger().d(
        "WelsaVel",
        "<====== Finish updateRejectedPermissions()"
    );
  }

  /**
   * @return {@code true} if there are defined and requested permissions to request.
   */
  boolean haveCurrentPermissionsToRequest() {
    return requestedPermissions.size() > 0;
  }

  /**
   * @return {@code true} if there are defined rejected permissions.
   * @see AbsSdkPermissionsRegistrar#updateRequestedAndRejectedPermissions()
   */
  boolean hasCurrentRejectedPermissions() {
    return rejectedPermissions.size() > 0;
  }

  /**
   * @return {@code true} if there are permissions for which a rationale should be shown.
   * @see AbsSdkPermissionsRegistrar#updateShowRationalePermissions(List)
   */
  boolean hasShowRationalePermissions() {
    return showRationalePermissions.size() > 0;
  }

  /**
   * Updates the show-rationale list for each entry currently in
   * {@link AbsSdkPermissionsRegistrar#requestedPermissions}.
   * <p/>
   * NOTE: This method is not called by
   * {@link AbsSdkPermissionsRegistrar#updateRequestedAndRejectedPermissions()}
   * nor by {@link AbsSdkPermissionsRegistrar#updateRejectedPermissions()}.
   *
   * @see AbsSdkPermissionsRegistrar#getCurrentShowRationalePermissions()
   * @see AbsSdkPermissionsRegistrar#hasShowRationalePermissions()
   */
  void updateShowRationaleForRequestedPermissions() {
    // The result reflects requestedPermissions as of the last update call, so callers should
    // update first.
    updateShowRationalePermissions(requestedPermissions);
  }

  /**
   * Updates the show-rationale list for each entry currently in
   * {@link AbsSdkPermissionsRegistrar#rejectedPermissions}.
   * <p/>
   * NOTE: This method is not called by
   * {@link AbsSdkPermissionsRegistrar#updateRequestedAndRejectedPermissions()}
   * nor by {@link AbsSdkPermissionsRegistrar#updateRejectedPermissions()}.
   *
   * @see AbsSdkPermissionsRegistrar#getCurrentShowRationalePermissions()
   * @see AbsSdkPermissionsRegistrar#hasShowRationalePermissions()
   */
  void updateShowRationaleForRejectedPermissions() {
    updateShowRationalePermissions(rejectedPermissions);
  }

  /**
   * @return {@code true} if fewer permissions are rejected than are wanted.
   * @see AbsSdkPermissionsRegistrar#updateRequestedAndRejectedPermissions()
   */
  boolean somePermissionsDenied() {
    // This compares counts only; it is true whenever at least one wanted permission is not in the
    // rejected list.
    return rejectedPermissions.size() < wantedPermissions.size();
  }

  /**
   * @return {@code true} if no permissions have been denied/rejected.
   * @see AbsSdkPermissionsRegistrar#updateRequestedAndRejectedPermissions()
   */
  boolean noPermissionsDenied() {
    return rejectedPermissions.size() == 0;
  }

  /**
   * Replaces the show-rationale list with those candidates for which
   * {@link SdkPermissionsRegistrar#shouldShowRationale(String)} returns {@code true}.
   *
   * @param permissionExplanationNeededCandidates Permissions to check for a rationale.
   */
  void updateShowRationalePermissions(final List<String> permissionExplanationNeededCandidates) {
    // The previous list is cleared first; an empty candidate list leaves no rationale permissions
    // at all.
    showRationalePermissions.clear();
    for (String permissionExplanationNeededCandidate : permissionExplanationNeededCandidates) {
      if (shouldShowRationale(permissionExplanationNeededCandidate)) {
        WelsavelSdk.getLogger().d(
            "SdkPermissionsRegistrar",
            "Must show rationale for permission (%s).",
            permissionExplanationNeededCandidate
        );
        showRationalePermissions.add(permissionExplanationNeededCandidate);
      }
    }
  }

  /**
   * Marks the specified permission as requested.
   *
   * @param permission String name of the Android Manifest permission for which to mark as requested.
   */
  protected abstract void markPermissionAsRequested(String permission);


  /**
   * Resets the specified permission as not requested.
   *
   * @param permission String name of the Android Manifest permission for which to mark as NOT requested.
   */
  protected abstract void resetPermissionAsNotRequested(String permission);
}
