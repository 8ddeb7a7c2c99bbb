/*
 * Asks the Play in-app update service whether a newer version of the app exists and, if one can be
 * installed as an immediate update, shows a notice and starts that update over the given activity.
 * doInBackground only creates the update manager and registers a success listener on the
 * asynchronous info request. The check itself and the update flow run later from that listener,
 * through startUpdateIfAvailable and then startUpdateFlow. The activity held at construction is
 * shared by all three steps.
 */
package ads;

import app.resources.AppUtils;
import app.resources.StringResources;

import android.app.Activity;
import android.content.IntentSender;
import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Hosts the update screen and supplies the context for the notice and the string lookup.
     */
    private final Activity activity;

    public AppUpdateTask(Activity activity) {
        this.activity = activity;
    }


    /**
     * Runs from the Play Task success listener. The immediate-update check gates the call, as the
     * flow below is started as IMMEDIATE.
     */
    private void startUpdateIfAvailable(AppUpdateManager manager, Task<AppUpdateInfo> task, AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            // 有更新可用，并且允许立即更新
            AppUtils.showMessage(this.activity, activity.getString(StringResources.str_new_app_verison_notify));

            // 启动更新流程
            startUpdateFlow(activity, manager, task);
        }
    }

    private void startUpdateFlow(Activity activity, AppUpdateManager appUpdateManager, Task<AppUpdateInfo> appUpdateInfoTask) {
        if (activity == null || appUpdateManager == null || appUpdateInfoTask == null) {
            return;
        }

        // This is reached only from the success listener, so the task has already completed
        // successfully and getResult returns its info without blocking.
        AppUpdateInfo info = appUpdateInfoTask.getResult();
        if (info == null) {
            return;
        }

        try {
            // The request code comes back to the activity's onActivityResult, which tells this
            // update's outcome apart from other results. A SendIntentException is only printed,
            // and no update starts.
            appUpdateManager.startUpdateFlowForResult(
                    info,
                    AppUpdateType.IMMEDIATE, // 指定更新类型为立即更新
                    activity,
                    39314  // 请求码，用于识别更新流程
            );
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }




    @Override
    protected Boolean doInBackground(Void... unused) {
        // A finishing activity cannot host the update screen, so no request is made and false is
        // returned.
        if (this.activity == null || activity.isFinishing()) {
            return false;
        }

        // 检查是否有更新可用
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // 添加成功监听器
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> startUpdateIfAvailable(appUpdateManager, appUpdateInfoTask, appUpdateInfo));

        // true only means the request was issued, not that an update exists or has started.
        return true;
    }
}
