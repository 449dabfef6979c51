/*
 * Stores one long, the upload-log time, in preferences under a single key. getUploadLogTime
 * returns 0 when nothing has been saved yet. setUploadLogTime replaces the previous value.
 */
package cn.talrolor.extension.base.log;

import cn.talrolor.lib.util.runtime.AppContext;
import cn.talrolor.lib.util.storage.PrefsEditor;

class LogUploadTagStore {

    private static final String uploadLogTagKey = "key_upload_log_tag";


    static long getUploadLogTime() {
        return PrefsEditor.create(AppContext.getApplication()).getLong(uploadLogTagKey, 0L);
    }

    static void setUploadLogTime(long localTimeStamp) {
        PrefsEditor.create(AppContext.getApplication()).putAndApply(uploadLogTagKey, localTimeStamp);
    }
}
