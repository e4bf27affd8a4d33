/*
 * Thin wrappers over fastjson that parse JSON text into beans or typed lists, either from the
 * whole document or from one top-level field.
 */
package com.melnodex.video.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.melnodex.video.bean.BaseListModel;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

    /**
     * 解析对象的指定属性，赋给对象 bean
     */
    public static <T> T parseObjectField(String json, String filed, Class<T> objClass) {
        JSONObject jsonObject = JSON.parseObject(json);
        T bean = jsonObject.getObject(filed, objClass);
        return bean;
    }

    /**
     * 解析对象，返回 bean
     */
    public static <T> T parseObject(String json, Class<T> objClass) {
        T bean = JSON.parseObject(json, objClass);
        return bean;
    }

    /**
     * 解析数组，返回 List
     */
    public static <T> List<T> parseArray(String json, Class<T> objClass) {
        List<T> list = JSON.parseArray(json, objClass);
        return list;
    }

    /**
     * 解析对象的指定属性（属性是数组），返回 List
     */
    public static <T> List<T> parseArrayField(String json, String filed, Class<T> objClass) {
        JSONObject jsonObject = JSON.parseObject(json);
        // The field is taken back as JSON text and then parsed as an array of objClass.
        String objJson = jsonObject.getString(filed);
        List<T> list = JSON.parseArray(objJson, objClass);
        return list;
    }

    public static <T> BaseListModel<T> parseListModel(String json, Class<T> objClass) {
        // T is erased inside the TypeReference, so the list elements are not objClass instances
        // yet. The next line turns the list back into text and reparses it with objClass, and it
        // replaces a null list with an empty ArrayList, so callers always get a non-null list.
        BaseListModel<T> list = JSON.parseObject(json, new TypeReference<BaseListModel<T>>(){});
        list.list = list.list == null ? new ArrayList<T>() : JSON.parseArray(list.list.toString(), objClass);
        return list;
    }

    public static String getJsonString(String json, String filed) {
        JSONObject jsonObject = JSON.parseObject(json);
        return jsonObject.getString(filed);
    }
}
