/*
 * Wraps a native document library that is loaded once when the class initializes, and tracks one
 * current document through public fields. Each open method first saves any open document, then
 * replaces the handle and refreshes the page count, so the newest open always wins. The navigation
 * helpers clamp page indices against that count before calling the native layer. signAndAddSeal
 * builds a position string and picks a sealing route by mode; mode 1 may patch the document's
 * bytes with hex text and reopen them.
 */
package dallaVex;

import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class DallaVexUtil {
    /**
     * Passed to System.loadLibrary in the static block, so the native methods below resolve only
     * after this library has loaded.
     */
    private static String libraryName = "AutoDallaVexUtil";
    /**
     * Zero means no document is open; every open method replaces it, and each wrapper forwards it
     * as the first native argument.
     */
    public int docHandle = 0;
    /**
     * Set from getPageCount by each open method except openEmptyDocument, which fixes it at 1; the
     * navigation methods clamp against it.
     */
    public int pageCount = 0;
    /**
     * Only gotoPageWithSize refreshes pageWidth and pageHeight; other navigation leaves them at
     * their previous values.
     */
    public float pageWidth = 0;
    public float pageHeight = 0;
    static {
        // Runs once per class load, before any instance exists, so no native call can run before
        // the library is present.
        System.loadLibrary(libraryName);
    }
    public DallaVexUtil() {

    }
    public int setPenProperty(int penProperty, int penSize) {
        return setPenProp(docHandle, penProperty, penSize);
    }
    /**
     * Clamps the index into 0..pageCount-1 before navigating: with pageCount 5, a request for 9
     * becomes 4 and -2 becomes 0. With pageCount 0, any index of 0 or more becomes -1.
     */
    public int navigateToPage(int pageIndexStart0) {
        if (pageIndexStart0 > (pageCount - 1)) pageIndexStart0 = pageCount - 1;
        else if (pageIndexStart0 < 0) pageIndexStart0 = 0;
        return gotoPage(docHandle, pageIndexStart0);
    }
    /**
     * Uses the same clamping as navigateToPage, then reads the page size after gotoPage returns,
     * so the stored size reflects the state after navigation; the gotoPage result is returned as
     * is.
     */
    public int gotoPageWithSize(int pageIndexStart0) {
        int ret = 0;
        int tempPage = pageIndexStart0;
        if (tempPage > (pageCount - 1)) tempPage = pageCount - 1;
        else if (tempPage < 0) tempPage = 0;
        ret = gotoPage(docHandle, tempPage);
        pageWidth = getPageWidth(docHandle);
        pageHeight = getPageHeight(docHandle);
        return ret;
    }

    /**
     * Returns true when a sealing route succeeds; mode 1 tries a byte-patching route first and
     * falls through to the key-based addSeal below when that route reports no success, while an
     * exception in it returns false at once.
     */
    public boolean signAndAddSeal(int left,int top,int index,String bmpPath,String keyPath,String keypwd,String sealID,int mode){
        boolean result =false;
        String cordAdjust="";
        // A "STRDATA:" prefix marks inline data: every occurrence of the prefix is removed and the
        // third field is 4, otherwise it is 8. For example left 100, top 200, index 0 and path
        // "/s.png" give "100,200,8,0,/s.png".
        if (bmpPath.startsWith("STRDATA:")) {
            String strData= bmpPath.replace("STRDATA:","");
            cordAdjust = String.format("%d,%d,4,%d,%s",left,top,index,strData);
        } else {
            cordAdjust = String.format("%d,%d,8,%d,%s",left,top,index,bmpPath);
        }
        // Starts as the bare key path; the password suffix is added only after the mode 1 route is
        // done, so that route's loadPkcs12KeyStore call gets the plain path.
        String pfx=keyPath;
        // The mode is pushed to the native layer before any addSeal call, so both routes below run
        // under it.
        setSealMode(docHandle,mode);//设置盖章模式

        if(mode==1){
            System.out.println("sealMode:"+mode);
            // The first mode 1 attempt passes empty key info; only a return of 1 leads into the
            // byte-patching steps.
            int ret = addSeal(docHandle, cordAdjust, "", "AUTO_ADD_SEAL_FROM_PATH");
            System.out.println("ret:"+ret);
            if (ret == 1) {
                byte[] pdfbs;
                try{
                    pdfbs = getData(docHandle);
                    System.out.println("pdfbs"+pdfbs.length);
                    byte[] data = getSignSHAData(docHandle);
                    System.out.println("data"+data.length);
                    int pos = getSignPos(docHandle);
                    System.out.println("pos"+pos);
                    loadPkcs12KeyStore(keyPath,keypwd);
                    // openDocument saves the current handle, then replaces docHandle with a handle
                    // opened from the patched buffer, so later calls act on the reopened document;
                    // a positive handle counts as success.
                    int aid = openDocument(writeHexAt(pdfbs, pos, null));      //重新打开处理后的pdf
                    System.out.println("盖章后重打开后的ID："+aid);
                    result = (aid>0);
                }catch(Exception e){
                    e.printStackTrace();
                    return false;
                }
                if (result) {
                    return true;
                }
            }
        }

        // An empty password adds nothing; otherwise, for example, "/k.p12" with password "pw"
        // becomes "/k.p12;PWD:=pw".
        if(!keypwd.equals("")) {
            pfx+=";PWD:="+keypwd;
        }
        System.out.println("pfx:"+keyPath);
        int iRet;
        // Mode 2 tags the seal ID with "AUTO_ADD_SEAL_FROM_PATH:", every other mode with
        // "ANDROID_"; only a native return of 1 counts as success.
        if (mode==2) {
            iRet=addSeal(docHandle,cordAdjust,pfx,"AUTO_ADD_SEAL_FROM_PATH:"+sealID);
        }else{
            iRet=addSeal(docHandle,cordAdjust,pfx,"ANDROID_"+sealID);
        }

        System.out.println("addseal:"+iRet);

        return iRet==1;
    }

    /**
     * Saves any open document with an empty path, then opens filePath with 1 as the second openObj
     * argument and reads the new page count.
     */
    public int openFile(String filePath) {
        if (docHandle != 0) saveFile(docHandle, "");
        docHandle = openObj(filePath, 1);
        pageCount = getPageCount(docHandle);
        return  docHandle;
    }
    /**
     * Same sequence as openFile, but the caller chooses the second openObj argument.
     */
    public int openFileWithMode(String filePath, int openMode) {
        if (docHandle != 0) saveFile(docHandle, "");
        docHandle = openObj(filePath, openMode);
        pageCount = getPageCount(docHandle);
        return  docHandle;
    }
    /**
     * The string goes to openTempObj; the save-then-replace order is the same as in openFile.
     */
    public int openTempFile(String str) {
        if (docHandle != 0) saveFile(docHandle, "");
        docHandle = openTempObj(str);
        pageCount = getPageCount(docHandle);
        return docHandle;
    }
    /**
     * Opens from an in-memory byte array through openTempData, following the same
     * save-then-replace sequence.
     */
    public int openTempBuffer(byte[] data) {
        if (docHandle != 0) saveFile(docHandle, "");
        docHandle = openTempData(data);
        pageCount = getPageCount(docHandle);
        return docHandle;
    }
    /**
     * Opens with an empty path and sets pageCount to 1 directly instead of asking the native
     * layer.
     */
    public int openEmptyDocument() {
        if (docHandle != 0) saveFile(docHandle, "");
        docHandle = openObj("", 1);
        pageCount = 1;
        return docHandle;
    }
    /**
     * The only caller of the private openData; signAndAddSeal uses it to reopen patched bytes.
     */
    public int openDocument(byte[] data) {
        if (docHandle != 0) saveFile(docHandle, "");
        docHandle = openData(data);
        pageCount = getPageCount(docHandle);
        return  docHandle;
    }
    /**
     * Forwards the position, offset and height to insertPage on the current document and returns
     * its result unchanged.
     */
    public int insertBlankPage(int position, int hOffset, int height) {
        return insertPage(docHandle, position, hOffset, height);
    }

    /**
     * Returns the loaded PKCS#12 store, or null after printing the stack trace when any of the
     * caught exceptions occurs.
     */
    private static KeyStore loadPkcs12KeyStore(String keyFile, String password ) {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(
                    "pkcs12");
            InputStream keyInput = null;

            keyInput = new FileInputStream(
                    keyFile);

            keyStore.load(keyInput,
                    password.toCharArray());

            keyInput.close();

            return keyStore;
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        return null;

    }

    // Splits a byte into its two lowercase hex digit characters
    private byte[] encodeByteToHex(byte pbSrc) throws Exception {
        // The mask and shift pick the high nibble: 0x3C gives '3' then 'c'. Because the byte is
        // widened to int before masking, a negative byte such as -1 still yields nibbles 15 and
        // 15, giving "ff".
        return new byte[]{toHexChar((pbSrc & 0xf0) >> 4), toHexChar(pbSrc & 0xf)};
    }

    // Writes the hex text of b into data starting at offset
    private byte[] writeHexAt(byte[] data, int offset, byte[] b) {
        // Each input byte becomes two characters, so the hex buffer is twice the input length.
        byte[] hex = new byte[b.length * 2];
        int i = 0;
        try {
            for (; i < b.length; i++) {
                byte[] pair = encodeByteToHex(b[i]);
                int hexPos = i * 2;
                hex[hexPos] = pair[0];
                hex[hexPos + 1] = pair[1];
            }
            int length = hex.length;
            // Overwrites data in place from offset for 2*b.length bytes and returns the same
            // array: b {0x3C,0x01} at offset 10 writes "3c01" into 10..13. An index past the end
            // is caught, printed, and the partly written array is returned.
            for (int pos = offset; pos < offset + length; pos++) {
                data[pos] = hex[pos - offset];
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    // '0'-'9' for 0-9, 'a'-'e' for 10-14, anything else gives 'f'
    private byte toHexChar(int idx) throws Exception {
        // Digits 0-9 map straight onto '0'..'9'.
        if (idx >= 0 && idx <= 9) {
            return (byte) ('0' + idx);
        }
        if (idx >= 10 && idx <= 14) {
            return (byte) ('a' + (idx - 10));
        }
        return (byte) 'f';
    }


    public native int openObj(String path, int bReadOnly);
    public native int openTempObj(String  base64String);
    /**
     * Private, so documents opened from raw bytes go through openDocument, which keeps docHandle
     * and pageCount in step.
     */
    private native int openData(byte[] data);
    public native int openTempData(byte[] data);
    public native int isSaved(int docHandle);
    public native int login(int docHandle,String licKey,int implType,String licPath);
    public native int setUserInfoEx(int docHandle,String userName,int userId,int userRole,String userDep);
    public native int verifyLic(String licKey,String verStr);
    public native int setSealBmpData(int docHandle,String base64String,int zoomP);

    public native String copyNodes (int docHandle);
    public native String copyNodesEx(int docHandle,int pageIndex,String nodeIDsStr);
    public native int    pasteNodesEx(int docHandle,String strObj,int x,int y,int pageIndex,int iClipType,int iFlag);
    public native int    gotoPage(int docHandle, int pageIndex);

    public native int saveFile(int docHandle, String path);
    public native int saveFileEx(int docHandle, String sealID, int iUpdateDate);
    /**
     * signAndAddSeal treats a return of 1 as success and anything else as failure.
     */
    public native int addSeal(int docHandle, String pos, String keyInfo, String sealID);


    /**
     * signAndAddSeal takes these bytes as the buffer that writeHexAt patches at the position from
     * getSignPos.
     */
    public native byte[] getData(int docHandle);

    public native String hitTest(int docHandle, int xPixPos,int yPixPos);

    public native int attachPageBmp(Bitmap bmp, int pageIndexStart0);

    public native int detachPageBmp(Bitmap screenShotOut, int pageIndexStart0);

    public native int    drawAndroidPage(int docHandle);

    public native byte[] getSignSHAData(int docHandle);

    //签名数据域起始位置
    public native int getSignPos(int docHandle);

    public native int insertPage(int docHandle, int srcPageIndexStart0, int offset, int sizeRatio);

    public native int undo(int docHandle);

    public native int undoAll(int docHandle);

    public native String findText(int docHandle,String str, int pageIndexStart0, int xBeginPixPos, int yBeginPixPos, int xEndPixPos);

    public native int prepareDraftPage(int docHandle, int pageIndexStart0);

    public native int drawDraftPage(int docHandle);

    public native int cancelDrawPage(int docHandle);

    public native int[] drawPen(int hViews, int pageIndexStart0, float colStart, float rowStart, int penAction);

    public native int setPenProp(int docHandle,int penProp,int val);

    public native int[] getSealPos(int docHandle,String sealID);

    public native byte[] getSealSignSHAData(int docHandle,String sealID);

    public native String getSealInfo(int docHandle,String sealID,int infoTy);

    public native byte[] getAttachData(int docHandle,int dataTy);

    public native byte[] getAttachDataByName(int docHandle,String dataTy);

    public native int drawDraftPageEx(int docHandle,int sealID,int setLocation);

    public native int getDraftPageState(int docHandle,int index);

    public native int  drawAndroidPageEx(int docHandle,int pageIndexStart0,int bDisplayMaskIfNeed);

    public native int  setAndroidPageInfo(int docHandle,float screenWidth,float screenHeight,int scrOrientation,int orientWhenRotation,int scrDpi,int pageLayoutMode);

    public native int  setAndroidPageInfoEx(int docHandle,float screenWidth,float screenHeight,int scrOrientation,int orientWhenRotation,int plotDpi,int pageLayoutMode,int spacingDistInPt,int imageLayoutMode);

    public native int    insertPicture(int docHandle,String cmd, int pageIndexStart0, int xPixPos, int yPixPos, int width);
    public native int             insertEmbFile(int docHandle,String embFilePath, String embFileName, int leftPixPos, int topPixPos, int dispAsIcon) ;
    public native int    insertNote(int docHandle, String showText, int xPixPos, int yPixPos, int pageIndexStart0, int width, int height, int dispAsIcon);
    public native int    delNode (int docHandle, String strObj);
    public native int mergeFile(int docHandle, String SrcDocPath,int mergePage);

    /**
     * getPageWidth and getPageHeight are read by gotoPageWithSize right after gotoPage returns.
     */
    public native float getPageWidth(int docHandle);
    public native float getPageHeight(int docHandle);
    /**
     * Read by each open method except openEmptyDocument to refresh pageCount.
     */
    public native int getPageCount(int docHandle);
    public native byte[] getAIPData(int docHandle);
    public native String getValue(int docHandle,String key);
    public native String getNoteByIndex(int docHandle,int pageIndex,int index);
    public native int getNoteNum(int docHandle,int pageIndex,int bIsNode);
    public native String getNextNote(int docHandle,String noteId,int pageIndex,String bIsNode);
    public native int setNotePos(int docHandle,String noteID,int xPixPos,int yPixPos,int pageIndex,int setLocation);
    public native int setNotePosEx(int docHandle,String noteID,int xPixPos,int yPixPos,int pageIndex,int setLocation,int flags);


    public native String getValueEx(int docHandle,String fieldName,int fixedSubLen,String authorName,int bSetBase64,String pwd);

    public native String getNextUser(int docHandle,String operation,int authFlag);

    /**
     * signAndAddSeal sends its mode here before any addSeal call.
     */
    public native int setSealMode(int docHandle, int mode);

    public native String getNextSeal(int docHandle, String sealIdIn);

    public native byte[] getSealP7 (int docHandle, String sealID);

    public native byte[] getSealSignOriData (int docHandle, String sealID);

    public native int setValue(int docHandle,String fieldName,String fieldValue);

    public native int setValueEx(int docHandle,String fieldName,int fixedSubLen,int setLocation,String authorName);

    public native int pasteNodesToArea(int docHandle,String strNodesWithStickyPage,String strPosVec);


    public native int    pasteNodes(int docHandle,String strObj);
    public native String findTextEx(int  docHandle, String szText,int  iPage,int  xBeginTextPos,int  yBeginTextPos,int  xEndTextPos,int  yEndTextPos);

}
