/*
 * Receives the outcome of an upgrade check: whether a newer version exists, with its info, or the
 * failure.
 */
package app.upgrade.check;

public interface UpgradeListener {
    void onCheckResult(boolean result, UpgradeInfo info);
    void onFailure(Exception e);
}
