/*
 * Holds one process's filter chain and a shared key-value map. addFilter appends filters in call
 * order, links each one to its predecessor and makes the first one the root. It rejects a filter
 * whose request class differs from the previous filter's response class. doAction runs the root or
 * the successor of a named filter. redoAction reruns a named filter using the parameter from its
 * last stored response. Both record output through FilterRequest.addResult, which keeps nothing
 * unless saveResult is true.
 */
package com.evlenor.jph.process.core;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.evlenor.jph.process.core.pojo.FilterRequest;
import com.evlenor.jph.process.core.pojo.FilterResponse;
import com.evlenor.jph.process.exception.ProcessException;
import com.evlenor.jph.process.factory.pojo.ProcessConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <br>
 * <b>功能：</b>FilterContext<br>
 */
@Data
public class FilterContext {

    private static final Logger log = LoggerFactory.getLogger(FilterContext.class);

    /**
     * 执行的配置信息
     */
    private ProcessConfig config;

    /**
     * 动作集合
     */
    private Map<String, BaseFilter> filterMap;

    /**
     * 上一个动作
     */
    private volatile BaseFilter previewFilter;

    /**
     * 根动作
     */
    private volatile BaseFilter rootFilter;

    /**
     * 上下文参数
     */
    private Map<String, Object> contextMap;

    /**
     * 新增上下文参数
     *
     * @param key   key
     * @param value value
     */
    public void addContext(String key, Object value) {
        // The map is created on first write, so getContext must handle a null map.
        if (Objects.isNull(contextMap)) {
            contextMap = new HashMap<>(10);
        }
        contextMap.put(key, value);
    }

    /**
     * 获取上下文参数
     *
     * @param key 参数key
     * @return value
     */
    public Object getContext(String key) {
        if (Objects.isNull(contextMap)) {
            return null;
        }
        return contextMap.get(key);
    }

    /**
     * 初始化完成
     */
    public void initFinish() {
        log.info("流程初始化结束");
    }

    /**
     * 新增动作
     *
     * @param filter filter
     */
    public void addFilter(String key, BaseFilter filter) {
        synchronized (this) {
            if (Objects.isNull(filterMap)) {
                filterMap = new HashMap<>(100);
            }
            // The first filter added has no predecessor, so it is neither linked back nor
            // type-checked.
            if (Objects.nonNull(previewFilter)) {
                filter.setPreview(previewFilter);
                previewFilter.setNext(filter);
            }
            previewFilter = filter;
            if (Objects.isNull(rootFilter)) {
                rootFilter = filter;
            }
            BaseFilter preview = filter.getPreview();
            // Adjacent filters must agree on types: for example, a filter typed <A, B> may only be
            // followed by one whose request class is B.
            if (Objects.nonNull(preview) && !Objects.equals(preview.getResponseClass(), filter.getRequestClass())) {
                throw new ProcessException(String.format("动作[%s]的响应对象[%s]或者动作[%s]的请求对象[%s]不正确，请检查", preview.getName(), preview.getResponseClass(), filter.getName(), filter.getRequestClass()));
            }
            filterMap.put(key, filter);
        }
    }

    /**
     * The key names the filter that just ran, and the filter after it is executed. With filters
     * added as "a" then "b", a blank key runs a, "a" runs b, and "b" does nothing because b has no
     * successor.
     */
    public void doAction(FilterRequest request, String key) {
        if (StrUtil.isBlank(key) && Objects.isNull(rootFilter)) {
            return;
        }
        if (StrUtil.isBlank(key)) {
            request.addResult(rootFilter.getName(), runFilter(request, rootFilter));
            return;
        }
        BaseFilter filter = filterMap.get(key);
        if (Objects.isNull(filter)) {
            return;
        }
        if (Objects.isNull(filter.getNext())) {
            return;
        }
        request.addResult(filter.getNext().getName(), runFilter(request, filter.getNext()));
    }

    private FilterResponse runFilter(FilterRequest request, Filter filter) {
        FilterResponse filterResponse = filter.doAction(request, this);
        // A filter may return null; it is replaced by an empty response, so addResult never stores
        // null.
        if (Objects.isNull(filterResponse)) {
            filterResponse = new FilterResponse();
        }
        if (Objects.isNull(filterResponse.getParam())) {
            // When a filter sets no output param, its input param is passed through. A later redo
            // of this step then starts from the same value.
            filterResponse.setParam(request.getParam());
        }
        return filterResponse;
    }

    /**
     * 重试动作
     *
     * @param fromAction fromAction
     */
    public void redoAction(FilterRequest request, String fromAction) {
        // Follows the request's saveResult, the flag that storing results uses.
        if (!Objects.equals(request.getSaveResult(), true)) {
            log.warn("saveResult未配置为true，无法重试");
            return;
        }
        BaseFilter findFilter = findFilter(fromAction);
        if (Objects.isNull(findFilter)) {
            log.warn("找不到[{}]，无法重试", fromAction);
            return;
        }
        FilterResponse lastResult = request.getLastResult(fromAction);
        if (Objects.nonNull(lastResult)) {
            // Restores the param from this filter's most recent stored response before rerunning
            // it. With no earlier response, the current param is kept.
            request.setParam(lastResult.getParam());
        }
        request.addResult(findFilter.getName(), runFilter(request, findFilter));
    }

    /**
     * 查找动作
     *
     * @param actionId actionId
     * @return action
     */
    private BaseFilter findFilter(String actionId) {
        // A blank id means the chain's root, matching doAction's blank-key case.
        if (StrUtil.isBlank(actionId)) {
            return rootFilter;
        }
        if (CollectionUtil.isEmpty(filterMap)) {
            return null;
        }
        return filterMap.get(actionId);
    }
}
