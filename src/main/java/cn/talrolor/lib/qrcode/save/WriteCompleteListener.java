/*
 * Callback reporting whether a file write succeeded, with the file's name and path.
 */
package cn.talrolor.lib.qrcode.save;

public interface WriteCompleteListener {
    void onWriteComplete(boolean isSuccess, String filename, String filePath);
}
