package cn.talrolor.lib.util.async;

import android.os.AsyncTask;

/**
 * 后台任务：doInBackground 在工作线程执行，onPostExecute 回到主线程。
 * 行为与平台的 AsyncTask 相同，execute / executeOnExecutor 继承自它。
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
