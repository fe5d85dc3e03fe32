/*
 * Exposes stored log records to React Native JavaScript. readLog fetches up to a given number of
 * records and returns each one as a map, and removeLog deletes records by id. Both methods go
 * through the same database accessor, reached from the context saved at construction.
 */
package com.torvonix.module.wifilog;

import android.content.Context;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.draradex.commonutil.javautil.ReflectUtil;
import com.draradex.configlib.bean.LoggerBean;
import com.draradex.configlib.db.LoggerDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WifiLogModule extends ReactContextBaseJavaModule
{
    /**
     * Kept from the constructor so that each bridge call can reach the database accessor.
     */
    private Context context = null;
    public WifiLogModule(ReactApplicationContext reactContext)
    {
        super(reactContext);
        this.context = reactContext;
    }

    @ReactMethod
    public void readLog(int size, Promise promise)
    {
        // getRecordWithLimit decides how many rows come back and in what order. ReflectUtil then
        // turns each bean into a map of its fields, so the JavaScript side receives plain objects.
        List<LoggerBean> loggerBeans = LoggerDao.getInStance(context).getRecordWithLimit(size);
        WritableArray result = Arguments.createArray();
        for (LoggerBean loggerBean : loggerBeans)
        {
            result.pushMap(Arguments.makeNativeMap((Map) ReflectUtil.toMap(loggerBean)));
        }
        promise.resolve(result);
    }

    @ReactMethod
    public void removeLog(ReadableArray logArrays, Promise promise)
    {
        ArrayList<Object> ids = logArrays.toArrayList();
        List<Integer> idInts = new ArrayList<>(logArrays.size());
        // Ids arrive from JavaScript as strings, and any that fail to parse as integers are
        // skipped. For example, ["3","x","7"] deletes only ids 3 and 7.
        for(int i=0;i<ids.size();i++){
            try{
                idInts.add(Integer.parseInt((String) ids.get(i)));
            }catch (NumberFormatException e){

            }
        }
        // A failure in the delete rejects the promise with that exception; a success resolves it
        // with true.
        try
        {
            LoggerDao.getInStance(context).deleteWhereIn("id", idInts);
            promise.resolve(true);
        }
        catch (Exception e)
        {
            promise.reject(e);
        }
    }

    @Override
    public String getName()
    {
        return "WifiLogModule";
    }
}
