/*
 * Chooses toast text the same way as for exceptions, but reads it from an API response object:
 * codes 3005 and 3009 get fixed texts, and any other code shows the response's message. Mode 0 and
 * the default branch differ only in the card named for 3005 and in the text used when the message
 * is null.
 */
package app.ui;

import android.widget.Toast;

import com.landevia.todo.LockActivity;
import com.landevia.todo.api.ApiResponse;

public final class ApiResponseToast implements Runnable {
    public final LockActivity activity;
    public final ApiResponse response;
    public final int mode;

    public ApiResponseToast(ApiResponse apiResponse, LockActivity lockActivity, int mode) {
        this.mode = mode;
        this.response = apiResponse;
        this.activity = lockActivity;
    }

    @Override
    public final void run() {
        String str;
        switch (mode) {
            case 0:
                ApiResponse apiResponse = this.response;
                int code = apiResponse.getCode();
                if (code == 3005) {
                    str = "当前积分不足，可分享邀请好友获得延时卡（分享 → 拉新奖励）。";
                } else if (code == 3009) {
                    str = "请勿重复操作";
                } else {
                    String message = apiResponse.getMessage();
                    // A null message is replaced here, so str is non-null on every path before the
                    // toast is built, whatever code arrives.
                    str = message != null ? message : "购买失败";
                }
                // The duration argument 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this.activity, str, 0).show();
                break;
            default:
                ApiResponse apiResponse2 = this.response;
                int code2 = apiResponse2.getCode();
                if (code2 == 3005) {
                    str = "当前积分不足，可分享邀请好友获得解锁卡（分享 → 拉新奖励）。";
                } else if (code2 == 3009) {
                    str = "请勿重复操作";
                } else {
                    String message2 = apiResponse2.getMessage();
                    str = message2 != null ? message2 : "解锁失败";
                }
                Toast.makeText(this.activity, str, 0).show();
                break;
        }
    }
}
