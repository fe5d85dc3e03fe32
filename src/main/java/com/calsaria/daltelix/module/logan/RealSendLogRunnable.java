/*
 * Uploads one log file to an HTTP endpoint and reports the outcome through an optional
 * ISendLogCallBack. sendLog gives the start notice, then getActionHeader builds signed headers and
 * doPostRequest streams the file as a POST body. handleSendLogBackData judges success by a code of
 * 200 in the JSON reply. File, network and JSON errors end as a false result rather than an
 * exception.
 */
package com.calsaria.daltelix.module.logan;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.logan.SendLogRunnable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealSendLogRunnable extends SendLogRunnable {
    /**
     * Default upload endpoint; doPostRequest uses it only when the logan.uploadUrl system property
     * is unset.
     */
    private String mUploadLogUrl = "https://logs.example/logan_web/logan/upload.json";
    private ISendLogCallBack callBack;

    private final String userId;

    public RealSendLogRunnable(String userId, ISendLogCallBack callBack) {
        this.callBack = callBack;
        this.userId = userId;
    }

    /**
     * The start notice comes before the network call, which blocks this thread until the upload
     * ends or a timeout hits. finish() from the base class runs before the callback is given the
     * boolean. Files whose name contains .copy are deleted afterwards whatever the result, and
     * other files are left in place.
     */
    @Override
    public void sendLog(File file) {
        if (callBack != null) {
            callBack.onStartSend();
        }
        boolean result = doSendFileByAction(file);
        Log.d("上传日志测试","日志上传测试结果：" + result);
        finish();
        if (callBack != null) {
            callBack.onFinishSend(result);
        }
        //删除复制出的日志文件
        if (file.getName().contains(".copy")) {
            file.delete();
        }
    }

    /**
     * A fresh map is built per call, so the timestamp and signature belong to this request; the
     * same timestamp value goes into both the header and the signed text.
     */
    private HashMap<String, String> getActionHeader() {
        HashMap<String, String> header = new HashMap<>();
        long timestamp = System.currentTimeMillis();
        header.put("Content-Type", "binary/octet-stream");
        header.put("client", "android");
        header.put("appId","APP_ID");
        header.put("timestamp",String.valueOf(timestamp));
        header.put("unionId" , userId);

        // The signature covers appId, unionId and timestamp, in that order, joined by &. For
        // userId u1 and timestamp 1000 the text is appId=APP_ID&unionId=u1&timestamp=1000. A null
        // userId is signed as the text null.
        String signatureText = "appId=APP_ID" + "&" + "unionId=" + userId + "&" + "timestamp=" + timestamp;
        // SignatureUtil returns the lowercase hex HMAC-SHA256 of the text, keyed with the literal
        // given here; a RuntimeException from it is not caught in this class and leaves sendLog.
        String signature = SignatureUtil.generateSignature(signatureText,"YOUR_SECRET_KEY");
        header.put("signature",signature);
        //厂商_型号_系统版本
        String info  = Build.MANUFACTURER +"_"+ Build.MODEL + "_" + Build.VERSION.RELEASE;
        header.put("buildVersion",info);
        header.put("appVersion","4.0.1");
        header.put("platform","1");
        return header;
    }

    /**
     * Returns false when the file cannot be opened, when the server returns no 200 body, or when
     * the reply is not JSON; the opened stream is handed to doPostRequest, which closes it.
     */
    private boolean doSendFileByAction(File file) {
        boolean result = false;
        try {
            InputStream inputStream = new FileInputStream(file);
            byte[] reback = doPostRequest(mUploadLogUrl, inputStream, getActionHeader());
            result = handleSendLogBackData(reback);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the response body only for status 200, and null for any other status or after a
     * caught I/O error. The finally block closes every stream, including the caller's, and
     * disconnects.
     */
    private byte[] doPostRequest(String httpUrl, InputStream in, Map<String, String> headerMap) {
        HttpURLConnection urlConn = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        ByteArrayOutputStream massage = null;
        try {
            byte[] buffer = new byte[2048];
            int len = 0;
            // The system property "logan.uploadUrl" points the upload at another server.
            urlConn = (HttpURLConnection) new URL(System.getProperty("logan.uploadUrl", httpUrl)).openConnection();
            // Headers must be added before getOutputStream below opens the connection, since
            // request properties cannot be changed once connected.
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                urlConn.addRequestProperty(entry.getKey(), entry.getValue());
            }
            //设置超时时间
            urlConn.setReadTimeout(15000);
            urlConn.setConnectTimeout(15000);
            //设置请求体可以获取数据与写入数据
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            urlConn.setRequestMethod("POST");
            outputStream = urlConn.getOutputStream();
            // Copies in 2048-byte chunks; len holds the count read each pass, so a short final
            // chunk is written without padding.
            while ((len = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            byte[] data = null;
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                massage = new ByteArrayOutputStream();
                inputStream = urlConn.getInputStream();
                while ((len = inputStream.read(buffer)) != -1) {
                    massage.write(buffer, 0, len);
                }
                data = massage.toByteArray();
            }
            return data;
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConn != null) {
                urlConn.disconnect();
            }
        }
        return null;
    }

    private boolean handleSendLogBackData(byte[] backData) throws JSONException {
        boolean result = false;
        if (backData != null) {
            String backString = new String(backData);
            if (!TextUtils.isEmpty(backString)) {
                JSONObject responseJson = new JSONObject(backString);
                // optInt yields 0 when code is missing or not numeric, so such a reply counts as
                // failure; for {"code":200} the result is true.
                result = responseJson.optInt("code") == 200 ? true : false;
                Log.i("logan", "上传返回结果:" + backString);
            }
        }
        return result;
    }
}
