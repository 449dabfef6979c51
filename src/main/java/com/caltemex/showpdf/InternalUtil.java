/*
 * Keeps license key-value pairs in a single file named djserial under the caltemex directory of
 * external storage, stored as one string of records like <+>key<|>value. Writers either append a
 * record or rewrite the whole file after a string replace; readers load the whole file, split it
 * into records and match by key prefix. update chooses between add and modify based on whether the
 * key already has a non-empty value, and the int methods report negative status codes instead of
 * throwing.
 */
package com.caltemex.showpdf;

import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>内部使用的工具类
 */
class InternalUtil {
	//成功
	private final static int SUCCESS = 1;
	//错误代码
	private final static int ERROR = -999;
	//-1表示传入参数为空
	private final static int ERROR_PARAM_NULL = -1;
	//-2表示操作过程中发生了异常
	private final static int ERROR_EXCEPTION = -2;
	//-3表示未查找到符合条件的信息
	private final static int NO_FIND = -3;
	//-4表示授权文件为空
	private final static int NO_FILE = -4;
	//-5表示修改的值与旧值相同
	private final static int ERROR_SAME_VALUE = -5;
	

	//外部存储设备根路径
	private final static String JAR_PATH = Environment.getExternalStorageDirectory() + File.separator + "caltemex" + File.separator;
	//授权文件
	private final static String AUTHORIZATION_FILENAME = "djserial";
	//键值对之间的分隔符
	private final static String SEPARATOR_STR = "<+>";
	//键值对之间的分隔符
	private final static String SEPARATOR = "\\<\\+\\>";
	//键与值之间的分隔符
	private final static String SEPARATOR1_STR = "<|>";
	//键与值之间的分隔符
	private final static String SEPARATOR1 = "\\<\\|\\>";
	//如果是某一类键下有多个键值对，这个为链接符
	private final static String SEPARATOR2_STR = ",";
	//如果是某一类键下有多个键值对，这个为链接符
	private final static String SEPARATOR2 = SEPARATOR2_STR;

	static {
		// Runs once on class load so the directory exists before any write; FileOutputStream can
		// create the file but not its parent directories.
		File file = new File(JAR_PATH);
		if (!file.exists() || !file.isDirectory())
			file.mkdirs();
	}


    /**
     * <p>更新键值对,如果存在则更新, 如果不存在则添加
     * @param key
     * @param value
     * @return SUCCESS表示操作成功, 否则表示出错 
     */
    public  static int update(String key, String value) {
    	// An empty key or value is rejected with -1 before the file is read.
    	if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
    		return ERROR_PARAM_NULL;
    	}
		try {
    		if (!existsFile()) {
    			return add(key, value);
    		}
    		// A key whose stored value is missing or empty counts as absent and gets a new record
    		// appended; otherwise modify rewrites the existing one.
    		String oldValue = findValue(getContent(), key);
    		if (TextUtils.isEmpty(oldValue)) {
    			return add(key, value);
    		} else {
    			return modify(key ,value);
    		}
		} catch (IOException e) {
			e.printStackTrace();
			return ERROR_EXCEPTION;
		}
    }

    /**
     * <p>添加新的键值对到配置文件中
     * @param key
     * @param value
     * @return SUCCESS表示操作成功, 否则表示出错 
     */
    public static int add(String key, String value) {
    	try {
    		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
        		return ERROR_PARAM_NULL;
        	}
    		// Each record begins with the record separator, so key a and value 1 append <+>a<|>1
    		// and the file content starts with a separator.
    		String str = SEPARATOR_STR + key + SEPARATOR1_STR + value;
    		if (appendContent(str)) {
    			return SUCCESS;
    		}
    		return ERROR;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return ERROR_EXCEPTION;
    	}
    }

    /**
     * <p>修改配置文件中的某个属性
     * @param key 属性
     * @param value 新的属性值
     * @return SUCCESS表示操作成功, 否则表示出错 
     */
    private static int modify(String key, String value) {
    	try {
    		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
        		return ERROR_PARAM_NULL;
        	}
    		if (!existsFile()) {
    			return NO_FILE;
    		}
    		String content = getContent();
    		String oldValue = findValue(content, key);
    		if (TextUtils.isEmpty(oldValue)) {
    			return NO_FIND;
    		}
    		// Writing an unchanged value is reported as -5 and the file is not touched.
    		if (oldValue.equals(value)) {
    			return ERROR_SAME_VALUE;
    		}
    		String oldStr = SEPARATOR_STR + key + SEPARATOR1_STR + oldValue;
    		String newStr = SEPARATOR_STR + key + SEPARATOR1_STR + value;
    		// Every occurrence of the exact old record text is swapped for the new one, and the
    		// whole content then overwrites the file.
    		content = content.replace(oldStr, newStr);
    		if (writeContent(content)) {
    			return SUCCESS;
    		}
    		return ERROR;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return ERROR_EXCEPTION;
    	}
    }

    /**
     * <p>获取指定属性对应的属性值
     * @param content 配置文件内容
     * @param key 属性
     * @return 返回该属性对应的属性值, 未找到则返回null
     */
    private static  String findValue(String content, String key) {//查找
    	if (TextUtils.isEmpty(content) ||
    			TextUtils.isEmpty(key)) {
    		return null;
    	}
    	// Splitting <+>a<|>1<+>b<|>2 on the escaped separator gives an empty first element, a<|>1
    	// and b<|>2; key b then yields 2.
    	String arr[] = content.split(SEPARATOR);
    	if (arr != null && arr.length > 0) {
    		String value = null;
    		for (String tmp : arr) {
				// Matching the key plus <|> keeps key a from matching a record for ab; the first
				// matching record wins, and a record with nothing after <|> gives an empty string.
				if (tmp.startsWith(key + SEPARATOR1_STR)) {
					String arr2[] = tmp.split(SEPARATOR1);
					value = (arr2.length > 1) ? arr2[1] : "";
					break;
				}
			}
    		return value;
    	}
    	return null;
    }

    /**
     * <p>根据key或者某一类key获取对应的键值对数据
     * @param key
     * @return 键值对信息, 其中第一元素为key, 第二个元素为value
     * @throws IOException
     */
    public static String[] getLicItem(String key) throws IOException {
    	if (TextUtils.isEmpty(key)) {
    		return null;
    	}
    	String content = getContent();
    	if (TextUtils.isEmpty(content)) {
    		return null;
    	}
		String value = findValue(content, key);
		// An empty stored value is treated the same as a missing key.
		if (TextUtils.isEmpty(value)) {
			return null;
		} else {
			return new String[]{key, value};
		}
    }

    /**
     * <p>根据key获取对应的value
     * @param key
     * @return 对应的value, 未找到key则返回null
     * @throws IOException
     */
    public static String getLicValue(String key) throws IOException {
    	if (TextUtils.isEmpty(key)) {
    		return null;
    	}
    	String content = getContent();
    	if (TextUtils.isEmpty(content)) {
    		return null;
    	}
		String value = findValue(content, key);
		if (TextUtils.isEmpty(value)) {
			return null;
		} else {
			return value;
		}
    }


    //按key前缀匹配获取对应的value
    public static String getLicValueC(String key) throws IOException{
    	if (TextUtils.isEmpty(key)) {
    		return null;
    	}
    	String content = getContent();
    	if (TextUtils.isEmpty(content)) {
    		return null;
    	}
    	String arr[] = content.split(SEPARATOR);
    	if (arr != null && arr.length > 0) {
    		String value = null;
    		for (String tmp : arr) {
				// Unlike findValue, this matches the bare key as a prefix, so key a also matches a
				// record for ab; with <+>ab<|>9 it returns 9, and it can return an empty string.
				if (tmp.startsWith(key)) {
					String arr2[] = tmp.split(SEPARATOR1);
					value = (arr2.length > 1) ? arr2[1] : "";
					break;
				}
			}
    		return value;
    	}
    	return null;
    }

    /**
     * <p>获取配置文件内容
     * @return 文件内容
     * @throws IOException
     */
    public static String getContent() throws IOException {
    	// A missing file gives null, which the callers treat like empty content.
    	if (!existsFile()) {
    		return null;
    	}
    	File f = new File(JAR_PATH + AUTHORIZATION_FILENAME);
		InputStream in = new FileInputStream(f);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[2048];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		in.close();
		bos.close();
		byte[] content = bos.toByteArray();
		// Bytes are decoded with the platform default charset, matching the getBytes encoding used
		// by the writers.
		return new String(content);
    }

    /**
     * <p>写入字符串到配置文件
     * @param content
     * @return true表示操作成功, 否则表示出错 
     * @throws IOException
     */
    private static boolean writeContent(String content) throws IOException {
		OutputStream os = null;
		File f = new File(JAR_PATH + AUTHORIZATION_FILENAME);
		// Opening without append truncates the file, so content must be the full new file text.
		os = new FileOutputStream(f);
		os.write(content.getBytes());
		os.flush();
		os.close();
		return true;
    }

    /**
     * <p>追加一个字符串到配置文件的末尾
     * @param content
     * @return true表示操作成功, 否则表示出错 
     * @throws IOException
     */
    private static boolean appendContent(String content) throws IOException {
    	OutputStream os = null;
		File f = new File(JAR_PATH + AUTHORIZATION_FILENAME);
		// Append mode creates the file when missing and adds the record after the existing
		// content.
		os = new FileOutputStream(f, true);
		os.write(content.getBytes());
		os.flush();
		os.close();
		return true;
    }

    /**
     * <p>配置文件是否存在
     * @return true表示存在, 否则表示不存在
     */
    public static boolean existsFile() {
		File f = new File(JAR_PATH + AUTHORIZATION_FILENAME);
		return f.exists();
    }

    public static void delLicFile() {
    	File f = new File(JAR_PATH + AUTHORIZATION_FILENAME);
    	if (f.exists()) {
    		f.delete();
    	}
    }

    /**
     * <p>根据具体的key连接符与ID值或者用户名等组成一个key
     * @param key 需要连接的key值
     * @param value ID值或用户名等
     * @return
     */
    public static String createKey(String key, String value) {
		if(TextUtils.isEmpty(key) ||
				TextUtils.isEmpty(value)) {
			return null;
		}
    	// Joins with a comma, so lic and u1 give lic,u1, which can then serve as a key for update
    	// or the lookups.
    	return key + SEPARATOR2_STR + value;
    }
    

}
