/*
 * When a page reports a finished task, asks the server for the current number of unfinished tasks
 * and puts it on the task badge. execute builds an UnfinishedNumReq with a success listener and an
 * error listener, sets the role id from the logged-in user and sends it. The success listener
 * posts the badge update through UiThreadHandler, so the view change runs on the UI thread. A
 * failed request is only logged, and the badge keeps its old value.
 */
package com.didichuxing.supervise.webload.function;

import com.torlaren.logging.FLog;
import com.torlaren.utils.UiThreadHandler;
import com.torlaren.vgt.KopBaseConfig;
import com.torlaren.vgt.mapping.UnfinishedNumReq;
import com.torlaren.vgt.mapping.UnfinishedNumResp;
import com.torlaren.webload.ext.Function;
import com.torlaren.webload.ext.JsCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.didichuxing.supervise.fragment.IActivity;
import com.didichuxing.supervise.login.LoginHelper;

import org.json.JSONObject;

/**
 * js调用的方法：任务完成回调，主要用于更新勾任务的数字标志
 *
 */
public class TaskFinishedFunction extends Function {

    public static final String TAG = "taskFinished";

    private IActivity iActivity;

    public TaskFinishedFunction(IActivity activity) {
        this.iActivity = activity;
    }

    @Override
    public void execute(JSONObject param, JsCallback jsCallback) {
        super.execute(param, jsCallback);

        UnfinishedNumReq req = new UnfinishedNumReq(new Response.Listener<UnfinishedNumResp>() {
            @Override
            public void onResponse(final UnfinishedNumResp response) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null response or a missing count leaves the badge unchanged.
                        if (response != null && response.undoneTaskNum != null) {
                            iActivity.setTaskBadge(response.undoneTaskNum);
                        }
                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                FLog.e("try to get unfinished num failed: " + volleyError.getMessage());
            }
        }, new KopBaseConfig());

        // Joining with "" turns userType into the string that roleId holds, so 2 becomes "2".
        // getUserInfo must return a user here.
        req.roleId = "" + LoginHelper.getInstance().getUserInfo().userType;
        req.send();
    }
}
