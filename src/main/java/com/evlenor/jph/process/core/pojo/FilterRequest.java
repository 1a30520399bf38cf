/*
 * Carries a filter's input param and headers. When saveResult is true, it also keeps a history of
 * responses per filter name, in the order they were added. Chained setters return the request
 * itself. FilterContext reads getLastResult to seed a rerun.
 */
package com.evlenor.jph.process.core.pojo;

import cn.hutool.core.collection.CollectionUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * <br>
 * <b>功能：</b>FilterRequest<br>
 */
@Data
@Accessors(chain = true)
public class FilterRequest<T> implements Serializable {

    /**
     * 是否需要保存结果，默认不需要
     */
    private Boolean saveResult;

    /**
     * 请求头
     */
    private Map<String, Object> headers;

    /**
     * 请求内容
     */
    private T param;

    /**
     * 请求结果集
     * Map<String, List<FilterResponse>>
     */
    private Map<String, List<FilterResponse>> resultMap;

    public void addResult(String key, FilterResponse result) {
        // Only Boolean.TRUE enables saving; null, the default, counts as false, so nothing is
        // stored.
        if (!Objects.equals(saveResult, true)) {
            return;
        }
        // Locks on the request so that concurrent adds cannot both create the map or the same
        // list.
        synchronized (this) {
            if (Objects.isNull(resultMap)) {
                resultMap = new HashMap<>(100);
            }
            // Repeated runs of one filter append to its list instead of replacing the earlier
            // response.
            if (resultMap.containsKey(key)) {
                resultMap.get(key).add(result);
            } else {
                List<FilterResponse> list = new ArrayList<>();
                list.add(result);
                resultMap.put(key, list);
            }
        }
    }

    public List<FilterResponse> getResults(String key) {
        // Returns null both when nothing is stored and when the key is absent, never an empty
        // list.
        if (CollectionUtil.isEmpty(resultMap)) {
            return null;
        }
        return resultMap.get(key);
    }

    /**
     * @param actionName actionName
     * @return FilterResponse
     */
    public FilterResponse getLastResult(String actionName) {
        List<FilterResponse> results = getResults(actionName);
        if (CollectionUtil.isEmpty(results)) {
            return null;
        }
        // The last element is the most recent response, because addResult only appends.
        return results.get(results.size() - 1);
    }
}
