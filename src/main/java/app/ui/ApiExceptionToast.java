/*
 * Shows a short toast for a failed API call, choosing the text from the exception's code: 3005 and
 * 3009 map to fixed texts, and any other code shows the exception's own message. The mode given at
 * construction picks one of two text sets, which differ only in the card named for 3005 and in the
 * fallback text. run does all the work and uses the activity as the toast's context.
 */
package app.ui;

import android.widget.Toast;

import com.landevia.todo.LockActivity;
import com.landevia.todo.api.ApiException;

public final class ApiExceptionToast implements Runnable {
    public final LockActivity activity;
    public final ApiException exception;
    /**
     * 0 selects the first text set; every other value, negative ones included, falls to the
     * default branch.
     */
    public final int mode;

    public ApiExceptionToast(ApiException apiException, LockActivity lockActivity, int mode) {
        this.mode = mode;
        this.exception = apiException;
        this.activity = lockActivity;
    }

    @Override
    public final void run() {
        String str;
        switch (mode) {
            case 0:
                ApiException apiException = this.exception;
                int code = apiException.getCode();
                if (code == 3005) {
                    str = "当前积分不足，可分享邀请好友获得延时卡（分享 → 拉新奖励）。";
                } else if (code == 3009) {
                    str = "请勿重复操作";
                } else {
                    String message = apiException.getMessage();
                    str = message != null ? message : "购买失败";
                }
                Toast.makeText(this.activity, str, 0).show();
                break;
            default:
                ApiException apiException2 = this.exception;
                int code2 = apiException2.getCode();
                if (code2 == 3005) {
                    str = "当前积分不足，可分享邀请好友获得解锁卡（分享 → 拉新奖励）。";
                } else if (code2 == 3009) {
                    str = "请勿重复操作";
                } else {
                    String message2 = apiException2.getMessage();
                    str = message2 != null ? message2 : "解锁失败";
                }
                Toast.makeText(this.activity, str, 0).show();
                break;
        }
    }
}
