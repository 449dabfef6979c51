/*
 * Client-side helper for an electronic seal service: it reads the signer's identity from a PKCS#12
 * certificate file and posts that identity to the seal server to fetch either a seal list or one
 * seal. getCertificateInfo packs the uppercase, space-grouped serial number, the reversed subject
 * DN and the CN into one string of key<|>value pairs joined by <+>. The ByCertificate variants
 * split that string back apart and hand SN and DN to getSealList or getCurrentSeal. Both network
 * methods POST a GB2312 URL-encoded form and unwrap a four-part "::" reply. The class keeps no
 * state between calls.
 */
package dallaVex;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/********************************************************************************************
 * 电子签章SDK接口类（客户端使用），用于：1.获取用户证书信息；2.获取指定印章列表；3.获取当前印章.
 * 调用方法：SealClient client = new SealClient();
 *         client.getCertificateInfo(filePath, password);
 *         client.getSealList(strServerUrl, sn, dn);
 *         client.getCurrentSeal(strServerUrl, sn, dn, sid);
 *******************************************************************************************/

public class SealClient {

    /**
     * 获取证书信息
     *
     * @param filePath 证书文件
     * @param password 证书密码
     * @return 返回证书的序列号、主体信息、主体CN
     */
    public String getCertificateInfo(String filePath, String password) {
        try {
            StringBuffer strResult = new StringBuffer();
            KeyStore ks = KeyStore.getInstance("pkcs12");
            InputStream in = new FileInputStream(filePath);
            String keyStorePwd = password; //证书密码
            // The same password unlocks the PKCS#12 store; a wrong one surfaces as an IOException
            // and ends in the null return below.
            ks.load(in, keyStorePwd.toCharArray());
            in.close();

            // Only the first alias is read, so a store holding several entries reports just that
            // one certificate.
            String keyAlias = ks.aliases().nextElement();
            X509Certificate cert = (X509Certificate) ks.getCertificate(keyAlias);
            // BigInteger.toString(16) gives lowercase hex without leading zeros, which
            // formatSerialNumber then uppercases and groups.
            String serialNo = cert.getSerialNumber().toString(16);
            String strSn = formatSerialNumber(serialNo);
            String strDN = formatSubjectDn(cert.getSubjectX500Principal().getName());//获取证书主体名称
            String strCN = extractCommonName(strDN);
            // Result layout, e.g. "SN<|>7C32 505B<+>DN<|>C=CN, CN=Test<+>CN<|>Test"; the
            // ByCertificate methods rely on SN being field 0 and DN field 1.
            strResult.append("SN").append("<|>").append(strSn);
            strResult.append("<+>");
            strResult.append("DN").append("<|>").append(strDN);
            strResult.append("<+>");
            strResult.append("CN").append("<|>").append(strCN);
            return strResult.toString();
        } catch (KeyStoreException ex) {
            ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (CertificateException ex) {
            ex.printStackTrace();
        }
        // Reached only after one of the caught exceptions was printed, so callers see null rather
        // than an exception.
        return null;
    }

    /**
     * 获取指定印章列表
     *
     * @param SrvUrl
     * - 电子签章服务器地址
     * @param sn
     * - 用户唯一标识，证书序列号
     * @param dn
     * - 用户唯一标识，证书主体标识DN
     * @return 返回某用户所有印章的列表
     */
    public String getSealList(String SrvUrl, String sn, String dn) throws IOException {
        // One identifier is enough; the request is refused only when both SN and DN are empty.
        if (TextUtils.isEmpty(sn) && TextUtils.isEmpty(dn)) {
            return "error-SN,DN均为空值";
        }

        // SrvUrl is concatenated directly with the endpoint path.
        final String urlPath = SrvUrl + "/Seal/general/interface/GetSealList.jsp";
        StringBuffer result = new StringBuffer();

        //允许在当前线程（包括主线程）做网络连接
        android.os.StrictMode.ThreadPolicy policy = new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
        android.os.StrictMode.setThreadPolicy(policy);
        HttpURLConnection conn = (HttpURLConnection) new URL(urlPath).openConnection();
        // Only the connect timeout is set; reading the response relies on the connection's default
        // read timeout.
        conn.setConnectTimeout(10 * 1000);
        conn.setRequestMethod("POST");//使用post必须要求服务器一侧对应
        String data = "";
        // The form is built from whichever keys are present, e.g. empty sn and dn "C=CN" gives
        // "&KEY_DN=C%3DCN", and the leading '&' is then stripped.
        if (!TextUtils.isEmpty(sn)) {
            data += "KEY_SN=" + URLEncoder.encode(sn, "gb2312");
        }
        if (!TextUtils.isEmpty(dn)) {
            data += "&KEY_DN=" + URLEncoder.encode(dn, "gb2312");
        }
        if (data.startsWith("&")) {
            data = data.substring(1);
        }
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // After URL encoding the body is plain ASCII, so its character count equals the byte count
        // written below.
        conn.setRequestProperty("Content-Length", data.length() + "");
        conn.setDoOutput(true);
        OutputStream outStream = conn.getOutputStream();
        // 发送数据
        outStream.write(data.getBytes());
        outStream.flush();
        outStream.close();
        //响应码
        int code = conn.getResponseCode();

        String retstr = "";
        // 如果请求响应码是200，则说明连接成功
        if (code == 200) {
            // The whole body is collected in 1 KB chunks before decoding, so multi-byte GB2312
            // characters are never split across reads.
            InputStream is = conn.getInputStream();  //获得输入流
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len = -1;
            while ((len = is.read(b)) != -1) {
                ba.write(b, 0, len);
            }
            is.close();
            ba.close();
            byte[] bodyBytes = ba.toByteArray();// 得到读出的 byte[] 内容
            retstr = new String(bodyBytes, "gb2312");
            if (TextUtils.isEmpty(retstr)) {
                return null;
            } else {
                // The reply is expected as four "::" parts with a status in part 1, e.g.
                // "x::0::sealdata::y" yields "sealdata"; status "1" yields "error-" plus part 2.
                String arr[] = retstr.split("::");
                if (arr != null && arr.length == 4) {
                    if ("0".equals(arr[1])) {
                        result.append(arr[2]);
                    } else if ("1".equals(arr[1])) {
                        result.append("error-").append(arr[2]);
                    } else {
                        result.append("error-").append(retstr);
                    }
                } else {
                    // Any reply without exactly four parts is passed back whole behind the
                    // "error-" prefix.
                    result.append("error-").append(retstr);
                }
            }
        } else {
            // Non-200 codes are reported as "error=" plus the code, a different prefix from the
            // server-side "error-" cases.
            result.append("error=").append(code).append("(服务器返回)");
        }
        return result.toString();
    }

    /**
     * 通过获取证书信息来获取当前指定印章列表
     *
     * @param SrvUrl
     * - 电子签章服务器地址
     * @param filePath
     * - 证书文件
     * @param password
     * - 证书密码
     * @return 返回某用户所有印章的列表
     */
    public String getSealListByCertificate(String SrvUrl, String filePath, String password) throws IOException {
        String strCert = getCertificateInfo(filePath, password);
        if (TextUtils.isEmpty(strCert)) return null;
        String sn = "";
        String dn = "";
        // Splitting uses the regex forms because '+' and '|' are regex metacharacters; field 0 is
        // the SN pair and field 1 the DN pair.
        String[] strarr = strCert.split(FIELD_SEPARATOR_REGEX);
        String[] snarr = strarr[0].split(KEY_VALUE_SEPARATOR_REGEX);
        // Element 1 of each pair is the value after the "<|>" separator.
        sn = snarr[1];
        String[] dnarr = strarr[1].split(KEY_VALUE_SEPARATOR_REGEX);
        dn = dnarr[1];

        // getSealList receives both identifiers, so the server gets KEY_SN and KEY_DN together.
        return getSealList(SrvUrl, sn, dn);
    }

    /**
     * 获取当前印章
     *
     * @param SrvUrl
     * - 电子签章服务器地址
     * @param sn
     * - 用户唯一标识，证书序列号
     * @param dn
     * - 用户唯一标识，证书主体标识DN
     * @param sid
     * - 印章唯一标识
     * @return 返回当前印章信息
     */
    public String getCurrentSeal(String SrvUrl, String sn, String dn, String sid) throws IOException {
        if (TextUtils.isEmpty(sn) && TextUtils.isEmpty(dn) && TextUtils.isEmpty(sid)) {
            return "error-SN,DN,SID均为空值";
        }

        final String urlPath = SrvUrl + "/Seal/general/interface/GetCurSeal.jsp";
        StringBuffer result = new StringBuffer();

        HttpURLConnection conn = (HttpURLConnection) new URL(urlPath).openConnection();
        // A 30 s connect timeout is used here, against 10 s in getSealList.
        conn.setConnectTimeout(30 * 1000);
        conn.setRequestMethod("POST");//使用post必须要求服务器一侧对应
        String data = "";
        if (!TextUtils.isEmpty(sn)) {
            data += "KEY_SN=" + URLEncoder.encode(sn, "gb2312");
        }
        if (!TextUtils.isEmpty(dn)) {
            data += "&KEY_DN=" + URLEncoder.encode(dn, "gb2312");
        }
        // S_ID is added the same way; the request goes out if any one of SN, DN or SID is present.
        if (!TextUtils.isEmpty(sid)) {
            data += "&S_ID=" + URLEncoder.encode(sid, "gb2312");
        }
        // Stripping covers the case where SN is empty and the body would start with "&KEY_DN" or
        // "&S_ID".
        if (data.startsWith("&")) {
            data = data.substring(1);
        }
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", data.length() + "");
        conn.setDoOutput(true);
        OutputStream outStream = conn.getOutputStream();
        // 发送数据
        outStream.write(data.getBytes());
        outStream.flush();
        outStream.close();
        //响应码
        int code = conn.getResponseCode();

        String retstr = "";
        // 如果请求响应码是200，则说明连接成功
        if (code == 200) {
            InputStream is = conn.getInputStream();  //获得输入流
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len = -1;
            while ((len = is.read(b)) != -1) {
                ba.write(b, 0, len);
            }
            is.close();
            ba.close();
            byte[] bodyBytes = ba.toByteArray();// 得到读出的 byte[] 内容
            retstr = new String(bodyBytes, "gb2312");
            if (TextUtils.isEmpty(retstr)) {
                return null;
            } else {
                // The reply is parsed exactly as in getSealList: status "0" returns part 2 and
                // status "1" returns "error-" plus part 2.
                String arr[] = retstr.split("::");
                if (arr != null && arr.length == 4) {
                    if ("0".equals(arr[1])) {
                        result.append(arr[2]);
                    } else if ("1".equals(arr[1])) {
                        result.append("error-").append(arr[2]);
                    } else {
                        result.append("error-").append(retstr);
                    }
                } else {
                    result.append("error-").append(retstr);
                }
            }

        } else {
            result.append("error=").append(code).append("(服务器返回)");
        }

        return result.toString();
    }

    /**
     * 通过获取证书信息来获取当前印章
     *
     * @param SrvUrl
     *            - 电子签章服务器地址
     * @param filePath
     *            - 证书文件
     * @param password
     *            - 证书密码
     * @param sid
     *            - 印章id
     * @return 返回当前印章信息
     */
    public String getCurrentSealByCertificate(String SrvUrl, String filePath, String password, String sid) throws IOException {
        String strCert = getCertificateInfo(filePath, password);
        if (TextUtils.isEmpty(strCert)) return null;
        String sn = "";
        String dn = "";
        String[] strarr = strCert.split(FIELD_SEPARATOR_REGEX);
        String[] snarr = strarr[0].split(KEY_VALUE_SEPARATOR_REGEX);
        sn = snarr[1];
        String[] dnarr = strarr[1].split(KEY_VALUE_SEPARATOR_REGEX);
        dn = dnarr[1];

        // Passes sid unchanged, so an empty sid still sends a request keyed by SN and DN.
        return getCurrentSeal(SrvUrl, sn, dn, sid);
    }

    /***************************************************************************
     * 格式化证书序列号, example: after: 7C32 505B CBE1 0179 before:
     * 7c32505bcbe10179
     **************************************************************************/
    private String formatSerialNumber(String sn) {
        // Returns null for empty input; otherwise each character is uppercased and a space is put
        // after every fourth.
        if (!TextUtils.isEmpty(sn)) {
            StringBuffer tempBuf = new StringBuffer();
            for (int i = 0; i < sn.length(); i++) {
                char c = sn.charAt(i);
                if (Character.isLowerCase(c)) {
                    tempBuf.append(Character.toUpperCase(c));
                } else {
                    tempBuf.append(c);
                }
                // A space follows each full group of four but never the last character, e.g.
                // "abcde" becomes "ABCD E".
                if ((i + 1) % 4 == 0 && (i != sn.length() - 1)) {
                    tempBuf.append(" ");
                }
            }
            return tempBuf.toString();
        }
        return null;
    }

    /***************************************************************************
     * 格式化证书主体, example: after: C=CN, O=CA, OU=CFCA TEST CA, CN=Test before:
     * CN=Test, OU=CFCA TEST CA, O=CA, C=CN
     **************************************************************************/
    private String formatSubjectDn(String subject) {
        if (!TextUtils.isEmpty(subject)) {
            StringBuffer tempBuf = new StringBuffer();
            // The DN is split on commas and its parts are emitted in reverse order, e.g.
            // "CN=Test,O=CA,C=CN" becomes "C=CN, O=CA, CN=Test".
            String subArray[] = subject.split(",");
            for (int i = subArray.length - 1; i >= 0; i--) {
                //C,ST,L,O,OU,
                String tempStr = subArray[i].trim();
                tempBuf.append(tempStr);
                // No separator follows the last emitted part, which is the first one in the input.
                if (i != 0) {
                    tempBuf.append(", ");
                }
            }
            return tempBuf.toString();
        }
        return null;
    }

    /***************************************************************************
     * 从证书主体信息中提取出CN, example: before: CN=Test after: Test
     **************************************************************************/
    private String extractCommonName(String subject) {
        // Receives the already reversed DN, so scanning from the end meets the CN part early.
        if (!TextUtils.isEmpty(subject)) {
            String cn = "";
            String subArray[] = subject.split(",");
            for (int i = subArray.length - 1; i >= 0; i--) {
                //C,ST,L,O,OU,
                String tempStr = subArray[i].trim();
                // The first part from the end containing "CN=" is taken, and the loop stops there
                // even if its value cannot be read.
                if (tempStr.contains("CN=")) {
                    String tempArray[] = tempStr.split("=");
                    // The value is kept only when the part splits into exactly two pieces;
                    // otherwise cn stays "".
                    if (tempArray.length == 2)
                        cn = tempArray[1].trim();
                    break;
                }
            }
            // Returns "" when no CN part is found, and null only for an empty subject.
            return cn;
        }
        return null;
    }

    /**
     * Same literals that getCertificateInfo writes between fields and between key and value.
     */
    public static final String FIELD_SEPARATOR = "<+>";
    public static final String KEY_VALUE_SEPARATOR = "<|>";
    /**
     * Escaped copies for String.split, since '+' and '|' would otherwise act as regex operators.
     */
    public static final String FIELD_SEPARATOR_REGEX = "\\<\\+\\>";
    public static final String KEY_VALUE_SEPARATOR_REGEX = "\\<\\|\\>";
}
